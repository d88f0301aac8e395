/*
 * Shows a driver's bookings and intercity trips in one RecyclerView, grouped under date headers,
 * with each entry drawn as a swipeable row. The list holds Booking and IntercityTrip objects as
 * Any. onBindViewHolder gives each TripViewHolder its position, which the holder turns back into
 * an item and sends to bindBook or bindTrip. bindItem instead passes the item object, which is the
 * form HeaderViewHolder.bind reads. Row content depends on the MainViewModel presenter (online
 * state, service labels, fare rules) and on selectedPosition, and startRefreshing redraws the list
 * every minute so relative pickup labels advance. Taps and delete actions reach the two callbacks
 * as a Pair whose Boolean is false for a booking and true for an intercity trip.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.concurrent.TimeUnit

class BookingListAdapter(
    private val presenter: MainViewModel,
    private val onItemClick: (Pair<Any, Boolean>) -> Unit,
    private val onDeleteClick: (Pair<Any, Boolean>) -> Unit
) : BaseAdapter<Any, BaseViewHolder>(),
    Bindable<BaseViewHolder> {

    /**
     * -1 means no row is highlighted; any other value is compared with the position in bindBook
     * and bindTrip, and the matching row gets the bg_item_my_trips_first background.
     */
    private var selectedPosition: Int = -1

    /**
     * Only stores the position; rows pick up the new highlight on their next bind, because this
     * method does not notify the adapter.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    /**
     * Holds the interval subscription that drives the periodic redraw, or null before the first
     * start.
     */
    private var refreshDisposable: Disposable? = null

    // Rebinds the list every minute so the remaining-time labels stay current
    fun startRefreshing() {
        // Disposing any earlier subscription first stops repeated calls from stacking timers, each
        // of which would trigger its own full redraw every minute.
        stopRefreshing()
        // With no items no timer starts, so a call made after data arrives is needed to begin
        // refreshing.
        if (isEmpty()) return
        // interval(1, 1, MINUTES) waits one minute before the first tick and then ticks every
        // minute; ticks are delivered on the main thread because notifyDataSetChanged must run
        // there.
        refreshDisposable = Observable.interval(1, 1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick, this::onTimerError)
    }

    fun stopRefreshing() {
        // A null or already disposed subscription is left alone, so this can be called when no
        // timer is running.
        if (refreshDisposable?.isDisposed == false) {
            refreshDisposable?.dispose()
        }
    }

    /**
     * The tick count is ignored; every tick invalidates all rows so the time labels are recomputed
     * against the current clock, e.g. a pickup 12 minutes away is rebuilt from 11 minutes one tick
     * later.
     */
    private fun onTimerTick(indexes: Long?) {
        notifyDataSetChanged()
    }

    private fun onTimerError(throwable: Throwable) {
    }

    override fun getHeaderItemCount(): Int {
        return itemCount
    }

    // Items are grouped under a header by their formatted pickup date
    override fun getHeaderId(position: Int): Long {
        // A holder without a position maps to NO_ID, so it gets no header.
        if (position == RecyclerView.NO_POSITION) return RecyclerView.NO_ID
        val item = getItem(position)
        // Booking uses pickUpTime and IntercityTrip uses startTime; a missing time, or any other
        // type, falls back to the current UTC time and so groups under the current date.
        val pickUpTime = when (item) {
            is Booking -> {
                item?.pickUpTime
                        ?: DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate())
            }
            is IntercityTrip -> {
                item?.startTime
                        ?: DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate())
            }
            else -> DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate())
        }
        // The id is the hash of the displayed date string, so items whose times format to the same
        // date share an id; e.g. bookings at 08:00 and 17:30 on one day get the same header.
        return DateUtils.toDisplayDate(pickUpTime).hashCode().toLong()
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        // Passes the item object rather than its position, which is the form HeaderViewHolder.bind
        // expects.
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Passes the Int position, not the item; TripViewHolder.bind casts it back and looks the
        // item up itself.
        holder.bind(position)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        return HeaderViewHolder(root)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every row uses the same swipe layout whatever the viewType; bookings and trips differ
        // only in which views bindBook and bindTrip fill or hide.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.my_trip_swipe_item, parent, false)
        return TripViewHolder(root)
    }

    inner class HeaderViewHolder(view: View) : BaseViewHolder(view) {

        override fun bind(any: Any) {
            // Resolves the time exactly as getHeaderId does, so the header text matches the date
            // its items were grouped by.
            val pickUpTime = when (any) {
                is Booking -> {
                    any?.pickUpTime
                            ?: DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate())
                }
                is IntercityTrip -> {
                    any?.startTime
                            ?: DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate())
                }
                else -> DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate())
            }

            with(itemView) {
                // The title always shows the full display date; the second label below adds today
                // or tomorrow when they apply.
                requireViewById<android.widget.TextView>(ViewIds.title_text).setText(DateUtils.toDisplayDate(pickUpTime))
                // Moved forward by one day to compare against tomorrow
                val tomorrow = Calendar.getInstance()
                // Holds the item time in the device's default calendar and time zone, the same
                // frame as the current-date calendars it is compared with.
                val pickUpDate = Calendar.getInstance()
                pickUpDate.timeInMillis = DateUtils.parseDate(pickUpTime).time
                val dateToday = tomorrow[Calendar.DAY_OF_MONTH]
                // Calendar is lenient by default, so day 32 rolls over: on 31 January this becomes
                // 1 February, giving dateTomorrow 1 and month February for the check below.
                tomorrow[Calendar.DAY_OF_MONTH] = dateToday + 1
                val dateTomorrow = tomorrow[Calendar.DAY_OF_MONTH]
                // Today requires the same day of month, month and year as the current date.
                if (dateToday == pickUpDate[Calendar.DAY_OF_MONTH] && Calendar.getInstance()[Calendar.MONTH] == pickUpDate[Calendar.MONTH] && Calendar.getInstance()[Calendar.YEAR] == pickUpDate[Calendar.YEAR]) {
                    findViewById<android.widget.TextView>(ViewIds.title_text_date).setText(context.getString(R.string.today))
                } else if (dateTomorrow == pickUpDate[Calendar.DAY_OF_MONTH] && tomorrow[Calendar.MONTH] == pickUpDate[Calendar.MONTH]) {
                    // The tomorrow case compares day and month against the rolled calendar, so on
                    // 31 December a 1 January pickup still reads as tomorrow.
                    findViewById<android.widget.TextView>(ViewIds.title_text_date).setText(context.getString(R.string.tomorrow))
                } else {
                    // Any other date hides the second label, leaving only the full date.
                    ViewUtils.hide(requireViewById<android.widget.TextView>(ViewIds.title_text_date))
                }
            }
        }
    }

    inner class TripViewHolder(private val rootView: View) : BaseViewHolder(rootView) {

        override fun bind(any: Any) {
            // Only an Int position is accepted; anything else returns without touching the row. An
            // item that is neither a Booking nor an IntercityTrip leaves the row as it was last
            // bound.
            val position = any as? Int ?: return
            val item = getItem(position)
            if (item is Booking) {
                bindBook(item, position)
            } else if (item is IntercityTrip) {
                bindTrip(item, position)
            }
        }

        fun bindBook(item: Booking, position: Int) {
            with(itemView) {
                // Rows are recycled between bookings and trips, so views only bindTrip fills (seat
                // count, trip status) and the optional delivery views are hidden before this
                // booking decides what to show.
                ViewUtils.hide(requireViewById<TextView>(ViewIds.tvSeat))
                ViewUtils.hide(requireViewById<TextView>(ViewIds.tvTripStatus))
                ViewUtils.hide(requireViewById<TextView>(ViewIds.tv_item_value))
                ViewUtils.hide(requireViewById<android.widget.TextView>(ViewIds.tv_delivery_type))
                if (selectedPosition != -1 && selectedPosition == position) {
                    findViewById<View>(ViewIds.viewTrip).setBackgroundResource(R.drawable.bg_item_my_trips_first)
                } else {
                    findViewById<View>(ViewIds.viewTrip).setBackgroundResource(R.drawable.bg_item_my_trips)
                }
                item.showFare = presenter.getPollInterval()
                ViewUtils.hide(requireViewById<TextView>(ViewIds.tv_item_value))
                ViewUtils.hide(requireViewById<android.widget.TextView>(ViewIds.tv_delivery_type))
                // Cash on delivery is checked first: if both flags are set, only the COD tag
                // appears. COD also shows the item_value text followed by totalAmountCOD in bold
                // through HTML.
                if (item?.deliveryInfo?.cashOnDelivery == true){
                    val textDeliveryType = findViewById<android.widget.TextView>(ViewIds.tv_delivery_type)
                    ViewUtils.show(textDeliveryType)
                    textDeliveryType.setText(textDeliveryType.context.getString(R.string.cod))
                    textDeliveryType.setBackground(resolveDrawable(textDeliveryType.context, R.drawable.bg_tag_cod))
                    val total = item?.deliveryInfo?.totalAmountCOD
                    val textValue = findViewById<TextView>(ViewIds.tv_item_value)
                    ViewUtils.show(textValue)
                    textValue.setText(HtmlCompat.fromHtml(String.format("%s <b>%s</b>", context.getString(R.string.item_value), total), HtmlCompat.FROM_HTML_MODE_LEGACY))
                }else if(item?.deliveryInfo?.cashOnPickUp == true){
                    // Cash on pickup shows only its tag, with no item value line.
                    val textDeliveryType = findViewById<android.widget.TextView>(ViewIds.tv_delivery_type)
                    ViewUtils.show(textDeliveryType)
                    textDeliveryType.setText(textDeliveryType.context.getString(R.string.cop))
                    textDeliveryType.setBackground(resolveDrawable(textDeliveryType.context, R.drawable.bg_tag_cop))
                }

                // Assigned in every branch below, but shown only when the booking has no
                // vehicleTypeAppDisplayName.
                val serviceName: CharSequence
                // Food is tested before mart, and mart before delivery, so a booking with more
                // than one flag takes the first match.
                if (item.isFood) {
                    val textValue = findViewById<TextView>(ViewIds.tv_item_value)
                    ViewUtils.show(textValue)
                    // Only the first merchant counts: if it is preferred and the booking is not
                    // paid offline, the row shows no_need_to_pay. Otherwise it shows need_to_pay
                    // with itemValue, formatted as 0.0 when absent, which replaces any COD item
                    // value set above.
                    val isPreferred = item?.deliveryInfo?.merchants?.firstOrNull()?.isPreferred ?: false
                    val noNeedToPay = isPreferred && !item.isOfflinePayment()
                    val fare = CurrencyFormatter.format(item.currencyISO, item.etaFare?.itemValue?: 0.0)
                    if (noNeedToPay) {
                        findViewById<TextView>(ViewIds.tv_item_value).setText(context.getString(R.string.no_need_to_pay))
                    } else {
                        findViewById<TextView>(ViewIds.tv_item_value).setText(HtmlCompat.fromHtml(String.format("%s <b>%s</b>", context.getString(R.string.need_to_pay), fare), HtmlCompat.FROM_HTML_MODE_LEGACY))
                    }

                    findViewById<AppCompatImageView>(ViewIds.imv_job_type).setImageResource(R.drawable.ic_type_food)
                    // A label from the presenter wins; the built-in string is used only when
                    // getServiceLabel returns null.
                    serviceName = presenter.getServiceLabel("food")
                            ?: context.getString(R.string.book_food)
                } else if (item.isMart) {
                    findViewById<AppCompatImageView>(ViewIds.imv_job_type).setImageResource(R.drawable.ic_type_mart)
                    serviceName = presenter.getServiceLabel("mart")
                            ?: context.getString(R.string.book_mart)
                } else if (item.isDelivery) {
                    findViewById<AppCompatImageView>(ViewIds.imv_job_type).setImageResource(R.drawable.ic_type_delivery)
                    // Delivery bookings must carry deliveryInfo; the !! throws if it is null.
                    val deliveryInfo = item.deliveryInfo!!
                    serviceName = if (deliveryInfo.isShopForYou) {
                        context.getString(R.string.shop_for_you)
                    } else {
                        presenter.getServiceLabel("delivery") ?: context.getString(R.string.book_parcel)
                    }
                } else {
                    findViewById<AppCompatImageView>(ViewIds.imv_job_type).setImageResource(R.drawable.ic_type_transport)
                    // Shuttle bookings always read as shuttle, whatever label the presenter holds.
                    serviceName = if (item.isShuttle) {
                        context.getText(R.string.shuttle)
                    } else {
                        presenter.getServiceLabel("transport")
                                ?: context.getString(R.string.book_city)
                    }
                }

                findViewById<TextView>(ViewIds.tv_service_type).setText(item?.vehicleTypeAppDisplayName ?: serviceName)
                // A missing pickup time is treated as an immediate booking: the now-style marker
                // is shown and the time label is cleared.
                val pickUpTime = item?.pickUpTime ?: ""
                if (pickUpTime.isEmpty()) {
                    requireViewById<ImageView>(ViewIds.viewNow).background = resolveDrawable(context, R.drawable.view_nearby_now)
                    findViewById<TextView>(ViewIds.tvPickUpTime).text = ""
                } else {
                    requireViewById<ImageView>(ViewIds.viewNow).background = resolveDrawable(context, R.drawable.bg_item_my_trips)
                    // diff is the number of milliseconds until pickup, positive when the pickup is
                    // still ahead.
                    val diff = DateUtils.parseDate(pickUpTime).time - System.currentTimeMillis()
                    if (diff > 0) {
                        // toMinutes truncates, so 59 min 59 s shows 59 in red; from 60 minutes on,
                        // the formatted clock time is shown in blue.
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                        if (minutes < 60) {
                            findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.in_count_min, minutes.toString())
                            requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.red_3))
                        } else {
                            findViewById<TextView>(ViewIds.tvPickUpTime).setText(DateUtils.formatTime(pickUpTime,
                                    presenter.isPaused))
                            requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.text_blue))
                        }
                    } else if (diff > -300000) {
                        // Pickup time passed less than 5 minutes ago
                        findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.now)
                        // A diff of exactly 0 also lands in this branch, since the first branch
                        // needs diff > 0; e.g. 2 minutes late gives -120000, which shows now in
                        // yellow.
                        requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.yellow_time))
                    } else {
                        // More than five minutes past the pickup time shows the timed-out text in
                        // red.
                        findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.reservation_time_out)
                        requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.red_3))
                    }
                }

                // A started trip overrides the marker and time label set above, whatever the
                // pickup time.
                if (item.isStartTrip) {
                    requireViewById<ImageView>(ViewIds.viewNow).background = resolveDrawable(context, R.drawable.view_nearby_now)
                    findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.in_progress)
                    requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.yellow_1))
                }
                // The short address depends on presenter.getTripCount(); a missing pickup clears
                // the text so a recycled row does not keep an old address.
                item.pickup?.let {
                    findViewById<TextView>(ViewIds.tvPickUp).text = it.shortAddress(presenter.getTripCount())
                } ?: run {
                    findViewById<TextView>(ViewIds.tvPickUp).text = ""
                }

                val tvFare = findViewById<TextView>(ViewIds.tvETAFare)
                if (item.isDelivery) {
                    // Founder-fund bookings always use fare; other bookings use totalWithoutPromo
                    // when the presenter is online and fare when it is offline. A delivery shows
                    // whichever value results, as long as it is non-null.
                    val fare = if (item.isFounderFund) {
                        item.fare
                    } else {
                        if (presenter.isOnline()) {
                            item.totalWithoutPromo
                        } else {
                            item.fare
                        }
                    }
                    if (fare != null) {
                        tvFare.text = CurrencyFormatter.format(item.currencyISO, fare)
                        ViewUtils.show(tvFare)
                    } else {
                        ViewUtils.hide(tvFare)
                    }
                } else {
                    // Non-delivery bookings add two conditions: presenter.isBookingFrom must
                    // accept the vehicle type, and the booking must not hide its ETA.
                    val isFromAPI = presenter.isBookingFrom(item?.vehicleType)
                    val fare = if (item.isFounderFund) {
                        item.fare
                    } else {
                        if (presenter.isOnline()) {
                            item.totalWithoutPromo
                        } else {
                            item.fare
                        }
                    }
                    val isHideEta = item?.isHideEta ?: false
                    if (isFromAPI && !isHideEta && fare != null) {
                        tvFare.text = CurrencyFormatter.format(item.currencyISO, fare)
                        ViewUtils.show(tvFare)
                    } else {
                        ViewUtils.hide(tvFare)
                    }
                }

                // When gross earning applies, it replaces the fare text chosen above; a null gross
                // earning hides the fare.
                if (item.isShowGrossEarning()) {
                    val fare = item.grossEarning
                    if (fare == null) {
                        ViewUtils.hide(tvFare)
                    } else {
                        tvFare.text = CurrencyFormatter.format(item.currencyISO, fare)
                    }
                }


                // The swipe pulls the delete action out from the right edge next to the row
                // surface.
                findViewById<SwipeLayout>(ViewIds.swipe).showMode = SwipeLayout.ShowMode.PullOut
                findViewById<SwipeLayout>(ViewIds.swipe).addDrag(SwipeLayout.DragEdge.Right, findViewById<View>(ViewIds.action))
                requireViewById<View>(ViewIds.action).setOnUserClickListener {
                    // The false flag tells the delete callback the item is a Booking.
                    onDeleteClick(Pair(item, false))
                }
                requireViewById<SwipeLayout>(ViewIds.swipe).surfaceView.setOnUserClickListener {
                    // Bookings with status 0 or 1 ignore taps; the root view below applies the
                    // same check.
                    if (item.status != 0 && item.status != 1) {
                        onItemClick(Pair(item, false))
                    }
                }
                // The delete action can be swiped open only when isShowCancel is true.
                findViewById<SwipeLayout>(ViewIds.swipe).isSwipeEnabled = item.isShowCancel

                // The root view repeats the surface tap rule, so a tap anywhere on the row behaves
                // the same way.
                this@TripViewHolder.rootView.setOnUserClickListener {
                    if (item.status != 0 && item.status != 1) {
                        onItemClick(Pair(item, false))
                    }
                }
            }
        }

        /**
         * Fills a row for an IntercityTrip. The seat count is shown and the booking-only delivery
         * views are hidden. Status, pickup address, fare, seats, route and time are set only when
         * tripId is non-empty; otherwise only the highlight, swipe and click handling are applied.
         */
        @SuppressLint("NewApi")
        fun bindTrip(item: IntercityTrip, position: Int) {
            with(itemView) {
                if (selectedPosition != -1 && selectedPosition == position) {
                    findViewById<View>(ViewIds.viewTrip).setBackgroundResource(R.drawable.bg_item_my_trips_first)
                } else {
                    findViewById<View>(ViewIds.viewTrip).setBackgroundResource(R.drawable.bg_item_my_trips)
                }
                ViewUtils.show(requireViewById<TextView>(ViewIds.tvSeat))
                ViewUtils.hide(requireViewById<TextView>(ViewIds.tv_item_value))
                ViewUtils.hide(requireViewById<android.widget.TextView>(ViewIds.tv_delivery_type))
                item.tripId?.takeIf { it.isNotEmpty() }?.let {
                    // The bookings attached to this trip come from the presenter by tripId and
                    // decide the pickup address and whether a fare is shown.
                    val books = presenter.getBooksById(it)
                    // Both seat counts must be non-null or !! throws. E.g. 2 booked of 3 required
                    // shows the trip status; once bookings reach the required count, the status is
                    // hidden and the pickup comes from a booking.
                    if (item.bookedSeats!! < item.requiredSeats!!) {
                        ViewUtils.show(requireViewById<TextView>(ViewIds.tvTripStatus))
                    } else {
                        ViewUtils.hide(requireViewById<TextView>(ViewIds.tvTripStatus))
                        if (!books.isNullOrEmpty()) {
                            // The booking with the smallest pickUpOrder gives the address; the
                            // non-empty check above guarantees that index 0 exists.
                            books.sortedBy { it.pickUpOrder }[0].pickup?.let {
                                findViewById<TextView>(ViewIds.tvPickUp).text = it.shortAddress(presenter.getTripCount())
                            } ?: run {
                                findViewById<TextView>(ViewIds.tvPickUp).text = ""
                            }
                        }
                    }

                    // The fare is shown only with at least one booking and an estimate fare above
                    // 0. When online it shows estimate totalWithoutPromo and when offline estimate
                    // fare, with 0.0 if the chosen value is null.
                    if (!books.isNullOrEmpty() && (item?.estimate?.fare ?: 0.0) > 0) {
                        ViewUtils.show(requireViewById<TextView>(ViewIds.tvETAFare))
                        findViewById<TextView>(ViewIds.tvETAFare).text = CurrencyFormatter.format(
                                item.currencyISO,
                            (if (presenter.isOnline()) {
                                item.estimate?.totalWithoutPromo
                            } else {
                                item.estimate?.fare
                            }) ?: 0.0)
                    } else {
                        ViewUtils.hide(requireViewById<TextView>(ViewIds.tvETAFare))
                    }

                    // Booked over total seats, e.g. bookedSeats 3 and seats 4 gives "3/4".
                    findViewById<TextView>(ViewIds.tvSeat).text = String.format("%s/%s", item.bookedSeats, item.seats)
                    // The service label becomes the route, e.g. origin zone then destination zone
                    // joined by " - ".
                    findViewById<TextView>(ViewIds.tv_service_type).text = String.format("%s - %s", item.routeFromZoneName, item.routeToZoneName)

                    val pickUpTime = item?.startTime ?: ""
                    if (pickUpTime.isNotEmpty()) {
                        // Uses the same thresholds as bindBook: under an hour shows minutes in
                        // red, within five minutes after the start time shows now, and later shows
                        // timed out.
                        val diff = DateUtils.parseDate(pickUpTime).time - System.currentTimeMillis()
                        if (diff > 0) {
                            val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
                            if (minutes < 60) {
                                findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.in_count_min, minutes.toString())
                                requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.red_3))
                            } else {
                                // Preferred and requested trips show a time range
                                if (item.tripType.orEmpty().contains("preferred") || item.tripType.orEmpty().contains("requested")) {
                                    // The tripType match is a substring test. The range runs from
                                    // pickupTime to startTime, both formatted in the trip's own
                                    // timezone, and pickupTime must be non-null or !! throws.
                                    requireViewById<TextView>(ViewIds.tvPickUpTime).text = String.format("%s - %s", DateUtils.formatDateTime(item.pickupTime!!, item.timezone, presenter.isPaused),
                                            DateUtils.formatDateTime(pickUpTime, item.timezone, presenter.isPaused))
                                } else {
                                    findViewById<TextView>(ViewIds.tvPickUpTime).text = DateUtils.formatTime(pickUpTime,
                                            presenter.isPaused)
                                }

                                requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.text_blue))
                            }
                        } else if (diff > -300000) {
                            findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.now)
                            requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.yellow_time))
                        } else {
                            findViewById<TextView>(ViewIds.tvPickUpTime).text = context.getString(R.string.reservation_time_out)
                            requireViewById<TextView>(ViewIds.tvPickUpTime).setTextColor(ViewUtils.getColor(context, R.color.red_3))
                        }
                    }
                }

                findViewById<SwipeLayout>(ViewIds.swipe).showMode = SwipeLayout.ShowMode.PullOut
                findViewById<SwipeLayout>(ViewIds.swipe).addDrag(SwipeLayout.DragEdge.Right, findViewById<View>(ViewIds.action))
                requireViewById<View>(ViewIds.action).setOnUserClickListener {
                    // The true flag tells the delete callback the item is an IntercityTrip.
                    onDeleteClick(Pair(item, true))
                }
                requireViewById<SwipeLayout>(ViewIds.swipe).surfaceView.setOnUserClickListener {
                    // Unlike bookings, trip taps are not filtered by status.
                    onItemClick(Pair(item, true))
                }
                // The delete action can be swiped open only while the trip has not started.
                findViewById<SwipeLayout>(ViewIds.swipe).isSwipeEnabled = item.isNotStarted

                // Every intercity trip uses the transport icon.
                findViewById<AppCompatImageView>(ViewIds.imv_job_type).setImageResource(R.drawable.ic_type_transport)
                this@TripViewHolder.rootView.setOnUserClickListener {
                    onItemClick(Pair(item, true))
                }
            }
        }
    }
}
