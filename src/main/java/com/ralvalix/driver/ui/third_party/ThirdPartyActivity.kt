/*
 * Opens a screen with the up button enabled that hosts the injected third-party fragment.
 * createIntent builds its launch intent, which carries a Url3rd value.
 */
package com.ralvalix.driver.ui.third_party

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import com.ralvalix.driver.AppActivity2
import unnamed.addFragment
import unnamed.ThirdPartyFragment
import unnamed.ThirdPartyViewModel
import unnamed.ThirdPartyResponse.Url3rd

class ThirdPartyActivity : AppActivity2<ThirdPartyViewModel>() {
  @JvmField
  @Inject
  var fragmentProvider: Lazy<ThirdPartyFragment>? = null
  private fun loadPage() {
    setHomeAsUpEnabled(true)
    if(supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        addFragment(this, fragmentProvider?.get() as Fragment,
            R.id.contentFrame)
    
  }
  public override val layoutId: Int = R.layout.third_party_act
  public override val viewModelClass: Class<ThirdPartyViewModel>
  	get() = ThirdPartyViewModel::class.java
  /**
   * loadPage runs on every creation, including restores. The frame check inside it keeps the
   * fragment from being added twice.
   */
  public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).apply {
    loadPage()
  }
  companion object {
    fun createIntent(context: Context, url3rd: Url3rd): Intent = Intent(context,
        ThirdPartyActivity::class.java).apply {
      putExtra("TopUpGCashResponse", url3rd)
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }
}
