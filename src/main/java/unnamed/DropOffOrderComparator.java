/*
 * Comparator that casts both arguments to Booking and compares their drop-off orders as plain
 * ints.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders bookings by drop-off order; bookings without one go last.
public final class DropOffOrderComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t1) {
        Integer dropOffOrder = ((Booking) t).getDropOffOrder();
        // A missing order becomes Integer.MAX_VALUE, so orders 3 and null compare as 3 against
        // MAX_VALUE and return negative.
        Integer a = dropOffOrder == null ? Integer.MAX_VALUE : dropOffOrder.intValue();
        Integer dropOffOrder2 = ((Booking) t1).getDropOffOrder();
        Integer b = dropOffOrder2 != null ? dropOffOrder2.intValue() : Integer.MAX_VALUE;
        return ComparisonsKt.compareValues(a, b);
    }
}
