/*
 * Hosts the sign-in screen. On a fresh launch it resets four pieces of inherited state, places the
 * injected sign-in fragment in the content frame, and, if the launch carried a link, takes two
 * values from the link's query and passes them to the view model's signIn before turning on
 * loading. A restored instance skips all of this, so a link is handled once per fresh launch.
 */
package com.ralvalix.driver.ui.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import com.ralvalix.driver.AppActivity2
import unnamed.addFragment
import unnamed.SignInFragment
import unnamed.SignInMessage
import unnamed.SignInViewModel

class SignInActivity : AppActivity2<SignInViewModel>() {
  @JvmField
  @Inject
  var fragmentProvider: Lazy<SignInFragment>? = null
  private fun loadPage() {
    setLastRetryTime(0L)
    setLastTimestamp(0L)
    setLastRequestCode(-1)
    setPendingCode(-1)
    if(supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        addFragment(this, fragmentProvider?.get() as Fragment,
            R.id.contentFrame)
    
    // Deep link: the query after '?' holds two comma-separated key=value pairs
    var uriString:String? = intent?.dataString
    if(uriString!=null) {
        if(uriString.isNotEmpty()) {
            // With no '?', indexOf gives -1, so the whole string is kept.
            uriString = uriString.substring(uriString.indexOf("?") + 1)
            val codeString = uriString.split(",")
            if(codeString.size >= 2) {
                // Each value is whatever follows the first '=' in its piece. For example, the
                // query "s=ab,c=12" gives stateId "ab" and code "12", and any pieces past the
                // second are ignored.
                val stateId = codeString.get(0).substring(codeString.get(0).indexOf("=") + 1)
                val code = codeString.get(1).substring(codeString.get(1).indexOf("=") + 1)
    
                viewModel!!.signIn(stateId, code,this)
                viewModel!!.setLoading(true)
            }
        }
    }
  }
  public override val layoutId: Int = R.layout.signin_act
  public override val viewModelClass: Class<SignInViewModel>
  	get() = SignInViewModel::class.java
  public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).apply {
    if (savedInstanceState == null) loadPage()
  }
  companion object {
    fun createIntent(context: Context, msg: SignInMessage?): Intent = Intent(context,
        SignInActivity::class.java).apply {
      putExtra("msg", msg)
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }
}
