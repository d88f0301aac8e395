/*
 * Keeps the list's sticky headers and selected row in step with the adapter's data. On each full
 * change it invalidates the headers. It then walks the items in order and passes to
 * setSelectedPosition each index whose trip start time or booking pickup time, parsed by
 * DateUtils, passes the check below.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class PickUpTimeObserver extends RecyclerView.AdapterDataObserver
{
    public final StickyHeaderDecoration decoration;
    public final ConfirmedTripsFragment fragment;

    public PickUpTimeObserver(final StickyHeaderDecoration decoration, final ConfirmedTripsFragment fragment) {
        super();
        this.decoration = decoration;
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        this.decoration.invalidateHeaders();
        final Iterable iterable = this.fragment.getAdapter().getItems();
        final ConfirmedTripsFragment fragment = this.fragment;
        // an item of another type keeps the time of the item before it
        String time = null;
        int i = 0;
        for (final Object next : iterable) {
            final int nextIndex = i + 1;
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            if (next instanceof IntercityTrip) {
                time = ((IntercityTrip)next).getStartTime();
            }
            else if (next instanceof Booking) {
                time = ((Booking)next).getPickUpTime();
            }
            if (time != null && time.length() != 0) {
                final DateUtils dateUtils = DateUtils.INSTANCE;
                Intrinsics.checkNotNull(time);
                // mark items starting no earlier than five minutes ago
                if (dateUtils.parseDate(time).getTime() - System.currentTimeMillis() > -300000L) {
                    fragment.getAdapter().setSelectedPosition(i);
                }
            }
            i = nextIndex;
        }
    }
}
