/*
 * Pairs a loader with its parameter and callback for one AsyncLoader run; the callback is nulled
 * if that run is cancelled.
 */
package com.renvivel.task;

public class TaskSpec {
    public TaskLoader loader;
    public TaskParam param;
    public TaskCallback callback;

    public TaskSpec(TaskLoader loader, TaskParam param, TaskCallback callback) {
        this.loader = loader;
        this.param = param;
        this.callback = callback;
    }
}
