/*
 * Hosts the top-up fragment under an up-enabled toolbar. Callers build its intent with
 * createIntent, which stores a CreditWalletBalance under the "MinimumBalance" key.
 */
package com.ralvalix.driver.ui.topup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import com.ralvalix.driver.AppActivity2
import unnamed.CreditWalletBalance
import unnamed.addFragment
import unnamed.TopUpFragment
import unnamed.TopUpViewModel

class TopupActivity : AppActivity2<TopUpViewModel>() {
  @JvmField
  @Inject
  var fragmentProvider: Lazy<TopUpFragment>? = null
  private fun loadPage() {
    setHomeAsUpEnabled(true)
    // Dagger's Lazy builds the fragment on the first get() only, so no fragment is created when a
    // restored one already fills the frame.
    if(supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        addFragment(this, fragmentProvider?.get() as Fragment,
            R.id.contentFrame)
    
  }
  public override val layoutId: Int = R.layout.top_up_act
  public override val viewModelClass: Class<TopUpViewModel>
  	get() = TopUpViewModel::class.java
  public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).apply {
    loadPage()
  }
  companion object {
    /**
     * The balance must be a type that putExtra accepts, such as Serializable or Parcelable, for
     * this overload to compile.
     */
    fun createIntent(context: Context, model: CreditWalletBalance): Intent = Intent(context,
        TopupActivity::class.java).apply {
      putExtra("MinimumBalance", model)
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }
}
