/*
 * Builds and sends the SDK's backend calls: guest, Google and Facebook sign-in, binding those
 * accounts, fetching the protocol text, entering a game server and verifying a purchase. Each
 * method creates a fresh HttpRequest against Config.BASE_URL, fills form fields from its arguments
 * and from Core, and hands the request to the shared HttpClient with the caller's callback. The
 * sign-in and bind calls sign their fields before sending; the other three do not. Calls made for
 * a logged-in user send its sessionId and userId as a cookie.
 */
package com.lorvanix.gleesdk.utils;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UserInfo;
import com.lorvanix.gleesdk.net.Config;
import com.lorvanix.gleesdk.net.HttpCallback;
import com.lorvanix.gleesdk.net.HttpClient;
import com.lorvanix.gleesdk.net.HttpRequest;

public class NetUtil {

    public static void authGuest(HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/auth/visitor?format=json");
        req.addParam("deviceid", Core.getInstance().getUUID());
        req.addParam("platformid",Core.getInstance().getResource(R.string.platform_id));
        // The millisecond timestamp is a signed field, so each call yields a different Sign.
        req.addParam("t",String.valueOf(System.currentTimeMillis()));
        // Signing follows the last addParam; a field added later would be sent but not covered by
        // Sign.
        req.createSign();
        HttpClient.getInstance().send(req,clk);
    }

    public static void authGoogle(String uid, String token, HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/auth/googlev2?format=json");
        req.addParam("deviceid", Core.getInstance().getUUID());
        req.addParam("platformid",Core.getInstance().getResource(R.string.platform_id));
        req.addParam("t",String.valueOf(System.currentTimeMillis()));
        req.addParam("token",token);
        req.addParam("uid",uid);
        req.createSign();
        HttpClient.getInstance().send(req,clk);
    }

    public static void bindGoogle(UserInfo user,String uid, String token,HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/auth/googlev2?format=json");
        req.addParam("deviceid", Core.getInstance().getUUID());
        req.addParam("platformid",Core.getInstance().getResource(R.string.platform_id));
        req.addParam("t", String.valueOf(System.currentTimeMillis()));
        req.addParam("token",token);
        req.addParam("uid",uid);
        // Same endpoint as authGoogle; the action=BIND field and the session cookie make this a
        // bind rather than a sign-in.
        req.addParam("action","BIND");
        req.createSign();
        // The cookie is a header, not a form field, so setting it after createSign leaves Sign
        // unchanged, e.g. sessionId abc and userId 42 give "ss-id=abc; X-UAId=42".
        req.setCookie(String.format("ss-id=%s; X-UAId=%s",user.sessionId,user.userId));
        HttpClient.getInstance().send(req,clk);
    }

    public static void authFacebook(String uid, String token, HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/auth/facebookv2?format=json");
        req.addParam("deviceid", Core.getInstance().getUUID());
        req.addParam("platformid",Core.getInstance().getResource(R.string.platform_id));
        req.addParam("t",String.valueOf(System.currentTimeMillis()));
        req.addParam("token",token);
        req.addParam("uid",uid);
        req.createSign();
        HttpClient.getInstance().send(req,clk);
    }

    public static void bindFacebook(UserInfo user,String uid, String token,HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/auth/facebookv2?format=json");
        req.addParam("deviceid", Core.getInstance().getUUID());
        req.addParam("platformid",Core.getInstance().getResource(R.string.platform_id));
        req.addParam("t",String.valueOf(System.currentTimeMillis()));
        req.addParam("token",token);
        req.addParam("uid",uid);
        // As in bindGoogle, action=BIND plus the cookie turn this into a bind on the Facebook
        // endpoint.
        req.addParam("action","BIND");
        req.createSign();
        req.setCookie(String.format("ss-id=%s; X-UAId=%s",user.sessionId,user.userId));
        HttpClient.getInstance().send(req,clk);
    }

    public static void getProtocal(HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/protocal?format=json");
        // No parameters are added, so createRequest sends this as a GET with no Sign.
        HttpClient.getInstance().send(req, clk);
    }


    public static void enterGameServer(UserInfo user,String serverCode,HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/role/loginv2?format=json");
        req.addParam("channelId",Core.getInstance().getResource(R.string.channel_id));
        // These fields are sent without createSign, so no v or Sign field is added.
        req.addParam("t", String.valueOf(System.currentTimeMillis()));
        req.addParam("servercode",serverCode);
        req.addParam("versionstr",Core.getInstance().getResource(R.string.sdk_version));
        req.addParam("iscp",Core.getInstance().getResource(R.string.cp));
        req.setCookie(String.format("ss-id=%s; X-UAId=%s",user.sessionId,user.userId));
        HttpClient.getInstance().send(req,clk);
    }

    public static void payVerify(UserInfo user,String data, int serverId,String ex, HttpCallback clk){
        HttpRequest req = new HttpRequest();
        req.setURL(Config.BASE_URL + "/pay2?format=json");
        // Provider is fixed to google for every verification request.
        req.addParam("Provider", "google");
        req.addParam("Version", Core.getInstance().getResource(R.string.sdk_version));
        req.addParam("Data", data);
        // serverId is sent as its decimal string, e.g. 7 becomes "7".
        req.addParam("Sid", String.valueOf(serverId));
        req.addParam("DevId", Core.getInstance().getUUID());
        req.addParam("Args", ex);
        req.setCookie(String.format("ss-id=%s; X-UAId=%s",user.sessionId,user.userId));
        HttpClient.getInstance().send(req,clk);
    }
}
