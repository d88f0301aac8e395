package unnamed;

import android.view.View;

/**
 * Shared click handler that only checks its argument and does nothing else.
 */
public final class NoOpClickListener extends fq2 implements hp2 {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    public NoOpClickListener() {
        super(1);
    }

    @Override
    public Object invoke(Object arg) {
        invoke((View) arg);
        return em2.a;
    }

    public final void invoke(View view) {
        eq2.g(view, "it");
    }
}
