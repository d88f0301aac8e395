/*
 * Shows the terms screen by placing the injected fragment in the content frame once the base
 * class's onCreate has run.
 */
package com.ralvalix.driver.ui.term

import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import com.ralvalix.driver.AppActivity2
import unnamed.addFragment
import unnamed.TermFragment
import unnamed.TermViewModel

class TermActivity : AppActivity2<TermViewModel>() {
  @JvmField
  @Inject
  var fragmentProvider: Lazy<TermFragment>? = null
  private fun loadPage() {
    // On recreation the fragment manager restores the earlier fragment into the frame, so this
    // check keeps a second copy from being added. Lazy builds the fragment only when it is needed.
    if(supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        addFragment(this, fragmentProvider?.get() as Fragment,
            R.id.contentFrame)
    
  }
  public override val layoutId: Int = R.layout.term_act
  public override val viewModelClass: Class<TermViewModel>
  	get() = TermViewModel::class.java
  public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).apply {
    loadPage()
  }
}
