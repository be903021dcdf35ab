/*
 * Runs a list of TaskSpecs one at a time, in list order, on a given executor. Each spec gets its
 * own AsyncLoader, always created on the main thread; its finish listener polls the next spec, and
 * running drops to false once pending is empty. cancel clears pending, sets cancelled so no later
 * dispatch starts, and cancels the current loader. A queue accepts a new list only when it is not
 * running.
 */
package com.renvivel.task;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ThreadUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

public class TaskQueue {

    public static final String TAG = "QueueTask";
    /**
     * running stays true from startQueue until the last finish listener finds nothing pending.
     */
    public boolean cancelled = false;
    public boolean running = false;
    public AsyncLoader currentTask;
    @NonNull
    public final Queue<TaskSpec> pending = new LinkedList<>();

    public TaskQueue() {

    }

    /**
     * pending is always a LinkedList, so this returns the head or null when the list is empty.
     */
    private TaskSpec pollTask() {
        Collection<TaskSpec> pending = getPending();
        if (pending == null) {
            return null;
        }
        if (pending instanceof Queue) {
            return ((Queue<TaskSpec>) getPending()).poll();
        }
        return null;
    }

    public boolean isRunning() {
        return running;
    }

    // Cancels the queue while tasks are still pending
    public void resumeQueue() {
        if (cancelled) {
            return;
        }
        if (getPending().size() > 0) {
            cancel();
        }
    }

    /**
     * Returns false if the queue is not running or was already cancelled, so repeated calls act
     * only once.
     */
    public boolean cancel() {
        if (!isRunning() || cancelled) {
            return false;
        }
        cancelled = true;
        getPending().clear();
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        return true;
    }

    public Collection<TaskSpec> getPending() {
        return pending;
    }

    public boolean enqueue(Executor executor, @NonNull List<TaskSpec> tasks) {
        if (isRunning()) {
            return false;
        } else {
            return startQueue(executor, tasks);
        }
    }

    /**
     * An empty list is logged and rejected without changing state. Otherwise pending is replaced
     * by the new list, and the first spec is dispatched right away.
     */
    private boolean startQueue(Executor executor, @NonNull List<TaskSpec> tasks) {
        if (tasks.isEmpty()) {
            SourceKitLogger.logDebug(TAG, "startInternal empty");
            return false;
        }
        this.cancelled = false;
        this.running = true;
        getPending().clear();
        getPending().addAll(tasks);

        TaskSpec task = pollTask();
        if (task != null) {
            dispatch(executor, task);
            return true;
        }

        return false;
    }

    /**
     * AsyncTask must be started on the main thread, so calls from other threads repost themselves
     * there. The cancelled check runs again when the posted call executes, so a cancel in between
     * stops it.
     */
    @SuppressLint("StaticFieldLeak")
    private void dispatch(final Executor executor, final TaskSpec task) {
        if (cancelled) {
            return;
        }
        if (task == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            currentTask = new AsyncLoader();
            currentTask.start(executor, task, new AsyncLoader.FinishListener() {
                @Override
                public void onFinished() {
                    currentTask = null;
                    TaskSpec nextTask = pollTask();
                    if (nextTask != null) {
                        dispatch(executor, nextTask);
                    } else {
                        running = false;
                    }
                }
            });
        } else {
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    dispatch(executor, task);
                }
            });
        }

    }

}
