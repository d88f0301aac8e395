/*
 * Supplies a shared do-nothing Function0; invoke runs an empty invoke2 and returns Unit, the
 * default click for addShuttleLocation.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpClick extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpClick INSTANCE = new NoOpClick();

    public NoOpClick() {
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
