package unnamed;

/**
 * Null checks that compiled Kotlin code places at method entry and after platform calls (the
 * project's renamed copy of Kotlin's Intrinsics helpers).
 */
public final class eq2 {

    private eq2() {
    }

    /** Throws when a parameter declared non-null arrives as null. */
    public static void g(Object value, String parameterName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + parameterName);
        }
    }

    /** Throws when a value taken as non-null from a platform call is null. */
    public static void f(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
