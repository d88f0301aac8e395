/*
 * Implements a one-shot task result. setResult, setException or trySetCanceled completes it
 * exactly once under lock, wakes threads waiting on lock, and runs every completion listener
 * registered so far. Listeners added after completion run at once on the caller's thread. The
 * success, failure and canceled variants wrap each typed listener in a completion listener bound
 * to an executor, which is the default executor unless one is given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class TaskImpl<TResult> extends ResultTask<TResult> {
    // Once completed is true, result, exception and canceled no longer change.
    public final Object lock = new Object();
    /**
     * Non-null only until completion: notifyCompletion sets it to null, and addCompletionListener
     * adds to it only while completed is false.
     */
    public List<CompletionListener<TResult>> listeners;
    public boolean completed;
    /**
     * Volatile so that isCanceled can read it without taking lock.
     */
    public volatile boolean canceled;
    public TResult result;
    public Exception exception;

    /**
     * The setters call this while still holding lock, so listener code runs with the lock held. A
     * checked exception from a listener is rethrown wrapped in a RuntimeException.
     */
    public final void notifyCompletion() {
        synchronized (lock) {
            for (CompletionListener<TResult> listener: listeners) {
                try {
                    listener.onComplete(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            listeners = null;
        }
    }

    public TaskImpl() {
        listeners = new ArrayList<>();
    }

    @Override
    public final ResultTask<TResult> addOnSuccessListener(SuccessListener<TResult> onSuccessListener) {
        return addOnSuccessListenerOn(DefaultExecutors.defaultExecutor(), onSuccessListener);
    }

    @Override
    public final ResultTask<TResult> addOnFailureListener(FailureListener onFailureListener) {
        return addOnFailureListenerOn(DefaultExecutors.defaultExecutor(), onFailureListener);
    }

    @Override
    public final ResultTask<TResult> addOnCanceledListener(CanceledListener<TResult> onCanceledListener) {
        return addOnCanceledListenerOn(DefaultExecutors.defaultExecutor(), onCanceledListener);
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (lock) {
            // A failed task rethrows its exception wrapped in a RuntimeException. A canceled or
            // still running task returns result, which is null because setResult never ran.
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public final boolean isCanceled() {
        return canceled;
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return completed;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            // A canceled task has completed set to true but still counts as unsuccessful.
            return completed && !isCanceled() && exception == null;
        }
    }

    public final ResultTask<TResult> addCompletionListener(CompletionListener<TResult> completionListener) {
        boolean complete;
        synchronized (lock) {
            complete = isComplete();
            if (!complete) {
                listeners.add(completionListener);
            }
        }
        // The decision is made under lock, but an already complete task calls the listener after
        // lock is released, on the caller's thread.
        if (complete) {
            completionListener.onComplete(this);
        }
        return this;
    }

    public final void setException(Exception exception) {
        synchronized (lock) {
            // The first completion wins: later calls to setException, setResult or trySetCanceled
            // return without any effect.
            if (completed) {
                return;
            }
            completed = true;
            this.exception = exception;
            lock.notifyAll();
            notifyCompletion();
        }
    }

    public final void setResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return;
            }
            completed = true;
            this.result = result;
            lock.notifyAll();
            notifyCompletion();
        }
    }

    /**
     * Returns false when the task had already completed, and true when this call canceled it.
     */
    public final boolean trySetCanceled() {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.canceled = true;
            lock.notifyAll();
            notifyCompletion();
        }
        return true;
    }

    public final ResultTask<TResult> addOnSuccessListenerOn(
            Executor executor,
            final SuccessListener<TResult> onSuccessListener) {
        return addCompletionListener(new SuccessCompletionListener<>(executor, onSuccessListener));
    }

    public final ResultTask<TResult> addOnFailureListenerOn(
            Executor executor, final FailureListener onFailureListener) {
        return addCompletionListener(new FailureCompletionListener<TResult>(executor, onFailureListener));
    }

    public final ResultTask<TResult> addOnCanceledListenerOn(Executor executor,
            CanceledListener<TResult> onCanceledListener) {
        return addCompletionListener(new CanceledCompletionListener<>(executor, onCanceledListener));
    }
}
