// Stand-in for Play services' com.google.android.gms.tasks.Task, as the ML Kit replacement returns it
// (Play services cannot run on the JVM).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The result of work running on another thread. Listeners run on the main thread, in the order
 * they were added, once the work ends (at once, posted, if it already has).
 */
public final class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    private Task() {
    }

    /** Runs [work] on [executor]; its value or exception completes the task. */
    public static <T> Task<T> call(Executor executor, Callable<T> work) {
        Task<T> task = new Task<>();
        executor.execute(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenDone(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    private synchronized Task<T> whenDone(Runnable listener) {
        if (complete) {
            MAIN.post(listener);
        } else {
            pending.add(listener);
        }
        return this;
    }

    private synchronized void finish(T value, Exception failure) {
        result = value;
        exception = failure;
        complete = true;
        for (Runnable listener : pending) MAIN.post(listener);
        pending.clear();
    }
}
