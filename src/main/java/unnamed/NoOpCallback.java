/*
 * A single shared no-argument callback that does nothing; bindStops gives it to the pickup row so
 * tapping that row has no effect.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpCallback extends Lambda implements Function0 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public Object invoke() {
        invokeUnit();
        return Unit.INSTANCE;
    }

    public NoOpCallback() {
        super(0);
    }

    public final void invokeUnit() {
    }
}
