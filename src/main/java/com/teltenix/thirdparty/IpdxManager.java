/*
 * Keeps one process-wide instance that fetches an IpdxBean from a configured URL, holds it in
 * memory and reports failures to error URL templates. saveConfig supplies the URL, the error
 * templates and a safety margin in seconds. The URL and margin are also persisted to
 * SharedPreferences. requestIpdx skips the network call when the feature is disabled, a request is
 * already in flight, or isCacheValid finds enough lifetime left on the held bean. The callbacks
 * clear the requesting flag through storeBean.
 */
package com.teltenix.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.json.JsonInterface;
import com.renvivel.netlib.request.RequestBuilder;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.reporter.event.ReportDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IpdxManager {
    public static final String TAG = "IpdxManager";

    public static final String URL_KEY = "mgmi_ipdx_url";
    public static final String ERROR_URL_KEY = "mgmi_ipdx_error_url";
    public static final String SAFER_DURATION_KEY = "mgmi_ipdx_safer_duration";
    public static final String PREFS_NAME = "com_teltenix_android";

    public String url = null;  //ipdx服务器请求地址
    public List<String> errorUrls = null;  //ipdx错误日志上报地址列表
    public long saferDuration = -1;  //两次请求ipdx地址间隔时间
    public IpdxBean ipdxBean;  //ipdx服务器请求获得的数据
    public boolean requesting = false;  //ipdx当前是否正在请求中

    public static final int ERROR_CODE_DEFAULT = 901000;
    public static final int ERROR_CODE_INVALID_URL = 901002;
    public static final int ERROR_CODE_NO_NETWORK = 901003;
    public static final int ERROR_CODE_SERVER_ERROR = 901004;  //服务端返回错误

    public static volatile IpdxManager instance;
    public Context context;

    public IpdxManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. The application context is kept rather than the
     * caller's, and later calls ignore their context argument.
     */
    public static IpdxManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IpdxManager.class) {
                if (instance == null) {
                    instance = new IpdxManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Only url and saferDuration are written to preferences; errorUrls lives in memory only.
     * commit writes synchronously.
     */
    public void saveConfig(String url, List<String> errorUrls, int saferDuration) {
        this.url = url;
        this.errorUrls = errorUrls;
        this.saferDuration = saferDuration;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(URL_KEY, url);
            editor.putLong(SAFER_DURATION_KEY, saferDuration);
            editor.commit();
        }
    }

    private boolean isCacheValid() {
        // Preference values are loaded lazily when either field is unset. A missing stored URL
        // becomes "" rather than null.
        if ((url == null || saferDuration == -1)) {
            if (context != null) {
                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                url = settings.getString(URL_KEY, "");
                saferDuration = settings.getLong(SAFER_DURATION_KEY, -1);
            }
        }
        if (ipdxBean == null) {
            return false;
        }
        // The cache is valid while now plus the margin does not pass the bean's exptime. Example:
        // now 1000 s, margin 60, exptime 1100 gives 1060 <= 1100, so it is valid; with exptime
        // 1050 it is not, and a new request goes out. An unknown margin (-1) counts as valid
        // whenever a bean is held.
        return url == null || saferDuration == -1 || (System.currentTimeMillis() / 1000 + saferDuration) <= ipdxBean.exptime;
    }

    public void requestIpdx() {
        if (!AdConfigManager.getInstance().isIpdxEnabled() || requesting || isCacheValid()) {
            return;
        }
        // Set before dispatch so that overlapping calls return early until storeBean clears it.
        this.requesting = true;
        RequestUtils.dispatchRequest(null, new RequestBuilder(url), new JsonCallback<IpdxBean>() {
                    @Override
                    public void onSuccess(IpdxBean data) {
                        SourceKitLogger.logDebug(TAG, "success");
                        storeBean(data);
                        // A code of -1 inside a successful response is reported as a server error,
                        // but the bean is still stored.
                        if (data.code == -1) {
                            sendErrorReport(ERROR_CODE_SERVER_ERROR, data.message);
                        }
                    }

                    @Override
                    public void onError(int httpStatusCode,
                                        int errorCode,
                                        @Nullable String errorMessage,
                                        @Nullable Throwable throwable,
                                        String requestUrl) {
                        // Passing null keeps the previously held bean and only clears the
                        // requesting flag.
                        storeBean(null);
                        // An HTTP 200 failure reports the library's errorCode; any other status
                        // reports the status itself. For example, a 500 response reports 500.
                        int code = httpStatusCode == 200 ? errorCode : httpStatusCode;
                        sendErrorReport(code, errorMessage);
                    }
                }
        );
    }

    private void sendErrorReport(int code, String message) {
        ReportDelegate delegate = AdsRequestManager.getInstance(context).getReportDelegate();
        if (delegate != null) {
            if (errorUrls != null && errorUrls.size() > 0) {
                List<String> urls = new ArrayList<>();
                String reportUrl;
                for (String url : errorUrls) {
                    // Each template gets "[ERRORCODE]" replaced with the code and "[ERRORMSG]"
                    // with the URL-encoded message. With a null message, "[ERRORMSG]" is left in
                    // place. Nothing is sent without a delegate or a non-empty list.
                    reportUrl = url.replace("[ERRORCODE]", String.valueOf(code));
                    if (message != null) {
                        reportUrl = reportUrl.replace("[ERRORMSG]", Uri.encode(message));
                    }
                    urls.add(reportUrl);
                }
                delegate.reportUrls(urls);
            }
        }
    }

    private void storeBean(IpdxBean bean) {
        if (bean != null) {
            this.ipdxBean = bean;
        }
        this.requesting = false;
    }

    public static class IpdxBean implements JsonInterface, Serializable {
        public String id;
        public String ip;
        public String geocode;
        public int code;
        public String message;
        /**
         * Expiry in epoch seconds, compared against current time plus saferDuration in
         * isCacheValid.
         */
        public int exptime;
    }
}
