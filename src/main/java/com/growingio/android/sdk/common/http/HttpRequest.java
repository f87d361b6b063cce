/*
 * Wraps one OkHttp Request and runs it asynchronously through a single static client that carries
 * RetryInterceptor. enqueue hands the call to OkHttp. On OkHttp's thread, the callback parses the
 * body into the callback's type and posts the outcome to the main looper, where a cancel made
 * earlier suppresses it. The static get, postData and postJson open the builders, and their
 * build() creates instances of this class.
 */
package com.growingio.android.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import com.growingio.android.sdk.common.log.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One asynchronous request, sent through the OkHttpClient that all requests share.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * One client for all requests, so OkHttp's connection pool and dispatcher threads are shared
     * rather than created per request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new RetryInterceptor())
            .build();

    private final Request mRequest;
    /**
     * Volatile because cancel() may run on a different thread from the one that called enqueue.
     */
    private volatile Call mCall;
    /**
     * Written by cancel() and read on the main thread inside deliver, so it must be visible across
     * threads.
     */
    private volatile boolean mCanceled = false;

    HttpRequest(Request request) {
        mRequest = request;
    }

    public static GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public static DataPostRequestBuilder postData(String url) {
        return new DataPostRequestBuilder(url);
    }

    public static JsonPostRequestBuilder postJson(String url) {
        return new JsonPostRequestBuilder(url);
    }

    public <T> HttpRequestTask enqueue(final DataCallback<T> callback) {
        mCall = CLIENT.newCall(mRequest);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "Request " + mRequest.url() + " failed", e);
                // -1 stands for an I/O failure, as opposed to the positive HTTP statuses passed
                // for non-2xx responses.
                deliver(callback, false, null, null, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // Runs on OkHttp's thread, so parse and fromJson run off the main thread.
                        // body().string() reads the whole body and can throw IOException, which
                        // the catch below handles.
                        T result = parse(callback, response.body().string());
                        deliver(callback, true, result, response.headers().toMultimap(), 0);
                    } else {
                        // A non-2xx response passes its status unchanged, for example 404; the
                        // body is not parsed.
                        deliver(callback, false, null, null, response.code());
                    }
                } catch (IOException e) {
                    // Read failures go through onFailure, so they are logged and reported as -1
                    // exactly like a network failure.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection on every path, including after an
                    // exception.
                    response.close();
                }
            }
        });
        return new HttpRequestTask(this);
    }

    /**
     * The flag is set before the call is canceled. That way, a result that was already posted but
     * hasn't run yet is dropped too. mCall is still null if enqueue was never called.
     */
    void cancel() {
        mCanceled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private <T> void deliver(final DataCallback<T> callback, final boolean success, final T result,
                             final Map<String, List<String>> headers, final int errorCode) {
        // mCanceled is checked when the Runnable runs on the main thread, not when it is posted,
        // so a later cancel still wins.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCanceled) {
                    return;
                }
                if (success) {
                    callback.onSuccess(result, headers);
                } else {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Builds the result through the static fromJson(String) of the callback's type argument; Void,
     * or a type that can't be read, gives null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T parse(DataCallback<T> callback, String body) {
        // Only interfaces that the callback's own class implements directly are examined. An
        // anonymous DataCallback<Foo> exposes Foo. A lambda, or a class that gets DataCallback
        // through a superclass or a type variable, exposes no Class argument and yields null.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == DataCallback.class) {
                Type resultType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (resultType instanceof Class && resultType != Void.class) {
                    try {
                        // fromJson must be a public static method on the result class. A missing
                        // method, or an exception thrown inside it, is logged and the result
                        // becomes null; success is still delivered.
                        return (T) ((Class<?>) resultType).getMethod("fromJson", String.class).invoke(null, body);
                    } catch (Exception e) {
                        Logger.e(TAG, "Can't build " + resultType + " from the response", e);
                    }
                }
            }
        }
        return null;
    }
}
