/*
 * Sends an HttpRequest asynchronously through one shared OkHttp client and turns the reply into an
 * HttpCallback call. A loading view is shown before the call is enqueued and hidden when either a
 * response or a failure arrives. An HTTP 200 body that parses as a JSON object goes to onSuccess
 * unless it carries a ResponseStatus object, which becomes onFail with its ErrorCode and Message.
 * Other status codes, unparsable bodies and I/O errors also end in onFail.
 */
package com.lorvanix.gleesdk.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UI.LoadingDialog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClient {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static HttpClient Ins;
    /**
     * The connect timeout is five seconds; read and write timeouts keep OkHttp's defaults.
     */
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build();

    public static HttpClient getInstance(){
        if(Ins == null){
            Ins = new HttpClient();
        }
        return Ins;
    }

    private HttpClient(){

    }

    public void send(final HttpRequest req,final HttpCallback clk){
        LoadingDialog.showLoadingView();
        // OkHttp runs these callbacks on a background thread, so HttpCallback implementations that
        // touch views have to switch threads themselves.
        client.newCall(req.createRequest()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadingDialog.hideLoadingView();
                int code = response.code();
                if(code == 200) {
                    String responseBody = response.body().string();
                    JSONObject o;
                    try {
                        // A parse exception is mapped to null, so it and a null parse result both
                        // take the invalid-response path below.
                        o = JSON.parseObject(responseBody);
                    } catch (JSONException e) {
                        o = null;
                    }
                    if(o == null){
                        // The raw body goes in the error-code slot and the message is null.
                        clk.onFail("invalid response:" + responseBody , null);
                        return;
                    }

                    // A ResponseStatus key marks a server error even with HTTP 200, e.g.
                    // {"ResponseStatus":{"ErrorCode":"X","Message":"Y"}} yields onFail("X", "Y").
                    if (o.containsKey("ResponseStatus")) {
                        JSONObject oo = o.getJSONObject("ResponseStatus");
                        clk.onFail(oo.getString("ErrorCode"), oo.getString("Message"));
                        return;
                    }
                    //successful
                    clk.onSuccess(o);
                }else{
                    // A non-200 body is never read, so the response is closed here to release it,
                    // e.g. a 404 reports "httpcode:404" with a null message.
                    response.close();
                    clk.onFail("httpcode:" + String.valueOf(code) , null );
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LoadingDialog.hideLoadingView();
                // In debug mode both arguments carry the exception text; otherwise the message is
                // a localized tip for unknown hosts and empty for every other error.
                if(Core.DEVELOP_MODE == Core.DevelopModel.Debug) {
                    clk.onFail(e.toString(), e.toString());
                }else{
                    String errorMsg = "";
                    if(e instanceof UnknownHostException){
                        errorMsg = Core.getInstance().getResource(R.string.unkhnownhostexception_tip);
                    }
                    clk.onFail(e.toString(),errorMsg);
                }
                e.printStackTrace();
            }
        });
    }
}
