// Replacement of the okhttputils library's string callback: the answer of an OkHttpUtils request, on the main looper.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** A failed request or a non-2xx answer; call is null when the request could not be built. */
    public abstract void onError(Call call, Exception e, int id);

    /** The body of a 2xx answer. */
    public abstract void onResponse(String response, int id);
}
