/*
 * Shows the driver's confirmed bookings and intercity trips in a pull-to-refresh list and keeps
 * that list current. Loads go through the view model's getBooking, and results come back through
 * the bookings LiveData into renderTrips, which merges both kinds into the adapter and toggles the
 * empty-state views. Event-bus handlers reload, update or remove items as bookings change.
 * Cancelling runs through showCancelDialog, a confirm dialog and the view model, and the item
 * being cancelled waits in pending until a success result or event removes it. The adapter is
 * built in onViewCreated and views are cached per view hierarchy, so handlers that touch them need
 * a created view.
 */
package unnamed;

import com.ralvalix.driver.ui.delivery.DeliveryActivity;
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity;
import com.qupworld.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmedTripsFragment extends BaseAppFragment<MainViewModel> {
    public final int pageSize = 20;
    /**
     * Sent as the page index with every load. Pull-to-refresh resets it to 0.
     */
    public int page;
    /**
     * Set in onViewCreated. Together with an accepted policy, it decides whether an empty list
     * shows the image or the no-trip text.
     */
    public boolean hasFilter;
    public boolean forceReload;
    /**
     * The booking or intercity trip whose cancellation is in progress. showCancelDialog sets it
     * for bookings and CancelTripAction sets it for trips. It is removed from the adapter on a
     * code-1 cancel result or on booking events 4 and 2.
     */
    public Object pending;
    public BookingListAdapter adapter;
    /**
     * Id-to-view cache for getCachedView. It is emptied in onDestroyView so views from a destroyed
     * hierarchy are not reused.
     */
    public Map<Integer, View> viewCache10 = new LinkedHashMap<>();

    // The screens a trip opens that are not in the build yet: started by name, with the extras their
    // createIntent puts.
    private static final String BOOKS_ACTIVITY = "com.ralvalix.driver.ui.bookings.BooksActivity";

    @Inject
    public ConfirmedTripsFragment() {
        super();
    }

    /**
     * Builds an explicit intent for an activity by class name in this app's context.
     * requireContext throws when the fragment is detached.
     */
    private Intent screenIntent(final String className) {
        return new Intent().setClassName(this.requireContext(), className);
    }

    /**
     * Asks the user to confirm a booking cancellation and, on confirm, reports it through
     * submitTripProgress. Does nothing when the presenter is null or has no booking with this id.
     */
    public final void confirmCancelBooking(final String bookingId) {
        final MainViewModel mainViewModel = this.getPresenter();
        final Booking book = mainViewModel == null ? null : mainViewModel.getBook(bookingId);
        if (book == null) {
            return;
        }
        String confirmCancel;
        if (book.isDelivery()) {
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                // Delivery bookings use the job wording and always send progress value 1, whatever
                // their pricing type.
                final String string = this.getString(global.taas.wez.driver.R.string.confirm_cancel_job);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.confirm_cancel_job)");
                ViewUtils.showConfirm(activity, string, () -> {
                    // The presenter is read again at confirm time, so the value current when the
                    // user taps is used and a null one fails the check.
                    MainViewModel presenter = this.getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    presenter.submitTripProgress(bookingId, 1);
                    return Unit.INSTANCE;
                });
            }
        }
        else {
            // A set pickup time, or pricing type 1, gives the plain booking message. Only a
            // booking with no pickup time, another pricing type and a presenter waiting for a ride
            // gets the wod variant. Example: pickup null, pricing type 2, waiting true leads to
            // confirm_cancel_booking_wod.
            if (book.getPickUpTime() != null) {
                confirmCancel = this.getString(global.taas.wez.driver.R.string.confirm_cancel_booking);
            }
            else if (book.getPricingType() != 1) {
                final MainViewModel mainViewModel3 = this.getPresenter();
                Intrinsics.checkNotNull(mainViewModel3);
                if (mainViewModel3.isWaitingForRide()) {
                    confirmCancel = this.getString(global.taas.wez.driver.R.string.confirm_cancel_booking_wod);
                }
                else {
                    confirmCancel = this.getString(global.taas.wez.driver.R.string.confirm_cancel_booking);
                }
            }
            else {
                confirmCancel = this.getString(global.taas.wez.driver.R.string.confirm_cancel_booking);
            }
            Intrinsics.checkNotNullExpressionValue(confirmCancel, "when {\n                b\u2026el_booking)\n            }");
            // Without an attached activity no dialog is shown and nothing is submitted.
            final FragmentActivity activity2 = this.getActivity();
            if (activity2 != null) {
                final String message = confirmCancel;
                ViewUtils.showConfirm(activity2, message, () -> {
                    MainViewModel presenter = this.getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    // Non-delivery bookings send their own pricing type as the progress value.
                    presenter.submitTripProgress(bookingId, book.getPricingType());
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Starts the cancel request and observes its result with the view lifecycle owner, so the
     * observer is removed when the view is destroyed.
     */
    public final void cancelTrip(final String tripId) {
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        mainViewModel.cancelTrip(tripId).observe(this.getViewLifecycleOwner(), data -> onCancelTripResult(this, data));
    }

    /**
     * Handles a cancel result. Code 1 with a pending item removes it, posts TripRemovedEvent and
     * refreshes the empty state. Code 0 shows the overtime error. Code 1 without pending, null, or
     * any other code does nothing.
     */
    public static final void onCancelTripResult(final ConfirmedTripsFragment confirmedTripsFragment, final CancelTripResponse cancelTripResponse) {
        Intrinsics.checkNotNullParameter(confirmedTripsFragment, "this$0");
        final Integer code = cancelTripResponse.getCode();
        if (code == null || code != 1) {
            if (code != null && code == 0) {
                final FragmentActivity activity = confirmedTripsFragment.getActivity();
                if (activity != null) {
                    ViewUtils.showMessageRes(activity, global.taas.wez.driver.R.string.error_cancel_trip_overtime, null);
                }
            }
        }
        else if (confirmedTripsFragment.pending != null) {
            final BaseAdapter baseAdapter = confirmedTripsFragment.getAdapter();
            final Object pending = confirmedTripsFragment.pending;
            Intrinsics.checkNotNull(pending);
            baseAdapter.removeItem(pending);
            // A full data change also runs PickUpTimeObserver, so headers and the selected row are
            // recomputed after the removal.
            confirmedTripsFragment.getAdapter().notifyDataSetChanged();
            confirmedTripsFragment.getBus().post(new TripRemovedEvent());
            confirmedTripsFragment.updateEmptyState();
        }
    }

    /**
     * Target of the adapter's cancel callback. The pair's second value picks the intercity path,
     * matching openSelectedTrip. The list is redrawn before any dialog opens.
     */
    public final void showCancelDialog(final Pair<? extends Object, Boolean> pair) {
        this.getAdapter().notifyDataSetChanged();
        if (pair.getSecond()) {
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                // CancelTripAction is passed as the sheet's action; it sets pending for the trip
                // itself, after issuing the request.
                ViewUtils.showBottomOptionsRes(activity, global.taas.wez.driver.R.string.confirm_cancel_trip, new DialogConfig(0, Integer.valueOf(global.taas.wez.driver.R.string.keep_trip), null, null, Integer.valueOf(global.taas.wez.driver.R.string.cancel_this_trip), null, null, null, false), new CancelTripAction(pair, this), null);
            }
        }
        else if (pair.getFirst() instanceof Booking) {
            // For a booking, pending is set before the confirm dialog opens. It therefore already
            // holds this booking whether or not the user goes on to confirm.
            this.pending = pair.getFirst();
            final String bookId = ((Booking)pair.getFirst()).getBookId();
            Intrinsics.checkNotNull(bookId);
            this.confirmCancelBooking(bookId);
        }
    }

    /**
     * Reacts to booking state events by type. Any other type only refreshes the empty state after
     * the switch.
     */
    @Subscribe
    public final void onBookingStateEvent(final BookEvent bookEvent) {
        Intrinsics.checkNotNullParameter(bookEvent, "event");
        switch (bookEvent.getType()) {
            case 4: {
                // Type 4 runs cleanupPresenter, then removes the pending item if there is one.
                this.cleanupPresenter();
                if (this.pending != null) {
                    final BaseAdapter baseAdapter = this.getAdapter();
                    final Object pending = this.pending;
                    Intrinsics.checkNotNull(pending);
                    baseAdapter.removeItem(pending);
                    this.getAdapter().notifyDataSetChanged();
                    break;
                }
                break;
            }
            case 3: {
                this.cleanupPresenter();
                final FragmentActivity activity = this.getActivity();
                if (activity != null) {
                    // Type 3 shows a sheet whose action opens the help call options. The list
                    // itself is left unchanged.
                    ViewUtils.showBottomOptionsRes(activity, global.taas.wez.driver.R.string.book_canceled_overtime, new DialogConfig(0, Integer.valueOf(global.taas.wez.driver.R.string.continue_ride), null, null, Integer.valueOf(global.taas.wez.driver.R.string.call), null, null, null, false), () -> {
                        this.showHelpDialog();
                        return Unit.INSTANCE;
                    }, null);
                    break;
                }
                break;
            }
            case 2: {
                final FragmentActivity activity2 = this.getActivity();
                if (activity2 != null) {
                    // Type 2 removes the pending item inside the message's callback and refreshes
                    // the empty state there too. The updateEmptyState call after the switch may
                    // run before that removal.
                    ViewUtils.showMessageRes(activity2, global.taas.wez.driver.R.string.book_canceled_by_customer, () -> {
                        if (this.pending != null) {
                            final BaseAdapter baseAdapter = this.getAdapter();
                            final Object pending = this.pending;
                            Intrinsics.checkNotNull(pending);
                            baseAdapter.removeItem(pending);
                            this.getAdapter().notifyDataSetChanged();
                            this.updateEmptyState();
                        }
                        return Unit.INSTANCE;
                    });
                    break;
                }
                break;
            }
        }
        this.updateEmptyState();
    }

    @Subscribe
    public final void onRefreshIfAdded(final BookingCompletedEvent bookingCompletedEvent) {
        Intrinsics.checkNotNullParameter(bookingCompletedEvent, "event");
        // Acts only while the fragment is added. The spinner is set before loading because
        // renderTrips clears the old items only when the spinner is showing.
        if (this.isAdded()) {
            ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
            this.loadTrips(true);
        }
    }

    @Subscribe
    public final void onLoadingStarted(final TripsRefreshEvent tripsRefreshEvent) {
        Intrinsics.checkNotNullParameter(tripsRefreshEvent, "model");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        // Same pattern as onRefreshIfAdded, without the isAdded check.
        this.loadTrips(true);
    }

    @Subscribe
    public final void onBookUpdated(final BookUpdateEvent bookUpdateEvent) {
        Intrinsics.checkNotNullParameter(bookUpdateEvent, "event");
        final Booking book = bookUpdateEvent.getBook();
        // Routes on the booking's update status. Values 4, -1 and -2 reload the whole list; 3 and
        // 1 replace the item in place; 2 handles a newly taken job. Other values change nothing
        // but the empty state.
        switch (book.getUpdateStatus()) {
            case 4: {
                this.cleanupPresenter();
                ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
                this.loadTrips(true);
                break;
            }
            case 3: {
                this.cleanupPresenter();
                this.getAdapter().updateItem(book);
                this.getAdapter().notifyDataSetChanged();
                break;
            }
            case 2: {
                // payment types 13 and 20 get the wallet job notice
                final Integer paymentType = book.getPaymentType();
                // Example: payment type 20 fails the first test and passes the second, so the
                // alert is shown.
                boolean walletJob = paymentType != null && paymentType == 13;
                if (!walletJob) {
                    final Integer paymentType2 = book.getPaymentType();
                    walletJob = paymentType2 != null && paymentType2 == 20;
                }
                if (walletJob) {
                    final FragmentActivity activity = this.getActivity();
                    if (activity != null) {
                        ViewUtils.showAlertRes(activity, global.taas.wez.driver.R.string.wallet_job_selected, true);
                    }
                }
                // An assigned job is re-inserted with removeItem then addItem, without a network
                // load. Any other booking triggers a full reload. Unlike the other cases, this one
                // skips cleanupPresenter.
                if (book.isAssignedJob()) {
                    this.getAdapter().removeItem(book);
                    this.getAdapter().addItem(book);
                    this.getAdapter().notifyDataSetChanged();
                }
                else {
                    ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
                    this.loadTrips(true);
                }
                break;
            }
            case 1: {
                this.cleanupPresenter();
                this.getAdapter().updateItem(book);
                this.getAdapter().notifyDataSetChanged();
                break;
            }
            case -1:
            case -2: {
                this.cleanupPresenter();
                ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
                this.loadTrips(true);
                break;
            }
        }
        this.updateEmptyState();
    }

    /**
     * Syncs the empty-state views with the adapter. When the adapter is empty, the text always
     * shows. The image shows only with an accepted policy and a filter; otherwise the text becomes
     * no_trip_was_found and the image is left as it was.
     */
    public final void updateEmptyState() {
        if (this.getAdapter().hasItems()) {
            final TextView textView = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
            Intrinsics.checkNotNullExpressionValue(textView, "tvNoMyTrips");
            ViewUtils.hide(textView);
            final AppCompatImageView appCompatImageView = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView, "imvNoConfirmed");
            ViewUtils.hide(appCompatImageView);
        }
        else {
            final TextView textView2 = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
            Intrinsics.checkNotNullExpressionValue(textView2, "tvNoMyTrips");
            ViewUtils.show(textView2);
            final MainViewModel mainViewModel = this.getPresenter();
            Intrinsics.checkNotNull(mainViewModel);
            if (mainViewModel.isPolicyAccepted() && this.hasFilter) {
                final AppCompatImageView appCompatImageView2 = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "imvNoConfirmed");
                ViewUtils.show(appCompatImageView2);
            }
            else {
                ((TextView)this.getCachedView(ViewIds.tvNoMyTrips)).setText(this.getString(global.taas.wez.driver.R.string.no_trip_was_found));
            }
            // Redraws only in the empty case; the non-empty branch changes no data.
            this.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Always requests the current page at pageSize 20. The flag is passed through to getBooking
     * unchanged.
     */
    public final void loadTrips(final boolean b) {
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        mainViewModel.getBooking(this.pageSize, this.page, b);
    }

    @Subscribe
    public final void onReloadRequested(final ReloadEvent reloadEvent) {
        Intrinsics.checkNotNullParameter(reloadEvent, "event");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        // Shows the spinner so renderTrips clears before refilling, but passes false as the load
        // flag.
        this.loadTrips(false);
    }

    @Override
    public int getLayoutId() {
        return global.taas.wez.driver.R.layout.my_trips_frag;
    }

    /**
     * Fails with an uninitialized-property exception until setupRecyclerView has run. Any caller
     * reaching it before onViewCreated therefore throws.
     */
    public final BookingListAdapter getAdapter() {
        final BookingListAdapter adapter = this.adapter;
        if (adapter != null) {
            return adapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    public final void loadTripsSilently() {
        this.loadTrips(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startRefreshing in onResume, so the adapter's own refreshing runs only while
        // the fragment is resumed.
        this.getAdapter().stopRefreshing();
    }

    @SuppressLint({ "NotifyDataSetChanged" })
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on return, then reloads with the spinner only if the presenter asks for
        // it. A null presenter skips that reload.
        this.getAdapter().notifyDataSetChanged();
        this.getAdapter().startRefreshing();
        final MainViewModel mainViewModel = this.getPresenter();
        if (mainViewModel != null && mainViewModel.shouldRefresh()) {
            ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
            this.loadTrips(true);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        // hasFilter is true only when a vehicle exists and its hashCode is nonzero. No vehicle
        // gives false, and so does a vehicle whose hashCode is 0.
        final VehicleInfo vehicle = mainViewModel.getVehicle();
        boolean hasFilter;
        if (vehicle != null) {
            final MainViewModel mainViewModel2 = this.getPresenter();
            Intrinsics.checkNotNull(mainViewModel2);
            final VehicleInfo vehicle2 = mainViewModel2.getVehicle();
            int n = 0;
            if (vehicle2 != null) {
                n = vehicle2.hashCode();
            }
            hasFilter = (n != 0);
        }
        else {
            hasFilter = false;
        }
        this.hasFilter = hasFilter;
        final MainViewModel mainViewModel3 = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel3);
        final BookingLiveData bookings = mainViewModel3.getBookings();
        final LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        // LiveData delivers only to a started owner, so the adapter created in setupRecyclerView
        // exists before onTripsLoaded first runs. The first load is issued after setup as well.
        bookings.observe(viewLifecycleOwner, (Observer<ConfirmedResponse>) data -> onTripsLoaded(this, data));
        this.setupRecyclerView();
        this.loadTripsSilently();
    }

    /**
     * With schedules enabled, it offers call options to the help centre, passing the driver code,
     * driver name and promo state. Otherwise it starts a call directly with the driver name.
     */
    public final void showHelpDialog() {
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        final String driverName = mainViewModel.getDriverName();
        final MainViewModel mainViewModel2 = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel2);
        if (mainViewModel2.isScheduleEnabled()) {
            final MainViewModel mainViewModel3 = this.getPresenter();
            Intrinsics.checkNotNull(mainViewModel3);
            final String driverCode = mainViewModel3.getDriverCode();
            final String helpCentre = this.getString(global.taas.wez.driver.R.string.help_centre);
            final MainViewModel mainViewModel4 = this.getPresenter();
            Intrinsics.checkNotNull(mainViewModel4);
            this.showCallOptionDialog(driverCode, driverName, helpCentre, mainViewModel4.isPromoActive(), null, true);
        }
        else {
            this.startCall(driverName, false, false);
        }
    }

    /**
     * Renders a bookings response. Old items are cleared only when the pull spinner was showing,
     * and then the spinner stops. If either list is non-empty, bookings come first and intercity
     * trips follow, and the result goes to showTrips. Example: 2 bookings and 1 trip give a 3-item
     * list with the trip at index 2.
     */
    public final void renderTrips(final ConfirmedResponse myTripsData) {
        if (((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).isRefreshing()) {
            this.getAdapter().clear();
        }
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(false);
        if (myTripsData != null) {
            final Collection<Booking> bookReservation = myTripsData.getBookReservation();
            boolean hasTrips = bookReservation != null && !bookReservation.isEmpty();
            if (!hasTrips) {
                final Collection<IntercityTrip> intercityTrip = myTripsData.getIntercityTrip();
                hasTrips = intercityTrip != null && !intercityTrip.isEmpty();
            }
            if (hasTrips) {
                final TextView textView = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
                Intrinsics.checkNotNullExpressionValue(textView, "tvNoMyTrips");
                ViewUtils.hide(textView);
                final AppCompatImageView appCompatImageView = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView, "imvNoConfirmed");
                ViewUtils.hide(appCompatImageView);
                final List<Object> list = new ArrayList<Object>();
                final Collection<Booking> bookReservation2 = myTripsData.getBookReservation();
                if (bookReservation2 != null && !bookReservation2.isEmpty()) {
                    final List<Booking> bookReservation3 = myTripsData.getBookReservation();
                    Intrinsics.checkNotNull(bookReservation3);
                    list.addAll(bookReservation3);
                }
                final Collection<IntercityTrip> intercityTrip2 = myTripsData.getIntercityTrip();
                if (intercityTrip2 != null && !intercityTrip2.isEmpty()) {
                    final List<IntercityTrip> intercityTrip3 = myTripsData.getIntercityTrip();
                    Intrinsics.checkNotNull(intercityTrip3);
                    list.addAll(intercityTrip3);
                }
                this.showTrips(list);
                return;
            }
        }
        // A null or empty response shows both empty-state views and posts EmptyStateEvent(0). The
        // text falls back to no_trip_was_found unless the policy is accepted and a filter is set.
        // Existing items stay unless the spinner cleared them above.
        final TextView textView2 = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
        Intrinsics.checkNotNullExpressionValue(textView2, "tvNoMyTrips");
        ViewUtils.show(textView2);
        final AppCompatImageView appCompatImageView2 = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "imvNoConfirmed");
        ViewUtils.show(appCompatImageView2);
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        if (!mainViewModel.isPolicyAccepted() || !this.hasFilter) {
            ((TextView)this.getCachedView(ViewIds.tvNoMyTrips)).setText(this.getString(global.taas.wez.driver.R.string.no_trip_was_found));
        }
        this.getBus().post(new EmptyStateEvent(0));
    }

    @Subscribe
    public final void onSilentRefresh(final SilentRefreshEvent silentRefreshEvent) {
        Intrinsics.checkNotNullParameter(silentRefreshEvent, "model");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        this.loadTrips(false);
    }

    @Subscribe
    public final void onSyncStarted(final TripsSyncEvent tripsSyncEvent) {
        Intrinsics.checkNotNullParameter(tripsSyncEvent, "model");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        this.loadTrips(true);
    }

    public final void setAdapter(final BookingListAdapter adapter) {
        Intrinsics.checkNotNullParameter(adapter, "<set-?>");
        this.adapter = adapter;
    }

    /**
     * A pushed intercity trip reloads the list and hides the empty-state views at once, before the
     * new data arrives.
     */
    @Subscribe
    public final void onIntercityTripEvent(final IntercityTrip intercityTrip) {
        Intrinsics.checkNotNullParameter(intercityTrip, "model");
        this.loadTrips(true);
        final TextView textView = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
        Intrinsics.checkNotNullExpressionValue(textView, "tvNoMyTrips");
        ViewUtils.hide(textView);
        final AppCompatImageView appCompatImageView = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "imvNoConfirmed");
        ViewUtils.hide(appCompatImageView);
    }

    /**
     * Opens the screen for a tapped item. A second value of true marks an intercity trip; false
     * marks a booking.
     */
    public final void openSelectedTrip(final Pair<? extends Object, Boolean> pair) {
        if (pair.getSecond()) {
            final Object first = pair.getFirst();
            if (first instanceof IntercityTrip) {
                final IntercityTrip intercityTrip = (IntercityTrip)first;
                final Collection<?> bookings = intercityTrip.getBookings();
                if (bookings != null && !bookings.isEmpty()) {
                    // A trip with bookings opens schedule detail while not started, and otherwise
                    // the books screen with the trip id sent as bookId. A trip without bookings,
                    // or a non-trip item, gets the no-booking alert.
                    if (intercityTrip.isNotStarted()) {
                        final FragmentActivity requireActivity = this.requireActivity();
                        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                        final String tripId = intercityTrip.getTripId();
                        Intrinsics.checkNotNull(tripId);
                        this.startActivity(ScheduleDetailActivity.IntentFactory.createIntent(requireActivity, tripId, 1));
                        return;
                    }
                    final Context requireContext = this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    final String tripId2 = intercityTrip.getTripId();
                    Intrinsics.checkNotNull(tripId2);
                    this.startActivity(screenIntent(BOOKS_ACTIVITY).putExtra("bookId", tripId2));
                    return;
                }
            }
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                ViewUtils.showAlertRes(activity, global.taas.wez.driver.R.string.no_booking_assigned_trip, true);
            }
        }
        else {
            final Object first = pair.getFirst();
            if (first instanceof Booking) {
                final Booking booking = (Booking)first;
                // A started booking opens the books screen and a delivery opens the delivery
                // screen. Any other booking opens trip detail for a result with request code 103.
                // Items that are not bookings are ignored.
                if (booking.isStartTrip()) {
                    final Context context = this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    final String bookId = booking.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    this.startActivity(screenIntent(BOOKS_ACTIVITY).putExtra("bookId", bookId));
                }
                else if (booking.isDelivery()) {
                    final FragmentActivity activity = this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    this.startActivity(DeliveryActivity.Companion.createIntent(activity, booking));
                }
                else {
                    final Context context = this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    this.startActivityForResult(TripDetailActivity.Companion.createIntent(context, booking.getBookId()), 103);
                }
            }
        }
    }

    /**
     * Builds the adapter and wires up the list. The first callback routes taps to openSelectedTrip
     * and the second routes cancels to showCancelDialog. The list gets a vertical layout, sticky
     * headers and a drawable divider.
     */
    public final void setupRecyclerView() {
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        final MainViewModel viewModel = mainViewModel;
        this.setAdapter(new BookingListAdapter(viewModel, it -> {
            this.openSelectedTrip((Pair)it);
            return Unit.INSTANCE;
        }, it -> {
            this.showCancelDialog((Pair)it);
            return Unit.INSTANCE;
        }));
        // Stable ids must be set before the adapter is attached, because RecyclerView refuses to
        // change them once observers are registered.
        this.getAdapter().setHasStableIds(true);
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).setAdapter(this.getAdapter());
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).setLayoutManager(new LinearLayoutManager(this.requireActivity(), 1, false));
        // The sticky header decoration reads its headers from the adapter through Bindable.
        final StickyHeaderDecoration decoration = new StickyHeaderDecoration((Bindable)this.getAdapter());
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).addItemDecoration(decoration);
        final DividerItemDecoration decoration2 = new DividerItemDecoration(this.getActivity(), 1);
        final FragmentActivity requireActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // The divider drawable must resolve; a missing one fails the not-null check during view
        // setup.
        final Drawable drawable = UtilsKt.resolveDrawable(requireActivity, global.taas.wez.driver.R.drawable.line_divider_8);
        Intrinsics.checkNotNull(drawable);
        decoration2.setDrawable(drawable);
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).addItemDecoration(decoration2);
        // Every full data change recomputes the sticky headers and the selected position from the
        // new items.
        this.getAdapter().registerAdapterDataObserver(new PickUpTimeObserver(decoration, this));
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setOnRefreshListener(() -> onRefreshRequested(this));
    }

    public static final void onTripsLoaded(final ConfirmedTripsFragment confirmedTripsFragment, final ConfirmedResponse myTripsData) {
        Intrinsics.checkNotNullParameter(confirmedTripsFragment, "this$0");
        confirmedTripsFragment.renderTrips(myTripsData);
    }

    public final void showTrips(final List<? extends Object> list) {
        // An empty list changes nothing. renderTrips only calls this with at least one item.
        if (!list.isEmpty()) {
            final RecyclerView recyclerView = (RecyclerView)this.getCachedView(ViewIds.rvMyTrips);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "rvMyTrips");
            ViewUtils.show(recyclerView);
            this.getAdapter().clear();
            this.getAdapter().updateItems(list);
            this.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh restarts at page 0, sets forceReload, reapplies the spinner colours and
     * loads with the flag true. The layout is already refreshing at this point, so renderTrips
     * clears before refilling.
     */
    public static final void onRefreshRequested(final ConfirmedTripsFragment confirmedTripsFragment) {
        Intrinsics.checkNotNullParameter(confirmedTripsFragment, "this$0");
        confirmedTripsFragment.page = 0;
        confirmedTripsFragment.forceReload = true;
        ((SwipeRefreshLayout)confirmedTripsFragment.getCachedView(ViewIds.swipeRefreshLayout)).setColorSchemeResources(global.taas.wez.driver.R.color.colorPrimary, global.taas.wez.driver.R.color.colorPrimary, global.taas.wez.driver.R.color.colorPrimary);
        confirmedTripsFragment.loadTrips(true);
    }

    @Override
    public void clearViewCache() {
        this.viewCache10.clear();
    }

    /**
     * Returns the cached view for an id, or else looks it up in the current root and caches it
     * only if found. Returns null when there is no root view or no view with that id.
     */
    public View getCachedView(final int n) {
        View view2;
        final View view = (view2 = this.viewCache10.get(n));
        if (view == null) {
            final View view3 = this.getView();
            view2 = view;
            if (view3 != null) {
                final View viewById = view3.findViewById(n);
                view2 = viewById;
                if (viewById != null) {
                    this.viewCache10.put(n, viewById);
                    view2 = viewById;
                }
            }
        }
        return view2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views once the hierarchy is gone, so a recreated view is looked up afresh.
        this.clearViewCache();
    }
}
