/*
 * Runs one TaskSpec as an AsyncTask. start stores the spec and a one-shot finish listener, then
 * executes on the given executor. The spec's callback receives onStart, progress, a worker-thread
 * onBackgroundResult, then onResult on the UI thread. Loader progress flows through
 * publishProgress to callback.onProgress. On cancellation the callback gets onCancelled and is
 * cleared, and the finish listener is not called on that path.
 */
package com.renvivel.task;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public class AsyncLoader<Param, ResultType> extends AsyncTask<Param, Integer, TaskResponse<ResultType>> {

    public TaskSpec spec;
    public FinishListener finishListener;

    public interface FinishListener {
        void onFinished();
    }

    @Override
    public void onPreExecute() {
        if (spec != null) {
            if (spec.callback != null) {
                spec.callback.onStart();
            }
        }
    }

    @SafeVarargs
    @Override
    public final TaskResponse<ResultType> doInBackground(Param... params) {
        return load(params);
    }

    /**
     * Clearing the callback after onCancelled stops any further callbacks for this spec.
     */
    public void deliverCancel(TaskResponse<ResultType> result) {
        if (spec != null) {
            if (spec.callback != null) {
                spec.callback.onCancelled(result);
            }
            spec.callback = null;
        }
    }

    /**
     * If the spec or its loader is missing, the result is null, and that null still reaches
     * callback.onResult through onPostExecute.
     */
    public TaskResponse<ResultType> load(Param... params) {

        if (spec != null && spec.loader != null) {
            TaskResponse<ResultType> result = (TaskResponse<ResultType>) spec.loader.load(spec.param, new
                    TaskLoader.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            notifyProgress(progress);
                        }
                    });
            // Called on the worker thread before the result is returned, so it runs ahead of
            // onResult on the UI thread.
            if (spec.callback != null) {
                spec.callback.onBackgroundResult(result);
            }
            return result;
        } else {
            return null;
        }

    }

    @Override
    public void onPostExecute(TaskResponse<ResultType> result) {
        deliverResult(result);
    }

    /**
     * The finish listener is nulled after its call, so it fires at most once; the TaskQueue relies
     * on it to dispatch the next spec.
     */
    public void deliverResult(TaskResponse<ResultType> result) {
        if (spec != null && spec.callback != null) {
            spec.callback.onResult(result);
        }
        if (finishListener != null) {
            finishListener.onFinished();
            finishListener = null;
        }
    }

    /**
     * Bridges TaskLoader progress from the worker thread into AsyncTask's publishProgress, which
     * delivers it to onProgressUpdate on the UI thread.
     */
    public void notifyProgress(Integer... values) {
        publishProgress(values);
    }

    public void deliverProgress(Integer... values) {
        if (spec != null && spec.callback != null) {
            spec.callback.onProgress(values);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        deliverProgress(values);
    }

    @Override
    public void onCancelled(TaskResponse<ResultType> results) {
        deliverCancel(results);
    }

    /**
     * Must be called instead of execute so that spec and finishListener are set before
     * onPreExecute reads them.
     */
    public void start(@NonNull Executor executor, @NonNull TaskSpec spec, @NonNull FinishListener

            finishListener) {
        this.spec = spec;
        this.finishListener = finishListener;
        executeOnExecutor(executor);
    }
}
