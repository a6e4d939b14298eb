/*
 * Collects form parameters, a URL and an optional cookie, then builds an OkHttp Request from them.
 * Parameters live in a TreeMap, so both the signature input and the form body follow ascending key
 * order. createSign has to run after the last addParam and before createRequest, because it hashes
 * only the values present at that moment.
 */
package com.lorvanix.gleesdk.net;

import android.util.Log;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.utils.Util;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;

public class HttpRequest {
    private TreeMap<String,String> param  = new TreeMap<>();
    private String url;
    private String cookie;

    public void setURL(String url){
        this.url = url;
    }

    public void addParam(String key, String value){
        param.put(key,value);
    }

    public void setCookie(String cookie){
        this.cookie = cookie;
    }

    public void createSign(){
        // v is inserted before hashing, so its value is covered by the signature.
        param.put("v","2");
        Collection<String> values = param.values();
        StringBuilder sb = new StringBuilder();
        // Only values are joined, never keys, e.g. {a=1, b=x, v=2} hashes "1x2" followed by the
        // server key.
        for(String s: values){
            sb.append(s);
        }
        sb.append(Core.getInstance().getResource(R.string.serverkey));
        // Sign is stored after hashing, so it is not part of its own input.
        param.put("Sign", Util.md5(sb.toString()));
    }

    public Request createRequest(){

        Log.d("Test","Send------------:");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Log.d("Test", url);
        // With no parameters the builder stays a GET; otherwise the request becomes a form-encoded
        // POST.
        if(!param.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for(Map.Entry<String,String> e : param.entrySet()) {
                formBuilder.add(e.getKey(), e.getValue());
                Log.d("Test", "Key:" + e.getKey());
            }
            builder.post(formBuilder.build());
        }
        if(cookie!=null && !cookie.isEmpty()) {
            builder.addHeader("Cookie", cookie);
        }else{
            builder.removeHeader("Cookie");
        }
        builder.addHeader("Accept-Language", Util.getLanguageHeader());
        return builder.build();
    }
}
