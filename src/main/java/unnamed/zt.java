package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that loads its elements one at a time (the project's renamed base of SortedIterator):
 * a() sets a to the next element and b to whether there was one; c turns true once a() has run.
 */
public abstract class zt<T> implements Iterator<T> {
    public T a;
    public boolean b;
    public boolean c;
    private boolean loaded;

    public abstract void a();

    @Override
    public boolean hasNext() {
        if (!loaded) {
            b = false;
            a();
            c = true;
            loaded = true;
        }
        return b;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        loaded = false;
        return a;
    }
}
