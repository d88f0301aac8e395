/*
 * Supplies a shared do-nothing Function0 that addLocationStops uses when viewAll is not given;
 * invoke just returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpViewAll extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpViewAll INSTANCE = new NoOpViewAll();

    public NoOpViewAll() {
        super(0);
    }

    @Override
    public Unit invoke() {
        invoke2();
        return Unit.INSTANCE;
    }

    public final void invoke2() {
    }
}
