package unnamed;

/**
 * Narrows poll to return the element type T.
 */
public interface fi2<T> extends gi2<T> {

    @Override
    T poll();
}
