/*
 * Screen for assembling a street-sharing booking on a map: it keeps a local Booking with a
 * passenger list, shows the fare in a bottom sheet and works through the BooksViewModel presenter.
 * onViewCreated stamps the creation time, observes the presenter's booking response, schedules map
 * setup and lays out the views. Map readiness then arrives through MapCallback, which sets
 * mapReady so later location fixes move the driver marker. Adding or removing a passenger
 * re-renders the fare and re-sends the pickup location, while each booking response feeds
 * handleResponse and refreshes totalFare. The inner Lambda classes are the callbacks handed to
 * withLocation, click helpers and BookDetailRenderer, and view lookups go through a cache cleared
 * in onDestroyView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.qupworld.mapprovider.map.QUpMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.IntRef;

public final class BookDetailFragment2 extends BaseAppFragment<BooksViewModel> {
    /**
     * Total fare from the latest booking response; null until one arrives or when the response
     * lacks it, and passed unchanged to the fare renderer.
     */
    public Double totalFare;
    /**
     * Driver position marker, created on the first location that arrives after the map is ready
     * and only moved after that.
     */
    public MapMarker<Object> driverMarker;
    /**
     * Set by MapCallback.onMapReady through setMapReady; location fixes that arrive before that
     * leave the marker alone.
     */
    public boolean mapReady;
    /**
     * Booking built on this screen; setupViews gives it a street-sharing object with one
     * passenger, and the presenter receives it on pickup updates and fetches.
     */
    public Booking booking = new Booking();
    /**
     * Cache from view id to view, filled by getCachedView and emptied in onDestroyView so views
     * from a destroyed layout are not reused.
     */
    public Map<Integer, View> viewCache23 = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return global.taas.wez.driver.R.layout.book_detail_frag;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);

        booking.setCreatedTime(DateUtils.INSTANCE.formatDate(new Date()));
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // Observing with the view lifecycle owner ties the observer to the view, so responses stop
        // arriving once the view is destroyed; each response goes to handleResponse.
        presenter.getBookingResponse().observe(getViewLifecycleOwner(), new RequestBookingObserver());

        // Map setup is deferred through schedule; MapCameraCallback then gets a location and
        // initialises the map with it.
        schedule(new MapCameraCallback());
        setupViews();
        UtilsKt.setOnClick((ImageButton) getCachedView(ViewIds.sl_imv_back), new BackClickListener());
        UtilsKt.setOnClick((FloatingActionButton) getCachedView(ViewIds.btn_st_location), new MyLocationClickListener());

        // Sends the first pickup location to the presenter once a fix is available.
        refreshPickupLocation();
    }

    /**
     * Shows the shuttle slide and street-sharing header, hides the street-hailing parts and the
     * back button, configures the bottom sheet, then seeds the booking with one empty passenger
     * before rendering the fare.
     */
    public final void setupViews() {
        UtilsKt.setVisible((ConstraintLayout) getCachedView(ViewIds.cst_top));
        UtilsKt.setVisible((ConstraintLayout) getCachedView(ViewIds.cst_bottom));
        UtilsKt.setVisible(getCachedView(ViewIds.slide_shuttle));
        UtilsKt.setInvisible(getCachedView(ViewIds.slide_street));
        UtilsKt.setInvisible(getCachedView(ViewIds.fl_street_hailing));
        UtilsKt.setInvisible((ImageButton) getCachedView(ViewIds.sl_imv_back));
        UtilsKt.setVisible((ConstraintLayout) getCachedView(ViewIds.cst_st_header));
        UtilsKt.setVisible((TextView) getCachedView(ViewIds.tv_st_book_id));
        UtilsKt.setVisible((FloatingActionButton) getCachedView(ViewIds.btn_st_sos));
        UtilsKt.setVisible((FloatingActionButton) getCachedView(ViewIds.btn_st_document));

        // The sheet is made non-hideable and starts expanded.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((NestedScrollView) getCachedView(ViewIds.ll_slide));
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Holds the fare panel's measured bottom edge so MyBottomSheetCallback can restore it as
        // the peek height after a drag; it stays 0 until the first layout pass.
        IntRef peekHeight = new IntRef();

        ((LinearLayout) getCachedView(ViewIds.cst_st_fare)).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ((LinearLayout) getCachedView(ViewIds.cst_st_fare)).removeOnLayoutChangeListener(this);
                        // The listener removes itself on the first layout pass, so the peek height
                        // is taken only once, e.g. a fare panel ending at 420 px gives a 420 px
                        // peek.
                        behavior.setPeekHeight(bottom);
                        peekHeight.element = bottom;
                    }
                }
        );

        behavior.addBottomSheetCallback(new BookDetailFragment2.MyBottomSheetCallback(behavior, peekHeight));

        // Installs a fresh street-sharing object with an empty list, so the passenger added just
        // below is the only one in the list.
        StreetSharing sharing = new StreetSharing();
        sharing.setPassengers(new ArrayList<>());
        booking.setStreetSharing(sharing);

        if (booking.getStreetSharing() != null) {
            StreetSharing streetSharing = booking.getStreetSharing();
            ArrayList<Passenger> list = streetSharing.getPassengers();
            if (list != null) {
                list.add(new Passenger());
            }
        }

        refreshFare();
    }

    /**
     * Redraws the fare panel and the passenger list from the current booking and totalFare; the
     * renderer gets callbacks that route taps back into observeLocationData, addPassenger and
     * removePassenger.
     */
    public final void refreshFare() {
        showFareBreakdown((LinearLayout) getCachedView(ViewIds.cst_st_fare), totalFare);
        BookDetailRenderer.bindPassengerInfo$default(BookDetailRenderer.INSTANCE, (LinearLayout) getCachedView(ViewIds.ll_info_st), booking, false, null, new ObserveLocationCallback(), new AddPassengerCallback(), new RemovePassengerCallback(), 6, null);
    }

    /**
     * Appends an empty passenger, redraws, re-sends the pickup location with the enlarged booking
     * and plays a RingtoneStore sound.
     */
    public final void addPassenger() {
        if (booking.getStreetSharing() != null) {
            StreetSharing streetSharing = booking.getStreetSharing();
            ArrayList<Passenger> list = streetSharing.getPassengers();
            if (list != null) {
                list.add(new Passenger());
            }
        }
        refreshFare();
        refreshPickupLocation();
        RingtoneStore ringtone = RingtoneStore.INSTANCE;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        ringtone.play(context, 13);
    }

    /**
     * ArrayList.remove matches by equals; a passenger not found leaves the list as it was, but the
     * redraw, pickup refresh and sound still happen.
     */
    public final void removePassenger(Passenger passenger) {
        if (booking.getStreetSharing() != null) {
            StreetSharing streetSharing = booking.getStreetSharing();
            ArrayList<Passenger> list = streetSharing.getPassengers();
            if (list != null) {
                list.remove(passenger);
            }
        }
        refreshFare();
        refreshPickupLocation();
        RingtoneStore ringtone = RingtoneStore.INSTANCE;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        ringtone.play(context, 14);
    }

    public final void refreshPickupLocation() {
        withLocation(new RefreshPickupAction());
    }

    /**
     * Reached from the scheduled MapCameraCallback; it initialises the map, starting at the
     * location when one is known.
     */
    public final void updateMapCamera() {
        withLocation(new MapReadyAction());
    }

    /**
     * Triggered by the my-location button and by MapCallback.onMapReady.
     */
    public final void requestCurrentLocation() {
        withLocation(new RequestLocationAction());
    }

    /**
     * onViewShown runs before the location-based fetch; the fetch's results arrive in
     * handleResult.
     */
    public final void observeLocationData() {
        onViewShown();
        withLocation(new ObserveLocationDataAction());
    }

    /**
     * Moves the camera first, then either repositions the existing marker or, on the first call,
     * creates it, so this path adds only one driver marker.
     */
    public final void updateDriverLocation(LatLng latLng) {
        ((QUpMap) getCachedView(ViewIds.map)).moveCamera(latLng, false);
        if (driverMarker != null) {
            MapMarker<Object> mapMarker = driverMarker;
            if (mapMarker != null) {
                mapMarker.setPosition(latLng.latitude, latLng.longitude);
            }
        } else {
            driverMarker = createDriverMarker(1, global.taas.wez.driver.R.drawable.ic_driver, latLng);
        }
    }

    /**
     * Copies the response currency into the booking and, when a total fare is present, gives every
     * local passenger the fare of the first response passenger. totalFare is overwritten either
     * way, so a response without a fare clears it to null before the redraw. Example: total 25.0,
     * first response passenger 12.5 and two local passengers gives both passengers 12.5 and a
     * totalFare of 25.0.
     */
    public final void handleResponse(BookingResponse bookingResponse) {
        BookingResponse.BookingResponseData data;
        // A null response or a missing response body yields a null currency.
        booking.setCurrencyISO(bookingResponse != null && (data = bookingResponse.getResponse()) != null ? data.getCurrencyISO() : null);
        Double totalFare = bookingResponse != null && (data = bookingResponse.getResponse()) != null ? data.getTotalFare() : null;
        if (totalFare != null) {
            data = bookingResponse.getResponse();
            ArrayList<Passenger> passengers;
            // Only the first passenger in the response (taken through firstOrNull) supplies the fare,
            // and every local passenger is given that same fare.
            Passenger myInfo = data != null && (passengers = data.getPassengers()) != null ? CollectionsKt.firstOrNull(passengers) : null;
            StreetSharing streetSharing = booking.getStreetSharing();
            if (!(streetSharing == null) && streetSharing.getPassengers() != null) {
                for (Passenger passenger : streetSharing.getPassengers()) {
                    passenger.setTotalFare(!(myInfo == null) ? myInfo.getTotalFare() : null);
                }
            }
        }
        this.totalFare = totalFare;
        refreshFare();
    }

    /**
     * Dispatches on runtime type: a String becomes an alert, a Booking counts as success and a
     * VerifyResult goes to showVerifyError; any other type is ignored, and so is every result once
     * the fragment has no activity.
     */
    public final void handleResult(Object obj) {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        if (obj instanceof String) {
            UtilsKt.showAlert(hostActivity, (String) obj, false);
            return;
        }
        if (obj instanceof Booking) {
            RingtoneStore ringtone = RingtoneStore.INSTANCE;
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            ringtone.play(context, 16);

            // On success the fragment opens BooksActivity for the new booking id, finishes this
            // activity, then posts BookingCompletedEvent on the bus; checkNotNull throws if the
            // booking has no id.
            BooksActivity.Companion companion = BooksActivity.Companion;
            String bookId = ((Booking) obj).getBookId();
            Intrinsics.checkNotNull(bookId);
            startActivity(BooksActivity.Companion.newIntent$default(companion, hostActivity, bookId, null, null, 12, null));
            hostActivity.finish();
            getBus().post(new BookingCompletedEvent());
        } else if (obj instanceof ResultHolder.VerifyResult) {
            showVerifyError((ResultHolder.VerifyResult) obj);
        }
    }

    /**
     * The VerifyResult builds its own response from the context; a String result is shown as an
     * alert while the activity exists.
     */
    public final void showVerifyError(ResultHolder.VerifyResult verifyResult) {
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Object obj = verifyResult.verifyResponse(context);
        if (obj instanceof String) {
            FragmentActivity hostActivity = getActivity();
            if (hostActivity != null) {
                UtilsKt.showAlert(hostActivity, (String) obj, true);
                return;
            }
            return;
        }
        if (obj instanceof Integer) {
            Intrinsics.areEqual(obj, 5);
        }
    }

    /**
     * Pads the map so its content clears the top bar and the bottom sheet. The bottom padding is
     * the given height, or the fare panel's height when null, plus pad_16; e.g. a 300 px peek with
     * pad_16 at 48 px gives 348 px. Any throwable from the view lookups or the map call is caught
     * and dropped, leaving the padding as it was.
     */
    public final void updateMapPadding(Integer num) {
        try {
            float dimension = getResources().getDimension(global.taas.wez.driver.R.dimen.pad_16);
            ((QUpMap) getCachedView(ViewIds.map)).setMapPadding(8, ((ConstraintLayout) getCachedView(ViewIds.cst_top)).getHeight(), 8, (num == null ? ((LinearLayout) getCachedView(ViewIds.cst_st_fare)).getHeight() : num.intValue()) + ((int) dimension));
        } catch (Throwable th) {

        }
    }

    /**
     * Kotlin default-argument bridge: when bit 0 of the mask is set, num becomes null, so
     * MapCallback's call with mask 1 falls back to the fare panel height.
     */
    public static void updateMapPadding$default(BookDetailFragment2 bookDetailFragment2, Integer num, int i, Object obj) {
        if ((i & 1) != 0) num = null;
        bookDetailFragment2.updateMapPadding(num);
    }

    /**
     * Builds a marker anchored at the centre of its icon at the given position, adds it to the map
     * and stores what addMarker returns on the MapMarker before returning it.
     */
    public final MapMarker<Object> createDriverMarker(int markerType, int iconResId, LatLng location) {
        MapMarker.MapMarkerBuilder builder = new MapMarker.MapMarkerBuilder<>();
        builder.setIcon(iconResId);
        builder.setAnchorX(0.5f);
        builder.setAnchorY(0.5f);
        builder.setType(markerType);
        builder.setLatitude(location.latitude);
        builder.setLongitude(location.longitude);
        MapMarker<Object> marker = builder.build();
        marker.setMarker(((QUpMap) getCachedView(ViewIds.map)).addMarker(marker));
        return marker;
    }

    private final class RequestLocationAction extends Lambda implements Function1 {
        RequestLocationAction() {
            super(1);
        }

        /**
         * Each Lambda subclass pairs the untyped invoke that Kotlin calls with a typed one; the
         * untyped one casts the argument and returns Unit.INSTANCE.
         */
        @Override
        public Object invoke(Object obj) {
            invoke((Location) obj);
            return Unit.INSTANCE;
        }

        /**
         * Ignores null fixes and a detached fragment; otherwise it shows both location buttons,
         * which MapCallback.onLocationUnavailable hides, and moves the marker only once mapReady
         * is set.
         */
        public final void invoke(Location location) {
            if (location == null || !isAdded()) return;
            UtilsKt.setVisible((FloatingActionButton) getCachedView(ViewIds.btn_location));
            UtilsKt.setVisible((FloatingActionButton) getCachedView(ViewIds.btn_st_location));
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mapReady) {
                updateDriverLocation(latLng);
            }
        }
    }

    private final class RefreshPickupAction extends Lambda implements Function1 {
        RefreshPickupAction() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Location) obj);
            return Unit.INSTANCE;
        }

        /**
         * Skips null fixes and a detached fragment, then hands the presenter the fix as the pickup
         * for the current booking; checkNotNull throws if no presenter is set.
         */
        public final void invoke(Location location) {
            if (location == null || !isAdded()) {
                return;
            }
            BooksViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            presenter.updatePickup(location, booking);
        }
    }

    /**
     * Fetches with the current location and booking and forwards each emitted result to
     * handleResult through ResultObserver.
     */
    private final class ObserveLocationDataAction extends Lambda implements Function1 {

        private final class ResultObserver implements Observer<Object> {
            @Override
            public void onChanged(Object obj) {
                BookDetailFragment2.forwardResult(BookDetailFragment2.this, obj);
            }
        }

        ObserveLocationDataAction() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Location) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Location location) {
            if (location == null || !isAdded()) {
                return;
            }
            BooksViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            // Each call attaches a new ResultObserver to what fetchBooking returns, bound to the
            // view lifecycle.
            presenter.fetchBooking(context, location, booking).observe(getViewLifecycleOwner(), new ResultObserver());
        }
    }

    private final class MapReadyAction extends Lambda implements Function1 {
        MapReadyAction() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Location) obj);
            return Unit.INSTANCE;
        }

        /**
         * Unlike the other actions, this one still runs on a null fix and initialises the map with
         * no start position; map events then go to a new MapCallback.
         */
        public final void invoke(Location location) {
            LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
            if (isAdded()) {
                BooksViewModel presenter = getPresenter();
                Intrinsics.checkNotNull(presenter);
                ((QUpMap) getCachedView(ViewIds.map)).init(getChildFragmentManager(), presenter.isMapOptionEnabled(), latLng, new MapCallback(BookDetailFragment2.this), presenter.getMapOptions());
            }
        }
    }

    /**
     * Gives the renderer the presenter's currency, zero formatted in that currency and the
     * passenger count, which is 0 when street-sharing or its list is missing and 1 right after
     * setupViews.
     */
    public final void showFareBreakdown(ViewGroup layout, Double totalFare) {
        BooksViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        String currency = presenter.getCurrency();
        String formattedZero = DialogBuilderFactory.formatAmount(0.0d, currency);

        BookDetailRenderer bookDetailRenderer = BookDetailRenderer.INSTANCE;
        Booking booking = this.booking;
        int size;
        StreetSharing streetSharing = booking.getStreetSharing();
        if (!(streetSharing == null) && streetSharing.getPassengers() != null) {
            size = streetSharing.getPassengers().size();
        } else {
            size = 0;
        }
        BookDetailRenderer.bindFare$default(bookDetailRenderer, layout, booking, totalFare, currency, formattedZero, false, size, false, false, 128, null);
    }

    @Override
    public void clearViewCache() {
        viewCache23.clear();
    }

    /**
     * Looks the id up in the cache, falls back to findViewById on the root view and caches only
     * hits; it returns null when the view is gone or the id is not found, so callers that cast and
     * use the result must run while the view exists.
     */
    public View getCachedView(int i) {
        Map<Integer, View> viewCache = viewCache23;
        View view = viewCache.get(i);

        if (view == null) {
            view = getView();
            if (view != null) {
                view = view.findViewById(i);
                if (view != null) {
                    viewCache.put(i, view);
                }
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass tears the view down, so no view from the old
        // hierarchy is handed out later.
        clearViewCache();
    }

    private final class AddPassengerCallback extends Lambda implements Function0 {
        AddPassengerCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            invokeUnit();
            return Unit.INSTANCE;
        }

        public final void invokeUnit() {
            addPassenger();
        }
    }

    private final class ObserveLocationCallback extends Lambda implements Function0 {
        ObserveLocationCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            invokeUnit();
            return Unit.INSTANCE;
        }

        public final void invokeUnit() {
            observeLocationData();
        }
    }

    /**
     * checkNotNullParameter rejects a null passenger from the renderer before removal.
     */
    private final class RemovePassengerCallback extends Lambda implements Function1 {
        RemovePassengerCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((Passenger) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Passenger passenger) {
            Intrinsics.checkNotNullParameter(passenger, "it");
            removePassenger(passenger);
        }
    }

    /**
     * Finishes the host activity when the back button is clicked.
     */
    private final class BackClickListener extends Lambda implements Function1 {
        BackClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Re-runs the location request so the camera and marker jump to the current fix.
     */
    private final class MyLocationClickListener extends Lambda implements Function1 {
        MyLocationClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            requestCurrentLocation();
        }
    }

    /**
     * Bridges the presenter's booking response LiveData to handleResponse.
     */
    private final class RequestBookingObserver implements Observer<BookingResponse> {
        @Override
        public void onChanged(BookingResponse bookingResponse) {
            handleResponse(bookingResponse);
        }
    }

    /**
     * Run through schedule from onViewCreated to start map initialisation.
     */
    private final class MapCameraCallback extends Lambda implements Function0 {
        MapCameraCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            invokeUnit();
            return Unit.INSTANCE;
        }

        public final void invokeUnit() {
            updateMapCamera();
        }
    }

    /**
     * Keeps the map padding in step with the sheet's peek height and brings a hidden sheet back as
     * collapsed.
     */
    private final class MyBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        private final BottomSheetBehavior behavior;
        private final IntRef peekHeight;

        public void onSlide(View bottomSheet, float f) {
            Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
        }

        /**
         * On hidden it hides the detail text, sets a 150 px peek and collapses; on dragging it
         * shows the detail text and restores the saved fare-panel peek, which is 0 if the panel
         * has not been laid out yet. Every state change then repads the map with the current peek,
         * e.g. a saved peek of 420 gives 420 plus pad_16 of bottom padding.
         */
        public void onStateChanged(View bottomSheet, int newState) {
            Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                TextView detailView = (TextView) getCachedView(ViewIds.tv_st_detail);
                if (detailView != null) {
                    UtilsKt.setInvisible(detailView);
                }
                behavior.setPeekHeight(150);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                TextView detailView = (TextView) getCachedView(ViewIds.tv_st_detail);
                if (detailView != null) {
                    UtilsKt.setVisible(detailView);
                }
                behavior.setPeekHeight(peekHeight.element);
            }

            updateMapPadding(Integer.valueOf(behavior.getPeekHeight()));
        }

        MyBottomSheetCallback(BottomSheetBehavior behavior, IntRef peekHeight) {
            this.behavior = behavior;
            this.peekHeight = peekHeight;
        }
    }

    /**
     * Static accessors through which MapCallback and the inner observers reach this fragment's
     * members; each one only delegates or reads or writes a field.
     */
    public static final void forwardDriverLocation(BookDetailFragment2 bookDetailFragment2, LatLng latLng) {
        bookDetailFragment2.updateDriverLocation(latLng);
    }

    public static final void forwardAddPassenger(BookDetailFragment2 bookDetailFragment2) {
        bookDetailFragment2.addPassenger();
    }

    public static final void forwardCurrentLocation(BookDetailFragment2 bookDetailFragment2) {
        bookDetailFragment2.requestCurrentLocation();
    }

    public static final Booking getBooking(BookDetailFragment2 bookDetailFragment2) {
        return bookDetailFragment2.booking;
    }

    public static final void forwardMapCamera(BookDetailFragment2 bookDetailFragment2) {
        bookDetailFragment2.updateMapCamera();
    }

    public static final boolean isMapReady(BookDetailFragment2 bookDetailFragment2) {
        return bookDetailFragment2.mapReady;
    }

    public static final void forwardRemovePassenger(BookDetailFragment2 bookDetailFragment2, Passenger passenger) {
        bookDetailFragment2.removePassenger(passenger);
    }

    public static final void setMapReady(BookDetailFragment2 bookDetailFragment2, boolean z) {
        bookDetailFragment2.mapReady = z;
    }

    public static final void forwardMapPadding(BookDetailFragment2 bookDetailFragment2, Integer num) {
        bookDetailFragment2.updateMapPadding(num);
    }

    public static final void forwardObserveLocation(BookDetailFragment2 bookDetailFragment2) {
        bookDetailFragment2.observeLocationData();
    }

    public static final void forwardResult(BookDetailFragment2 bookDetailFragment2, Object obj) {
        bookDetailFragment2.handleResult(obj);
    }
}
