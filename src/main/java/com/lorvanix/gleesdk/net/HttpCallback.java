/*
 * Receives a request's outcome: the parsed JSON body on success, or an error code and message.
 */
package com.lorvanix.gleesdk.net;

import com.alibaba.fastjson.JSONObject;

public interface HttpCallback {
    void onSuccess(JSONObject data);
    void onFail(String errorCode, String errorMessage);
}
