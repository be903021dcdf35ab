package com.renvivel.task;

import android.support.annotation.MainThread;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

public abstract class TaskCallback<ResultType> {


    @UiThread
    public void onStart() {
    }

    /**
     * 回调为成功时事件
     *
     * @param result 任务返回结果
     */
    @UiThread
    public abstract void onSuccess(ResultType result);

    /**
     * 任务完成后在UI线程回调，默认交给onSuccess
     *
     * @param result 任务返回结果
     */
    @UiThread
    public void onResult(ResultType result) {
        onSuccess(result);
    }

    /**
     * 回调报告处理进度
     *
     * @param progresses 进度数组
     */
    @UiThread
    public void onProgress(Integer... progresses) {

    }

    /**
     * 回调在后台执行完毕后，用于事务处理
     *
     * @param result 任务返回结果
     */
    @WorkerThread
    public void onBackgroundResult(ResultType result) {

    }

    /**
     * 取消任务时事件，需要进行一些收尾的回调
     *
     * @param result 任务返回结果
     */
    @MainThread
    public void onCancelled(ResultType result) {

    }
}
