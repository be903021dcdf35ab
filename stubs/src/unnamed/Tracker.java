/*
 * Stand-in for the third-party ad-measurement SDK that ReportUrlSender drives (tag
 * "MMASDKWrapper", config mmasdk_ssp.xml). The real SDK checks viewability and signs its
 * requests; this stand-in sends each URL it is given as a plain HTTP GET, after removing the
 * "trackmkmgtv" marker that ReportUrlSender appends.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    private static final String TAG = "Tracker";
    private static final String MARKER = "trackmkmgtv";
    private static Tracker instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean logEnabled;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    /**
     * The stand-in needs no context or config to send, so nothing is fetched or kept.
     */
    public void init(Context context, String configUrl) {
    }

    public void track(String url) {
        send(url);
    }

    public void click(String url) {
        send(url);
    }

    public void trackView(String url, View view) {
        send(url);
    }

    public void trackWithoutView(String url) {
        send(url);
    }

    public void trackViewWithType(String url, View view, int type) {
        send(url);
    }

    private void send(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        final String target = url.endsWith(MARKER) ? url.substring(0, url.length() - MARKER.length()) : url;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        in.close();
                    }
                    if (logEnabled) {
                        Log.d(TAG, "sent " + target + " -> " + code);
                    }
                } catch (Exception e) {
                    if (logEnabled) {
                        Log.d(TAG, "failed " + target + ": " + e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
