/*
 * Shows a reservation detail fragment under an up-enabled toolbar. createIntent passes a booking
 * id, which may be null, as the "eventAssignReservation" extra.
 */
package com.ralvalix.driver.ui.trip_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import com.ralvalix.driver.AppActivity2
import unnamed.BookReservationDetailFragment
import unnamed.addFragment
import unnamed.TripDetailViewModel

class TripDetailActivity : AppActivity2<TripDetailViewModel>() {
  @JvmField
  @Inject
  var fragmentProvider: Lazy<BookReservationDetailFragment>? = null
  private fun loadPage() {
    setHomeAsUpEnabled(true)
    if(supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        addFragment(this, fragmentProvider?.get() as Fragment,
            R.id.contentFrame)
    
  }
  public override val layoutId: Int = R.layout.trip_detail_act
  public override val viewModelClass: Class<TripDetailViewModel>
  	get() = TripDetailViewModel::class.java
  /**
   * This runs after super.onCreate returns, because apply acts on its result. The frame check
   * inside loadPage covers restores.
   */
  public override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).apply {
    loadPage()
  }
  companion object {
    /**
     * Unlike the sibling builders, this one sets no flags. Chaining works because putExtra returns
     * the same Intent.
     */
    fun createIntent(context: Context, bookId: String?): Intent = Intent(context,
        TripDetailActivity::class.java).putExtra("eventAssignReservation", bookId)
  }
}
