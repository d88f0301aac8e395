package unnamed;

/**
 * Marker type of the synthetic constructors that compiled Kotlin code adds for default arguments
 * (the project's renamed DefaultConstructorMarker); always passed as null.
 */
public final class zp2 {

    private zp2() {
    }
}
