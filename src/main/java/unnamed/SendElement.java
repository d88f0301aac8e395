/*
 * Pending send in a kotlinx.coroutines channel, holding the element being sent and the suspended
 * sender's continuation. A receiver reads the element through getPollResult, claims the sender
 * with tryResumeSend and then finishes with completeResumeSend; if the channel is closed instead,
 * resumeSendClosed fails the sender.
 */
package unnamed;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImplKt;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.channels.Closed;
import kotlinx.coroutines.channels.Send;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public class SendElement<E> extends Send {
    public final E d;
    public final CancellableContinuation<Unit> e;

    public SendElement(E d, CancellableContinuation<? super Unit> e) {
        this.d = d;
        this.e = (CancellableContinuation<Unit>) e;
    }

    @Override
    public E getPollResult() {
        return this.d;
    }

    @Override
    public void resumeSendClosed(Closed<?> closed) {
        // Resumes the suspended send with the channel's send exception, so the sender's send call
        // throws it.
        Continuation<Unit> continuation = this.e;
        Throwable exception = closed.getSendException();
        continuation.resumeWith(ResultKt.createFailure(exception));
    }

    /**
     * Returns RESUME_TOKEN when the sender's continuation was claimed and null when it could not
     * be; with a PrepareOp, the op's desc is passed along and finishPrepare is called only after a
     * successful claim.
     */
    @Override
    public Symbol tryResumeSend(LockFreeLinkedListNode.PrepareOp otherOp) {
        Object token = this.e.tryResume(Unit.INSTANCE, otherOp == null ? null : otherOp.desc);
        if (token != null) {
            // The assertion runs only when DebugKt.getASSERTIONS_ENABLED() enables debug checks.
            if (DebugKt.getASSERTIONS_ENABLED() && token != CancellableContinuationImplKt.RESUME_TOKEN) {
                throw new AssertionError();
            } else {
                if (otherOp != null) {
                    otherOp.finishPrepare();
                }

                return CancellableContinuationImplKt.RESUME_TOKEN;
            }
        } else {
            return null;
        }
    }

    @Override
    public void completeResumeSend() {
        // Must follow a non-null tryResumeSend; it completes the claimed resume, so the sender
        // continues with Unit.
        this.e.completeResume(CancellableContinuationImplKt.RESUME_TOKEN);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(DebugStringsKt.getClassSimpleName(this));
        builder.append('@');
        builder.append(DebugStringsKt.getHexAddress(this));
        builder.append('(');
        builder.append(this.getPollResult());
        builder.append(')');
        return builder.toString();
    }
}
