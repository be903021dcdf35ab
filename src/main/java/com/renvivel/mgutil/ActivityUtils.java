/*
 * Wraps common Activity tasks: finding the activity that would open a URI, starting activities
 * with failures turned into false, and checking whether this app is in the foreground. Both start
 * helpers pass through startActivityIntent, which adds the flag that a non-Activity context needs.
 */
package com.renvivel.mgutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

/**
 * description: Activity相关的Utils
 */

public class ActivityUtils {

    /**
     * 获取能处理uri的activity的ResolveInfo
     */
    public static ResolveInfo resolveViewIntent(Context context, String uriStr) {

        // Any exception ends in null, including the NoSuchElementException from next() when no
        // activity matches.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uriStr));

            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0) ;
            // Takes the first entry of the list the package manager returns; the package manager
            // decides which entry comes first.
            return resolveInfoList.iterator().next() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * 启动一个Activity
     * @param cls 自定义的Activity
     */
    public static boolean startActivityOfClass(Context context, Class<?> cls) {

        if (context == null || cls == null) {
            return false ;
        }

        Intent intent = new Intent(context, cls);
        return startActivityIntent(context, intent) ;
    }

    /**
     *  启动一个Intent
     */
    public static boolean startActivityIntent(Context context,Intent intent) {

        if (context == null || intent == null) {
            return false ;
        }

        // Starting an activity from a non-Activity context, such as an Application or Service,
        // requires FLAG_ACTIVITY_NEW_TASK. addFlags changes the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        }
        try {
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            return false ;
        }
        return true ;
    }

    /**
     * 判断当前app 是不是到前台
     */
    public static boolean isAppInForeground(@NonNull Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false ;
        }

        // From Lollipop on, getRunningTasks is deprecated and restricted, so the running process
        // list is checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses() ;
           if (procInfoList == null) {
               return  false ;
           }

           for (ActivityManager.RunningAppProcessInfo procInfo:procInfoList) {
               if (procInfo == null) {
                   continue;
               }

               // Only a process named exactly like the package counts, so a secondary process with
               // a suffixed name is skipped.
               if (procInfo.processName != null &&TextUtils.equals(procInfo.processName,context.getPackageName())) {
                   if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                       return true ;
                   }
               }
           }
        } else {
            // Before Lollipop, the app counts as foreground when the top activity of the most
            // recent task belongs to its package.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1) ;
            if (taskList != null && taskList.size() != 0) {
                ComponentName comName = taskList.get(0).topActivity ;
                if (comName == null) {
                    return  false ;
                }

                String topActivityName = comName.getPackageName() ;
                return context.getPackageName().equals(topActivityName) ;
            }
        }

        return false;
    }
}
