/*
 * Drives a trips screen: a ViewPager with a tab bar holding a Confirmed page, a second page that
 * is nearby or intercity, and an optional third intercity page, chosen from flags read from the
 * presenter in onViewCreated. setupTabs builds a new adapter, swaps the tab and page listeners,
 * and inflates custom tab views whose dot icons are kept in fields. LiveData observers and bus
 * events then toggle those dots, the filter icon, a tooltip and the selected page. Views are
 * reached through findViewCached, whose cache lives until onDestroyView. The flags must be set
 * before setupTabs runs, as the adapter reads them on every call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qupworld.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import global.taas.wez.driver.R;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TripsFragment extends BaseAppFragment<MainViewModel> {
    /**
     * Set in onViewCreated from isVehicleAllowed; when true it forces nearbyEnabled to false.
     */
    public boolean hasActiveRequest;
    /**
     * Set once in onViewCreated; with intercityEnabled and marketplaceEnabled these decide tab
     * count, page kinds and titles in TripsPagerAdapter and setupTabs.
     */
    public boolean nearbyEnabled;
    public boolean intercityEnabled;
    public boolean marketplaceEnabled;
    /**
     * One-shot guard: cleared once onBookingsChanged schedules the jump to the nearby tab, so
     * later booking updates don't repeat it.
     */
    public boolean showIntercityPrompt = true;
    /**
     * Dot views stay null until setupTabs inflates the tab views and are replaced on each call,
     * which is why every user checks them for null.
     */
    public ImageView nearbyDot;
    public ImageView intercityDot;
    public ImageView confirmedDot;
    /**
     * Backs findViewCached; emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Kept so the next setupTabs can remove these listeners before adding new ones.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Inject
    public TripsFragment() {}

    /**
     * Pages are 0 Confirmed, 1 nearby or intercity, 2 intercity; everything is computed from the
     * fragment's flags on each call.
     */
    public final class TripsPagerAdapter extends FragmentStatePagerAdapter<Fragment> {
        public TripsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Nearby adds a tab, and intercity adds one only together with marketplace. E.g.
            // nearby, intercity and marketplace all on give 3; nearby off with both others on
            // gives 2; nearby off and either other off leaves only Confirmed.
            int tabCount = isNearbyEnabled() ? 2 : 1;
            return (!isIntercityEnabled() || !isMarketplace()) ? tabCount : tabCount + 1;
        }

        @Override
        public Fragment createFragment(int position) {
            // Choice for page 1: nearby when enabled, else intercity when intercity and
            // marketplace are both on, else nearby; so with nearby off and a count of 2, page 1 is
            // intercity.
            Fragment nearbyTripsFragment = isNearbyEnabled() ? new NearbyTripsFragment() :
                    isIntercityEnabled() && isMarketplace() ? new IntercityTripsFragment() : new NearbyTripsFragment();
            if (position == 0) {
                return new ConfirmedTripsFragment();
            }
            // Any position past 1 gets an intercity page, which happens only when getCount is 3.
            return position == 1 ? nearbyTripsFragment : new IntercityTripsFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The presenter's label for the intercity service wins; the book_intercity string is
            // the fallback.
            String intercityLabel = getPresenter().getServiceLabel("intercity");
            if (intercityLabel == null) {
                intercityLabel = getString(R.string.book_intercity);
            }

            // The page 1 title follows the same nearby-then-intercity order as createFragment but
            // does not check marketplace; positions past 2 get an empty title.
            String title = isNearbyEnabled() ? getString(R.string.trips_nearby) :
                    isIntercityEnabled() ? intercityLabel : "";

            if (position == 0) {
                String confirmedTitle = getString(R.string.trips_confirmed);
                return confirmedTitle;
            } else if (position == 1) {
                return title;
            } else if (position == 2) {
                return intercityLabel;
            } else {
                return "";
            }
        }
    }

    public final void openFilterDialogFromTab() {
        // The dialog gets the current profile status; a result of 1 makes the presenter show its
        // alert, and the listener returns true for every result.
        WarningProfileDialog filterDialog = new WarningProfileDialog();
        filterDialog.setProfileStatus(getPresenter().getProfileStatus());
        filterDialog.setOnResultListener(action -> {
            if (action == 1) {
                getPresenter().showAlert();
            }
            return true;
        });
        filterDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Page 0 is always the Confirmed page.
     */
    public final void selectConfirmedTab() {
        ((ViewPager) findViewCached(ViewIds.pager)).setCurrentItem(0);
    }

    /**
     * Both dot helpers do nothing until setupTabs has created confirmedDot.
     */
    public final void hideConfirmedDot() {
        ImageView imageView = confirmedDot;
        if (imageView != null) {
            UtilsKt.setInvisible(imageView);
        }
    }

    public final void showConfirmedDot() {
        ImageView imageView = confirmedDot;
        if (imageView != null) {
            UtilsKt.setVisible(imageView);
        }
    }

    /**
     * The switch runs after a 1000 ms delay on the pager's message queue, so it acts on whatever
     * adapter is set by then.
     */
    public final void postSelectTab(String tab) {
        ((ViewPager) findViewCached(ViewIds.pager)).postDelayed(() -> {
            // A null tab maps to -1, which no case matches, so the task ends at default; each case
            // rechecks the string with equals before switching.
            switch (tab != null ? tab.hashCode() : -1) {
                case -1049482625:
                    // Nearby is honoured only while nearbyEnabled is true.
                    if (tab.equals("nearby") && nearbyEnabled) {
                        ((ViewPager) findViewCached(ViewIds.pager)).setCurrentItem(1);
                        break;
                    }
                    break;
                case -804109473:
                    if (tab.equals("confirmed")) {
                        selectConfirmedTab();
                        break;
                    }
                    break;
                case 502542407:
                    // No check for a third page here; ViewPager clamps the index to its last page,
                    // so with two pages this lands on page 1.
                    if (tab.equals("intercity")) {
                        ViewPager viewPager = (ViewPager) findViewCached(ViewIds.pager);
                        viewPager.setCurrentItem(2);
                        break;
                    }
                    break;
                default:
                    return;
            }
        }, 1000);
    }

    @Subscribe
    public final void onMarketplaceEvent(MarketplaceBookEvent event) {
        // Non-marketplace bookings only switch to page 1; marketplace ones are matched against the
        // driver's zone, add-on and service filters to decide whether the nearby dot lights up.
        Booking booking = event.getBooking();
        if (!booking.getMarketplace()) {
            ((ViewPager) findViewCached(ViewIds.pager)).setCurrentItem(1);
            return;
        }

        List<String> zones = getPresenter().getZones();
        List<ServiceItem> activeAddls = null;
        List<ServiceItem> addls = getPresenter().getAddons();
        List<ServiceItem> activeServices = null;
        List<ServiceItem> services = getPresenter().getServices();

        // Only items whose active flag is exactly true are kept; a null active counts as off.
        if (addls != null) {
            activeAddls = new ArrayList<>();
            for (ServiceItem object : addls) {
                if (Intrinsics.areEqual((Object) object.getActive(), (Object) true)) {
                    activeAddls.add(object);
                }
            }
        }
        if (services != null) {
            activeServices = new ArrayList<>();
            for (ServiceItem object : services) {
                if (Intrinsics.areEqual((Object) object.getActive(), (Object) true)) {
                    activeServices.add(object);
                }
            }
        }

        // A null or empty zone list means no zone filter. Otherwise it passes when the pickup
        // zone id, or null if there is no pickup, is in the list.
        boolean zoneActive = zones == null || zones.isEmpty() || zones.contains(booking.getPickup() == null ? null : booking.getPickup().getZoneId());
        // Payment key: a true cashOnDelivery wins, then cashOnPickUp, else empty; a booking
        // without delivery info also gets the empty key.
        String payment = booking.getDeliveryInfo() != null && Intrinsics.areEqual((Object) booking.getDeliveryInfo().getCashOnDelivery(),(Object) true) ? "cashOnDelivery" :
                booking.getDeliveryInfo() != null && booking.getDeliveryInfo().getCashOnPickUp() ? "cashOnPickUp" : "";
        // No active add-ons means no payment filter. E.g. with one active add-on named
        // cashOnPickUp, a booking with cashOnDelivery false and cashOnPickUp true gets key
        // cashOnPickUp and passes.
        boolean paymentActive = activeAddls == null || activeAddls.isEmpty() ? true : CollectionsKt.map(activeAddls, (action) -> action.getName()).contains(payment);
        // Unlike add-ons, a null service list leaves serviceActive null, which fails the check
        // below; an empty active list also fails, since contains finds nothing.
        Boolean serviceActive = activeServices == null ? null : Boolean.valueOf(CollectionsKt.map(activeServices, (action) -> action.getName()).contains(booking.getJobType()));

        // The nearby dot is only ever shown here; hiding happens in updateNearbyDot.
        if (zoneActive && paymentActive && Intrinsics.areEqual((Object)serviceActive,(Object) true) && nearbyDot != null) {
            UtilsKt.setVisible(nearbyDot);
        }
    }

    @Subscribe
    public final void onCountChanged(EmptyStateEvent event) {
        // Only hides; showing the confirmed dot goes through updateConfirmedBadge.
        if (event.getCount() <= 0) {
            hideConfirmedDot();
        }
    }

    @Subscribe
    public final void onAddedRefresh(BookingCompletedEvent event) {
        // Skipped unless the fragment is attached, since updateConfirmedBadge reads the presenter
        // and the dot view.
        if (isAdded()) {
            updateConfirmedBadge();
        }
    }

    @Subscribe
    public final void onTripsRefresh(TripsRefreshEvent event) {
        if (getPresenter().getVehicle() != null) {
            Object vehicle = getPresenter().getVehicle();
            if (vehicle != null) {
                // the hash is computed but not used
                vehicle.hashCode();
            }
        }
        // Rebuilds the whole pager and tab bar, which also resets the selection to page 0.
        setupTabs();
    }

    public final void updateConfirmedBadge() {
        // Shows the dot when the presenter level is positive and never hides it; hiding is left to
        // hideConfirmedDot.
        if (getPresenter().getLevel() > 0 && confirmedDot != null) {
            UtilsKt.setVisible(confirmedDot);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flags must be set before the observers and updateUnderReviewView below, because
        // setupTabs and the adapter read them.
        hasActiveRequest = getPresenter().isVehicleAllowed();
        marketplaceEnabled = getPresenter().isCompleteProfile();
        if (getPresenter().getVehicle() != null) {
            Object vehicle = getPresenter().getVehicle();
            if (vehicle != null) {
                // the hash is computed but not used
                vehicle.hashCode();
            }
        }
        intercityEnabled = getPresenter().isBookingAllowed();
        // Nearby needs an accepted policy and hasActiveRequest false.
        nearbyEnabled = getPresenter().isPolicyAccepted() && !hasActiveRequest;
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are re-added when it is recreated.
        getPresenter().getBookings().observe(getViewLifecycleOwner(), (action) -> onBookingsChanged(this, action));
        getPresenter().getIntercityMainCheck().observe(getViewLifecycleOwner(), (action) -> updateScheduledDot(this, action));
        getPresenter().getOnlineStatus().observe(getViewLifecycleOwner(), (action) -> updateIntercityDot(this, action));
        getPresenter().getRefreshEvent().observe(getViewLifecycleOwner(), (action) -> onReservationFlagChanged(this, action));
        getPresenter().getScheduleEvent().observe(getViewLifecycleOwner(), (action) -> updateNearbyDot(this, action));
        getPresenter().getFilterSetting().observe(getViewLifecycleOwner(), (action) -> onZonesChanged(this, action));
        // With a complete profile the filter button refreshes the queue; otherwise it opens the
        // profile warning dialog.
        UtilsKt.setOnUserClickListener(((ImageView) findViewCached(ViewIds.btn_filter)), action -> {
            if (getPresenter().isCompleteProfile()) {
                getPresenter().refreshQueue();
            } else {
                TripsFragment.this.openFilterDialogFromTab();
            }
            return Unit.INSTANCE;
        });
        updateUnderReviewView();
        updateOfflineStatus(getPresenter().getActiveCount());
    }

    public final void updateOfflineStatus(int status) {
        // The status-off text shows only when status is 2 and the profile is complete; every other
        // case hides it.
        if ((status != 2 || !getPresenter().isCompleteProfile())) {
            UtilsKt.setInvisible(((TextView) findViewCached(ViewIds.tv_status_off)));
        } else {
            UtilsKt.setVisible(((TextView) findViewCached(ViewIds.tv_status_off)));
        }
    }

    public final boolean isMarketplace() {
        return marketplaceEnabled;
    }

    public final boolean isIntercityEnabled() {
        return intercityEnabled;
    }

    public final boolean isNearbyEnabled() {
        return nearbyEnabled;
    }

    /**
     * With no reservations, no intercity trips, nearby enabled and the guard still set, the first
     * such update schedules a jump to the nearby tab; the null postSelectTab call that follows
     * always selects nothing.
     */
    public static final void onBookingsChanged(TripsFragment this$0, ConfirmedResponse trips) {
        if (trips != null) {
            Collection collection = trips.getIntercityTrip();
            boolean noIntercity = collection == null || collection.isEmpty();
            Collection bookList = trips.getBookReservation();
            if ((bookList == null || bookList.isEmpty()) && noIntercity && this$0.nearbyEnabled && this$0.showIntercityPrompt) {
                this$0.schedule(new SelectNearbyTabAction(this$0));
                this$0.showIntercityPrompt = false;
            }
        }
        this$0.postSelectTab(null);
    }

    public static final void updateScheduledDot(TripsFragment this$0, IntercityCheckResponse flags) {
        // Either a true scheduled flag or a true requested flag shows intercityDot, and null flags
        // hide it. updateIntercityDot writes the same dot, so the latest emission from either
        // source decides.
        if (flags != null && (Intrinsics.areEqual((Object)flags.getCheckScheduled(),(Object) true) || Intrinsics.areEqual((Object)flags.getCheckRequested(),(Object) true))) {
            if (this$0.intercityDot != null) {
                UtilsKt.setVisible(this$0.intercityDot);
            }
        } else if (this$0.intercityDot != null) {
            UtilsKt.setInvisible(this$0.intercityDot);
        }
    }

    public static final void updateIntercityDot(TripsFragment this$0, Boolean flag) {
        // Null or false hides the intercity dot; true shows it.
        if (flag == null || Intrinsics.areEqual(flag,false)) {
            if (this$0.intercityDot != null) {
                UtilsKt.setInvisible(this$0.intercityDot);
            }
        } else if (this$0.intercityDot != null) {
            UtilsKt.setVisible(this$0.intercityDot);
        }
    }

    /**
     * Hides the nearby dot for any value, null included.
     */
    public static final void updateNearbyDot(TripsFragment this$0, Boolean s) {
        if (this$0.nearbyDot != null) {
            UtilsKt.setInvisible(this$0.nearbyDot);
        }
    }

    public static final void onZonesChanged(TripsFragment this$0, FilterSetting response) {
        this$0.updateFilterIcon(response);
    }

    public static final void onReservationFlagChanged(TripsFragment this$0, Boolean flag) {
        // Only an exact true triggers the tooltip; null and false do nothing.
        if (Intrinsics.areEqual(flag,(Object) true)) {
            this$0.showMarketplaceTooltip();
        }
    }

    public final void updateFilterIcon(FilterSetting filterData) {
        if (filterData == null) {
            return;
        }
        // The icon shows "on" while the list is narrowed to some zones or to some services.
        boolean hasZoneFilter = !filterData.getZones().isEmpty();
        boolean hasServiceFilter = !filterData.getServices().isEmpty();

        if (hasZoneFilter || hasServiceFilter) {
            ((ImageView) findViewCached(ViewIds.btn_filter)).setImageResource(R.drawable.ic_filter_market_on);
        } else {
            ((ImageView) findViewCached(ViewIds.btn_filter)).setImageResource(R.drawable.ic_filter_market);
        }
    }

    public final void showMarketplaceTooltip() {
        // The tooltip needs the fragment and activity outside the listed states, page 1 selected,
        // marketplace enabled and a pending schedule; otherwise nothing is shown.
        boolean fragmentPaused = getFragmentState() == 6 || getFragmentState() == 4;

        if (!fragmentPaused && getActivityState() != 4 && ((TabLayout) findViewCached(ViewIds.tabLayout)).getSelectedTabPosition() == 1 && marketplaceEnabled && getPresenter().isSchedulePending()) {
            // Anchored to the filter button, with a custom layout, fixed background colour,
            // animation and no transparent overlay.
            Tooltip.Builder mToolTip = new Tooltip.Builder(requireContext());
            mToolTip.anchorView(((ImageView) findViewCached(ViewIds.btn_filter)));
            mToolTip.text(getString(R.string.tooltip_marketplace_filter));
            mToolTip.contentView(R.layout.tooltip);
            mToolTip.gravity(80);
            mToolTip.backgroundColor(Color.parseColor("#5891D8"));
            mToolTip.animated(true);
            mToolTip.margin(0.0f);
            mToolTip.transparentOverlay(false);
            mToolTip.build().show();
        }
    }

    public final void updateUnderReviewView() {
        // setupTabs runs first, so the tabs reflect the current flags before the review banner is
        // updated.
        setupTabs();

        if (!getPresenter().isCompleteProfile()) {
            // When isCompleteProfile is false but the status is completed, the underlined review
            // message shows with no click action here; any other status shows a prompt whose tap
            // raises the presenter's alert.
            if ("completed".equals(getPresenter().getProfileStatus())) {
                ((android.widget.TextView)findViewCached(ViewIds.tvUnderReview)).setText(HtmlCompat.fromHtml(getString(R.string.account_in_review), 0));
                UtilsKt.setUnderline((android.widget.TextView) findViewCached(ViewIds.tvUnderReview));
            } else {
                ((android.widget.TextView)findViewCached(ViewIds.tvUnderReview)).setText(getString(R.string.tap_to_completed_profile));
                UtilsKt.setOnUserClickListener(findViewCached(ViewIds.tvUnderReview), action -> {
                    getPresenter().showAlert();
                    return Unit.INSTANCE;
                });
            }
            UtilsKt.setVisible(findViewCached(ViewIds.tvUnderReview));
        } else {
            // Complete profiles hide the banner.
            UtilsKt.setInvisible(findViewCached(ViewIds.tvUnderReview));
        }
    }

    @SuppressLint({"InflateParams"})
    public final void setupTabs() {
        // A new adapter is created on every call, and the listeners below replace those of the
        // previous call.
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The pager's offscreen limit of 3 keeps every page alive, and swiping is turned off, so
        // pages change only through the tabs or setCurrentItem calls.
        TripsPagerAdapter tripsPagerAdapter = new TripsPagerAdapter(childFragmentManager);

        ((ViewPager) findViewCached(ViewIds.pager)).setOffscreenPageLimit(3);
        ((ViewPager) findViewCached(ViewIds.pager)).setAdapter(tripsPagerAdapter);
        ((com.qupworld.lib.ui.ViewPager) findViewCached(ViewIds.pager)).setAllowSwipe(false);

        ((TabLayout) findViewCached(ViewIds.tabLayout)).setupWithViewPager(((ViewPager) findViewCached(ViewIds.pager)));
        if (tabSelectedListener != null) {
            ((TabLayout) findViewCached(ViewIds.tabLayout)).removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With nearby on, the filter button is visible only on page 1; with nearby off its
                // visibility is left as it was.
                if (isNearbyEnabled()) {
                    if (tab.getPosition() == 1) {
                        UtilsKt.setVisible(((ImageView) findViewCached(ViewIds.btn_filter)));
                    } else {
                        UtilsKt.setInvisible(((ImageView) findViewCached(ViewIds.btn_filter)));
                    }
                }
                // The fragment is looked up in this call's adapter; selecting a nearby page
                // refreshes its data.
                Fragment fragment = tripsPagerAdapter.getFragment(tab.getPosition());
                if (fragment instanceof NearbyTripsFragment) {
                    ((NearbyTripsFragment) fragment).refreshData();
                } else if (fragment instanceof IntercityTripsFragment) {
                    // the intercity tab is not refreshed on selection
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        ((TabLayout) findViewCached(ViewIds.tabLayout)).addOnTabSelectedListener(tabSelectedListener);
        if (pageChangeListener != null) {
            ((ViewPager) findViewCached(ViewIds.pager)).removeOnPageChangeListener(pageChangeListener);
        }
        // Feeds pager page changes back to the tab bar, so the selected tab follows the page.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findViewCached(ViewIds.tabLayout));
        ((ViewPager) findViewCached(ViewIds.pager)).addOnPageChangeListener(pageChangeListener);
        ((ViewPager) findViewCached(ViewIds.pager)).setCurrentItem(0);

        // Three tab views are inflated on every call without a parent; the dot fields then point
        // at these new views, so earlier dot states are not carried over.
        View confirmedTabView = getLayoutInflater().inflate(R.layout.tablayout_custom, null);
        View nearbyTabView = getLayoutInflater().inflate(R.layout.tablayout_custom, null);
        View intercityTabView = getLayoutInflater().inflate(R.layout.tablayout_custom, null);

        android.widget.TextView confirmedTitle = confirmedTabView.findViewById(R.id.tvTitle);
        android.widget.TextView nearbyTitle = nearbyTabView.findViewById(R.id.tvTitle);
        android.widget.TextView intercityTitle = intercityTabView.findViewById(R.id.tvTitle);

        intercityDot = intercityTabView.findViewById(R.id.imvDot);
        nearbyDot = nearbyTabView.findViewById(R.id.imvDot);
        confirmedDot = confirmedTabView.findViewById(R.id.imvDot);

        // Custom views are attached only with two or more tabs. E.g. nearby on with three tabs
        // gives 0 Confirmed, 1 nearby, 2 intercity. Nearby off with two tabs puts the intercity
        // view on tab 1, and getTabAt(2) returns null, so the last block does nothing.
        if (tripsPagerAdapter.getCount() > 1) {
            String intercityLabel = getPresenter().getServiceLabel("intercity");
            if (intercityLabel == null) {
                intercityLabel = getString(R.string.book_intercity);
            }

            TabLayout.Tab confirmedTab = ((TabLayout) findViewCached(ViewIds.tabLayout)).getTabAt(0);
            confirmedTitle.setText(getString(R.string.trips_confirmed));
            if (confirmedTab != null) {
                confirmedTab.setCustomView(confirmedTabView);
            }
            // Run after the new confirmedDot is attached, so the badge shows on the current tab
            // view.
            updateConfirmedBadge();

            if (nearbyEnabled) {
                TabLayout.Tab nearbyTab = ((TabLayout) findViewCached(ViewIds.tabLayout)).getTabAt(1);
                nearbyTitle.setText(getString(R.string.trips_nearby));
                if (nearbyTab != null) {
                    nearbyTab.setCustomView(nearbyTabView);
                }
            } else if (intercityEnabled) {
                TabLayout.Tab intercityTab = ((TabLayout) findViewCached(ViewIds.tabLayout)).getTabAt(1);
                intercityTitle.setText(intercityLabel);
                if (intercityTab != null) {
                    intercityTab.setCustomView(intercityTabView);
                }
            }

            // A third tab, when present, always gets the intercity view and label.
            TabLayout.Tab intercityTab = ((TabLayout) findViewCached(ViewIds.tabLayout)).getTabAt(2);
            intercityTitle.setText(intercityLabel);
            if (intercityTab != null) {
                intercityTab.setCustomView(intercityTabView);
            }
        }

        // A single tab needs no tab bar.
        if (tripsPagerAdapter.getCount() == 1) {
            UtilsKt.setInvisible(((TabLayout) findViewCached(ViewIds.tabLayout)));
        } else {
            UtilsKt.setVisible(((TabLayout) findViewCached(ViewIds.tabLayout)));
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.trips_frag;
    }

    // Looks a view up by id once and keeps it until the view is destroyed
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops views of a destroyed hierarchy from being returned after the
        // view is recreated.
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The confirmed badge is re-checked each time the fragment resumes.
        updateConfirmedBadge();
    }
}
