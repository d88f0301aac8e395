/*
 * Holds the final state of a cancellable continuation in five fixed fields: a result, two optional
 * cancellation callbacks, a resume token and a cancellation cause. callCancellationHandlers passes
 * the two callbacks to the owning CancellableContinuationImpl for it to run. copy builds a new
 * instance from explicit values; copy$default fills any argument whose mask bit is set from a
 * source instance first. equals, hashCode and toString all cover the same five fields.
 */
package unnamed;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CancelHandler;
import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Completed state of a cancellable continuation; it counts as cancelled when cancelCause is set.
 */
public final class CompletedContinuation {
    public final Object result;
    public final CancelHandler cancelHandler;
    public final Function1<Throwable, Unit> onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    public CompletedContinuation(Object result, CancelHandler cancelHandler, Function1<? super Throwable
            , Unit> onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        // The cast is sound because a function that accepts a supertype of Throwable accepts every
        // Throwable.
        this.onCancellation = (Function1<Throwable, Unit>) onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    public final boolean isCancelled() {
        return cancelCause != null;
    }

    /**
     * The cause given as an argument is passed on, not the stored cancelCause. cancelHandler goes
     * first and onCancellation second, and each is skipped when null, so an instance with neither
     * does nothing.
     */
    public final void callCancellationHandlers(CancellableContinuationImpl<?> continuation, Throwable cancelCause) {
        CancelHandler cancelHandler = this.cancelHandler;

        if (cancelHandler != null)
            continuation.callCancelHandler(cancelHandler, cancelCause);

        Function1<Throwable, Unit> onCancellation = this.onCancellation;

        if (onCancellation != null)
            continuation.callOnCancellation(onCancellation, cancelCause);
    }

    // Constructor for default arguments: each set bit of mask replaces that argument with null
    public CompletedContinuation(Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, DefaultConstructorMarker marker) {
        // Bit 1 (result) is never tested, so result always passes through. For example, mask 6
        // (bits 2 and 4) nulls cancelHandler and onCancellation and keeps the other three. The
        // marker is not read.
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation,
                (mask & 8) != 0 ? null : idempotentResume, (mask & 16) != 0 ? null : cancelCause);
    }

    public final CompletedContinuation copy(Object result, CancelHandler cancelHandler, Function1<? super Throwable
            , Unit> onCancellation, Object idempotentResume, Throwable cancelCause) {
        return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    /**
     * A set bit takes that field from source instead of the argument, for example mask 15 (bits 1
     * to 8) copies everything except cancelCause, which comes from the argument; obj is not read.
     */
    public static CompletedContinuation copy$default(CompletedContinuation source, Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, Object obj) {
        if ((mask & 1) != 0)
            result = source.result;

        if ((mask & 2) != 0)
            cancelHandler = source.cancelHandler;

        if ((mask & 4) != 0)
            onCancellation = source.onCancellation;

        if ((mask & 8) != 0)
            idempotentResume = source.idempotentResume;

        if ((mask & 16) != 0)
            cancelCause = source.cancelCause;

        return source.copy(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check comes first; otherwise all five fields must match under null-safe
        // Objects.equals, which agrees with hashCode.
        if (this != obj) {
            if (obj instanceof CompletedContinuation) {
                CompletedContinuation other = (CompletedContinuation) obj;
                if (Objects.equals(this.result, other.result) && Objects.equals(this.cancelHandler, other.cancelHandler) && Objects.equals(this.onCancellation, other.onCancellation) && Objects.equals(this.idempotentResume, other.idempotentResume) && Objects.equals(this.cancelCause, other.cancelCause)) {
                    return true;
                } else
                    return false;
            } else
                return false;
        } else
            return true;
    }

    @Override
    public int hashCode() {
        Object result = this.result;
        // Null fields count as 0 and the running value is multiplied by 31 after each field,
        // giving r·31⁴ + c·31³ + o·31² + i·31 + cause; all fields null gives 0.
        int hash = (result != null ? result.hashCode() : 0) * 31;
        CancelHandler cancelHandler = this.cancelHandler;
        hash = (hash + (cancelHandler != null ? cancelHandler.hashCode() : 0)) * 31;
        Function1<Throwable, Unit> onCancellation = this.onCancellation;
        hash = (hash + (onCancellation != null ? onCancellation.hashCode() : 0)) * 31;
        Object idempotentResume = this.idempotentResume;
        hash = (hash + (idempotentResume != null ? idempotentResume.hashCode() : 0)) * 31;
        Throwable cancelCause = this.cancelCause;
        return hash + (cancelCause != null ? cancelCause.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
    }
}
