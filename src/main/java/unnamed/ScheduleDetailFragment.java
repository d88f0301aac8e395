/*
 * Shows one intercity trip to a driver in two modes: a detail mode, with a two-page
 * pick-up/drop-off pager and fare, duration and distance figures, and a map mode, which draws the
 * ordered route and numbered markers for the trip's related bookings. When tripId is set,
 * onViewCreated asks the presenter to reload the trip and observes its LiveData streams. The trip
 * stream feeds bindBooking, and the route stream caches each result per tab and draws it. The
 * radio tabs, the pager and the map are kept in step, and API errors are turned into alerts by
 * handleError. Views are found through a cache that onDestroyView clears.
 */
package unnamed;

import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.qupworld.lib.ui.ViewPager;
import com.qupworld.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ScheduleDetailFragment extends BaseAppFragment<ScheduleDetailViewModel> {
    /**
     * Injected trip id. If it is null, onViewCreated returns before any loading, observing or
     * button setup, and the later presenter calls assert it is non-null.
     */
    @Inject
    @Nullable
    public String tripId;
    /**
     * Only the value 1 selects the start-trip button and passes showCall=true to the pages; null
     * or any other value selects the accept button.
     */
    @Inject
    @Nullable
    public Integer showCallFlag;
    /**
     * Related bookings as sorted by the last showRoute call: by pick-up order for tab 1 and by
     * drop-off order for tab 2. drawTripMarkers reads them.
     */
    public List<Booking> sortedTrips;
    /**
     * Route result cached for the pick-up tab by the route observer; once it is set, showRoute
     * draws it instead of requesting a new route.
     */
    public RouteInfo pickupRoute;
    /**
     * Route result cached for the drop-off tab, filled and used in the same way as pickupRoute.
     */
    public RouteInfo dropOffRoute;
    /**
     * Set by the map-ready callback; requestDeviceLocation skips map initialisation once it is
     * true.
     */
    public boolean mapReady;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, so every toggle of its
     * visibility is null-checked.
     */
    public MenuItem navigateMenuItem;
    public IntercityTrip trip;
    /**
     * Holds whatever polyline object the map returned, typed as Object because its class depends
     * on the map provider; clearRoutes dispatches on the runtime type.
     */
    public ArrayList<Object> polylines = new ArrayList<>();
    /**
     * Null until the first non-empty drawTripMarkers call, which then replaces it with a fresh
     * list on each draw.
     */
    public ArrayList<MapMarker<Object>> markers;
    /**
     * Action saved while phone numbers are being fetched; handlePhones and showAcceptDialog read
     * it when the numbers arrive.
     */
    public ScheduleDetailViewModel.PendingAction pendingAction;
    public final int layoutRes = R.layout.schedule_detail_frag;
    /**
     * Kept so setupPager can detach the listener it added on the previous bind before adding a new
     * one.
     */
    private androidx.viewpager.widget.ViewPager.OnPageChangeListener pageListener;
    /**
     * Tab of the latest route request: 0 before any request, 1 for pick-up, 2 for drop-off. The
     * route observer uses it to pick the cache slot.
     */
    private int routeOrder;

    /**
     * Switches to the map only once a trip has been loaded, because showMapView reads the trip's
     * zone names.
     */
    public final void onNavigateAction() {
        if (this.trip == null) {
            return;
        }
        showMapView();
    }

    @Subscribe
    public final void onFinishEvent(@NonNull FinishEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Subscribe
    public final void onBookingUpdated(@NonNull BookUpdateEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.getBook().getUpdateStatus() == 1) {
            ScheduleDetailViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            String str = this.tripId;
            Intrinsics.checkNotNull(str);
            presenter.reloadTrip(str);
        }
    }

    public final void acceptTrip() {
        // Ignored until the trip has loaded; after that the presenter accepts the trip by id.
        if (trip == null) {
            return;
        }
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        String str = this.tripId;
        Intrinsics.checkNotNull(str);
        presenter.acceptTrip(str);
    }

    public final void confirmStartTrip() {
        // Does nothing until the trip has loaded.
        if (trip == null) {
            return;
        }
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // When a face mask is required, the mask screen is opened under request code 105 and the
        // flow stops here. onActivityResult calls this method again only if that screen returns
        // RESULT_OK.
        if (presenter.isFaceMaskRequired()) {
            // The face-mask screen is not in the build yet: started by name.
            startActivityForResult(new Intent(getContext(), FaceMaskActivity.class), 105);
            return;
        }
        // Function0 wrapper handed to the confirm dialog; invoking it asks the presenter to start
        // this trip by id.
        final class StartTripAction extends Lambda<Unit> implements Function0<Unit> {
            StartTripAction() {
                super(0);
            }

            public final void confirm() {
                ScheduleDetailViewModel presenter = getPresenter();
                Intrinsics.checkNotNull(presenter);
                String str = ScheduleDetailFragment.this.tripId;
                Intrinsics.checkNotNull(str);
                presenter.startTrip(str);
            }

            @Override
            public Unit invoke() {
                confirm();
                return Unit.INSTANCE;
            }
        }
        String startTime = this.trip.getStartTime();
        Intrinsics.checkNotNull(startTime);
        // Milliseconds from now until the scheduled start. For example, a start 90 s away gives
        // remain = 90000, and formatRemaining receives 90 seconds for the "starts in" prompt. Zero
        // or a past start gives the plain prompt instead.
        long remain = DateUtils.INSTANCE.parseDate(startTime).getTime() - new Date().getTime();
        String message;
        if (remain > 0) {
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            message = getString(R.string.confirm_till_start_trip, DateUtils.INSTANCE.formatRemaining(remain / 1000, 0L, context));
        } else {
            message = getString(R.string.confirm_start_trip);
        }
        Intrinsics.checkNotNullExpressionValue(message, "if (remain > 0) {\n      \u2026irm_start_trip)\n        }");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The confirmation is shown only while attached; starting happens only when the user
            // confirms.
            ViewUtils.showConfirm(activity, message, new StartTripAction());
        }
    }

    /**
     * Builds the two-page pager: page 0 is pick-up and page 1 is drop-off. Swiping keeps the radio
     * tabs in step. This is called on every trip bind, so the previous page listener is replaced
     * each time.
     */
    @SuppressLint("InflateParams")
    public final void setupPager() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        TripPagerAdapter tripPagerAdapter = new TripPagerAdapter(childFragmentManager);
        ViewPager pager = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNull(pager);
        // The adapter has exactly two pages, so a limit of 2 keeps both page fragments alive while
        // swiping.
        pager.setOffscreenPageLimit(2);
        ViewPager pager2 = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNull(pager2);
        pager2.setAdapter(tripPagerAdapter);
        ViewPager pager3 = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNull(pager3);
        // Page 0 matches the pick-up tab that bindBooking checks just before it calls this method.
        pager3.setCurrentItem(0);
        ViewPager pager4 = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNull(pager4);
        PagerAdapter adapter = pager4.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ViewPager pager5 = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNull(pager5);
        // Without this removal, every rebind would stack another listener on the same pager.
        if (this.pageListener != null) {
            pager5.removeOnPageChangeListener(this.pageListener);
        }
        this.pageListener = new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 checks the pick-up tab and page 1 the drop-off tab; checking a tab then
                // fires onAddressTabChanged, which sets the same page again.
                if (position != 0) {
                    if (position == 1) {
                        ((RadioButton) ScheduleDetailFragment.this.getCachedView(R.id.rdbDropOff)).setChecked(true);
                        return;
                    }
                    return;
                }
                ((RadioButton) ScheduleDetailFragment.this.getCachedView(R.id.rdbPickup)).setChecked(true);
            }
        };
        pager5.addOnPageChangeListener(this.pageListener);
    }

    /**
     * Removes each stored polyline from the map through the remove method of its own provider
     * class; objects of any other type are skipped.
     */
    public final void clearRoutes() {
        for (Object pl : this.polylines) {
            if (pl instanceof Polyline) {
                ((Polyline) pl).remove();
            } else if (pl instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) pl).remove();
            } else if (pl instanceof com.huawei.hms.maps.model.Polyline) {
                ((com.huawei.hms.maps.model.Polyline) pl).remove();
            }
        }
    }

    /**
     * Removes the current markers, then adds one numbered marker per booking: at the pick-up
     * address when the pick-up tab is checked, otherwise at the destination.
     */
    public final void drawTripMarkers(List<Booking> trips) {
        ArrayList<MapMarker<Object>> arrayList = this.markers;
        if (arrayList != null) {
            for (MapMarker<Object> marker : arrayList) {
                marker.remove();
            }
        }
        // Null or empty input returns only after the old markers have been removed, so the map is
        // left with no markers.
        if ((trips == null || trips.isEmpty() ? 1 : 0) != 0) {
            return;
        }
        this.markers = new ArrayList<>();
        if (((RadioButton) getCachedView(R.id.rdbPickup)).isChecked()) {
            int index = 0;
            for (Object obj : trips) {
                int sub = index + 1;
                // The check index >= 0 guards only against int overflow of the running counter,
                // which throws through the Kotlin helper.
                if (index >= 0) {
                    Booking trip = (Booking) obj;
                    Address pickup = trip.getPickup();
                    Intrinsics.checkNotNull(pickup);
                    LatLng point = pickup.getLatLng();
                    ArrayList<MapMarker<Object>> arrayList2 = this.markers;
                    if (arrayList2 != null) {
                        // Each marker's label is its 1-based position and its z-index is the
                        // position plus 4. For example, the third booking (index 2) is labelled 3
                        // with z-index 6, so later stops draw above earlier ones.
                        int i = index + 4;
                        Bitmap createMarkerBitmap = createMarkerBitmap(R.drawable.ic_marker_primary_number, Integer.valueOf(sub));
                        arrayList2.add(addMarker(i, createMarkerBitmap, point));
                    }
                    index = sub;
                } else {
                    CollectionsKt.throwIndexOverflow();
                }
            }
            return;
        }
        int index2 = 0;
        for (Object obj2 : trips) {
            int sub2 = index2 + 1;
            if (index2 >= 0) {
                Booking trip2 = (Booking) obj2;
                Address destination = trip2.getDestination();
                Intrinsics.checkNotNull(destination);
                LatLng point2 = destination.getLatLng();
                ArrayList<MapMarker<Object>> arrayList3 = this.markers;
                if (arrayList3 != null) {
                    int i2 = index2 + 4;
                    // Drop-off markers use the red numbered icon, and pick-up markers use the
                    // primary one.
                    Bitmap createMarkerBitmap2 = createMarkerBitmap(R.drawable.ic_marker_red_number, Integer.valueOf(sub2));
                    arrayList3.add(addMarker(i2, createMarkerBitmap2, point2));
                }
                index2 = sub2;
            } else {
                CollectionsKt.throwIndexOverflow();
            }
        }
    }

    /**
     * Reverses showMapView. The map is made invisible rather than removed, and isHandlingBack
     * relies on its shown state to tell which mode is active.
     */
    public final void showTripDetails() {
        ViewPager pager = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(pager, "pager");
        UtilsKt.setVisible(pager);
        ConstraintLayout viewBottom = (ConstraintLayout) getCachedView(R.id.viewBottom);
        Intrinsics.checkNotNullExpressionValue(viewBottom, "viewBottom");
        UtilsKt.setVisible(viewBottom);
        QUpMap map = (QUpMap) getCachedView(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map, "map");
        UtilsKt.setInvisible(map);
        setToolbarTitle("#" + this.tripId);
        String string = getString(R.string.trip_details);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.trip_details)");
        setActivityTitle(string);
        MenuItem menuItem = this.navigateMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    /**
     * Hides the details, shows the map, and draws the route for whichever tab is checked, with
     * that leg's zone name as the title. The trip must already be loaded, which onNavigateAction
     * ensures.
     */
    public final void showMapView() {
        ViewPager pager = (ViewPager) getCachedView(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(pager, "pager");
        UtilsKt.setInvisible(pager);
        ConstraintLayout viewBottom = (ConstraintLayout) getCachedView(R.id.viewBottom);
        Intrinsics.checkNotNullExpressionValue(viewBottom, "viewBottom");
        UtilsKt.setInvisible(viewBottom);
        QUpMap map = (QUpMap) getCachedView(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map, "map");
        UtilsKt.setVisible(map);
        setToolbarTitle("");
        MenuItem menuItem = this.navigateMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        if (((RadioButton) getCachedView(R.id.rdbPickup)).isChecked()) {
            IntercityTrip intercityTrip = this.trip;
            Intrinsics.checkNotNull(intercityTrip);
            String ttile = intercityTrip.getRouteFromZoneName();
            Intrinsics.checkNotNull(ttile);
            setActivityTitle(ttile);
            // Order 1 is the pick-up leg and order 2 the drop-off leg, matching the values that
            // showRoute and routeOrder use.
            showRoute(1);
            return;
        }
        IntercityTrip intercityTrip2 = this.trip;
        Intrinsics.checkNotNull(intercityTrip2);
        String ttile2 = intercityTrip2.getRouteToZoneName();
        Intrinsics.checkNotNull(ttile2);
        setActivityTitle(ttile2);
        showRoute(2);
    }

    /**
     * The order becomes the marker's z-index. The native marker returned by the map is stored back
     * in the wrapper, and drawTripMarkers later calls remove() on that wrapper.
     */
    public final MapMarker<Object> addMarker(int order, Bitmap icon, LatLng point) {
        MapMarker.Builder<Object> builder = new MapMarker.Builder<>();
        builder.icon(icon);
        builder.zIndex(order);
        builder.latitude(point.latitude);
        builder.longitude(point.longitude);
        MapMarker<Object> build = builder.build();
        build.setMarker(((QUpMap) getCachedView(R.id.map)).addMarker(build));
        return build;
    }

    public final void drawRoute(RouteInfo result) {
        // A null result leaves the current route on the map.
        if (result == null) {
            return;
        }
        // Earlier polylines are removed first, so only one route appears at a time.
        clearRoutes();
        String overviewPolyline = result.getOverview_polyline();
        Intrinsics.checkNotNull(overviewPolyline);
        List<LatLng> directions = PolylineDecoder.INSTANCE.decode(overviewPolyline);
        ArrayList<LatLng> points = new ArrayList<>(directions);
        PolylineOptions mPolylineOptions = new PolylineOptions().addAll(points);
        Intrinsics.checkNotNullExpressionValue(mPolylineOptions, "PolylineOptions().addAll(result)");
        QUpMap map = (QUpMap) getCachedView(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map, "map");
        // The map may return null, in which case the line is not tracked for later removal.
        Object polyline = map.addPolyline(mPolylineOptions);
        if (polyline != null) {
            this.polylines.add(polyline);
        }
        LatLngBounds bounds = result.getBounds();
        if (bounds == null) {
            return;
        }
        LatLng northEast = bounds.northeast;
        Intrinsics.checkNotNullExpressionValue(northEast, "bounds.northeast");
        LatLng southWest = bounds.southwest;
        Intrinsics.checkNotNullExpressionValue(southWest, "bounds.southwest");
        double latitude = northEast.latitude;
        double longitude = northEast.longitude;
        double latitude2 = southWest.latitude;
        double longitude2 = southWest.longitude;
        float[] mDistance = new float[1];
        // distanceBetween writes the diagonal of the bounds, in metres, into mDistance[0]. For
        // example, corners 150 m apart leave the camera unchanged, while 5 km fits the camera to
        // the bounds.
        Location.distanceBetween(latitude, longitude, latitude2, longitude2, mDistance);
        // Only fit the camera to the route when its bounds span more than 200 m.
        if (mDistance[0] <= 200.0f) {
            return;
        }
        QUpMap map2 = (QUpMap) getCachedView(R.id.map);
        Intrinsics.checkNotNullExpressionValue(map2, "map");
        map2.moveCameraToBounds(bounds);
    }

    public final void setMapReady(boolean ready) {
        this.mapReady = ready;
    }

    @Override
    public void onActivityResult(int requestCode, int i, Intent data) {
        super.onActivityResult(requestCode, i, data);
        if (requestCode == 105 && i == -1) {
            confirmStartTrip();
        }
    }

    /**
     * Sorts the trip's related bookings for the given leg (1 pick-up, 2 drop-off) and builds an
     * origin and an ordered destination list from them. It draws the cached route for that leg, or
     * requests one if none is cached, and then redraws the markers.
     */
    public final void showRoute(int order) {
        ((QUpMap) getCachedView(R.id.map)).setGestureEnable(true);
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        String str = this.tripId;
        Intrinsics.checkNotNull(str);
        List trips = presenter.getRelatedTrips(str);
        // Any order other than 1 or 2 leaves sortedTrips unchanged and only redraws the markers.
        if (order != 1) {
            if (order == 2) {
                this.sortedTrips = CollectionsKt.sortedWith(trips, new DropOffOrderComparator<>());
                List<Booking> list = this.sortedTrips;
                // With no related bookings, nothing is requested or drawn, but drawTripMarkers
                // still clears the markers.
                boolean z = !(list == null || list.isEmpty());
                if (z) {
                    List<Booking> list2 = this.sortedTrips;
                    Intrinsics.checkNotNull(list2);
                    Address destination = list2.get(0).getDestination();
                    Intrinsics.checkNotNull(destination);
                    // The first stop in drop-off order is the origin.
                    String origin = destination.getLatLngString();
                    ArrayList des = new ArrayList();
                    List<Booking> list3 = this.sortedTrips;
                    Intrinsics.checkNotNull(list3);
                    if (list3.size() > 1) {
                        List<Booking> list4 = this.sortedTrips;
                        Intrinsics.checkNotNull(list4);
                        List list5 = CollectionsKt.drop(list4, 1);
                        // The last stop is the route destination, the stops in between are waypoints.
                        Address destination2 = ((Booking) list5.get(CollectionsKt.getLastIndex(list5))).getDestination();
                        Intrinsics.checkNotNull(destination2);
                        des.add(destination2.getLatLngString());
                        // The destination array starts with the last stop, followed by the middle
                        // stops in order. For example, sorted stops A, B, C, D give origin A and
                        // des = [D, B, C].
                        List drop = CollectionsKt.dropLast(list5, 1);
                        if (!drop.isEmpty()) {
                            Iterator iterator2 = drop.iterator();
                            while (iterator2.hasNext()) {
                                Address destination3 = ((Booking) iterator2.next()).getDestination();
                                Intrinsics.checkNotNull(destination3);
                                des.add(destination3.getLatLngString());
                            }
                        }
                    } else {
                        QUpMap map = (QUpMap) getCachedView(R.id.map);
                        List<Booking> list6 = this.sortedTrips;
                        Intrinsics.checkNotNull(list6);
                        Address destination4 = list6.get(0).getDestination();
                        Intrinsics.checkNotNull(destination4);
                        // A single stop has no route to ask for, so the camera jumps to it; if no
                        // route is cached, a request is still sent with an empty destination
                        // array.
                        map.moveCamera(destination4.getLatLng(), false);
                    }
                    RouteInfo routeInfo = this.dropOffRoute;
                    if (routeInfo != null) {
                        drawRoute(routeInfo);
                    } else {
                        ScheduleDetailViewModel presenter2 = getPresenter();
                        Intrinsics.checkNotNull(presenter2);
                        Context requireContext = requireContext();
                        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                        Object[] array = des.toArray(new String[0]);
                        Intrinsics.checkNotNullExpressionValue(array, "des.toArray(arrayOf())");
                        // Set before the request so the route observer knows which cache slot the
                        // answer belongs to.
                        this.routeOrder = 2;
                        presenter2.requestRoute(requireContext, origin, (String[]) array);
                    }
                }
            }
        } else {
            this.sortedTrips = CollectionsKt.sortedWith(trips, new PickUpOrderComparator<>());
            List<Booking> list7 = this.sortedTrips;
            boolean z2 = !(list7 == null || list7.isEmpty());
            if (z2) {
                List<Booking> list8 = this.sortedTrips;
                Intrinsics.checkNotNull(list8);
                Address pickup = list8.get(0).getPickup();
                Intrinsics.checkNotNull(pickup);
                // The first stop in pick-up order is the origin.
                String own = pickup.getLatLngString();
                ArrayList des2 = new ArrayList();
                List<Booking> list9 = this.sortedTrips;
                Intrinsics.checkNotNull(list9);
                if (list9.size() > 1) {
                    List<Booking> list10 = this.sortedTrips;
                    Intrinsics.checkNotNull(list10);
                    List list11 = CollectionsKt.drop(list10, 1);
                    // Same layout as the drop-off leg: the last pick-up comes first in des2,
                    // followed by the middle pick-ups in order.
                    Address pickup2 = ((Booking) list11.get(CollectionsKt.getLastIndex(list11))).getPickup();
                    Intrinsics.checkNotNull(pickup2);
                    des2.add(pickup2.getLatLngString());
                    List drop2 = CollectionsKt.dropLast(list11, 1);
                    if (!drop2.isEmpty()) {
                        Iterator iterator22 = drop2.iterator();
                        while (iterator22.hasNext()) {
                            Address pickup3 = ((Booking) iterator22.next()).getPickup();
                            Intrinsics.checkNotNull(pickup3);
                            des2.add(pickup3.getLatLngString());
                        }
                    }
                } else {
                    QUpMap map2 = (QUpMap) getCachedView(R.id.map);
                    List<Booking> list12 = this.sortedTrips;
                    Intrinsics.checkNotNull(list12);
                    Address pickup4 = list12.get(0).getPickup();
                    Intrinsics.checkNotNull(pickup4);
                    map2.moveCamera(pickup4.getLatLng(), false);
                }
                RouteInfo routeInfo2 = this.pickupRoute;
                if (routeInfo2 != null) {
                    drawRoute(routeInfo2);
                } else {
                    ScheduleDetailViewModel presenter3 = getPresenter();
                    Intrinsics.checkNotNull(presenter3);
                    Context requireContext2 = requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                    Object[] array2 = des2.toArray(new String[0]);
                    Intrinsics.checkNotNullExpressionValue(array2, "des.toArray(arrayOf())");
                    // Marks the pending request as belonging to the pick-up leg.
                    this.routeOrder = 1;
                    presenter3.requestRoute(requireContext2, own, (String[]) array2);
                }
            }
        }
        // Markers follow the checked tab, not the order argument, so they match the route only
        // while the tab and the order agree, as they do for every caller shown here.
        drawTripMarkers(this.sortedTrips);
    }

    @Override
    public int getLayoutId() {
        return this.layoutRes;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.action_navigate, menu);
        this.navigateMenuItem = menu.findItem(R.id.actionNavigate);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == R.id.actionNavigate) {
            onNavigateAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        if (this.tripId == null) {
            return;
        }
        setToolbarTitle("#" + this.tripId);
        // Map initialisation is started from the device location before the trip loads.
        requestDeviceLocation();
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        String str = this.tripId;
        Intrinsics.checkNotNull(str);
        // The reload is requested before the observers are attached. LiveData delivers its latest
        // value once an observer becomes active, so the result is not lost. All observers use the
        // view's lifecycle owner and stop with the view.
        presenter.reloadTrip(str);
        final ScheduleDetailViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        presenter2.getTripLiveData().observe(getViewLifecycleOwner(), new Observer<IntercityTrip>() {
            @Override
            public void onChanged(@Nullable IntercityTrip trip) {
                // Null values are ignored. The trip is stored before binding because the button
                // handlers and the map mode read this.trip.
                if (trip == null) {
                    return;
                }
                ScheduleDetailFragment.this.trip = trip;
                ScheduleDetailFragment.this.bindBooking(trip);
            }
        });
        presenter2.getStartLiveData().observe(getViewLifecycleOwner(), new Observer<TripStartedEvent>() {
            @Override
            public void onChanged(@Nullable TripStartedEvent response) {
                if (response == null) {
                    return;
                }
                Activity activity = ScheduleDetailFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                ScheduleDetailFragment.this.getBus().post(new BookingCompletedEvent());
                String str = ScheduleDetailFragment.this.tripId;
                Intrinsics.checkNotNull(str);
                ScheduleDetailFragment.this.startActivity(BooksActivity.newIntent(activity, str));
                activity.finish();
            }
        });
        presenter2.getActionErrorLiveData().observe(getViewLifecycleOwner(), new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable final ApiException error) {
                // Null means the action succeeded and is acknowledged to the presenter; any other
                // value is routed through handleError.
                if (error != null) {
                    ScheduleDetailFragment.this.handleError(error);
                } else {
                    presenter2.onSuccess();
                }
            }
        });
        // The result is cached under the tab it was requested for, and drawn only while that tab
        // is still checked.
        presenter2.getRouteLiveData().observe(getViewLifecycleOwner(), new Observer<RouteInfo>() {
            @Override
            public void onChanged(@Nullable RouteInfo info) {
                // The current tab is 1 for pick-up and 2 for drop-off. A routeOrder of 0, meaning
                // no request yet, falls back to the current tab. For example, a drop-off request
                // (routeOrder 2) that answers while pick-up is checked (current 1) goes into
                // dropOffRoute and is not drawn.
                int current = ((RadioButton) ScheduleDetailFragment.this.getCachedView(R.id.rdbPickup)).isChecked() ? 1 : 2;
                int target = ScheduleDetailFragment.this.routeOrder != 0 ? ScheduleDetailFragment.this.routeOrder : current;
                if (target == 1) {
                    ScheduleDetailFragment.this.pickupRoute = info;
                } else {
                    ScheduleDetailFragment.this.dropOffRoute = info;
                }
                if (target == current) {
                    ScheduleDetailFragment.this.drawRoute(info);
                }
            }
        });
        presenter2.getPendingActionLiveData().observe(getViewLifecycleOwner(), new Observer<ScheduleDetailViewModel.PendingAction>() {
            @Override
            public void onChanged(@Nullable ScheduleDetailViewModel.PendingAction action) {
                // When calls are available, the action waits for the phone list and handlePhones
                // runs it; otherwise the contact dialog opens at once.
                ScheduleDetailViewModel presenter7 = getPresenter();
                Intrinsics.checkNotNull(presenter7);
                if (presenter7.isCallAvailable()) {
                    ScheduleDetailFragment.this.pendingAction = action;
                    ScheduleDetailViewModel presenter8 = ScheduleDetailFragment.this.getPresenter();
                    Intrinsics.checkNotNull(presenter8);
                    presenter8.requestPhones();
                    return;
                }
                ScheduleDetailFragment.this.showContactDialog();
            }
        });
        presenter2.getPhonesLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(@Nullable ArrayList<String> phones) {
                // Null lists are ignored.
                if (phones == null) {
                    return;
                }
                ScheduleDetailFragment.this.handlePhones(phones);
            }
        });
        presenter2.getOfferLiveData().observe(getViewLifecycleOwner(), new Observer<IntercityTrip>() {
            @Override
            public void onChanged(@Nullable IntercityTrip response) {
                // A successful offer is re-posted on the bus together with removal and change
                // events, a success notice is shown, and the screen closes.
                if (response == null) {
                    return;
                }
                ScheduleDetailFragment.this.getBus().post(response);
                ScheduleDetailFragment.this.getBus().post(new TripRemovedEvent());
                ScheduleDetailFragment.this.getBus().post(new TripChangedEvent());
                FragmentActivity requireActivity = ScheduleDetailFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                String string = ScheduleDetailFragment.this.getString(R.string.offer_success);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.offer_success)");
                UtilsKt.showInfo(requireActivity, string, false);
                ScheduleDetailFragment.this.requireActivity().finish();
            }
        });
        presenter2.getOfferErrorLiveData().observe(getViewLifecycleOwner(), new Observer<ApiException>() {
            @Override
            public void onChanged(@Nullable final ApiException error) {
                // Offer errors are handled like action errors: null is acknowledged as success,
                // and anything else goes to handleError.
                if (error != null) {
                    ScheduleDetailFragment.this.handleError(error);
                } else {
                    presenter2.onSuccess();
                }
            }
        });
        onViewShown();
        Integer num = this.showCallFlag;
        // The button's label and click handler are chosen once, here: accept unless showCallFlag
        // is exactly 1.
        if (num == null || num.intValue() != 1) {
            ((AppCompatButton) getCachedView(R.id.btnStartTrip)).setText(R.string.accept_trip);
            AppCompatButton btnStartTrip = (AppCompatButton) getCachedView(R.id.btnStartTrip);
            Intrinsics.checkNotNullExpressionValue(btnStartTrip, "btnStartTrip");
            // Function1 click adapter; invoke forwards to invoke2, which accepts the trip.
            final class AcceptTripClick extends Lambda<Unit> implements Function1<View, Unit> {
                AcceptTripClick() {
                    super(1);
                }

                @Override
                public Unit invoke(View view2) {
                    invoke2(view2);
                    return Unit.INSTANCE;
                }

                public final void invoke2(@NonNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    acceptTrip();
                }
            }
            // The return keeps the start-trip setup below from overwriting the accept setup.
            UtilsKt.setOnUserClickListener(btnStartTrip, new AcceptTripClick());
            return;
        }
        ((AppCompatButton) getCachedView(R.id.btnStartTrip)).setText(R.string.start_trip);
        AppCompatButton startBtn = (AppCompatButton) getCachedView(R.id.btnStartTrip);
        Intrinsics.checkNotNullExpressionValue(startBtn, "btnStartTrip");
        // Function1 click adapter; invoke forwards to invoke2, which runs the confirm-and-start
        // flow.
        final class StartTripClick extends Lambda<Unit> implements Function1<View, Unit> {
            StartTripClick() {
                super(1);
            }

            @Override
            public Unit invoke(View view2) {
                invoke2(view2);
                return Unit.INSTANCE;
            }

            public final void invoke2(@NonNull View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                confirmStartTrip();
            }
        }
        UtilsKt.setOnUserClickListener(startBtn, new StartTripClick());
    }

    /**
     * The duration string is read as whole minutes, for example "30" → formatDuration(30). A
     * non-numeric value makes parseInt throw, and null gives the generic not-allowed message.
     */
    public final void showEarlyStartError(String duration) {
        String alertMessage;
        if (duration != null) {
            int minutes = Integer.parseInt(duration);
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            alertMessage = getString(R.string.error_not_allow_start_trip_early, DurationFormatter.formatDuration(minutes, context));
        } else {
            alertMessage = getString(R.string.error_not_allow_start_trip);
        }
        Intrinsics.checkNotNullExpressionValue(alertMessage, "if (minStartReservation \u2026low_start_trip)\n        }");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtilsKt.showAlert(activity, alertMessage, true);
        }
    }

    /**
     * Renders the drawable with the order number drawn on it; a null bitmap fails the assertion
     * and throws.
     */
    public final Bitmap createMarkerBitmap(int icon, Integer order) {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        Bitmap drawableToBitmap = UtilsKt.drawableToBitmap(requireContext, icon, order);
        Intrinsics.checkNotNull(drawableToBitmap);
        return drawableToBitmap;
    }

    /**
     * The pending action runs with the presenter's phone number only when the list is non-empty
     * and its first entry is non-empty. showAcceptDialog runs in every case.
     */
    public final void handlePhones(ArrayList<String> phones) {
        if (!phones.isEmpty()) {
            String first = phones.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "phones[0]");
            if (first.length() > 0) {
                ScheduleDetailViewModel.PendingAction pendingAction = this.pendingAction;
                if (pendingAction != null) {
                    ScheduleDetailViewModel presenter = getPresenter();
                    Intrinsics.checkNotNull(presenter);
                    pendingAction.execute(presenter.getPhoneNumber());
                }
            }
        }
        showAcceptDialog();
    }

    /**
     * Each known error code shows its own alert and returns. A null error returns at once, and
     * only unrecognised codes reach onViewHidden at the end.
     */
    public final void handleError(ApiException error) {
        if (error == null) {
            return;
        }
        switch (error.getCode()) {
            case "LimitPerDay": {
                FragmentActivity requireActivity8 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity8, "requireActivity()");
                ViewUtilsKt.showAlertRes(requireActivity8, R.string.limit_daily_trip, false);
                return;
            }
            case "OverLapTrip": {
                FragmentActivity requireActivity5 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity5, "requireActivity()");
                ViewUtilsKt.showAlertRes(requireActivity5, R.string.overlap_trip, false);
                return;
            }
            case "TripInvalid": {
                FragmentActivity requireActivity2 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
                String string = getString(R.string.trip_invalid);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.trip_invalid)");
                ViewUtilsKt.showAlert(requireActivity2, string, false);
                return;
            }
            case "NotEnoughBalanceForRequiredSeats": {
                FragmentActivity requireActivity11 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity11, "requireActivity()");
                ScheduleDetailViewModel presenter = getPresenter();
                Intrinsics.checkNotNull(presenter);
                // The alert text includes the required balance taken from the presenter.
                String tip = getString(R.string.not_enought_balance_to_accept_trip, presenter.getRequiredBalance());
                Intrinsics.checkNotNullExpressionValue(tip, "getString(\n             \u2026unt\n                    )");
                ViewUtilsKt.showAlert(requireActivity11, tip, false);
                return;
            }
            case "InvalidTripType": {
                FragmentActivity requireActivity3 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity3, "requireActivity()");
                ViewUtilsKt.showAlertRes(requireActivity3, R.string.invalid_trip_type, false);
                return;
            }
            case "CarTypeInvalid": {
                FragmentActivity requireActivity6 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity6, "requireActivity()");
                ViewUtilsKt.showAlertRes(requireActivity6, R.string.your_car_invalid, false);
                return;
            }
            case "DepartureDateInvalid": {
                FragmentActivity requireActivity = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                ViewUtilsKt.showAlertRes(requireActivity, R.string.maximum_book_ahead_trip, false);
                return;
            }
            case "DriverInProgress": {
                FragmentActivity requireActivity7 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity7, "requireActivity()");
                String string3 = getString(R.string.error_driver_is_book_off);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.error_driver_is_book_off)");
                ViewUtilsKt.showAlert(requireActivity7, string3, false);
                return;
            }
            case "LimitWholeTime": {
                FragmentActivity requireActivity10 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity10, "requireActivity()");
                ViewUtilsKt.showAlertRes(requireActivity10, R.string.limit_whole_time_trip, false);
                return;
            }
            case "TripNotFound": {
                FragmentActivity requireActivity9 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity9, "requireActivity()");
                // The trip id is shown with a leading "#", as in the toolbar title.
                String string4 = getString(R.string.error_another_driver_accept, "#" + this.tripId);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.error\u2026river_accept, \"#$tripId\")");
                ViewUtilsKt.showAlert(requireActivity9, string4, false);
                return;
            }
            case "MinStartReservation":
                // The error details carry the minimum number of minutes before start, which
                // showEarlyStartError parses.
                showEarlyStartError(error.getDetails());
                return;
            case "WarningMinimumSeats": {
                FragmentActivity requireActivity4 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity4, "requireActivity()");
                String string2 = getString(R.string.warning_minimum_seats);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.warning_minimum_seats)");
                ViewUtilsKt.showAlert(requireActivity4, string2, false);
                return;
            }
            default:
                break;
        }
        onViewHidden();
    }

    /**
     * Initialises the map around the device location, only while the map is not yet ready.
     */
    public final void requestDeviceLocation() {
        if (mapReady) {
            return;
        }
        final class DeviceLocation extends Lambda<Unit> implements Function1<Location, Unit> {
            @Override
            public Unit invoke(@Nullable Location location) {
                LatLng latLng;
                // A missing location passes a null centre to initMap.
                if (location == null) {
                    latLng = null;
                } else {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
                // The location can arrive after the fragment has been detached, so the map is left
                // alone in that case.
                if (!ScheduleDetailFragment.this.isAdded()) {
                    return Unit.INSTANCE;
                }
                QUpMap map = (QUpMap) ScheduleDetailFragment.this.getCachedView(R.id.map);
                FragmentManager childFragmentManager = ScheduleDetailFragment.this.getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                ScheduleDetailViewModel presenter = ScheduleDetailFragment.this.getPresenter();
                Intrinsics.checkNotNull(presenter);
                boolean followingMode = presenter.isFollowingMode();
                QUpMap.MapReadyCallback callback = new QUpMap.MapReadyCallback() {
                    @Override
                    public void onMapReady() {
                        // The same detachment check applies to the map-ready callback. Any failure
                        // while setting up the map is swallowed, so mapReady may already be true
                        // when it occurs.
                        if (!ScheduleDetailFragment.this.isAdded()) {
                            return;
                        }
                        try {
                            ScheduleDetailFragment.this.setMapReady(true);
                            ((QUpMap) ScheduleDetailFragment.this.getCachedView(R.id.map)).setRotateGesturesEnabled(false);
                            ((QUpMap) ScheduleDetailFragment.this.getCachedView(R.id.map)).refreshMap();
                        } catch (Throwable unused) {
                        }
                    }
                };
                ScheduleDetailViewModel presenter2 = ScheduleDetailFragment.this.getPresenter();
                Intrinsics.checkNotNull(presenter2);
                // Initialisation uses the presenter's following mode and map padding.
                map.initMap(childFragmentManager, followingMode, latLng, callback, presenter2.getMapPadding());
                return Unit.INSTANCE;
            }

            DeviceLocation() {
                super(1);
            }
        }
        requestLocation(new DeviceLocation());
    }

    /**
     * Fills the summary views from the trip, resets the tabs and pager to pick-up, and installs
     * the tab listener bound to this trip.
     */
    public final void bindBooking(final IntercityTrip trip) {
        ((RadioButton) getCachedView(R.id.rdbPickup)).setChecked(true);
        ((RadioGroup) getCachedView(R.id.rdgAddress)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                ScheduleDetailFragment.onAddressTabChanged(ScheduleDetailFragment.this, trip, radioGroup, i);
            }
        });
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        Double total;
        // The presenter decides whether the total without promo or the fare is shown; a missing
        // estimate or value is formatted as 0.0 in the trip currency.
        if (presenter.shouldShowTotalWithoutPromo()) {
            IntercityTrip.Estimate estimate = trip.getEstimate();
            total = estimate != null ? estimate.getTotalWithoutPromo() : null;
        } else {
            IntercityTrip.Estimate estimate = trip.getEstimate();
            total = estimate != null ? estimate.getFare() : null;
        }
        String format = CurrencyFormatter.INSTANCE.format(trip.getCurrencyISO(), total == null ? 0.0 : total.doubleValue());
        ((TextView) getCachedView(R.id.tvTotal)).setText(format);
        IntercityTrip.Estimate est = trip.getEstimate();
        // Only the unit "minute" gets the minutes label. Any other unit, including a missing
        // estimate, is labelled in hours.
        if (Intrinsics.areEqual((Object) "minute", (Object) (est == null ? null : est.getDurationUnit()))) {
            TextView textView = (TextView) getCachedView(R.id.tvDuration);
            IntercityTrip.Estimate est2 = trip.getEstimate();
            String text = String.format("%s %s", est2 == null ? null : est2.getDuration(), getString(R.string.min));
            Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
            textView.setText(text);
        } else {
            TextView textView2 = (TextView) getCachedView(R.id.tvDuration);
            IntercityTrip.Estimate est3 = trip.getEstimate();
            String text2 = String.format("%s %s", est3 == null ? null : est3.getDuration(), getString(R.string.hour));
            Intrinsics.checkNotNullExpressionValue(text2, "format(format, *args)");
            textView2.setText(text2);
        }
        ScheduleDetailViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        // The distance label follows the presenter's unit: "km" uses kilometres, and anything else
        // uses miles.
        if (Intrinsics.areEqual((Object) "km", (Object) presenter2.getDistanceUnit())) {
            TextView textView3 = (TextView) getCachedView(R.id.tvDistance);
            IntercityTrip.Estimate est4 = trip.getEstimate();
            String text3 = String.format("%s %s", est4 != null ? est4.getDistance() : null, getString(R.string.km));
            Intrinsics.checkNotNullExpressionValue(text3, "format(format, *args)");
            textView3.setText(text3);
        } else {
            TextView textView4 = (TextView) getCachedView(R.id.tvDistance);
            IntercityTrip.Estimate est5 = trip.getEstimate();
            String text4 = String.format("%s %s", est5 != null ? est5.getDistance() : null, getString(R.string.mi));
            Intrinsics.checkNotNullExpressionValue(text4, "format(format, *args)");
            textView4.setText(text4);
        }
        DateUtils dateUtils = DateUtils.INSTANCE;
        String startTime = trip.getStartTime();
        // A null start time is passed to the formatter as an empty string.
        if (startTime == null) {
            startTime = "";
        }
        ScheduleDetailViewModel presenter3 = getPresenter();
        Intrinsics.checkNotNull(presenter3);
        String dateString = dateUtils.formatDateTime(startTime, trip.getTimezone(), presenter3.is24HourFormat());
        TextView textView5 = (TextView) getCachedView(R.id.tv_remind_time);
        String string5 = getString(R.string.remind_start_trip);
        Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.remind_start_trip)");
        String remindText = String.format(string5, dateString);
        Intrinsics.checkNotNullExpressionValue(remindText, "format(format, *args)");
        textView5.setText(remindText);
        // The pager is rebuilt on every bind, and its javadoc covers how the listener is replaced.
        setupPager();
        TextView tv_remind_time = (TextView) getCachedView(R.id.tv_remind_time);
        Intrinsics.checkNotNullExpressionValue(tv_remind_time, "tv_remind_time");
        UtilsKt.setVisible(tv_remind_time);
        cleanupPresenter();
    }

    /**
     * Tab listener body: i is the id of the newly checked radio button. It moves the pager to the
     * matching page and, when the map is shown, updates the titles and redraws that leg's route.
     * Any other id is ignored.
     */
    public static final void onAddressTabChanged(ScheduleDetailFragment this_run, IntercityTrip trip, RadioGroup rdgAddress, int i) {
        Intrinsics.checkNotNullParameter(this_run, "this$0");
        Intrinsics.checkNotNullParameter(trip, "$this_run");
        if (i != R.id.rdbDropOff) {
            if (i == R.id.rdbPickup) {
                ((ViewPager) this_run.getCachedView(R.id.pager)).setCurrentItem(0);
                if (((QUpMap) this_run.getCachedView(R.id.map)).isShown()) {
                    this_run.setToolbarTitle("");
                    String routeFromZoneName = trip.getRouteFromZoneName();
                    Intrinsics.checkNotNull(routeFromZoneName);
                    this_run.setActivityTitle(routeFromZoneName);
                    this_run.showRoute(1);
                    return;
                }
                return;
            }
            return;
        }
        ((ViewPager) this_run.getCachedView(R.id.pager)).setCurrentItem(1);
        if (((QUpMap) this_run.getCachedView(R.id.map)).isShown()) {
            this_run.setToolbarTitle("");
            String routeToZoneName = trip.getRouteToZoneName();
            Intrinsics.checkNotNull(routeToZoneName);
            this_run.setActivityTitle(routeToZoneName);
            this_run.showRoute(2);
        }
    }

    @Override
    public boolean isHandlingBack() {
        if (((QUpMap) getCachedView(R.id.map)).isShown()) {
            showTripDetails();
            return true;
        }
        return false;
    }

    /**
     * When calls are available, a dialog with call options is shown only if the pending action has
     * a non-empty number and the call option is enabled; otherwise the action's phone, possibly
     * null, is called directly. When calls are unavailable, the contact dialog opens instead.
     */
    public final void showAcceptDialog() {
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        if (presenter.isCallAvailable()) {
            ScheduleDetailViewModel.PendingAction pendingAction = this.pendingAction;
            String phone;
            if (pendingAction == null) {
                phone = null;
            } else {
                phone = pendingAction.getPhone();
            }
            ScheduleDetailViewModel.PendingAction pendingAction2 = this.pendingAction;
            CharSequence number;
            if (pendingAction2 == null) {
                number = null;
            } else {
                number = pendingAction2.getNumber();
            }
            if (!(number == null || number.length() == 0)) {
                ScheduleDetailViewModel presenter2 = getPresenter();
                Intrinsics.checkNotNull(presenter2);
                if (presenter2.isCallOptionEnabled()) {
                    ScheduleDetailViewModel.PendingAction pendingAction3 = this.pendingAction;
                    String number2 = pendingAction3 == null ? null : pendingAction3.getNumber();
                    ScheduleDetailViewModel.PendingAction pendingAction4 = this.pendingAction;
                    String label = pendingAction4 != null ? pendingAction4.getLabel() : null;
                    ScheduleDetailViewModel presenter3 = getPresenter();
                    Intrinsics.checkNotNull(presenter3);
                    showCallOptionDialog(number2, phone, label, presenter3.isCallOnlyEnabled(), this.tripId, false);
                    return;
                }
            }
            startCall(phone, false, false);
            return;
        }
        showContactDialog();
    }

    /**
     * Offers the help centre as a second choice when one exists; otherwise it calls the
     * presenter's phone number directly.
     */
    public final void showContactDialog() {
        ScheduleDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        String str = presenter.getPhoneNumber();
        ScheduleDetailViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        if (presenter2.hasHelpCentre()) {
            ScheduleDetailViewModel presenter3 = getPresenter();
            Intrinsics.checkNotNull(presenter3);
            String helpPhone = presenter3.getHelpCentrePhone();
            String name = getString(R.string.help_centre);
            ScheduleDetailViewModel presenter4 = getPresenter();
            Intrinsics.checkNotNull(presenter4);
            showCallOptionDialog(helpPhone, str, name, presenter4.isHelpCallEnabled(), null, true);
            return;
        }
        startCall(str, false, false);
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Memoises findViewById by id. A miss caused by a missing root or an absent view is not
     * cached, so it is retried on the next call, and null is returned meanwhile. Many callers cast
     * and dereference the result without checking.
     */
    public View getCachedView(int id) {
        Map<Integer, View> map = viewCache;
        View childView = map.get(Integer.valueOf(id));
        if (childView == null) {
            View view = getView();
            childView = null;
            if (view != null && (childView = view.findViewById(id)) != null) {
                map.put(Integer.valueOf(id), childView);
            }
        }
        return childView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Maps view id to view for getCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public ScheduleDetailFragment() {
    }

    /**
     * Adapter with exactly two untitled pages. Each request creates a new TripPageFragment whose
     * arguments carry the position, tripId and a showCall flag that is true only when showCallFlag
     * is 1.
     */
    public final class TripPagerAdapter extends FragmentPagerBase<Fragment> {

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("tripId", ScheduleDetailFragment.this.tripId);
            Integer num = ScheduleDetailFragment.this.showCallFlag;
            bundle.putBoolean("showCall", num != null && num.intValue() == 1);
            Fragment f = new TripPageFragment();
            f.setArguments(bundle);
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
            // The null check runs after the superclass constructor has already received the
            // manager.
            Intrinsics.checkNotNullParameter(fm, "mFragmentManager");
        }
    }
}
