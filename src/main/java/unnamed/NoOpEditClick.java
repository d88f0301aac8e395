/*
 * Supplies a shared do-nothing Function0 that addLocationItem falls back on when no editClick is
 * given; invoke just returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpEditClick extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpEditClick INSTANCE = new NoOpEditClick();

    public NoOpEditClick() {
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
