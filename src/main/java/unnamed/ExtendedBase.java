/*
 * Subclass of Base that declares no members of its own.
 */
package unnamed;

public class ExtendedBase
        extends Base {
}
