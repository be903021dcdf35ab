/*
 * Turns an HttpResult into a typed callback in two steps. onBackgroundResult calls parseResponse,
 * which converts the response's JSON data into the subclass's type argument and keeps it in
 * parsedResult. onResult then calls handleResult, which picks onError or onSuccess. The target
 * type comes from walking the subclass's generic superclasses, with special handling for JsonVoid,
 * String, JsonObject and List of a JsonInterface type. onBackgroundResult has to run before
 * onResult; otherwise parsedResult is still null and a 200 response ends as "unknown error".
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Types;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.json.JsonHelper;
import com.renvivel.netlib.json.JsonInterface;
import com.renvivel.netlib.json.JsonVoid;
import com.renvivel.task.TaskCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class JsonCallback<ResultType> extends TaskCallback<ResultType> {

    /**
     * Checks run in order: stored exception, then HTTP status other than 200, then a body code
     * other than 0 or 200; e.g. status 200 with body code 500 calls onError(200, 500, "logic error
     * cause code500", null, id).
     */
    public void handleResult(HttpResult result) {
        if (result.getError() != null) {
            onError(result.getStatusCode(), 0, result.getError().getMessage(), result.getError(), result.getRequestId());
        } else if (result.getStatusCode() != 200) {
            onError(result.getStatusCode(), 0, "http error" + result.getStatusCode(), null, result.getRequestId());
        } else if (result.getResult().getCode() != 0 && result.getResult().getCode() != 200) {
            onError(result.getStatusCode(), result.getResult().getCode(), "logic error cause code" + result.getResult().getCode(), null, result.getRequestId());
        } else {
            // A parse exception was already routed to the first branch, so null here means
            // parseResponse never ran or parseData returned null.
            if (parsedResult != null) {
                onSuccess(parsedResult);
            } else {
                onError(result.getStatusCode(), 0, "unknown error", null, result.getRequestId());
            }
        }
    }

    @Override
    public void onResult(ResultType result) {
        handleResult((HttpResult) result);
    }

    @Override
    public void onBackgroundResult(ResultType result) {
        parseResponse((HttpResult) result);
    }

    /**
     * Parses only for status 200 without an error; an exception from parsing is stored on the
     * result, so handleResult later reports it through onError with the exception's message.
     */
    public void parseResponse(HttpResult result) {
        if (result.getError() != null) {
            SourceKitLogger.logDebug("adsdk", "exception task" + result.getError().getMessage());
        } else {
            FzHttpResponseObject data = result.getResult();
            if (result.getStatusCode() == 200 && result.getError() == null) {
                try {
                    parsedResult = parseData(data);
                } catch (Exception e) {
                    result.setError(e);
                }
            }
        }

    }

    /**
     * Written by parseResponse and read by handleResult; it holds the value from the last
     * successful parse on this callback instance.
     */
    public ResultType parsedResult;

    /**
     * Dispatch example: for JsonCallback<List<Item>> with Item implementing JsonInterface, a JSON
     * array is parsed directly, while a JSON object has its array read from the key returned by
     * getListKey; every other type goes to JsonHelper.parseObject.
     */
    private ResultType parseJson(@NonNull JsonElement data) {

        Type target = resolveResponseType(getClass());
        if (target == JsonVoid.class) {
            return (ResultType) new JsonVoid(){

            };
        } else if (target == String.class) {
            return (ResultType) data.toString();
        } else if (target == JsonObject.class) {
            return (ResultType) data.getAsJsonObject();
        } else if (target instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) target;
            Type rawType = parameterizedType.getRawType();
            // rawType.isAssignableFrom(List.class) holds for List and its supertypes such as
            // Collection, but not for ArrayList.
            Type[] arguments = parameterizedType.getActualTypeArguments();
            // 处理 List<T> 类型的结构!!!
            if (rawType instanceof Class && ((Class<?>) rawType).isAssignableFrom(List.class)
                    && arguments.length == 1 && arguments[0] instanceof Class
                    && JsonInterface.class.isAssignableFrom((Class<?>) arguments[0])) {

                if (data.isJsonArray()) {
                    return (ResultType) JsonHelper.parseList(data.getAsJsonArray(), arguments[0]);
                } else {
                    return (ResultType) JsonHelper.parseList(data.getAsJsonObject().get(getListKey())
                            .getAsJsonArray(), arguments[0]);
                }
            }
        }

        return JsonHelper.parseObject(data, target);
    }

    /**
     * Subclasses override this when an object response keeps its array under another key.
     */
    public String getListKey(){
        return "list";
    }

    private ResultType parseData(@NonNull FzHttpResponseObject data) throws Exception {
        return parseJson(data.data);
    }

    public abstract void onError(int httpCode, int errorCode, @Nullable String errorMsg, @Nullable Throwable error,
                                 String requestId);

    public  abstract void onSuccess(@NonNull ResultType result);

    /**
     * Climbs from cls until it meets a parameterized superclass and returns that type's first
     * argument in Gson's canonical form, e.g. class A extends JsonCallback<User> yields User;
     * reaching Object with no parameterized superclass throws.
     */
    public static Type resolveResponseType(Class<?> cls) {
        Type type = cls.getGenericSuperclass();
        while (type instanceof Class) {
            if (type == Object.class) {
                throw new RuntimeException(cls.getName() + " extends " + cls.getSuperclass().getName()
                        + ": missing type parameter.");
            }
            type = ((Class) type).getGenericSuperclass();
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;

        return $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
    }
}
