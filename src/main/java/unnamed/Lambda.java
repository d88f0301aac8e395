package unnamed;

/**
 * Kotlin's lambda base ({@code kotlin.jvm.internal.Lambda}) for BookDetailFragment2's callbacks,
 * which return Kotlin's {@code Unit} under the short name {@code Unit.a}. (A class named Unit in
 * this package would hide {@code kotlin.Unit} from the package's Kotlin files, so the name lives
 * here, in the callbacks' own base.)
 */
@SuppressWarnings("rawtypes")
public abstract class Lambda extends kotlin.jvm.internal.Lambda {

    protected Lambda(int arity) {
        super(arity);
    }

    /** Kotlin's {@code Unit}: {@code a} is {@code kotlin.Unit.INSTANCE}. */
    protected static final class Unit {
        public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

        private Unit() {
        }
    }
}
