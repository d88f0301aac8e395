/*
 * Shows the detail of one booking fare. It picks the injected fragment for contentFrame from the
 * injected receipt's service and booking type, then wires the report-issues button to the view
 * model. createIntent packs a BookingFare under the "ReceiptIntent" extra for launching this
 * activity.
 */
package com.ralvalix.driver.ui.receipt_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.DeliveryDetailFragment
import unnamed.DeliveryDetailViewModel
import unnamed.OrderDetailFragment
import unnamed.ReceiptDetailFragment
import unnamed.BookingFare
import unnamed.ViewIds
import unnamed.addFragment
import unnamed.setOnUserClickListener

class ReceiptDetailActivity : AppActivity2<DeliveryDetailViewModel>() {

    private val layoutRes = R.layout.receipt_detail_act

    /**
     * Can be null; selection then falls through to the default fragment, because both the service
     * and the booking-type comparisons come out false.
     */
    @Inject
    @JvmField
    var receipt: BookingFare? = null

    @Inject
    @JvmField
    var defaultFragment: Lazy<ReceiptDetailFragment>? = null

    @Inject
    @JvmField
    var deliveryFragment: Lazy<DeliveryDetailFragment>? = null

    @Inject
    @JvmField
    var foodMartFragment: Lazy<OrderDetailFragment>? = null

    override val layoutId: Int get() {
        return layoutRes
    }

    override val viewModelClass: Class<DeliveryDetailViewModel> get() {
        return DeliveryDetailViewModel::class.java
    }

    /**
     * Food and mart orders get the order detail fragment, "delivery" bookings get the delivery
     * fragment, and every other booking gets the default receipt fragment. Example: carTypeService
     * "mart" with typeBooking "delivery" still picks OrderDetailFragment, since the service check
     * runs first.
     */
    private fun loadContentFragment() {
        val carService = receipt?.carTypeService

        var foodOrMart = false
        // Kotlin's nullable equals returns false for a null service, and the match is
        // case-sensitive, so "Food" falls through to the booking-type check.
        if (carService.equals("food")) {
            foodOrMart = true
        } else if (carService.equals("mart")) {
            foodOrMart = true
        }

        if (foodOrMart) {
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                addFragment(foodMartFragment?.get() as Fragment, R.id.contentFrame)
            }
        } else {
            if (receipt?.typeBooking == "delivery") {
                // Each branch skips adding when contentFrame already holds a restored
                // fragment.
                if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                    addFragment(deliveryFragment?.get() as Fragment, R.id.contentFrame)
                }
            } else {
                // This branch also skips adding when contentFrame already holds a restored
                // fragment.
                if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                    addFragment(defaultFragment?.get() as Fragment, R.id.contentFrame)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadContentFragment()

        val buttonReportIssues = findViewById<Button>(ViewIds.btnReportIssues)
        // The !! throws if viewModel is still null when the button is tapped.
        buttonReportIssues.setOnUserClickListener {
            viewModel!!.reportIssues()
        }
    }

    companion object {
        /**
         * Returns an explicit intent with ticket under the "ReceiptIntent" key; putExtra accepts
         * it only as a Parcelable or Serializable value.
         */
        fun createIntent(context: Context, ticket: BookingFare): Intent {
            val intent = Intent(context, ReceiptDetailActivity::class.java)
            intent.putExtra("ReceiptIntent", ticket)
            return intent
        }
    }
}
