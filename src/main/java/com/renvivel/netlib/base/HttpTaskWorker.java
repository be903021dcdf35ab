/*
 * Runs one HttpRequest over OkHttp and returns an HttpResult whose result is the parsed response
 * envelope. load calls execute and repeats it on IOException up to getRetryCount extra times.
 * execute picks a client with any per-request timeouts, builds the request through buildRequest
 * and buildBody, and parses the body with parseBody. One HttpResult with one random UUID is reused
 * across attempts, so it ends with either the last error or the final success. GET parameters go
 * into the query and HEADER parameters into headers. The first present of multipart, JSON, XML or
 * form fields becomes a POST body; with none of them the request is a GET.
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.task.TaskLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 执行一个HttpRequest：get参数拼到url，header参数作请求头，body为表单/JSON/XML/multipart（有body时POST，否则GET）；
 * 返回带状态码的HttpResult，结果为解析出的FzHttpResponseObject（code/msg/data）。
 * 非JSON的响应体（如VAST XML）整体作为字符串放入data。IO失败时结果带error。
 */
public class HttpTaskWorker implements TaskLoader<HttpRequest, FzHttpResponseObject> {

    public static final String TAG = "HttpTaskWorker";

    /**
     * Client given at construction. When it is null, buildClient falls back to
     * NetClient.getClient() on every request.
     */
    public OkHttpClient client;

    /**
     * @param client 使用的客户端，null时使用NetClient.getClient()
     */
    public HttpTaskWorker(@Nullable OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResult load(@NonNull HttpRequest request, ProgressListener progressListener) {
        HttpResult result = new HttpResult(UUID.randomUUID().toString());
        // A negative retry count counts as zero, so there is at least one attempt; getRetryCount()
        // 2 gives three attempts.
        int attempts = Math.max(0, request.getRetryCount()) + 1;
        for (int i = 0; i < attempts; i++) {
            try {
                // Any response returns at once, including a non-2xx status, because only an
                // exception leads to another attempt.
                return execute(request, result);
            } catch (IOException e) {
                SourceKitLogger.logDebug(TAG, "request failed " + request.getUrl() + " " + e.getMessage());
                // The error is kept so that a caller sees the last IOException when every attempt
                // fails. A later success clears it in execute.
                result.setError(e);
            } catch (RuntimeException e) {
                // 非法url、header等无法重试的错误
                result.setError(e);
                return result;
            }
        }
        return result;
    }

    private HttpResult execute(HttpRequest request, HttpResult result) throws IOException {
        OkHttpClient httpClient = buildClient(request);
        Response response = httpClient.newCall(buildRequest(request)).execute();
        try {
            // The whole body is read before close in the finally block. string() can itself throw
            // IOException, which load then retries.
            String body = response.body() != null ? response.body().string() : "";
            result.setStatusCode(response.code());
            result.setError(null);
            result.setResult(parseBody(body));
            return result;
        } finally {
            response.close();
        }
    }

    private OkHttpClient buildClient(HttpRequest request) {
        OkHttpClient base = client != null ? client : NetClient.getClient();
        // Without positive timeouts the base client is used as it is. Otherwise newBuilder derives
        // a client that shares the base's connection pool and overrides only the positive values.
        if (request.getTimeoutMillis() <= 0 && request.getReadTimeoutMillis() <= 0) {
            return base;
        }
        OkHttpClient.Builder builder = base.newBuilder();
        if (request.getTimeoutMillis() > 0) {
            builder.connectTimeout(request.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        }
        if (request.getReadTimeoutMillis() > 0) {
            builder.readTimeout(request.getReadTimeoutMillis(), TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    private Request buildRequest(HttpRequest request) throws IOException {
        // Null params are treated as empty params, which gives a plain GET.
        FzHttpParams params = request.params != null ? request.params : new FzHttpParams();
        // HttpUrl.parse returns null for malformed or non-http(s) URLs, and for the empty string
        // used when the URL is null. The resulting IllegalArgumentException is a RuntimeException,
        // so load returns it without retrying.
        HttpUrl parsed = HttpUrl.parse(request.getUrl() == null ? "" : request.getUrl());
        if (parsed == null) {
            throw new IllegalArgumentException("bad url " + request.getUrl());
        }
        HttpUrl.Builder url = parsed.newBuilder();
        for (Map.Entry<String, String> entry : params.getParams(FzHttpParams.Type.GET).entrySet()) {
            // addQueryParameter percent-encodes the key and the value and appends them after any
            // query already in the URL.
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> entry : params.getParams(FzHttpParams.Type.HEADER).entrySet()) {
            // Entries with null values are skipped. header() replaces an earlier value with the
            // same name.
            if (entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        RequestBody body = buildBody(params);
        if (body != null) {
            // Compression happens after the body is built, so Content-Type stays that of the plain
            // body while Content-Encoding marks the gzip.
            if (params.isBodyGZip()) {
                body = gzip(body);
                builder.header("Content-Encoding", "gzip");
            }
            builder.method(HttpConstants.METHOD_POST, body);
        } else {
            builder.method(HttpConstants.METHOD_GET, null);
        }
        return builder.build();
    }

    @Nullable
    private RequestBody buildBody(FzHttpParams params) {
        // Only the first present kind is sent, in the order multipart, non-empty JSON, non-empty
        // XML, then form fields. Setting both JSON and form fields sends only the JSON.
        if (params.getMultiParts() != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder(params.getMultiParts().getBoundary());
            params.getMultiParts().writeTo(multipart);
            return multipart.build();
        }
        if (!TextUtils.isEmpty(params.getBodyJson())) {
            return RequestBody.create(MediaType.parse(HttpConstants.CONTENT_TYPE_JSON), params.getBodyJson());
        }
        if (!TextUtils.isEmpty(params.getBodyXml())) {
            return RequestBody.create(MediaType.parse(HttpConstants.CONTENT_TYPE_XML), params.getBodyXml());
        }
        Map<String, String> form = params.getParams(FzHttpParams.Type.BODY);
        // A null body here is what makes buildRequest send a GET.
        if (form.isEmpty()) {
            return null;
        }
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // A null form value is sent as an empty string, so the field is still present.
            formBody.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return formBody.build();
    }

    private static RequestBody gzip(RequestBody body) throws IOException {
        // The whole body is written into memory and compressed in one step. The result is a
        // fixed-length body with the original content type.
        okio.Buffer plain = new okio.Buffer();
        body.writeTo(plain);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(plain.readByteArray());
        // close finishes the gzip stream and writes its trailer; reading the bytes before it would
        // give an incomplete archive.
        out.close();
        return RequestBody.create(body.contentType(), bytes.toByteArray());
    }

    /**
     * JSON对象按信封解析code/err_code/msg/err_msg/data；其他内容整体作为字符串data
     */
    public static FzHttpResponseObject parseBody(String body) {
        FzHttpResponseObject object = new FzHttpResponseObject();
        // Null and surrounding whitespace are handled here. Only text that starts with "{" after
        // trimming is tried as JSON.
        String trimmed = body == null ? "" : body.trim();
        if (trimmed.startsWith("{")) {
            try {
                // Malformed JSON, or JSON that is not an object, makes parse or getAsJsonObject
                // throw a RuntimeException, and the code then falls through to the string case.
                JsonObject json = new JsonParser().parse(trimmed).getAsJsonObject();
                object.setCode(intOf(json, "code"));
                object.setErrorCode(intOf(json, "err_code"));
                object.setMsg(stringOf(json, "msg"));
                object.setErrorMsg(stringOf(json, "err_msg"));
                // data keeps the unconverted JsonElement, and is null when the key is absent.
                object.data = json.get("data");
                return object;
            } catch (RuntimeException e) {
                SourceKitLogger.logDebug(TAG, "body is not a JSON envelope");
            }
        }
        // Everything else, such as an XML document or a broken JSON object, is stored whole and
        // untrimmed as a JSON string.
        object.data = new JsonPrimitive(body == null ? "" : body);
        return object;
    }

    private static int intOf(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // A missing key, JSON null, an object or an array gives 0. A numeric string such as "200"
        // is accepted by getAsInt.
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String stringOf(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // Numbers and booleans come back as text. For an object or array, getAsString throws, and
        // parseBody then stores the whole body as a string.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
