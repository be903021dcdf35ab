/*
 * Full-screen in-app browser for a single URL, started through open(). open first tries
 * tryOpenExternal, which hands URLs with a non-web scheme to any app that resolves them; only when
 * that fails does it start this activity. The activity drives the MyWebView listener, which
 * updates the title, a progress bar sized to the screen width and an error layout. Download
 * requests raise a ConfirmDialog that starts FileDownloader or reports a user-cancel conversion,
 * both keyed by uuid. On destroy it reports how many seconds passed since the last page finished
 * loading. The static getters let the anonymous listeners reach the views and fields.
 */
package com.renvivel.brower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.filedownd.FileDownloader;
import com.renvivel.mgutil.ActivityUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.DownloadUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ViewGroup.widget.ConfirmDialog;
import com.teltenix.boot.SdkHelper;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ConvertionType;
import com.teltenix.reporter.LandingReporter;

public class CustomWebActivity extends Activity {
    public static final String TAG = "CustomWebActivity";
    /**
     * Intent extra keys written by open() and read back in onCreate.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_UUID = "uuid";
    public View backView;
    public ImageView progressView;
    public RelativeLayout errorLayout;
    public TextView titleView;
    @Nullable
    public MyWebView webView;
    /**
     * Set from the intent extra only when a non-empty URL was supplied; it stays null if open()
     * received an empty uuid.
     */
    public String uuid;
    public ConfirmDialog downloadDialog;
    /**
     * Milliseconds at the last onPageFinished; 0 means no page has finished yet.
     */
    public long startTime;

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mgad_custom_webview);
        backView = findViewById(R.id.llBackView);
        progressView = findViewById(R.id.ivProgress);
        errorLayout = findViewById(R.id.rlLoadingError);
        titleView = findViewById(R.id.txtCenterTitle);
        webView = findViewById(R.id.webViewPage);

        // The on-screen back control steps back through the page history and closes the activity
        // only when there is no history left.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomWebActivity.this.webView.canGoBack()) {
                    CustomWebActivity.this.webView.goBack();
                } else {
                    CustomWebActivity.this.finish();
                }
            }
        });
        // With an empty or missing URL the web view is never set up, so the page stays blank and
        // uuid stays null.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            uuid = getIntent().getStringExtra(EXTRA_UUID);
            initWebView(url);
        }
    }

    /**
     * reset runs before super.onDestroy and destroy after it. Nulling the field makes the null
     * checks in onPause and onResume skip the released view. The landing report is sent last, with
     * the elapsed seconds.
     */
    @Override
    public void onDestroy() {
        if (this.webView != null) {
            this.webView.reset();
        }

        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        LandingReporter.getInstance().reportLanding(this, String.valueOf(elapsedSeconds()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key navigates back in history when it can; otherwise the default
        // handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    /**
     * Integer seconds since the last finished page, truncated; for example, a startTime 125,400 ms
     * in the past gives 125. Returns 0 if no page ever finished.
     */
    private long elapsedSeconds() {
        if (0 == startTime) {
            return 0;
        }
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    /**
     * Load failures are only logged, so the activity stays open with whatever is shown.
     */
    private void loadUrl(String url) {
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            SourceKitLogger.logDebug(TAG, "init webview exception" + e.getMessage());
        }
    }


    public static void open(Context context, String url, @Nullable String uuid) {

        if (!tryOpenExternal(context, url)) {
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra(EXTRA_URL, url);
            if (!TextUtils.isEmpty(uuid)) {
                intent.putExtra(EXTRA_UUID, uuid);
            }
            // starting an activity from outside an activity needs a new task
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    /**
     * Falls back to a second view lookup if the field is null and gives up if that lookup throws.
     * It wires the download and page listeners before loadUrl so the first page's events reach
     * them.
     */
    private void initWebView(String url) {
        if (webView == null) {
            try {
                webView = findViewById(R.id.webViewPage);
            } catch (Exception e) {
                SourceKitLogger.logError(TAG, e.toString());
                return;
            }
        }
        if (webView != null) {
            webView.setDownloadCallback(new DownloadCallback() {
                @Override
                public void onDownload(String url, String info) {
                    showDownloadDialog(CustomWebActivity.this, url, info);

                }
            });
            webView.setListener(new WebViewListenerAdapter() {
                @Override
                public void onTitleChanged(@Nullable String title) {
                    super.onTitleChanged(title);
                    if (!TextUtils.isEmpty(title)) {
                        getTitleView(CustomWebActivity.this).setText(title);
                    }
                }

                @Override
                public boolean shouldInterceptUrl(String url) {
                    return tryOpenExternal(CustomWebActivity.this, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    ViewUtils.setVisibility(getProgressView(CustomWebActivity.this), View.VISIBLE);
                    ViewUtils.setVisibility(getErrorLayout(CustomWebActivity.this), View.GONE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    markStart(CustomWebActivity.this);
                    ViewUtils.setVisibility(getProgressView(CustomWebActivity.this), View.GONE);
                }


                // The error layout stays visible until the next onPageStarted hides it.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String
                        failingUrl) {
                    ViewUtils.setVisibility(getErrorLayout((CustomWebActivity.this)), View.VISIBLE);
                }

                // HTTP error statuses are only logged; unlike onReceivedError they do not show the
                // error layout.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse
                        errorResponse){
                    SourceKitLogger.logDebug(TAG, "onReceivedHttpError getStatusCode:" +
                            +errorResponse.getStatusCode());
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    ViewUtils.setVisibility(getProgressView(CustomWebActivity.this), View.VISIBLE);
                    getProgressView(CustomWebActivity.this).getLayoutParams().width = ScreenUtils.getScreenWidth
                            (CustomWebActivity.this) * newProgress / 100;
                    getProgressView(CustomWebActivity.this).requestLayout();
                    if (newProgress >= 95) {
                        getProgressView(CustomWebActivity.this).setVisibility(View.GONE);
                    }
                }
            });
            loadUrl(url);
        }
    }

    /**
     * Starts a view intent for any non-empty URL without checking that an app can handle it.
     */
    public static void openExternalUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(viewIntent);
    }

    private void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static void markStart(CustomWebActivity challenge) {
        challenge.markStartTime();
    }

    public static RelativeLayout getErrorLayout(CustomWebActivity activity) {
        return activity.errorLayout;
    }

    public static ImageView getProgressView(CustomWebActivity activity) {
        return activity.progressView;
    }

    public static TextView getTitleView(CustomWebActivity activity) {
        return activity.titleView;
    }

    /**
     * Does nothing when DownloadUtils.shouldConfirm rejects the URL and info. Any dialog already
     * showing is dismissed first, so at most one confirmation is open at a time. The dialog cannot
     * be cancelled by touching outside it, so the user must press one of its two buttons.
     */
    private void showDownloadConfirm(final String url, final String info) {
        if (DownloadUtils.shouldConfirm(url, info)) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            downloadDialog = new ConfirmDialog(this);
            downloadDialog.setMessage((CharSequence) getString(R.string.mgmi_confirm_download))
                    .setNegativeButton(R.string.mgmi_setting_confirm_dialog_btn_cancel)
                    .setPositiveButton(R.string.mgmi_setting_confirm_dialog_btn_ok)
                    .setCancelable(false)
                    .setListener(new ConfirmDialog.ConfirmDialogListener(downloadDialog) {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            // Confirming starts the download under this activity's uuid, which may
                            // be null if none was passed in.
                            FileDownloader.getInstance(CustomWebActivity.this).startDownload(CustomWebActivity
                                            .getUuid(CustomWebActivity.this),
                                    url);
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                            // Cancelling reports a user-cancel-download conversion through the
                            // application context, tied to the same uuid.
                            ConvertionManager.getInstance().dispatchConvertion(SdkHelper.getAppContext(),
                                    CustomWebActivity.getUuid(CustomWebActivity.this),
                                    ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);

                        }

                    });
            downloadDialog.showDialog();
        }
    }

    public static void showDownloadDialog(CustomWebActivity activity, String url, String info) {
        activity.showDownloadConfirm(url, info);
    }

    public static String getUuid(CustomWebActivity activity) {
        return activity.uuid;
    }

    public static boolean isCustomScheme(String url) {
        return !(TextUtils.isEmpty(url)
                || url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file:///")
                || url.startsWith("javascript:")
                || url.startsWith("yy:"));
    }


    /**
     * Returns false for standard schemes or when ActivityUtils finds no activity for the URL;
     * otherwise it starts the view intent and returns true.
     */
    public static boolean tryOpenExternal(Context context, String url) {
        if (!isCustomScheme(url)) {
            return false;
        }
        ResolveInfo info = ActivityUtils.resolveViewIntent(context, url);
        if (info == null) {
            return false;
        }
        startViewIntent(context, info, url);
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is always set because the context may be an application context
     * rather than an Activity.
     */
    public static void startViewIntent(Context context, ResolveInfo info, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(viewIntent);
    }


}
