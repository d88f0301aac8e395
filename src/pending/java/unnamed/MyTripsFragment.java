package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.delivery.DeliveryActivity;
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity;
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity;
import com.qupworld.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Trips list screen. It loads bookings page by page through MainViewModel, renders them in a
 * sticky-header list and reacts to booking events on the Otto bus.
 */
public final class MyTripsFragment extends BaseAppFragment<MainViewModel> {
    public final int pageSize = 20;
    public int page;
    public boolean hasFilter;
    public boolean forceReload;
    /**
     * Holds the item (Booking or IntercityTrip) whose cancellation is in progress. Success
     * callbacks and bus events remove it from the adapter. It is never reset to null here, so a
     * later event can remove the same object again.
     */
    public Object pending;
    public BookingListAdapter adapter;
    /**
     * Maps a view id to its found view so that findViewById runs once per id. It is cleared in
     * onDestroyView so that no view from a destroyed hierarchy is returned.
     */
    public Map<Integer, View> viewCache10 = new LinkedHashMap<>();

    @Inject
    public MyTripsFragment() {
        super();
    }

    /**
     * Shows a confirmation whose text depends on the booking kind and submits the cancel on
     * confirm. It returns silently when the presenter is gone or the booking id is unknown.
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
                final String string = this.getString(global.taas.wez.driver.R.string.confirm_cancel_job);
                Intrinsics.f(string, "getString(R.string.confirm_cancel_job)");
                // Delivery jobs always submit progress type 1, whatever the booking's pricing
                // type.
                ViewUtils.showConfirm$default(activity, string, null, null, () -> {
                    MainViewModel presenter = this.getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    presenter.submitTripProgress(bookingId, 1);
                    return Unit.INSTANCE;
                }, 6, null);
            }
        }
        else {
            // A booking with a pickup time always uses the plain message. Only bookings without
            // one, with pricing type other than 1, while the presenter reports waiting for a ride,
            // get the "wod" text.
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
            Intrinsics.f(confirmCancel, "when {\n                b\u2026el_booking)\n            }");
            final FragmentActivity activity2 = this.getActivity();
            if (activity2 != null) {
                final String message = confirmCancel;
                // Captures the message string and the booking itself, so the dialog submits the
                // pricing type seen when it was opened.
                ViewUtils.showConfirm$default(activity2, message, null, null, () -> {
                    MainViewModel presenter = this.getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    presenter.submitTripProgress(bookingId, book.getPricingType());
                    return Unit.INSTANCE;
                }, 6, null);
            }
        }
    }

    /**
     * Observes under the view lifecycle, so a result arriving after the view is destroyed is
     * dropped.
     */
    public final void cancelTrip(final String tripId) {
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        mainViewModel.getTripDetail(tripId).observe(this.getViewLifecycleOwner(), data -> onCancelTripResult(this, data));
    }

    /**
     * Code 1 removes the pending item and refreshes the empty state. Code 0 shows the overtime
     * error. Any other code, including null, is ignored.
     */
    public static final void onCancelTripResult(final MyTripsFragment myTripsFragment, final CancelTripResponse cancelTripResponse) {
        Intrinsics.g(myTripsFragment, "this$0");
        final Integer code = cancelTripResponse.getCode();
        if (code == null || code != 1) {
            if (code != null && code == 0) {
                final FragmentActivity activity = myTripsFragment.getActivity();
                if (activity != null) {
                    ViewUtils.showMessageRes$default(activity, global.taas.wez.driver.R.string.error_cancel_trip_overtime, 0, false, null, 14, null);
                }
            }
        }
        else if (myTripsFragment.pending != null) {
            final BaseAdapter baseAdapter = myTripsFragment.getAdapter();
            final Object pending = myTripsFragment.pending;
            Intrinsics.checkNotNull(pending);
            baseAdapter.removeItem(pending);
            myTripsFragment.getAdapter().notifyDataSetChanged();
            // Tells other screens a trip was removed; this is posted only on success with a
            // pending item.
            myTripsFragment.getBus().post(new TripRemovedEvent());
            myTripsFragment.updateEmptyState();
        }
    }

    /**
     * The pair's second value is true for intercity trips; those get a bottom sheet whose action
     * cancels by trip id. Otherwise a Booking is recorded as pending before confirmation, so later
     * events know what to remove.
     */
    public final void showCancelDialog(final Pair<? extends Object, Boolean> pair) {
        // Redraws first so any swipe or selection state the adapter shows is reset before the
        // dialog opens.
        this.getAdapter().notifyDataSetChanged();
        if (pair.getSecond()) {
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                ViewUtils.showBottomOptionsRes$default(activity, global.taas.wez.driver.R.string.confirm_cancel_trip, new DialogConfig(0, Integer.valueOf(global.taas.wez.driver.R.string.keep_trip), null, null, Integer.valueOf(global.taas.wez.driver.R.string.cancel_this_trip), null, null, null, false, 493, null), new CancelTripAction(pair, this), null, 8, null);
            }
        }
        else if (pair.getFirst() instanceof Booking) {
            this.pending = pair.getFirst();
            final String bookId = ((Booking)pair.getFirst()).getBookId();
            Intrinsics.checkNotNull(bookId);
            this.confirmCancelBooking(bookId);
        }
    }

    @Subscribe
    public final void onBookingStateEvent(final BookEvent bookEvent) {
        Intrinsics.g(bookEvent, "event");
        switch (bookEvent.getType()) {
            case 4: {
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
                    ViewUtils.showBottomOptionsRes$default(activity, global.taas.wez.driver.R.string.book_canceled_overtime, new DialogConfig(0, Integer.valueOf(global.taas.wez.driver.R.string.continue_ride), null, null, Integer.valueOf(global.taas.wez.driver.R.string.call), null, null, null, false, 493, null), () -> {
                        this.showHelpDialog();
                        return Unit.INSTANCE;
                    }, null, 8, null);
                    break;
                }
                break;
            }
            case 2: {
                final FragmentActivity activity2 = this.getActivity();
                if (activity2 != null) {
                    ViewUtils.showMessageRes$default(activity2, global.taas.wez.driver.R.string.book_canceled_by_customer, 0, false, () -> {
                        if (this.pending != null) {
                            final BaseAdapter baseAdapter = this.getAdapter();
                            final Object pending = this.pending;
                            Intrinsics.checkNotNull(pending);
                            baseAdapter.removeItem(pending);
                            this.getAdapter().notifyDataSetChanged();
                        }
                        return Unit.INSTANCE;
                    }, 6, null);
                    break;
                }
                break;
            }
        }
        this.updateEmptyState();
    }

    @Subscribe
    public final void onRefreshIfAdded(final BookingCompletedEvent bookingCompletedEvent) {
        Intrinsics.g(bookingCompletedEvent, "event");
        // Bus events can arrive while the fragment is detached; the refresh needs attached views.
        if (this.isAdded()) {
            ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
            this.loadTrips(true);
        }
    }

    @Subscribe
    public final void onLoadingStarted(final TripsRefreshEvent tripsRefreshEvent) {
        Intrinsics.g(tripsRefreshEvent, "model");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        this.loadTrips(true);
    }

    @Subscribe
    public final void onBookUpdated(final BookUpdateEvent bookUpdateEvent) {
        Intrinsics.g(bookUpdateEvent, "event");
        final Booking book = bookUpdateEvent.getBook();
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
                boolean walletJob = paymentType != null && paymentType == 13;
                if (!walletJob) {
                    final Integer paymentType2 = book.getPaymentType();
                    walletJob = paymentType2 != null && paymentType2 == 20;
                }
                if (walletJob) {
                    final FragmentActivity activity = this.getActivity();
                    if (activity != null) {
                        ViewUtils.showInfoRes(activity, global.taas.wez.driver.R.string.wallet_job_selected, true);
                    }
                }
                if (book.isAssignedJob()) {
                    // The item is removed before it is added, so a booking already in the list is
                    // not shown twice.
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
     * Toggles the empty views from the adapter contents. The image shows only when the policy is
     * accepted and a filter is set; otherwise the text becomes "no trip was found".
     */
    public final void updateEmptyState() {
        if (this.getAdapter().hasItems()) {
            final TextView textView = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
            Intrinsics.f(textView, "tvNoMyTrips");
            ViewUtils.hide(textView);
            final AppCompatImageView appCompatImageView = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
            Intrinsics.f(appCompatImageView, "imvNoConfirmed");
            ViewUtils.hide(appCompatImageView);
        }
        else {
            final TextView textView2 = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
            Intrinsics.f(textView2, "tvNoMyTrips");
            ViewUtils.show(textView2);
            final MainViewModel mainViewModel = this.getPresenter();
            Intrinsics.checkNotNull(mainViewModel);
            if (mainViewModel.isPolicyAccepted() && this.hasFilter) {
                final AppCompatImageView appCompatImageView2 = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
                Intrinsics.f(appCompatImageView2, "imvNoConfirmed");
                ViewUtils.show(appCompatImageView2);
            }
            else {
                ((TextView)this.getCachedView(ViewIds.tvNoMyTrips)).setText(this.getString(global.taas.wez.driver.R.string.no_trip_was_found));
            }
            this.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Always requests the current page at pageSize 20. The flag is passed through to loadBookings
     * unchanged.
     */
    public final void loadTrips(final boolean b) {
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        mainViewModel.loadBookings(this.pageSize, this.page, b);
    }

    @Subscribe
    public final void onReloadRequested(final ReloadEvent reloadEvent) {
        Intrinsics.g(reloadEvent, "event");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        this.loadTrips(false);
    }

    @Override
    public int getLayoutId() {
        return global.taas.wez.driver.R.layout.my_trips_frag;
    }

    public final BookingListAdapter getAdapter() {
        // Throws if called before setupRecyclerView has assigned the adapter.
        final BookingListAdapter adapter = this.adapter;
        if (adapter != null) {
            return adapter;
        }
        Intrinsics.v("adapter");
        throw null;
    }

    public final void loadTripsSilently() {
        this.loadTrips(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startRefreshing in onResume so the adapter's periodic refresh runs only while
        // visible.
        this.getAdapter().stopRefreshing();
    }

    @SuppressLint({ "NotifyDataSetChanged" })
    @Override
    public void onResume() {
        super.onResume();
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
        Intrinsics.g(view, "view");
        super.onViewCreated(view, bundle);
        final MainViewModel mainViewModel = this.getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        // A filter counts as set when the vehicle filter exists and its hashCode is non-zero.
        final TripFilter vehicle = mainViewModel.getVehicle();
        boolean hasFilter;
        if (vehicle != null) {
            final MainViewModel mainViewModel2 = this.getPresenter();
            Intrinsics.checkNotNull(mainViewModel2);
            final TripFilter vehicle2 = mainViewModel2.getVehicle();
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
        Intrinsics.f(viewLifecycleOwner, "viewLifecycleOwner");
        // The observer must be registered before the first load, so its result is rendered.
        bookings.observe(viewLifecycleOwner, (Observer<MyTripsData>) data -> onTripsLoaded(this, data));
        this.setupRecyclerView();
        this.loadTripsSilently();
    }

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
            BaseAppFragment.showCallOptionDialog$default(this, driverCode, driverName, helpCentre, mainViewModel4.isPromoActive(), null, true, 16, null);
        }
        else {
            BaseAppFragment.callPhone$default(this, driverName, false, false, 6, null);
        }
    }

    /**
     * A pull-to-refresh in progress means this is a fresh first page, so old items are cleared
     * before the spinner stops. Bookings come first, then intercity trips. Empty or null data
     * shows the empty views and posts EmptyStateEvent(0).
     */
    public final void renderTrips(final MyTripsData myTripsData) {
        if (((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).h()) {
            this.getAdapter().clearItems();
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
                Intrinsics.f(textView, "tvNoMyTrips");
                ViewUtils.hide(textView);
                final AppCompatImageView appCompatImageView = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
                Intrinsics.f(appCompatImageView, "imvNoConfirmed");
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
        final TextView textView2 = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
        Intrinsics.f(textView2, "tvNoMyTrips");
        ViewUtils.show(textView2);
        final AppCompatImageView appCompatImageView2 = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
        Intrinsics.f(appCompatImageView2, "imvNoConfirmed");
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
        Intrinsics.g(silentRefreshEvent, "model");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        this.loadTrips(false);
    }

    @Subscribe
    public final void onSyncStarted(final TripsSyncEvent tripsSyncEvent) {
        Intrinsics.g(tripsSyncEvent, "model");
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setRefreshing(true);
        this.loadTrips(true);
    }

    public final void setAdapter(final BookingListAdapter adapter) {
        Intrinsics.g(adapter, "<set-?>");
        this.adapter = adapter;
    }

    @Subscribe
    public final void onIntercityTripEvent(final IntercityTrip intercityTrip) {
        Intrinsics.g(intercityTrip, "model");
        // Hides the empty views at once, before the reload returns, since a trip is known to
        // exist.
        this.loadTrips(true);
        final TextView textView = (TextView)this.getCachedView(ViewIds.tvNoMyTrips);
        Intrinsics.f(textView, "tvNoMyTrips");
        ViewUtils.hide(textView);
        final AppCompatImageView appCompatImageView = (AppCompatImageView)this.getCachedView(ViewIds.imvNoConfirmed);
        Intrinsics.f(appCompatImageView, "imvNoConfirmed");
        ViewUtils.hide(appCompatImageView);
    }

    /**
     * The second value true means an intercity trip. A trip with bookings opens schedule detail if
     * not started, otherwise the bookings screen. A trip without bookings shows an alert. Bookings
     * open the booking, delivery or trip detail screen by state.
     */
    public final void openSelectedTrip(final Pair<? extends Object, Boolean> pair) {
        if (pair.getSecond()) {
            final Object first = pair.getFirst();
            if (first instanceof IntercityTrip) {
                final IntercityTrip intercityTrip = (IntercityTrip)first;
                final Collection<?> bookings = intercityTrip.getBookings();
                if (bookings != null && !bookings.isEmpty()) {
                    if (intercityTrip.isNotStarted()) {
                        final ScheduleDetailActivity.IntentFactory intentFactory = ScheduleDetailActivity.intentFactory;
                        final FragmentActivity requireActivity = this.requireActivity();
                        Intrinsics.f(requireActivity, "requireActivity()");
                        final String tripId = intercityTrip.getTripId();
                        Intrinsics.checkNotNull(tripId);
                        this.startActivity(intentFactory.createIntent(requireActivity, tripId, 1));
                        return;
                    }
                    final BooksActivity.Launcher booksLauncher = BooksActivity.launcher;
                    final Context requireContext = this.requireContext();
                    Intrinsics.f(requireContext, "requireContext()");
                    final String tripId2 = intercityTrip.getTripId();
                    Intrinsics.checkNotNull(tripId2);
                    this.startActivity(BooksActivity.Launcher.createIntent$default(booksLauncher, requireContext, tripId2, null, null, 12, null));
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
                if (booking.isStartTrip()) {
                    final BooksActivity.Launcher booksLauncher = BooksActivity.launcher;
                    final Context context = this.requireContext();
                    Intrinsics.f(context, "requireContext()");
                    final String bookId = booking.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    this.startActivity(BooksActivity.Launcher.createIntent$default(booksLauncher, context, bookId, null, null, 12, null));
                }
                else if (booking.isDelivery()) {
                    final DeliveryActivity.Launcher deliveryLauncher = DeliveryActivity.launcher;
                    final FragmentActivity activity = this.requireActivity();
                    Intrinsics.f(activity, "requireActivity()");
                    this.startActivity(deliveryLauncher.createIntent(activity, booking));
                }
                else {
                    final TripDetailActivity.Launcher detailLauncher = TripDetailActivity.launcher;
                    final Context context = this.requireContext();
                    Intrinsics.f(context, "requireContext()");
                    // Request code 103 is the one any result handler must match.
                    this.startActivityForResult(detailLauncher.createIntent(context, booking.getBookId()), 103);
                }
            }
        }
    }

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
        // Stable ids require the adapter to return a unique getItemId per item.
        this.getAdapter().setHasStableIds(true);
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).setAdapter(this.getAdapter());
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).setLayoutManager(new LinearLayoutManager(this.requireActivity(), 1, false));
        final StickyHeaderDecoration decoration = new StickyHeaderDecoration((Bindable)this.getAdapter());
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).addItemDecoration(decoration);
        final DividerItemDecoration decoration2 = new DividerItemDecoration(this.getActivity(), 1);
        final FragmentActivity requireActivity = this.requireActivity();
        Intrinsics.f(requireActivity, "requireActivity()");
        final Drawable drawable = ViewUtils.resolveDrawable(requireActivity, global.taas.wez.driver.R.drawable.line_divider_8);
        Intrinsics.checkNotNull(drawable);
        decoration2.setDrawable(drawable);
        ((RecyclerView)this.getCachedView(ViewIds.rvMyTrips)).addItemDecoration(decoration2);
        // Recomputes the selected position and header cache after each full data change.
        this.getAdapter().registerAdapterDataObserver(new PickUpTimeObserver(decoration, this));
        ((SwipeRefreshLayout)this.getCachedView(ViewIds.swipeRefreshLayout)).setOnRefreshListener(() -> onRefreshRequested(this));
    }

    public static final void onTripsLoaded(final MyTripsFragment myTripsFragment, final MyTripsData myTripsData) {
        Intrinsics.g(myTripsFragment, "this$0");
        myTripsFragment.renderTrips(myTripsData);
    }

    public final void showTrips(final List<? extends Object> list) {
        if (!list.isEmpty()) {
            final RecyclerView recyclerView = (RecyclerView)this.getCachedView(ViewIds.rvMyTrips);
            Intrinsics.f(recyclerView, "rvMyTrips");
            ViewUtils.show(recyclerView);
            this.getAdapter().clearItems();
            this.getAdapter().addItems(list);
            this.getAdapter().notifyDataSetChanged();
        }
    }

    public static final void onRefreshRequested(final MyTripsFragment myTripsFragment) {
        Intrinsics.g(myTripsFragment, "this$0");
        // A manual pull resets paging to the first page before loading.
        myTripsFragment.page = 0;
        myTripsFragment.forceReload = true;
        ((SwipeRefreshLayout)myTripsFragment.getCachedView(ViewIds.swipeRefreshLayout)).setColorSchemeResources(global.taas.wez.driver.R.color.colorPrimary, global.taas.wez.driver.R.color.colorPrimary, global.taas.wez.driver.R.color.colorPrimary);
        myTripsFragment.loadTrips(true);
    }

    @Override
    public void clearViewCache() {
        this.viewCache10.clear();
    }

    /**
     * Returns null if the view is not created yet or the id is absent; a null result is not
     * cached, so it is looked up again next time.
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
        this.clearViewCache();
    }
}
