package com.doman.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Stands in for the vendor core's entry class (com.doman.core.CoreMain), which no registry serves.
 * It keeps the base context and the application it is given, and tells whether this process is
 * the app's main process by looking up the running process's name.
 */
public class CoreMain {

    private static volatile CoreMain instance;

    private Context baseContext;
    private Application application;

    public static CoreMain getInstance() {
        if (instance == null) {
            synchronized (CoreMain.class) {
                if (instance == null) {
                    instance = new CoreMain();
                }
            }
        }
        return instance;
    }

    public void attachBaseContext(Context context) {
        baseContext = context;
    }

    public void onCreate(Application application, String channel, String extra) {
        this.application = application;
        if (baseContext == null) {
            baseContext = application.getBaseContext();
        }
    }

    /**
     * True when the running process is named as the app's main process (its package name, or the
     * process name the manifest gives the application). False before a context is known.
     */
    public static boolean isMainProcess() {
        CoreMain core = getInstance();
        Context context = core.application != null ? core.application : core.baseContext;
        if (context == null) {
            return false;
        }
        String mainName = context.getApplicationInfo().processName;
        if (mainName == null) {
            mainName = context.getPackageName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return mainName.equals(process.processName);
                }
            }
        }
        return false;
    }
}
