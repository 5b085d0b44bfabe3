// Replacement of the SDK public library's result callback: a result code and its data.
package com.yuewan.sdkpubliclib.isdk;

import org.json.JSONObject;

public interface ICallback {
    void onFinished(int code, JSONObject data);
}
