/*
 * Lazily creates and keeps one HttpDispatcher. Its class is fixed by the first setDispatcherClass
 * call, or is DefaultHttpDispatcher if nothing was set before first use. Once the instance exists,
 * later class changes no longer affect it.
 */
package com.renvivel.netlib.request;

/**
 * 
 * 分发器提供类，负责提供HttpDispatcher;
 *
 */
public class DispatcherProvider {

    /**
     * Created once and kept, so that a later cancel finds the tasks its executor holds by key.
     */
    public static HttpDispatcher dispatcher;
    public static Class<? extends HttpDispatcher> dispatcherClass;

    /**
     * 设置HttpDispatcher的Class对象，仅在尚未设置时生效 *
     * 
     * @param clazz HttpDispatcher的Class对象
     */
    public static void setDispatcherClass(Class<? extends HttpDispatcher> clazz) {
        // Only the first value counts, including the default that getDispatcherClass may have
        // filled in.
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
    public static synchronized HttpDispatcher getDispatcher() {
        try {
            if (dispatcher == null) {// 如果未创建
                // newInstance needs a public no-argument constructor. Any failure is swallowed and
                // null is returned, and the next call tries again.
                dispatcher = getDispatcherClass().newInstance();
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
