/*
 * Holds one shared pair of thread pools, reached through the lazily created singleton: a cached
 * pool that grows on demand and reuses idle threads, and a fixed pool of POOL_SIZE threads where
 * extra tasks wait in a queue. The constructor creates both pools, and execute hands work to the
 * cached pool.
 */
package com.renvivel.mgutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *执行器管理者（用于执行器的创建和获取）
 */
public class ExecutorManager {

    public static volatile ExecutorManager instance;//单例

    public static final int POOL_SIZE = 3;

    public ExecutorService cachedPool;//可缓存线程池，空闲线程可回收，无可用线程时新建线程。
    public ExecutorService fixedPool;//定长线程池，可控制线程最大并发数，超出的任务会在队列中等待

    /*
     * @Name:获取单例对象
     */
    public static ExecutorManager getInstance() {
        // The outer null check skips the lock once the instance exists; because the field is
        // volatile, the second check inside the lock sees a fully built instance.
        if (instance == null){
            synchronized(ExecutorManager.class){
                if (instance == null){
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;

    }

    /*
     * @Name:构造方法，创建线程池
     **/
    public ExecutorManager() {
        cachedPool = Executors.newCachedThreadPool();
        fixedPool = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /*
     * @Name:获取可缓存线程池
     **/
    public ExecutorService getCachedPool() {
        return cachedPool;
    }

    /**
     * @Name:获取定长线程池
     **/
    public ExecutorService getFixedPool() {
        return fixedPool;
    }

    /**
     * @Name:交给可缓存线程池执行
     * @param runnable
     */
    public void execute(Runnable runnable) {
        cachedPool.execute(runnable);
    }

}
