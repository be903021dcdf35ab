/*
 * Stand-in for the NxAd ad SDK's CallbackAdapter (renamed into package unnamed), which no registry
 * serves. unnamed.MobiusApi passes it to OkHttp's enqueue.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an OkHttp reply or failure into a RequestResult for a ResultListener.
 */
public class CallbackAdapter implements Callback {

    private final ResultListener listener;

    public CallbackAdapter(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onResult(new ErrorResult(e));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            String text = body == null ? null : body.string();
            if (listener != null) {
                listener.onResult(new RequestResult(response.code(), text));
            }
        }
    }
}
