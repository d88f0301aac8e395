package unnamed

import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    @JvmField
    var bookIds: ArrayList<String>? = null
    @JvmField
    var recipient: DeliveryInfo.Recipient? = null
    @JvmField
    var promoApplied = false
    @JvmField
    var destinationClickable = false
    @JvmField
    var position: Int = -1
    @JvmField
    var recyclerView: RecyclerView? = null

    companion object {

        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookDetailFragment {
            return BookDetailFragment().also {
                it.arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    // The recipient is stored as Serializable, so DeliveryInfo.Recipient must be
                    // serializable, or null.
                    putSerializable("recipient", recipient)
                }
            }
        }

    }

    fun setupBottomSheet(sheet: ViewGroup, behavior: BottomSheetBehavior<*>) {
        // Once the sheet is laid out, its height becomes the book height and sets the peek height.
        // The map height is then that peek plus the arrived-view height, so it is off until both
        // layout callbacks have run.
        sheet.onNextLayoutChange { newHeight ->
            mHeightBook = newHeight
            behavior.peekHeight =
                if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED && mIsExpanded) {
                    150
                } else {
                    newHeight
                }
            mHeightExtraMap = behavior.peekHeight + mHeightArri
            mHeightMap = mHeightExtraMap
        }

        requireView().findViewById<ConstraintLayout>(unnamed.id.viewArrived).onNextLayoutChange { _ ->
            mHeightArri = requireView().findViewById<ConstraintLayout>(unnamed.id.viewArrived).height
            mHeightExtraMap = behavior.peekHeight + mHeightArri
            mHeightMap = mHeightExtraMap
        }

        behavior.setBottomSheetListener { newState ->
            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> {
                    mIsExpanded = false
                    sheet.findViewById<android.widget.TextView>(unnamed.id.tv_st_detail)?.let { invisible(it) }
                    // Dragging restores the full book height as peek, undoing the small peek set
                    // when the sheet was hidden.
                    behavior.peekHeight = mHeightBook
                }

                BottomSheetBehavior.STATE_HIDDEN -> {
                    // The sheet is never left hidden: it is brought back collapsed with a small peek height
                    mIsExpanded = true
                    sheet.findViewById<android.widget.TextView>(unnamed.id.tv_st_detail)?.let { visible(it) }
                    behavior.peekHeight = 150
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            // Runs for every state, not only the two handled above, so the map height always
            // follows the current peek height.
            mHeightMap = behavior.peekHeight + mHeightArri
        }
    }

    fun showPaymentMethod(it: Booking) {
        val paymentText = it.paymentText
        // A paymentText of 0 means there is no string resource, so the tag is hidden instead of
        // calling setText with 0.
        if (paymentText == 0) invisible(requireView().findViewById<android.widget.TextView>(unnamed.id.tvPaymentMethod))
        else {
            val tvPaymentMethod = requireView().findViewById<android.widget.TextView>(unnamed.id.tvPaymentMethod)
            visible(tvPaymentMethod)
            val bg: Drawable? = if (it.isOfflinePayment()) activity?.toResDrawable(R.drawable.bg_tag_offline)
            else activity?.toResDrawable(R.drawable.bg_tag_online)
            tvPaymentMethod.apply {
                background = bg
                setText(paymentText)
            }
        }
    }

    fun drawRoute(it: Booking, driverLatLng: LatLng) {
        val bounder = LatLngBounds.builder()
        val destination = buildBookMarker(it, false, bounder).second
        val origin = "${driverLatLng.latitude},${driverLatLng.longitude}"
        val destinations = ArrayList<String>()
        if (destination != null) {
            destinations.add("${destination.latitude},${destination.longitude}")
            // Directions are requested only when the booking yields a destination marker. The
            // bounds builder is filled by buildBookMarker but not used after it here.
            presenter()!!.requestDirections(
                context = requireContext(),
                bookId = it.bookId!!,
                origin = origin,
                destination = destinations.toTypedArray(),
                mapNew = presenter()!!.mapSetting()
            )
        }
    }

    fun bindBookContent(it: Booking) {
        invisible(requireView().findViewById<View>(unnamed.id.cst_slide))
        visible(requireView().findViewById<View>(unnamed.id.cst_slide_card_info))
        val servicesModelList = it.services
        val services = ServiceItem.toNameList(it.services)

        // The content is cleared first so repeated binds replace the rendered views instead of
        // stacking them.
        requireView().findViewById<LinearLayout>(unnamed.id.ll_book_content).removeAllViews()
        BookDetailRenderer.bind(
            content = requireView().findViewById(unnamed.id.ll_book_content),
            booking = it,
            preferScheme = presenter()!!.preferScheme(),
            currencyFormatter = presenter()!!.currencyFormat(),
            promoApplied = promoApplied,
            itemList = services,
            isMotorBike = presenter()!!.isMotorBike(it.vehicleType),
            isNewDesign = if (it.pickUpTime.isNullOrEmpty()) {
                presenter()!!.isNewDesignForBookNow(it.vehicleType)
            } else {
                presenter()!!.isNewDesignForReservation(it.vehicleType)
            },
            support = destinationClickable,
            showDestination = presenter()!!.showDestination(),
            isShowCurrency = presenter()!!.isShowCurrency(),
            isShowTarifTrip = presenter()!!.isShowTariffTrip(),
            isShowMyce = presenter()!!.isShowMyce(),
            isSora = presenter()!!.isSora(),
            isShowFare = presenter()!!.isShowFare(),
            isShowTransportInfo = it.isTransport && presenter()!!.isTransportOptionEnabled(),
            onShowCurrencySelection = {
                showCurrencySelection(servicesModelList, it.currencyISO)
            },
            onPromoCodeApplied = promoCodeListener(),
            onInfoClicked = {
                startActivity(
                    BookLocationActivity.newIntent(
                        context = requireContext(),
                        book = it
                    )
                )
            },
            onCashClicked = {
                showCashDialog()
            },
            onContactClicked = {
                contactCustomer()
            },
            onDestinationClicked = {
                openDestination(it)
            },
            onServiceGroupExpanded = {
                toggleServiceGroup()
            },
            onMyceClicked = {
                openMyceWebView(it)
            },
            onPromoCodeClosed = {
                activity?.onBackPressed()
            },
            onSwitchChanged = { checked ->
                if (!checked) {
                    updateSlideState(checked)
                } else {
                    showConfirmDialog(checked, 0)
                }
            })
    }

    fun showPaymentMethodOnTop(it: Booking) {
        val paymentText = it.paymentText
        // Same rule as the lower tag: 0 hides it. This variant tints the background and text
        // colour instead of swapping drawables.
        if (paymentText == 0) {
            invisible(requireView().findViewById<TextView>(unnamed.id.tvPaymentMethodOnTop))
        } else {
            val tvPaymentMethod = requireView().findViewById<TextView>(unnamed.id.tvPaymentMethodOnTop)
            visible(tvPaymentMethod)
            val color =
                if (it.isOfflinePayment()) global.taas.wez.driver.R.color.green_30
                else global.taas.wez.driver.R.color.blue_30
            tvPaymentMethod.backgroundTintList(color)
            val colorText =
                if (it.isOfflinePayment()) global.taas.wez.driver.R.color.green_2
                else global.taas.wez.driver.R.color.text_blue
            tvPaymentMethod.setTextColor(tvPaymentMethod.context.toResColor(colorText))
            tvPaymentMethod.setText(paymentText)
        }
    }

    /**
     * Dispatches the location fix by booking kind, then by numeric status. Chauffeur and shuttle
     * bookings take their own paths whatever the status, and a status not listed here does
     * nothing. With no current book the update is dropped.
     */
    fun onLocationUpdated(location: Location, isArrived: Boolean) {
        val book = getCurrentBook() ?: return
        if (book.isChauffeur) handleLocationUpdate(location)
        else if (book.isShuttle) handleDropOffLocation(location)
        else when (book.status) {
            3 -> {
                if (isArrived) {
                    startBookAction(book, location, recipient, "sender")
                } else if (book.isIntercity) {
                    confirmPickUp(book, location)
                } else {
                    startBookAction(
                        book,
                        location,
                        recipient,
                        if (book.deliveryInfo?.cashOnPickUp == true) "buyer" else "sender"
                    )
                }
            }

            4 -> {
                confirmDropOff(book, location)
            }

            17 -> {
                // This check comes before the delivery checks, so a transport booking is blocked
                // while another book is uncompleted, even if it has deliveryInfo.
                if (presenter()!!.hasUncompletedBook() && book.isTransport) {
                    activity?.showAlert(R.string.error_has_book_not_complete, false)
                } else if (book.deliveryInfo == null) {
                    confirmPickUp(book, location)
                } else if (book.deliveryInfo?.cashOnPickUp == true) {
                    confirmCollectCash(book, location)
                } else {
                    collectGoodsPhotos(book, location, "sender")
                }
            }

            18 -> {
                startBookAction(book, location, recipient, "merchant")
            }

            15 -> {
                collectGoodsPhotos(book, location, "merchant")
            }

            14 -> {
                // The recipient is matched by order number against the one this fragment was
                // given. If no recipient was passed, a recipient with a null order can still
                // match.
                val matchingRecipient = book.deliveryInfo?.recipients?.find { it.order == recipient?.order }
                // Only a matched recipient whose statusInt is 3 goes to the recipient action;
                // every other case, including no match, falls back to handleDelivery.
                if (matchingRecipient != null && matchingRecipient.statusInt == 3) {
                    startBookAction(book, location, matchingRecipient, "recipient")
                } else {
                    handleDelivery(book, location)
                }
            }
        }
    }
}
