// Stand-in for Play services tasks: a finished task that hands its result to listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        // Still delivers the result after the activity stops; Play services removes an
        // activity-bound listener once the activity stops.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    /** This task never fails, so the listener is never called. */
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
