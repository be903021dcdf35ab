package com.renvivel.task;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public interface TaskLoader<Param, ResultType> {

    /**
     * 任务的执行体
     *
     * @param param            Task参数
     * @param progressListener 进度监听
     * @return 处理过的Task返回值
     */
    @WorkerThread
    TaskResponse<ResultType> load(@NonNull Param param, ProgressListener progressListener);

    /**
     * 异步线程所需的进度监听
     */
    interface ProgressListener {

        void onProgress(int percent);
    }
}
