/*
 * Builds the location rows and map markers for a booking from lists of LocationItem.
 * createItemMarkers turns a list into map markers through createItemMarker and widens a shared
 * LatLngBounds.Builder as it goes. addLocationStops lays out rows in one of two ways: every stop
 * through addLocationItem, or a collapsed form of first pick-up, a stop-count row from
 * addViewMoreStops and last destination, with addDividerView between rows. addShuttleLocation
 * builds one shuttle row and can size a bottom sheet from it. Each $default variant fills
 * arguments whose mask bit is set before delegating. Rows are inflated unattached and appended to
 * the receiving LinearLayout at the end, so they appear in call order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qupworld.mapprovider.map.QUpMap;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ItemViewBuilders {
    /**
     * Inflating with attachToRoot false gives the divider the parent's layout params without
     * attaching it; addView then appends it as the last child.
     */
    public static final void addDividerView(LinearLayout $this$addDividerView) {
        View view = LayoutInflater.from($this$addDividerView.getContext()).inflate(R.layout.book_location_divider_view, $this$addDividerView, false);
        $this$addDividerView.addView(view);
    }

    /**
     * Picks an icon from the item's type and getShowIndex, then places a marker at the item's
     * coordinates and adds that point to builder. Returns null, and leaves builder and the map
     * untouched, when the item has no location or no geo array.
     */
    public static final MapMarker<Object> createItemMarker(QUpMap $this$createItemMarker, LatLngBounds.Builder builder, LocationItem item, int indexMarker, int colorResPick, int colorResDestination) {
        Bitmap icon;
        if (!item.getShowIndex()) {
            if (item.getType() == LocationType.PICK_UP) {
                Context context = $this$createItemMarker.getContext();
                icon = UtilsKt.createAddressMarkerBitmap(context, R.drawable.ic_marker_primary, null);
            } else {
                Context context = $this$createItemMarker.getContext();
                icon = UtilsKt.createAddressMarkerBitmap(context, R.drawable.ic_marker_red, null);
            }
        } else {
            if (item.getType() == LocationType.PICK_UP) {
                // A colour resource of 0 means none was given, so the green numbered drawable is
                // used instead.
                int resDrawable = colorResPick == 0 ? R.drawable.ic_marker_green : colorResPick;
                Context context = $this$createItemMarker.getContext();
                Integer index = item.getIndex();
                // The drawn number is one-based, and the item's own index wins over indexMarker.
                // For example, a null index with indexMarker 2 draws 3.
                icon = UtilsKt.drawableToBitmap(context, resDrawable, (index != null ? index.intValue() : indexMarker) + 1);
            } else {
                // 0 again falls back to the built-in numbered red drawable.
                int resDrawable = colorResDestination == 0 ? R.drawable.ic_marker_red_number : colorResDestination;
                Context context = $this$createItemMarker.getContext();
                Integer index = item.getIndex();
                icon = UtilsKt.drawableToBitmap(context, resDrawable, (index != null ? index.intValue() : indexMarker) + 1);
            }
        }
        Address location = item.getLocation();
        double[] geo = location == null ? null : location.getGeo();
        if (geo != null) {
            MapMarker.Builder<Object> mMarkerBuilder = new MapMarker.Builder<>();
            Intrinsics.checkNotNull(icon);
            mMarkerBuilder.icon(icon);
            // geo holds longitude first, then latitude
            mMarkerBuilder.latitude(geo[1]);
            mMarkerBuilder.longitude(geo[0]);
            MapMarker<Object> m = mMarkerBuilder.build();
            // addMarker puts the marker on the map, and the handle it returns is stored back on
            // the same MapMarker.
            m.setMarker($this$createItemMarker.addMarker(m));
            // The bounds grow by the item's LatLng, not by the geo array used for the marker
            // position.
            builder.include(item.getLocation().getLatLng());
            return m;
        }
        return null;
    }

    /**
     * Mask bit 4 resets colorResPick and bit 8 resets colorResDestination to 0, which
     * createItemMarker reads as "use the built-in numbered drawable". Mask 12 resets both.
     */
    public static ArrayList createItemMarkers$default(ArrayList list, LatLngBounds.Builder builder, QUpMap map, int colorResPick, int colorResDestination, int mask, Object handler) {
        if ((mask & 4) != 0) {
            colorResPick = 0;
        }
        if ((mask & 8) != 0) {
            colorResDestination = 0;
        }
        return createItemMarkers(list, builder, map, colorResPick, colorResDestination);
    }

    /**
     * Bits 2, 4, 8, 16, 32 and 64 replace, in order, showAllStops, textStyleAddress,
     * showPositionLast, colorRes, editClick and viewAll with false, 0, false, 0 and the two shared
     * no-op callbacks.
     */
    public static void addLocationStops$default(ArrayList $this$addLocationStops, LinearLayout parent, boolean showAllStops, int textStyleAddress, boolean showPositionLast, int colorRes, Function0 editClick, Function0 viewAll, int mask, Object handler) {
        addLocationStops($this$addLocationStops, parent, (mask & 2) != 0 ? false : showAllStops, (mask & 4) != 0 ? 0 : textStyleAddress, (mask & 8) != 0 ? false : showPositionLast, (mask & 16) != 0 ? 0 : colorRes, (mask & 32) != 0 ? NoOpEditClickList.INSTANCE : editClick, (mask & 64) != 0 ? NoOpViewAll.INSTANCE : viewAll);
    }

    /**
     * Each set mask bit, from 2 up to 2048, swaps one argument for its default. Most flags default
     * to false, selectedPosition to -1, the position to 0 and click to a no-op.
     */
    public static void addShuttleLocation$default(LinearLayout $this$addShuttleLocation, LocationItem item, int position, int textStyleAddress, boolean showMInute, boolean showPickupTye, boolean largeText, boolean showTime, boolean showArrowMore, boolean showAddress, BottomSheetBehavior bottomSheetBehavior, int selectedPosition, Function0 click, int mask, Object handler) {
        int indexMarker;
        if ((mask & 2) != 0) {
            indexMarker = 0;
        } else {
            indexMarker = position;
        }
        int addressStyle = (mask & 4) != 0 ? 0 : textStyleAddress;
        boolean minute = (mask & 8) != 0 ? false : showMInute;
        boolean pickupType = (mask & 16) != 0 ? false : showPickupTye;
        boolean large = (mask & 32) != 0 ? false : largeText;
        // Unlike the other flags, showTime defaults to true.
        boolean time = (mask & 64) != 0 ? true : showTime;
        boolean arrowMore = (mask & 128) != 0 ? false : showArrowMore;
        addShuttleLocation($this$addShuttleLocation, item, indexMarker, addressStyle, minute, pickupType, large, time, arrowMore, (mask & 256) != 0 ? false : showAddress, (mask & 512) != 0 ? null : bottomSheetBehavior, (mask & 1024) != 0 ? -1 : selectedPosition, (mask & 2048) != 0 ? NoOpClick.INSTANCE : click);
    }

    /**
     * Bits 4 and 8 zero the text style and colour. Bit 16 forces showPositionLast to true and bit
     * 32 substitutes a no-op editClick. hasEdit is never defaulted.
     */
    public static void addLocationItem$default(LinearLayout $this$addLocationItem, LocationItem item, boolean hasEdit, int textStyleAddress, int colorRes, boolean showPositionLast, Function0 editClick, int mask, Object handler) {
        if ((mask & 4) != 0) {
            textStyleAddress = 0;
        }
        if ((mask & 8) != 0) {
            colorRes = 0;
        }
        if ((mask & 16) != 0) {
            showPositionLast = true;
        }
        if ((mask & 32) != 0) {
            editClick = NoOpEditClick.INSTANCE;
        }
        addLocationItem($this$addLocationItem, item, hasEdit, textStyleAddress, colorRes, showPositionLast, editClick);
    }

    /**
     * Makes one marker per item in list order and collects them. Hidden destinations are left out,
     * and an item without coordinates contributes a null entry.
     */
    public static final ArrayList<MapMarker<Object>> createItemMarkers(ArrayList<LocationItem> $this$createItemMarkers, LatLngBounds.Builder builder, QUpMap map, int colorResPick, int colorResDestination) {
        ArrayList<MapMarker<Object>> destination = new ArrayList<>();
        int index = 0;
        for (LocationItem item : $this$createItemMarkers) {
            int n = index + 1;
            // The counter wraps to a negative value only after Integer.MAX_VALUE items, and that
            // case throws.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // A hidden destination gets no marker, but index still advances, so later items keep
            // their list position as their fallback number.
            if (item.getType() != LocationType.DESTINATION || !item.getHideDestination()) {
                destination.add(createItemMarker(map, builder, item, index, colorResPick, colorResDestination));
            }
            index = n;
        }
        return destination;
    }

    /**
     * Appends a row that shows the passenger's full name and, when the number is long enough, a
     * partly hidden phone number.
     */
    public static final void addPassengerPhone(LinearLayout $this$addPassengerPhone, Passenger pax) {
        View view = LayoutInflater.from($this$addPassengerPhone.getContext()).inflate(R.layout.book_shuttle_phone_view, $this$addPassengerPhone, false);
        ((TextView) view.findViewById(ViewIds.tv_label)).setText(pax.getFullName());
        String phone = pax.getPhone();
        // Masking needs at least seven characters, so shorter numbers are not shown. For example,
        // "5551234567" becomes "555****4567".
        if (!(phone == null || phone.length() < 7)) {
            // Mask the phone number, keeping the first three and the last four characters
            TextView textView = (TextView) view.findViewById(ViewIds.tv_value);
            // replaceRange swaps characters from index 3 up to length minus 4. For "12345678" only
            // "4" is replaced, giving "123****5678".
            textView.setText(StringsKt.replaceRange(phone, 3, phone.length() - 4, "****").toString());
        }
        $this$addPassengerPhone.addView(view);
    }

    /**
     * Builds the collapsed middle row. It counts what remains of a copy of items after removing
     * the first pick-up and then the last destination, and shows that count. Working on a copy
     * leaves the caller's list intact.
     */
    public static final void addViewMoreStops(LinearLayout $this$addViewMoreStops, ArrayList<LocationItem> items, Function0<Unit> viewAll) {
        ArrayList<LocationItem> list = new ArrayList<>(items);
        // Index of the first pick-up
        int pickUp = 0;
        int dropOff = -1;
        Iterator<LocationItem> iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                // With no pick-up in the list, -1 tells the next step to remove nothing.
                pickUp = -1;
                break;
            }
            if (iterator.next().getType() == LocationType.PICK_UP) {
                break;
            }
            pickUp++;
        }
        if (pickUp != -1) {
            // remove(int) removes by position, so only that one entry goes, even if equal items
            // exist elsewhere.
            list.remove(pickUp);
        }
        // Index of the last destination
        ListIterator<LocationItem> reverseIterator = list.listIterator(list.size());
        while (reverseIterator.hasPrevious()) {
            if (reverseIterator.previous().getType() == LocationType.DESTINATION) {
                dropOff = reverseIterator.nextIndex();
                break;
            }
        }
        // Skipped when no destination remains. The index is taken after the pick-up removal, so
        // it already points into the shortened list.
        if (dropOff != -1) {
            list.remove(dropOff);
        }
        // For [pick-up, A, B, destination] this leaves [A, B], so the text reads 2 stops. A list
        // lacking a pick-up or a destination keeps that extra entry in the count.
        int stopsCount = list.size();
        View view = LayoutInflater.from($this$addViewMoreStops.getContext()).inflate(R.layout.book_location_stop_item_view, $this$addViewMoreStops, false);
        TextView tvViewMore = (TextView) view.findViewById(ViewIds.tvViewMore);
        UtilsKt.setVisible(tvViewMore);
        // The click listener sits on the whole inflated row, not only on tvViewMore.
        UtilsKt.setOnUserClickListener(view, it -> {
            viewAll.invoke();
            return Unit.INSTANCE;
        });
        ((TextView) view.findViewById(ViewIds.tvStops)).setText($this$addViewMoreStops.getContext().getString(R.string.x_stops, String.valueOf(stopsCount)));
        $this$addViewMoreStops.addView(view);
    }

    /**
     * Builds one address row, styled by the item's type and the flags, and appends it only when
     * the item has a location or allows editing the destination. The steps run in a fixed order,
     * and later steps overwrite what earlier ones set on tv_location and tv_sub_location.
     */
    public static final void addLocationItem(LinearLayout $this$addLocationItem, LocationItem item, boolean hasEdit, int textStyleAddress, int colorRes, boolean showPositionLast, Function0<Unit> editClick) {
        boolean add;
        // A hidden destination produces no view at all.
        if (item.getType() == LocationType.DESTINATION && item.getHideDestination()) {
            return;
        }
        View view = LayoutInflater.from($this$addLocationItem.getContext()).inflate(R.layout.book_location_item_view, $this$addLocationItem, false);
        ((TextView) view.findViewById(ViewIds.tv_position)).setText((CharSequence) null);
        ((TextView) view.findViewById(ViewIds.tv_position)).setBackgroundResource(item.getType() == LocationType.PICK_UP ? R.drawable.ic_pick_new : R.drawable.ic_des_new);
        if (!showPositionLast) {
            TextView tvPosition = (TextView) view.findViewById(ViewIds.tv_position);
            UtilsKt.setVisible(tvPosition);
        }
        // This is decided up front. A row with neither a location nor destination editing is still
        // fully built but is never added.
        boolean show = item.getLocation() != null || item.isEditDestination();
        TextView tvLocation = (TextView) view.findViewById(ViewIds.tv_location);
        Address location = item.getLocation();
        // With a null location the short address, and so the text, is null.
        String shortAddress = location == null ? null : location.shortAddress(textStyleAddress);
        tvLocation.setText(shortAddress);
        if (item.getShowSubAddress()) {
            // The item's own sub-address takes priority, and the location's styled sub-address is
            // only a fallback.
            CharSequence locationAddress = item.getSubAddress();
            if (locationAddress == null) {
                Address subLocation = item.getLocation();
                locationAddress = subLocation == null ? null : subLocation.subAddress(textStyleAddress);
            }
            // A null or empty sub-address sends tv_sub_location to setVisible with no text set.
            // Otherwise ViewUtils.show is applied and the text is filled.
            if (locationAddress == null || locationAddress.length() == 0) {
                add = true;
            } else {
                add = false;
            }
            if (add) {
                TextView tvSubLocation = (TextView) view.findViewById(ViewIds.tv_sub_location);
                UtilsKt.setVisible(tvSubLocation);
            } else {
                TextView tvSubLocation = (TextView) view.findViewById(ViewIds.tv_sub_location);
                ViewUtils.show(tvSubLocation);
                ((TextView) view.findViewById(ViewIds.tv_sub_location)).setText(locationAddress);
            }
        }
        // This block runs after the sub-address block, so with hasEdit its tv_sub_location
        // settings replace the ones made above.
        if (hasEdit) {
            Address formattedLocation = item.getLocation();
            String addressLine2 = formattedLocation == null ? null : AddressFormatter.format(formattedLocation);
            Address poiLocation = item.getLocation();
            Address.AddressDetails addressDetails = poiLocation == null ? null : poiLocation.getAddressDetails();
            CharSequence poi = addressDetails == null ? null : addressDetails.getPointOfInterest();
            if (poi == null || poi.length() == 0) {
                add = true;
            } else {
                add = false;
            }
            // Without a point of interest, the formatted address replaces the short address in
            // tv_location, up to three lines. With one, tv_location keeps the short address in
            // bold and the formatted address moves to tv_sub_location.
            if (add) {
                ((TextView) view.findViewById(ViewIds.tv_location)).setText(addressLine2);
                ((TextView) view.findViewById(ViewIds.tv_location)).setMaxLines(3);
                TextView tvSubLocation = (TextView) view.findViewById(ViewIds.tv_sub_location);
                UtilsKt.setVisible(tvSubLocation);
            } else {
                ((TextView) view.findViewById(ViewIds.tv_location)).setTypeface(Typeface.DEFAULT_BOLD);
                TextView tvSubLocation = (TextView) view.findViewById(ViewIds.tv_sub_location);
                ViewUtils.show(tvSubLocation);
                ((TextView) view.findViewById(ViewIds.tv_sub_location)).setMaxLines(3);
                ((TextView) view.findViewById(ViewIds.tv_sub_location)).setText(addressLine2);
            }
        }
        if (item.isEditDestination()) {
            TextView tv_location = (TextView) view.findViewById(ViewIds.tv_location);
            // The location text and the edit icon both call the same editClick.
            UtilsKt.setOnUserClickListener(tv_location, it -> {
                editClick.invoke();
                return Unit.INSTANCE;
            });
            TextView imv_edit = (TextView) view.findViewById(ViewIds.imv_edit);
            UtilsKt.setOnUserClickListener(imv_edit, it -> {
                editClick.invoke();
                return Unit.INSTANCE;
            });
            // With no location yet, tv_location becomes the green_2 add-destination prompt in
            // place of the null address, and setGone is applied to tv_position.
            if (item.getLocation() == null) {
                ((TextView) view.findViewById(ViewIds.tv_location)).setText($this$addLocationItem.getContext().getString(R.string.add_destination));
                TextView addDestination = (TextView) view.findViewById(ViewIds.tv_location);
                Context context = $this$addLocationItem.getContext();
                addDestination.setTextColor(ScreenHelpersKt.resolveColor(context, R.color.green_2));
                TextView tvPosition = (TextView) view.findViewById(ViewIds.tv_position);
                UtilsKt.setGone(tvPosition);
            } else {
                TextView editIcon = (TextView) view.findViewById(ViewIds.imv_edit);
                ViewUtils.show(editIcon);
            }
        }
        // 0 means no colour. Any other resource tints tv_sub_location after every branch above has
        // filled it.
        if (colorRes != 0) {
            TextView tvSubLocation = (TextView) view.findViewById(ViewIds.tv_sub_location);
            Context context = $this$addLocationItem.getContext();
            tvSubLocation.setTextColor(ScreenHelpersKt.resolveColor(context, colorRes));
        }
        if (show) {
            $this$addLocationItem.addView(view);
        }
    }

    /**
     * Lays out the stops into parent. When showAllStops is false and there are more than three
     * items, the list collapses to the first pick-up, a divider, the stop-count row and the last
     * destination. Otherwise every item gets its own row, with dividers between them.
     */
    public static final void addLocationStops(ArrayList<LocationItem> $this$addLocationStops, LinearLayout parent, boolean showAllStops, int textStyleAddress, boolean showPositionLast, int colorRes, Function0<Unit> editClick, Function0<Unit> viewAll) {
        if (!showAllStops && $this$addLocationStops.size() > 3) {
            // Index of the first pick-up
            int pickUp = 0;
            Iterator<LocationItem> iterator = $this$addLocationStops.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    pickUp = -1;
                    break;
                }
                if (iterator.next().getType() == LocationType.PICK_UP) {
                    break;
                }
                pickUp++;
            }
            // Index of the last destination
            int dropOff;
            // The reverse scan starts past the last element, so nextIndex after previous() is the
            // index of the destination just read.
            ListIterator<LocationItem> reverseIterator = $this$addLocationStops.listIterator($this$addLocationStops.size());
            while (true) {
                if (!reverseIterator.hasPrevious()) {
                    dropOff = -1;
                    break;
                }
                if (reverseIterator.previous().getType() == LocationType.DESTINATION) {
                    dropOff = reverseIterator.nextIndex();
                    break;
                }
            }
            if (pickUp != -1) {
                LocationItem locationItem = $this$addLocationStops.get(pickUp);
                // The caller's showPositionLast fills the hasEdit slot. Mask 24 then sets colorRes
                // to 0 and showPositionLast to true, so colorRes from this method is not used
                // here.
                addLocationItem$default(parent, locationItem, showPositionLast, textStyleAddress, 0, false, editClick, 24, null);
            }
            // No divider follows the count row, so the destination row sits directly below it.
            addDividerView(parent);
            // This call also copes with a list missing a pick-up or a destination.
            addViewMoreStops(parent, $this$addLocationStops, viewAll);
            if (dropOff != -1) {
                LocationItem dropOffItem = $this$addLocationStops.get(dropOff);
                addLocationItem$default(parent, dropOffItem, showPositionLast, textStyleAddress, 0, false, editClick, 24, null);
            }
            return;
        }
        // Full layout, used when showAllStops is set or when there are three items or fewer.
        int index = 0;
        for (LocationItem stop : $this$addLocationStops) {
            int next = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // Mask 16 forces showPositionLast to true while colorRes passes through. As above,
            // this method's showPositionLast becomes hasEdit.
            addLocationItem$default(parent, stop, showPositionLast, textStyleAddress, colorRes, false, editClick, 16, null);
            // A divider always follows the first row when more than one item exists. With
            // showAllStops it follows every row except the last. For three items without
            // showAllStops the order is row, divider, row, row.
            if ((index == 0 && $this$addLocationStops.size() > 1) || (showAllStops && index != $this$addLocationStops.size() - 1)) {
                addDividerView(parent);
            }
            index = next;
        }
    }

    /**
     * Builds one shuttle stop row: number badge, selection highlight, type label, address, seats,
     * luggage and time, then a click and an optional bottom-sheet peek-height update. Like
     * addLocationItem, it adds nothing for a hidden destination.
     */
    public static final void addShuttleLocation(LinearLayout $this$addShuttleLocation, LocationItem item, int indexMarker, int textStyleAddress, boolean showMInute, boolean showPickupTye, boolean largeText, boolean showTime, boolean showArrowMore, boolean showAddress, BottomSheetBehavior<?> bottomSheetBehavior, int selectedPosition, Function0<Unit> click) {
        if (item.getType() == LocationType.DESTINATION && item.getHideDestination()) {
            return;
        }
        View view = LayoutInflater.from($this$addShuttleLocation.getContext()).inflate(R.layout.book_shuttle_location_view, $this$addShuttleLocation, false);
        // Pick-ups use green_3 and everything else red_4, for the badge tint, the selection bar
        // and the label text.
        int colorRes = item.getType() == LocationType.PICK_UP ? R.color.green_3 : R.color.red_4;
        Integer index = item.getIndex();
        // The item's own index overrides indexMarker, for both the badge number and the selection
        // check.
        if (index != null) {
            indexMarker = index.intValue();
        }
        if (item.getShowIndex()) {
            TextView positionView = (TextView) view.findViewById(ViewIds.shuttle_tv_position);
            // The badge is one-based, so index 0 shows "1".
            String format = String.format(Locale.US, "%s", Arrays.copyOf(new Object[]{Integer.valueOf(indexMarker + 1)}, 1));
            positionView.setText(format);
            TextView tv = (TextView) view.findViewById(ViewIds.shuttle_tv_position);
            ViewUtils.setBackgroundTint(tv, colorRes);
        } else {
            ((TextView) view.findViewById(ViewIds.shuttle_tv_position)).setText((CharSequence) null);
        }
        // Only the row whose final index equals selectedPosition gets the coloured selection bar
        // and the black_2 background.
        if (indexMarker == selectedPosition) {
            View viewSelected = view.findViewById(ViewIds.viewSelected);
            ViewUtils.show(viewSelected);
            view.findViewById(ViewIds.viewSelected).setBackgroundResource(colorRes);
            view.setBackgroundResource(R.color.black_2);
        }
        TextView labelPickUp = (TextView) view.findViewById(ViewIds.tv_label_pick_up);
        Context context = $this$addShuttleLocation.getContext();
        labelPickUp.setTextColor(ScreenHelpersKt.resolveColor(context, colorRes));
        // When showTime is false, setVisible is applied to the badge, the type label and the time.
        if (!showTime) {
            TextView positionView = (TextView) view.findViewById(ViewIds.shuttle_tv_position);
            UtilsKt.setVisible(positionView);
            TextView labelView = (TextView) view.findViewById(ViewIds.tv_label_pick_up);
            UtilsKt.setVisible(labelView);
            TextView timeView = (TextView) view.findViewById(ViewIds.tv_time);
            UtilsKt.setVisible(timeView);
        }
        if (showMInute) {
            TextView scheduleView = (TextView) view.findViewById(ViewIds.tv_schedule);
            ViewUtils.show(scheduleView);
        } else {
            TextView scheduleView = (TextView) view.findViewById(ViewIds.tv_schedule);
            UtilsKt.setVisible(scheduleView);
        }
        if (showArrowMore) {
            ImageView moreView = (ImageView) view.findViewById(ViewIds.imv_shuttle_more);
            ViewUtils.show(moreView);
        }
        int pickIcon = 0;
        // pickIcon stays 0 unless showPickupTye is set, and then the icon is chosen by type.
        if (showPickupTye) {
            if (item.getType() == LocationType.PICK_UP) {
                pickIcon = R.drawable.ic_pick_shuttle;
            } else {
                pickIcon = R.drawable.ic_des_shuttle;
            }
        }
        TextView locationView = (TextView) view.findViewById(ViewIds.shuttle_tv_location);
        DialogBuilderFactory.setCompoundDrawables(locationView, pickIcon, 0, 0, 0);
        TextView shortLocationView = (TextView) view.findViewById(ViewIds.shuttle_tv_location);
        Address address = item.getLocation();
        String shortAddress = address == null ? null : address.shortAddress(textStyleAddress);
        shortLocationView.setText(shortAddress);
        // The formatted address replaces the short address just set, over up to three lines.
        if (showAddress) {
            Address location = item.getLocation();
            String smartAddress = location == null ? null : AddressFormatter.format(location);
            ((TextView) view.findViewById(ViewIds.shuttle_tv_location)).setText(smartAddress);
            ((TextView) view.findViewById(ViewIds.shuttle_tv_location)).setMaxLines(3);
        }
        Integer seats = item.getSeats();
        ((TextView) view.findViewById(ViewIds.tv_pax_number)).setText(seats == null ? null : seats.toString());
        // A missing seat count leaves the text null and applies setVisible. Luggage below follows
        // the same rule.
        if (item.getSeats() == null) {
            TextView paxNumberView = (TextView) view.findViewById(ViewIds.tv_pax_number);
            UtilsKt.setVisible(paxNumberView);
        }
        Integer luggage = item.getLuggage();
        ((TextView) view.findViewById(ViewIds.tv_pax_luggage)).setText(luggage != null ? luggage.toString() : null);
        if (item.getLuggage() == null) {
            TextView luggageView = (TextView) view.findViewById(ViewIds.tv_pax_luggage);
            UtilsKt.setVisible(luggageView);
        }
        ((TextView) view.findViewById(ViewIds.tv_time)).setText(item.getTime());
        CharSequence timeDateFormat = item.getTime();
        // A null or empty time gets the same treatment.
        if (timeDateFormat == null || timeDateFormat.length() == 0) {
            TextView timeView = (TextView) view.findViewById(ViewIds.tv_time);
            UtilsKt.setVisible(timeView);
        }
        ((TextView) view.findViewById(ViewIds.tv_label_pick_up)).setText(item.getType() == LocationType.PICK_UP ? R.string.pick_up : R.string.drop_off);
        if (largeText) {
            TextView largeLocationView = (TextView) view.findViewById(ViewIds.shuttle_tv_location);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension, since getDimension
            // returns pixels.
            largeLocationView.setTextSize(0, $this$addShuttleLocation.getContext().getResources().getDimension(R.dimen.size_20));
        }
        // The whole row, not a single child, invokes click.
        UtilsKt.setOnUserClickListener(view, it -> {
            click.invoke();
            return Unit.INSTANCE;
        });
        // Sets the bottom sheet's peek height once the pick-up info has been laid out
        ((ConstraintLayout) view.findViewById(ViewIds.cst_pick_info)).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so the peek height is set at most
                // once per row. Any exception thrown here is swallowed.
                try {
                    if (view != null) {
                        ConstraintLayout pickInfo = (ConstraintLayout) view.findViewById(ViewIds.cst_pick_info);
                        if (pickInfo != null) {
                            pickInfo.removeOnLayoutChangeListener(this);
                        }
                    }
                    if (bottomSheetBehavior != null) {
                        // bottom is the pick-info block's bottom edge within its parent, plus
                        // pad_28 in pixels. A bottom of 300 px with a pad of 84 px gives a peek
                        // height of 384.
                        bottomSheetBehavior.setPeekHeight(bottom + ((int) view.getContext().getResources().getDimension(R.dimen.pad_28)));
                    }
                } catch (Throwable ignored) {
                }
            }
        });
        // The listener is registered before the row is attached, so it fires on the row's first
        // layout.
        $this$addShuttleLocation.addView(view);
    }
}
