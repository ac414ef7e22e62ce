// Stand-in for Google Play services tasks (not the real library): a finished task whose listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception error;

    /** A task that succeeded with result, or failed with error when error is not null. */
    public Task(TResult result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** The result, or the failure, which is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (error != null) {
            // Play services wraps a failure of another type in RuntimeExecutionException. Here the
            // cast throws ClassCastException instead.
            throw exceptionType.cast(error);
        }
        return result;
    }
}
