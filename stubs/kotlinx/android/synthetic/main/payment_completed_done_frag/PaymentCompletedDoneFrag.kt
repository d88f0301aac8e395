// Stand-in for the Kotlin Android Extensions synthetics of layout payment_completed_done_frag (the compiler
// plugin no longer exists), used by PaymentCompletedDoneFragment: each property finds its view by id in the
// fragment's view (requireView()) on every read, and throws if it is not there.
// res/layout/payment_completed_done_frag.xml declares the ids.
package kotlinx.android.synthetic.main.payment_completed_done_frag

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.ralvalix.driver.Header
import global.taas.wez.driver.R

/**
 * No view cache is kept, unlike the plugin's per-fragment cache, so each read of these fee rows
 * searches the fragment's view again. Code that sets a label, a value and a divider together pays
 * one lookup per property.
 */
val Fragment.header: Header
    get() = ViewCompat.requireViewById<Header>(requireView(), R.id.header)
/**
 * Before onCreateView or after onDestroyView, requireView() throws IllegalStateException. There
 * the plugin's getter returned null. A missing id throws IllegalArgumentException instead of
 * giving null.
 */
val Fragment.tvBookId: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvBookId)
val Fragment.imgAvatar: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgAvatar)
val Fragment.tvFullNamePsg: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvFullNamePsg)
val Fragment.imgSOS: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgSOS)
val Fragment.tvTotalTop: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTotalTop)
val Fragment.imgTotal: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgTotal)
val Fragment.tvPaymentMethod: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvPaymentMethod)
val Fragment.tvShortTrip: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvShortTrip)
val Fragment.tvSignature: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSignature)
val Fragment.tvDone: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvDone)
val Fragment.cdlTotalFee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.cdlTotalFee)
val Fragment.imgSubTotal: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgSubTotal)
val Fragment.tvSubTotal: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSubTotal)
val Fragment.label_total: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_total)
val Fragment.tvTotal: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTotal)
val Fragment.v_total: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_total)
val Fragment.label_addServices: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_addServices)
val Fragment.tv_addServices: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_addServices)
val Fragment.img_AddService: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.img_AddService)
val Fragment.v_add_fee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_add_fee)
val Fragment.label_airport_fee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_airport_fee)
val Fragment.tvAirPortFee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvAirPortFee)
val Fragment.v_airport_fee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_airport_fee)
val Fragment.label_meet_driver: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_meet_driver)
val Fragment.tvMeetDriver: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvMeetDriver)
val Fragment.v_meet_driver: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_meet_driver)
val Fragment.label_toll_fee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_toll_fee)
val Fragment.tvTollFee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTollFee)
val Fragment.v_toll_fee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_toll_fee)
val Fragment.label_book_fee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_book_fee)
val Fragment.tvBookingFee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvBookingFee)
val Fragment.v_book_fee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_book_fee)
val Fragment.label_tech_fee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_tech_fee)
val Fragment.tvTechFee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTechFee)
val Fragment.v_tech_fee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_tech_fee)
val Fragment.label_tax: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_tax)
val Fragment.tvTax: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTax)
val Fragment.v_tax: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_tax)
val Fragment.label_tip: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_tip)
val Fragment.tvTip: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTip)
val Fragment.v_tip: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_tip)
val Fragment.label_transaction_fee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_transaction_fee)
val Fragment.tvTransactionFee: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTransactionFee)
val Fragment.v_transaction_fee: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.v_transaction_fee)
val Fragment.label_minimum: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_minimum)
val Fragment.label_promo: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.label_promo)
val Fragment.tvPromo: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvPromo)
