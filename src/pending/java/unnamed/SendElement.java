package unnamed;

/**
 * A channel send holding an element and the suspended sender's continuation, which is resumed once
 * the element is taken or the channel closes.
 */
public class SendElement<E> extends Send {
    public final E d;
    public final CancellableContinuation<Unit> e;

    public SendElement(E d, CancellableContinuation<? super Unit> e) {
        this.d = d;
        this.e = (CancellableContinuation<Unit>) e;
    }

    @Override
    public E A() {
        return this.d;
    }

    /**
     * When the channel closes, the sender resumes with the close exception instead of returning
     * normally.
     */
    @Override
    public void resumeSendClosed(Closed<?> closed) {
        Continuation<Unit> continuation = this.e;
        Throwable exception = closed.H();
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));
    }

    @Override
    public Symbol tryResumeSend(LockFreeLinkedListNode.PrepareOp otherOp) {
        // A null token means the continuation was already resumed or cancelled, so this send can
        // no longer be matched.
        Object token = this.e.tryResume(Unit.a, otherOp == null ? null : otherOp.c);
        if (token != null) {
            // The assertion runs only when bv2.a() enables debug checks.
            if (bv2.a() && token != yt2.a) {
                throw new AssertionError();
            } else {
                if (otherOp != null) {
                    otherOp.d();
                }

                return yt2.a;
            }
        } else {
            return null;
        }
    }

    @Override
    public void z() {
        // Second phase of the resume: runs only after tryResumeSend has returned a token.
        this.e.completeResume(yt2.a);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(cv2.a(this));
        builder.append('@');
        builder.append(cv2.b(this));
        builder.append('(');
        builder.append(this.A());
        builder.append(')');
        return builder.toString();
    }
}
