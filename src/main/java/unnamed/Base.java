package unnamed;

/**
 * The base class of {@link ExtendedBase}; no line names a member of it.
 */
public class Base {
}
