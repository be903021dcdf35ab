package com.renvivel.Imagework;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that the image pipeline fetches through. It is built on first use and
 * shared afterwards.
 */
public class FzOkhttpClientForImage {

    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (FzOkhttpClientForImage.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().build();
                }
            }
        }
        return client;
    }
}
