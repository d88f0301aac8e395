/*
 * Kotlin one-argument function that accepts a View and does nothing beyond rejecting null; the
 * shared INSTANCE serves wherever a click callback is required.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoOpClickListener extends Lambda implements Function1 {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    public NoOpClickListener() {
        // Arity 1 marks it as a single-parameter function.
        super(1);
    }

    @Override
    public Object invoke(Object arg) {
        invoke((View) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
    }
}
