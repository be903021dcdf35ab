/*
 * Opens the target of a clicked ad notification and closes at once. It fires the click-report
 * URLs, then sends http(s) links to a fixed in-app browser component and other schemes to the
 * system's ACTION_VIEW handler. It then broadcasts feedback with status click, or error when no
 * app can take a non-web link.
 */
package com.teltenix.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltenix.net.AdsRequestManager;
import com.teltenix.reporter.event.ReportDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.接收广告下发的intent
 * 2.跳转到app内浏览器或交由系统处理
 * 3.退出
 */
public class NotificationTempActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception, such as a failed startActivity, is swallowed here and skips that
        // attempt's feedback; finish runs either way, so the activity ends within onCreate.
        try {
            handleClick();
        } catch (Exception e) {
            // ignore exception
        }
        finish();
    }

    private void handleClick() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(NotificationKeys.KEY_CLICK_URL);

        // A missing or empty URL ends here with no click report and no feedback broadcast.
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        // Reports go out before the launch, so they are sent even if starting the target later
        // throws.
        reportClick(intent);

        //http(s)链接用app内浏览器打开，其他链接交由系统处理

        if ((url.startsWith("http://") || url.startsWith("https://"))) {
            //配置内部浏览器
            Intent inner = new Intent();
            inner.setComponent(new ComponentName("com.hunantv.imgo.activity", "com.mgtv.auth.AuthActivity"));
            inner.setData(Uri.parse("action=web"));
            // The web URL travels only in this extra; the data URI carries a fixed action string.
            inner.putExtra("extra_url", url);
            startActivity(inner);
            sendFeedback(intent, false);
        } else {
            Intent target = new Intent();
            target.setAction(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.setData(Uri.parse(url));
            // Querying first turns an unhandled scheme into error feedback rather than an
            // ActivityNotFoundException from startActivity.
            List<ResolveInfo> apps = this.getPackageManager().queryIntentActivities(target, 0);
            if (apps != null && apps.size() > 0) {
                ResolveInfo ri = apps.iterator().next();
                if (ri != null) {
                    startActivity(target);
                    sendFeedback(intent, false);
                }
            } else {
                sendFeedback(intent, true);
            }
        }
    }


    private void sendFeedback(Intent intent, boolean isError) {
        try {
            // The broadcast action is taken from the launching intent, and its task, message and
            // ad ids are copied across unchanged.
            String feedbackAction = intent.getStringExtra("feedbackAction");
            Intent feedbackViewIntent = new Intent(feedbackAction);
            feedbackViewIntent.putExtra("action", "feedback");
            feedbackViewIntent.putExtra("taskid", intent.getStringExtra("taskid"));
            feedbackViewIntent.putExtra("messageid", intent.getStringExtra("messageid"));
            feedbackViewIntent.putExtra("adid", intent.getStringExtra("adid"));

            if (isError) {
                feedbackViewIntent.putExtra("status", "error");
            } else {
                feedbackViewIntent.putExtra("status", "click");
            }

            sendBroadcast(feedbackViewIntent);
        } catch (Exception e){
            // ignore exception
        }
    }

    private void reportClick(Intent intent) {
        String url1 = intent.getStringExtra(NotificationKeys.KEY_CLICK_REPORT_URL1);
        String url2 = intent.getStringExtra(NotificationKeys.KEY_CLICK_REPORT_URL2);
        List<String> urls = new ArrayList<>();
        // Each report URL is added only if present and non-empty; with both absent, reportUrls
        // still receives an empty list whenever a delegate exists.
        if (url1 != null && !TextUtils.isEmpty(url1)) {
            urls.add(url1);
        }
        if (url2 != null && !TextUtils.isEmpty(url2)) {
            urls.add(url2);
        }

        ReportDelegate reportDelegate = AdsRequestManager.getInstance(getApplicationContext()).getReportDelegate();
        if (reportDelegate != null) {
            reportDelegate.reportUrls(urls);
        }
    }
}
