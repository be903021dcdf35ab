/*
 * Runs lists of TaskSpecs through a fresh TaskQueue on one shared executor. When a caller key is
 * given and the queue starts, it stores the queue under that key as a weak reference so it can be
 * cancelled later.
 */
package com.renvivel.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class TaskManager {

    public final Map<TaskKey, WeakReference<TaskQueue>> pendingTasks
            = new HashMap<>();
    public Executor executor;

    public TaskManager(@NonNull Executor executor) {
        this.executor = executor;
    }

    /**
     * The key is returned even if nothing was stored. A null key, or a queue that did not start
     * (for example, an empty list), leaves nothing to cancel.
     */
    public TaskKey submit(@NonNull List<TaskSpec> specs, @Nullable TaskKey key) {
        final TaskQueue taskQueue = new TaskQueue();
        if (taskQueue.enqueue(executor, specs)) {
            if (key != null) {
                pendingTasks.put(key, new WeakReference<>(taskQueue));
            }
        }
        return key;
    }

    public TaskKey submitSingle(@NonNull TaskSpec spec, @Nullable TaskKey key) {
        return submit(Collections.singletonList(spec), key);
    }

    /**
     * Returns true when the keyed queue is still reachable and has been told to cancel. An entry
     * whose queue was already collected is removed and returns false, as do unknown or null keys.
     */
    synchronized public boolean cancel(@Nullable TaskKey key) {
        if (key == null) {
            return false;
        }
        if (pendingTasks.containsKey(key)) {
            WeakReference<TaskQueue> queueWeakReference = pendingTasks.get(key);
            if (queueWeakReference == null) {
                return false;
            }
            if (queueWeakReference.get() != null) {
                // Stops the running task as well as the queued ones.
                queueWeakReference.get().cancel();
                return true;
            } else {
                pendingTasks.remove(key);
            }
        }
        return false;
    }
}
