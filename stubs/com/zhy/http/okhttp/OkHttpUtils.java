// Replacement of the okhttputils library (com.zhy.http.okhttp): hands each request on to okhttp3 and posts the answer to the main looper.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /** A request whose params go form-encoded in the body. */
    public static Builder post() {
        return new Builder(true);
    }

    /** A request whose params go in the query. */
    public static Builder get() {
        return new Builder(false);
    }

    public static class Builder {
        private final boolean post;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final Builder builder;

        RequestCall(Builder builder) {
            this.builder = builder;
        }

        /** The body of a 2xx answer reaches onResponse, anything else onError; both run on the main looper (request id 0). */
        public void execute(final StringCallback callback) {
            // Only onError and onResponse are ever called here, unlike okhttputils, whose
            // RequestCall.execute also calls the callback's onBefore before sending and onAfter
            // once the request ends.
            final Handler main = new Handler(Looper.getMainLooper());
            Request.Builder request = new Request.Builder();
            try {
                if (builder.post) {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> e : builder.params.entrySet()) {
                        form.add(e.getKey(), e.getValue());
                    }
                    request.url(builder.url).post(form.build());
                } else {
                    HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
                    for (Map.Entry<String, String> e : builder.params.entrySet()) {
                        url.addQueryParameter(e.getKey(), e.getValue());
                    }
                    request.url(url.build());
                }
            } catch (final RuntimeException e) {
                main.post(() -> callback.onError(null, e, 0));
                return;
            }
            client.newCall(request.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            throw new IOException("request failed, response's code is : " + r.code());
                        }
                        final String body = r.body().string();
                        main.post(() -> callback.onResponse(body, 0));
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }
            });
        }
    }
}
