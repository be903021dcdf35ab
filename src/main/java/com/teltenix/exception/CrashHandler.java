/*
 * Installs a process-wide handler for uncaught exceptions. It reports a crash when the stack trace
 * mentions the SDK's own packages, then passes the exception on to the handler that was installed
 * before it. install creates a single shared instance from the application context, and the
 * constructor registers that instance straight away. Because the previous default is saved at
 * registration, the app's own handling and the platform's normal termination still run after the
 * report.
 */
package com.teltenix.exception;

import android.content.Context;
import android.text.TextUtils;

import com.renvivel.mgutil.ReportUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StringUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {


    public Thread.UncaughtExceptionHandler defaultHandler = null;

    public Context context = null;

    public static CrashHandler instance;

    /**
     * Registration happens as a side effect of construction. Building a second instance directly
     * would chain it in front of the first one.
     */
    public CrashHandler(Context context) {
        this.context = context;
        registerHandler();
    }

    /**
     * Only the first call creates and registers a handler; later calls leave the existing instance
     * in place.
     */
    public static void install(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context.getApplicationContext());
        }
    }

    /**
     * Anything thrown while reporting is swallowed, so a failed report cannot stop the hand-off to
     * the previous handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        SourceKitLogger.logDebug("zhengfeng","uncaughtException01");
        try {
            reportCrash(ex);
        } catch (Throwable ignored) {
        }
        SourceKitLogger.logDebug("zhengfeng","uncaughtException02");
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 注册为默认的未捕获异常处理器，并保留原处理器。
     */
    private void registerHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Returns early when the stack text is empty. Stacks that mention neither package prefix are
     * dropped, so those crashes go only to the previous handler. The report's result is logged and
     * not returned.
     */
    public void reportCrash(Throwable ex) {
        //获取崩溃堆栈
        String stackInfo = StringUtils.getStackTraceString(ex);
        if (TextUtils.isEmpty(stackInfo)) {
            SourceKitLogger.logDebug("zhengfeng","uncaughtException03");
            return;
        }
        //只上报SDK自身包名相关的崩溃
        if (stackInfo.contains("com.teltenix")||stackInfo.contains("com.renvivel")) {
            // The nonce is the current time in milliseconds modulo 10^9. For example,
            // 5000000123456 ms gives "123456".
            String nonce = String.valueOf(System.currentTimeMillis() % 1000000000);
            String crashData = new FzCrashData(context,stackInfo).toString();
            SourceKitLogger.logDebug("zhengfeng","uncaughtException04="+crashData);
            boolean result = ReportUtils.report(context,nonce,crashData );
            SourceKitLogger.logDebug("zhengfeng","uncaughtException05="+result);
        }
    }
}
