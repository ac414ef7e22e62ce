// Stand-in for Huawei HMF tasks (not the real library): a task that succeeded, whose listeners are called on the main thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    /** No task here fails. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        // The listener is ignored here. Huawei's task calls it on failure.
        return this;
    }
}
