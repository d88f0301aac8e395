/*
 * Comparator that casts both arguments to Booking and compares their pick-up orders as plain ints.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders bookings by pick-up order; bookings without one go last.
public final class PickUpOrderComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t1) {
        Integer pickUpOrder = ((Booking) t).getPickUpOrder();
        // A missing order becomes Integer.MAX_VALUE, so orders 1 and null compare as 1 against
        // MAX_VALUE and return negative.
        Integer a = pickUpOrder == null ? Integer.MAX_VALUE : pickUpOrder.intValue();
        Integer pickUpOrder2 = ((Booking) t1).getPickUpOrder();
        Integer b = pickUpOrder2 != null ? pickUpOrder2.intValue() : Integer.MAX_VALUE;
        return ComparisonsKt.compareValues(a, b);
    }
}
