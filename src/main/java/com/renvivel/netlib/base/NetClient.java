/*
 * Builds and holds one process-wide OkHttpClient, created lazily by getClient through
 * initCookieClient and applyExpiryIgnoringSsl under the class lock. Requests on that client pass
 * first through the configured interceptors and then through one that adds a User-Agent when the
 * request has none. The cookie interceptor backed by CookieStore is one of the configured
 * interceptors. TLS setup depends on ClientConfig.trustAll: it uses either the platform default
 * trust manager or IgnoreExpirationTrustManager wrapping that manager. Separate helpers open plain
 * or HTTPS URLConnection objects by URL scheme.
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teltenix.boot.SdkHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 *
 * 配置并构造底端网络连接，目前是okhttp
 *
 */
public class NetClient {


    /**
     * Settings handed to applyExpiryIgnoringSsl: interceptors, dnsResolver and trustAll are
     * applied once at build time, userAgent is read on every request, and headers and cookies are
     * stored but not read anywhere in NetClient.
     */
    public static class ClientConfig {

        public ArrayList<Interceptor> interceptors = new ArrayList<>();

        public HashMap<String, String> headers = new HashMap<>();
        public HashMap<String, String> cookies = new HashMap<>();
        public String userAgent = "okhttp/sampleapp";

        /**
         * Defaults to true, which selects applyTrustAllSsl instead of applyExpiryIgnoringTrust
         * when the client is built.
         */
        public boolean trustAll = true;

        public static boolean isTrustAll(ClientConfig config) {
            return config.trustAll;
        }

        public Dns dnsResolver;

        public Dns getDnsResolver() {
            return dnsResolver;
        }

        public ArrayList<Interceptor> getInterceptors() {
            return interceptors;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

        public HashMap<String, String> getCookies() {
            return cookies;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public ClientConfig setCookies(HashMap<String, String> cookies) {
            this.cookies = cookies;
            return this;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public void setDnsResolver(Dns dns) {
            this.dnsResolver = dns;
        }

        public ClientConfig addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public ClientConfig setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public ClientConfig setTrustAll(boolean trustAll) {
            this.trustAll = trustAll;
            return this;
        }

    }

    /**
     * Null until the first build; after that, applyExpiryIgnoringSsl returns early, so any later
     * config is ignored and NetClient.config keeps the first one.
     */
    public static OkHttpClient client;

    /**
     * Creates the config and builds the client in one call; its cookies map stays empty, while the
     * interceptor below reads and writes CookieStore on every request.
     */
    public static synchronized void initCookieClient() {
        HashMap<String, String> cookies = new HashMap<>();

        ClientConfig config = new ClientConfig();
        config.setCookies(cookies);
        // If this value is empty, the User-Agent interceptor leaves requests unchanged.
        String ua = SdkHelper.getOperator();
        config.setUserAgent(ua);
        config.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                String host = request.url().host();
                CookieStore cookieStore = CookieStore.getInstance();

                Request.Builder newRequestBuilder = request.newBuilder();

                String cc = cookieStore.getCookie(host);

                if (cc != null) {
                    // header() replaces any Cookie header already on the request rather than
                    // adding a second one.
                    newRequestBuilder.header("Cookie", cc);
                    request = newRequestBuilder.build();
                }

                // The cookie lookup and the store both use the host of the original request URL.
                okhttp3.Response response = chain.proceed(request);

                Headers headers = response.headers();

                cookieStore.storeCookies(host, headers);

                return response;
            }
        });
        applyExpiryIgnoringSsl(config);
    }

    /**
     * Returns null until a client has been built, because config is assigned only inside
     * applyExpiryIgnoringSsl.
     */
    public static ClientConfig getConfig() {
        return config;
    }

    /**
     * 使用系统默认的证书校验，主机名校验保持默认
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws KeyStoreException
     */
    public static void applyTrustAllSsl(OkHttpClient.Builder builder) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // Uses the first trust manager of the platform's default factory, initialised with the
        // default key store, for both the SSLContext and OkHttp; hostname verification is left
        // unchanged.
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, new java.security.SecureRandom());

        SSLSocketFactory factory = sslContext.getSocketFactory();
        builder.sslSocketFactory(factory, x509TrustManager);

    }

    public static ClientConfig config;

    /**
     * @return 网络执行器，首次调用时构建
     */
    public static synchronized OkHttpClient getClient() {
        // getClient and applyExpiryIgnoringSsl lock the same class, so two threads cannot each
        // build a client.
        if (client == null) {
            initCookieClient();
        }
        return client;
    }

    // 只在客户端尚未创建时构建客户端
    public static synchronized void applyExpiryIgnoringSsl(ClientConfig config) {


        if (client != null) {
            return;
        }


        OkHttpClient.Builder c = new OkHttpClient.Builder();
        // With a null config the client gets OkHttp defaults: no extra interceptors, no User-Agent
        // handling, default DNS and TLS, and NetClient.config stays null.
        if(config!=null){

            if (config.getInterceptors() != null) {
                for (Interceptor interceptor : config.getInterceptors()) {
                    c.addInterceptor(interceptor);
                }
            }

            // Sets User-Agent only when the request carries none, so an explicit header on a
            // request wins; it reads userAgent from the captured config on every call, so later
            // setUserAgent calls take effect.
            c.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {

                    String userAgent = config.getUserAgent();
                    Request request = chain.request();

                    if (TextUtils.isEmpty(userAgent)) {
                        return chain.proceed(request);
                    }

                    String old = request.header("User-Agent");
                    if (TextUtils.isEmpty(old)) {
                        Request.Builder newBuilder = request.newBuilder();
                        Request saveUa = newBuilder.addHeader("User-Agent", userAgent).build();
                        return chain.proceed(saveUa);
                    }
                    return chain.proceed(request);
                }
            });

            if(config.getDnsResolver()!=null) {
                c.dns(config.getDnsResolver());
            }

            // Assigned only after interceptors and DNS are applied, and before TLS setup.
            NetClient.config = config;

            // A failure in either TLS setup is only printed; the builder is left as it was, so the
            // client is still built with OkHttp's default TLS.
            if (ClientConfig.isTrustAll(config)) {

                try {
                    applyTrustAllSsl(c);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    applyExpiryIgnoringTrust(c) ;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

            }
        }
        client = c.build();

    }

    /**
     * 略过过期证书
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws KeyManagementException
     */
    public static void applyExpiryIgnoringTrust(OkHttpClient.Builder client) throws NoSuchAlgorithmException,
            KeyStoreException,
            KeyManagementException {

        // The same IgnoreExpirationTrustManager instance wraps the platform default trust manager
        // and is given both to the SSLContext and to OkHttp.
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        trustManagerFactory.init((KeyStore) null);

        X509TrustManager x509TrustManager =
                (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        TrustManager[] trustManagers = new TrustManager[]{new IgnoreExpirationTrustManager(x509TrustManager)};

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, new SecureRandom());
        client.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);

    }

    /**
     * Returns an unconnected HttpsURLConnection whose socket factory is built like the one in
     * applyExpiryIgnoringTrust, with a new SSLContext on every call; any setup or URL error is
     * printed and null is returned.
     */
    @Nullable
    public static HttpsURLConnection openHttpsConnection(@NonNull String url) {
        try {

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init((KeyStore) null);

            X509TrustManager x509TrustManager =
                    (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            TrustManager[] trustManagers = new TrustManager[]{new IgnoreExpirationTrustManager(x509TrustManager)};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            URL u = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();
            connection.setSSLSocketFactory(sslSocketFactory);
            return connection;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * MalformedURLException is an IOException, so a bad URL also yields null; the returned
     * connection is not yet connected.
     */
    @Nullable
    public static HttpURLConnection openHttpConnection(@NonNull String url) {
        try {

            URL u = new URL(url);
            return (HttpURLConnection) u.openConnection();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Nullable
    public static HttpURLConnection openConnection(@NonNull String url) {
        if (url.startsWith("http://")) {
            return openHttpConnection(url);
        } else if (url.startsWith("https://")) {
            return openHttpsConnection(url);
        }
        return null;
    }

}
