/*
 * Declares only a constructor taking two Boolean values, with no fields or methods.
 */
package unnamed;

public final class BooleanPair {

    public BooleanPair(Boolean first, Boolean second) {
    }

}
