/*
 * Holds a loader's result, an optional tag and an error. Setters return this for chaining, e.g.
 * new TaskResponse().setResult(r).setTag(t).
 */
package com.renvivel.task;

public class TaskResponse<RealRespondType> {

    public RealRespondType result;
    public Object tag;

    public Exception error;

    public TaskResponse setResult(RealRespondType result) {
        this.result = result;
        return this;
    }

    public TaskResponse setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RealRespondType getResult() {
        return result;
    }

    public Object getTag() {
        return tag;
    }

    public Exception getError() {
        return error;
    }

    public TaskResponse setError(Exception error) {
        this.error = error;
        return this;
    }
}
