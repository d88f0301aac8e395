package unnamed;

/**
 * Kotlin's null checks (kotlin-stdlib's {@code kotlin.jvm.internal.Intrinsics}) under the short
 * names that BookDetailFragment2 and MapCallback call; each hands on to the stdlib's own check.
 */
public final class Intrinsics {

    private Intrinsics() {
    }

    /** A parameter that must not be null: throws naming {@code name} when it is. */
    public static void g(Object value, String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    /** A value that must not be null (the {@code !!} operator). */
    public static void e(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }

    /** A platform call's result that must not be null: throws naming {@code expression} when it is. */
    public static void f(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Kotlin's {@code ==}: both null, or equal. */
    public static boolean c(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
