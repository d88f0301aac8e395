/*
 * Narrows RxJava's SimpleQueue so poll declares no checked exception.
 */
package unnamed;

import io.reactivex.internal.fuseable.SimpleQueue;

public interface fi2<T> extends SimpleQueue<T> {

    @Override
    T poll();
}
