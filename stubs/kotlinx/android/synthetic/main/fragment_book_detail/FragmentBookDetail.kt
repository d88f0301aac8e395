// Stand-in for the Kotlin Android Extensions synthetics of layout fragment_book_detail (the compiler plugin
// no longer exists), used by BookDetailFragment (BookDetailFragment.2.kt, BookDetailFragment.13.kt): each
// property finds its view by id in the fragment's view (requireView()) on every read, and throws if it is
// not there. res/layout/fragment_book_detail.xml declares the ids (book_detail_frag.xml, the page's
// layout, all of them, with the street-hailing ones).
package kotlinx.android.synthetic.main.fragment_book_detail

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ncorti.slidetoact.SlideToActView
import com.qupworld.mapprovider.map.QUpMap
import global.taas.wez.driver.R

/**
 * Unlike the plugin's synthetics, which kept found views in a per-fragment cache that was cleared
 * in onDestroyView, nothing is cached here. Each read walks the view tree again, so a view used
 * many times in one method is best read once into a local.
 */
val Fragment.map: QUpMap
    get() = ViewCompat.requireViewById<QUpMap>(requireView(), R.id.map)
/**
 * Outside the span from onCreateView to onDestroyView, requireView() throws IllegalStateException.
 * There the plugin's getter gave null, which a ?. call could skip. A missing id likewise throws
 * IllegalArgumentException here, where the plugin also gave null. So a read from a callback that
 * runs after the view is gone fails at the read itself.
 */
val Fragment.cst_top: ConstraintLayout
    get() = ViewCompat.requireViewById<ConstraintLayout>(requireView(), R.id.cst_top)
val Fragment.ll_location_top: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.ll_location_top)
val Fragment.cst_location_top: ConstraintLayout
    get() = ViewCompat.requireViewById<ConstraintLayout>(requireView(), R.id.cst_location_top)
val Fragment.tvDestination: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvDestination)
val Fragment.imvEditDestination: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imvEditDestination)
val Fragment.llExDestination: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.llExDestination)
val Fragment.tvExDestination: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvExDestination)
val Fragment.cst_book_info: ConstraintLayout
    get() = ViewCompat.requireViewById<ConstraintLayout>(requireView(), R.id.cst_book_info)
val Fragment.tv_psg_name: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_psg_name)
val Fragment.tv_pax_number: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_pax_number)
val Fragment.tv_pax_luggage: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_pax_luggage)
val Fragment.tv_pax_luggage_bottom: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_pax_luggage_bottom)
val Fragment.tv_promo_on_top: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_promo_on_top)
val Fragment.imvDetailFounderFund: AppCompatImageView
    get() = ViewCompat.requireViewById<AppCompatImageView>(requireView(), R.id.imvDetailFounderFund)
val Fragment.tv_eta_fare_on_top: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_eta_fare_on_top)
val Fragment.tv_delivery_type: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_delivery_type)
val Fragment.tvAdditional: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvAdditional)
val Fragment.tvAdditionalNew: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvAdditionalNew)
val Fragment.tvNoteNew: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvNoteNew)
val Fragment.vItemToGet: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.vItemToGet)
val Fragment.tvItemToGet: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvItemToGet)
val Fragment.viewPackageInfo: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.viewPackageInfo)
val Fragment.viewOrder: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewOrder)
val Fragment.tvOrderItem: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvOrderItem)
val Fragment.tvViewOrder: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvViewOrder)
val Fragment.ll_book_bottom: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.ll_book_bottom)
val Fragment.imvUp: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imvUp)
val Fragment.cst_sos: ConstraintLayout
    get() = ViewCompat.requireViewById<ConstraintLayout>(requireView(), R.id.cst_sos)
val Fragment.tv_sos: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_sos)
val Fragment.imv_sos: ImageButton
    get() = ViewCompat.requireViewById<ImageButton>(requireView(), R.id.imv_sos)
val Fragment.imv_navigation: ImageButton
    get() = ViewCompat.requireViewById<ImageButton>(requireView(), R.id.imv_navigation)
val Fragment.btn_location: FloatingActionButton
    get() = ViewCompat.requireViewById<FloatingActionButton>(requireView(), R.id.btn_location)
val Fragment.btn_document: FloatingActionButton
    get() = ViewCompat.requireViewById<FloatingActionButton>(requireView(), R.id.btn_document)
val Fragment.btn_st_document: FloatingActionButton
    get() = ViewCompat.requireViewById<FloatingActionButton>(requireView(), R.id.btn_st_document)
val Fragment.btn_call: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.btn_call)
val Fragment.btn_message: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.btn_message)
val Fragment.btn_order: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.btn_order)
val Fragment.btn_cancel: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.btn_cancel)
val Fragment.btn_arriving: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.btn_arriving)
val Fragment.cst_slide: ConstraintLayout
    get() = ViewCompat.requireViewById<ConstraintLayout>(requireView(), R.id.cst_slide)
val Fragment.btn_arrived: SlideToActView
    get() = ViewCompat.requireViewById<SlideToActView>(requireView(), R.id.btn_arrived)
val Fragment.btn_arrived2: AppCompatButton
    get() = ViewCompat.requireViewById<AppCompatButton>(requireView(), R.id.btn_arrived2)
val Fragment.btn_st_location: FloatingActionButton
    get() = ViewCompat.requireViewById<FloatingActionButton>(requireView(), R.id.btn_st_location)
val Fragment.btn_st_sos: FloatingActionButton
    get() = ViewCompat.requireViewById<FloatingActionButton>(requireView(), R.id.btn_st_sos)
val Fragment.cst_book_detail: CoordinatorLayout
    get() = ViewCompat.requireViewById<CoordinatorLayout>(requireView(), R.id.cst_book_detail)
val Fragment.cst_st_fare: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.cst_st_fare)
val Fragment.fl_street_hailing: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.fl_street_hailing)
val Fragment.imv_st_navigation: ImageButton
    get() = ViewCompat.requireViewById<ImageButton>(requireView(), R.id.imv_st_navigation)
val Fragment.imv_travellers: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imv_travellers)
val Fragment.ll_sl_location: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.ll_sl_location)
val Fragment.ll_slide: NestedScrollView
    get() = ViewCompat.requireViewById<NestedScrollView>(requireView(), R.id.ll_slide)
val Fragment.ll_travellers: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.ll_travellers)
val Fragment.slide_shuttle: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.slide_shuttle)
val Fragment.slide_street: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.slide_street)
val Fragment.tv_shuttle_more: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_shuttle_more)
val Fragment.tv_st_book_id: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_st_book_id)
val Fragment.tv_st_destination: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_st_destination)
val Fragment.tv_st_position: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_st_position)
val Fragment.tv_travellers: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tv_travellers)
