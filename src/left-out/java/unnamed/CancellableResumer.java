/*
 * Wraps a continuation: invoke casts its argument to Throwable and calls z, which ignores that
 * cause and passes A() to the continuation's r method; b and getParent also go through A().
 */
package unnamed;

public final class CancellableResumer extends jw2 implements cu2 {
    public final eu2 continuation;

    public CancellableResumer(eu2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public boolean b(Throwable cause) {
        return A().O(cause);
    }

    @Override
    public hw2 getParent() {
        return A();
    }

    @Override
    public Object invoke(Object t) {
        z((Throwable)t);
        return em2.a;
    }

    @Override
    public void z(Throwable cause) {
        this.continuation.r(A());
    }
}
