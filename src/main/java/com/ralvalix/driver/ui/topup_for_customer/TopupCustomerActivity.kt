/*
 * Hosts the top-up-for-customer fragment. The up button and a fixed title are set before the
 * fragment is added, and createIntent carries a CreditWalletBalance under "CreditBalance".
 */
package com.ralvalix.driver.ui.topup_for_customer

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
import unnamed.TopUpCustomerFragment
import unnamed.TopUpCustomerViewModel

class TopupCustomerActivity : AppActivity2<TopUpCustomerViewModel>() {
  @JvmField
  @Inject
  var fragmentProvider: Lazy<TopUpCustomerFragment>? = null
  private fun loadPage() {
    setHomeAsUpEnabled(true)
    // The title is set again on every creation, including restores, because loadPage runs each
    // time.
    setTitle(R.string.topup_for_customer)
    if(supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        addFragment(this, fragmentProvider?.get() as Fragment,
            R.id.contentFrame)
    
  }
  public override val layoutId: Int = R.layout.top_up_customer_act
  public override val viewModelClass: Class<TopUpCustomerViewModel>
  	get() = TopUpCustomerViewModel::class.java
  public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).apply {
    loadPage()
  }
  companion object {
    /**
     * This uses the same model type as the plain top-up screen but a different extra key, so code
     * reading it from this intent must ask for "CreditBalance".
     */
    fun createIntent(context: Context, model: CreditWalletBalance): Intent = Intent(context,
        TopupCustomerActivity::class.java).apply {
      putExtra("CreditBalance", model)
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
  }
}
