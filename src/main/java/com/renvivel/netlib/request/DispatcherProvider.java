package com.renvivel.netlib.request;

import java.lang.ref.WeakReference;

/**
 * 
 * 分发器提供类，负责提供HttpDispatcher;
 *
 */
public class DispatcherProvider {

    /**
     * Held weakly: once no caller keeps the dispatcher it may be collected, and the next call
     * builds a fresh instance with its own executor.
     */
    public static WeakReference<HttpDispatcher> dispatcherRef;
    public static Class<? extends HttpDispatcher> dispatcherClass;

    /**
     * 设置HttpDispatcher的Class对象，仅在尚未设置时生效 *
     * 
     * @param clazz HttpDispatcher的Class对象
     */
    public static void setDispatcherClass(Class<? extends HttpDispatcher> clazz) {
        // The first non-null class wins and later calls are ignored.
        if (dispatcherClass == null) {
            dispatcherClass = clazz;
        }
    }

    /**
     * 获取HttpDispatcher对应的Class对象 *
     */
    public static Class<? extends HttpDispatcher> getDispatcherClass() {      

        if (dispatcherClass == null) {
            setDefaultDispatcherClass();
        }
        return dispatcherClass;
    }

    /**
     * 获得HttpDispatcher实例对象，创建失败时返回null *
     */
    public static HttpDispatcher getDispatcher() {
        try {
            HttpDispatcher dispatcher;
            if (dispatcherRef == null) {// 如果未创建
                // This needs an accessible no-arg constructor. Any failure here lands in the catch
                // and the method returns null.
                dispatcher = getDispatcherClass().newInstance();
                dispatcherRef = new WeakReference<HttpDispatcher>(dispatcher);
            } else {// 已经创建过一次
                dispatcher = dispatcherRef.get();
                if (dispatcher == null && getDispatcherClass() != null) {// 实例由系统释放了
                    dispatcher = getDispatcherClass().newInstance();
                    dispatcherRef = new WeakReference<HttpDispatcher>(dispatcher);
                }
            }
            return dispatcher;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 设置HttpDispatcher的默认Class *
     */
    public static void setDefaultDispatcherClass() {
        if (dispatcherClass == null) {
            dispatcherClass = DefaultHttpDispatcher.class;
        }
    }
}
