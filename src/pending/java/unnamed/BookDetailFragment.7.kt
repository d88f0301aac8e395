package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.location.LocationActivity
import global.taas.wez.driver.R
import java.util.Locale

class BookDetailFragment : BaseAppFragment<BooksViewModel>() {

    companion object {

        /**
         * The argument keys written here ("bookId", "tripId", "position", "recipient") must match
         * the keys the fragment reads back, or those values arrive as defaults.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, pickUpRecipient: Recipient?) =
            BookDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    // The recipient goes in as a Serializable, so Recipient has to stay
                    // serializable for the Bundle to survive a process restart.
                    putSerializable("recipient", pickUpRecipient)
                }
            }
    }

    private var responseData: ResponseData<Any>? = null
    private var rvEmergenciesContact: RecyclerView? = null
    private lateinit var bookId: String
    private var tripId: String? = ""
    private val emergencyContacts = ArrayList<EmergencyContact>()
    private var position = -1
    private val items = ArrayList<Any>()

    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        val hostActivity = getActivity() ?: return

        val builder = hostActivity.createDialogBuilder()

        val view = layoutInflater.inflate(R.layout.sos_dialog, null)

        builder.setView(view)
        builder.setCancelable(false)

        val alertDialog: AlertDialog = builder.create()

        val btnCallPolice = view.findViewById<Button>(R.id.btnCallPolice)

        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        val btnCommandCenter = view.findViewById<Button>(R.id.btnCommandCenter)

        // The command-center button is hidden only when there is no police number and calling is
        // also disabled. If either one is available, the button stays.
        if (!presenter!!.hasPoliceNumber()) {
            if (!presenter!!.isCallEnabled()) {
                btnCommandCenter.gone()
            }
        }

        setOnUserClickListener(btnCommandCenter) {
            showCallOptionDialog(
                presenter!!.policePhone(),
                presenter!!.commandCenterPhone(),
                getString(R.string.help_centre),
                presenter!!.isCallEnabled(),
                allowSms = true
            )
        }

        // This is computed once, when the dialog is built, so a trip id set later does not change
        // the labels or the call behaviour of an open dialog.
        val isEnableCall = hasTripId()
        rvEmergenciesContact = view.findViewById(R.id.rvEmergenciesContact)
        rvEmergenciesContact?.apply {
            layoutManager = LinearLayoutManager(context)
            // Picking a contact records the SOS action before dialing and then dismisses the
            // dialog. The `!!` means every listed contact must carry a phone.
            adapter = EmergencyContactAdapter(emergencyContacts) { emergencyContact ->
                recordSosAction()
                dialNumber(emergencyContact.phone!!.full)
                alertDialog.cancel()
            }
        }

        // The "police" label needs both a trip id and a non-empty tripId. In every other case the
        // button reads "notify command center".
        btnCallPolice.text = if (isEnableCall) {
            if (!tripId.isNullOrEmpty()) getString(R.string.police) else getString(R.string.notify_command_center)
        } else {
            getString(R.string.notify_command_center)
        }

        setOnUserClickListener(btnCallPolice) {
            recordSosAction()
            // Without a trip id the click still records the SOS action and closes the dialog, but
            // it dials nothing.
            if (isEnableCall) {
                dialNumber(getCallNumber())
            }
            alertDialog.cancel()
        }

        setOnUserClickListener(btnCancel) {
            alertDialog.cancel()
        }

        alertDialog.show()
    }

    private var routePoints: ArrayList<LatLng>? = null

    private fun drawPolyline(polyline: ArrayList<LatLng>) {
        // Old overlays are cleared first, so repeated calls do not stack routes on the map.
        clearMapOverlays()

        val options = PolylineOptions()
            .addAll(polyline)
        // The same path is drawn twice, a wide light line under a narrow darker one, which gives
        // an outlined route. The draw order decides which one is on top.
        map.addPolyline(options, "#559CF8", 15)?.let {
            items.add(it)
        }
        map.addPolyline(options, "#3170EF", 10)?.let {
            items.add(it)
        }
    }

    private var hasLocation = false

    private var bookIds: ArrayList<String>? = null
    private var currentIndex = 0

    private fun confirmNoShow() {
        requestLocation {
            // A null location aborts silently, so no confirm dialog is shown.
            it ?: return@requestLocation
            // The callback can arrive after the fragment is detached, so it checks isAdded before
            // touching the activity or strings.
            if (isAdded) {
                val activity = getActivity() ?: return@requestLocation
                activity.showConfirmDialog(getString(R.string.confirm_no_show),
                    actions = object : BaseAppConfirmDialog.ConfirmActions {
                        override fun onOK() {
                            presenter?.setNoShow(
                                arrayListOf(bookId),
                                it
                            )
                        }

                        override fun onCancel() {}
                    })
            }
        }
    }

    private fun showBookDetail(book: Booking) {
        cst_top.gone()

        cst_book_detail.gone()
        slide_shuttle.visible()
        slide_street.gone()
        fl_street_hailing.visible()

        tv_st_book_id.text = String.format(Locale.US, "#%s", book.bookId)
        setOnUserClickListener(btn_st_location) {
            onStreetLocationClick()
        }

        setOnUserClickListener(btn_st_sos) {
            onSosClick()
        }

        setOnUserClickListener(imv_st_navigation) {
            startNavigation()
        }

        val behavior = BottomSheetBehavior.from(ll_slide)
        ll_slide.isNestedScrollingEnabled = true

        ll_travellers.removeAllViews()
        setOnUserClickListener(tv_travellers) {
            onTravellersClick()
        }
        imv_travellers.rotateView(180f)

        ll_travellers.visible()

        val context = requireContext()
        val isRoundTrip = presenter!!.isRoundTrip()

        val nextPoint =
            book.listShuttleLocationItems(context, isShuttle = true, isRoundTrip = isRoundTrip)
                .firstOrNull() as LocationItem?

        ll_sl_location.removeAllViews()
        if (nextPoint != null) {
            ll_sl_location.addLocationItem(
                nextPoint,
                canSkip = true,
                isSkipOnly = true,
                behaviour = behavior
            )
        }

        // Positions are shown 1-based. With no next point the label reads "1".
        tv_st_position.text = ((nextPoint?.index ?: 0) + 1).toString()

        val puPoint = book.puPoints?.firstPoint()

        tv_st_destination.text = puPoint?.address?.shortAddress(presenter!!.addressFormat())

        tv_st_position.setBackgroundTint(R.color.green_3)
        MarkerRenderer.render(
            getView(),
            puPoint
        )

        // With no pickup point the destination falls back to the last drop-off and the tint turns
        // red. The marker render here still receives the null puPoint.
        if (puPoint == null) {
            val doPoint = book.doPoints?.lastPoint()
            tv_st_destination.text = doPoint?.address?.shortAddress(presenter!!.addressFormat())
            tv_st_position.setBackgroundTint(R.color.red_4)
            MarkerRenderer.render(
                getView(),
                puPoint
            )
        }

        // The button reads "complete" only when there is no pickup left and some drop-off is still
        // uncompleted.
        if (puPoint != null) {
            updateArrivedButton(R.string.next_stop, R.color.green_book)
        } else {
            if (book.doPoints?.hasUncompleted() == true) {
                updateArrivedButton(R.string.complete, R.color.red_4)
            } else {
                updateArrivedButton(R.string.next_stop, R.color.red_4)
            }
        }

        setOnUserClickListener(tv_shuttle_more) {
            startActivity(
                BookLocationActivity.newIntent(requireContext(), book)
            )
        }

    }

    //region Refresh Book data

    private fun refreshBook() {
        openBooksActivity(bookId)
    }

    //endregion

    private fun submitArrivedLocation() {
        requestLocation {
            it ?: return@requestLocation
            // As with the no-show flow, a late callback on a detached fragment is dropped.
            if (isAdded) {
                presenter?.updateArrivedLocation(bookId, getTripId(), it)
            }
        }
    }

    private fun showOrderViews() {
        viewOrder.visible()
        tvOrderItem.visible()
        tvViewOrder.visible()
    }

    private fun openLocationPicker() {
        val destination = tvDestination.text.toString()
        val intent = LocationActivity.newIntent(requireContext(), destination)
        // The result comes back under request code 1331, and the result handler must check for
        // that same value.
        startActivityForResult(intent, 1331)
    }

    //region Not allowed to be ARRIVED message

    private fun showNotAllowedArrived() {
        val activity = getActivity()
        activity?.showAlertRes(R.string.not_allowed_arrived, false)
    }

    //endregion
}
