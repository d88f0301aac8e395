/*
 * Confirm action of the intercity-trip cancel sheet. It cancels the pair's IntercityTrip by id
 * through the fragment, then stores the trip as the fragment's pending item so a successful result
 * can remove it.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CancelTripAction extends Lambda implements Function0
{
    public final ConfirmedTripsFragment fragment;
    public final Pair<Object, Boolean> pair;

    public CancelTripAction(final Pair<? extends Object, Boolean> pair, final ConfirmedTripsFragment fragment) {
        super(0);
        this.pair = (Pair<Object, Boolean>) pair;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        this.invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // Pairs holding anything else are ignored. A null trip id fails the not-null check before
        // any request is made.
        if (this.pair.getFirst() instanceof IntercityTrip) {
            final String tripId = ((IntercityTrip)this.pair.getFirst()).getTripId();
            Intrinsics.checkNotNull(tripId);
            this.fragment.cancelTrip(tripId);
            this.fragment.pending = this.pair.getFirst();
        }
    }
}
