/*
 * Stand-in for the NxAd ad SDK's ImageLoader (renamed into package unnamed), which no registry
 * serves. Called by unnamed.AdViewBase.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an image's bytes over OkHttp.
 */
public class ImageLoader {

    public interface Listener {
        /**
         * Called once, on an OkHttp thread.
         */
        void onResponse(ImageResponse response);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Fetches url; tag marks the request (it is the OkHttp request tag). A non-2xx reply or an I/O
     * failure gives Status.ERROR.
     */
    public static void load(String url, String tag, final Listener listener) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResponse(new ImageResponse(ImageResponse.Status.ERROR, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        listener.onResponse(new ImageResponse(ImageResponse.Status.OK, body.bytes()));
                    } else {
                        listener.onResponse(new ImageResponse(ImageResponse.Status.ERROR, null));
                    }
                }
            }
        });
    }
}
