/*
 * Static UI controller between the SDK dialogs and the login, bind and agreement logic. Button
 * handlers start a provider login through GleeCore or a guest login through NetUtil. Those results
 * reach Core, which calls back into onLoginSuccess, onLoginFail or onBindSuccess here to close or
 * switch dialogs. The agreement text is fetched, Base64-decoded and loaded into a WebView on the
 * main thread.
 */
package com.lorvanix.gleesdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.dravitia.core.GleeCore;
import com.dravitia.core.util.Base64;
import com.dravitia.core.util.Base64DecoderException;
import com.lorvanix.gleesdk.UI.AccountDialog;
import com.lorvanix.gleesdk.UI.BindDialog;
import com.lorvanix.gleesdk.UI.GActivityManager;
import com.lorvanix.gleesdk.UI.LoginDialog;
import com.lorvanix.gleesdk.UI.RuleDialog;
import com.lorvanix.gleesdk.UI.UserCenterDialog;
import com.lorvanix.gleesdk.UI.UserInfoDialog;
import com.lorvanix.gleesdk.net.HttpCallback;
import com.lorvanix.gleesdk.utils.NetUtil;

public class Ctrl {

    public interface CallBackLisitener {
        void onAgreement(String agreement);
    }

    /**
     * Shows the login-in-progress dialog for a saved user; when it fires, the login restarts with
     * that user's provider. Facebook is passed true here, unlike the fresh button path, which
     * clears the stored record and passes false.
     */
    public static void showLoginingView(UserInfo user) {
        LoginDialog.getInstance().show(user, new LoginDialog.LoginListener() {
            @Override
            public void onLogin(UserInfo user) {
                switch (user.loginType){
                    case Facebook:
                        GleeCore.getInstance().onFacebookLoginBtnClick(true);
                        break;
                    case Google:
                        Ctrl.onGoogleLoginBtnClick();
                        break;
                    case Guest:
                        Ctrl.onGuestLoginBtnClick();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void onLoginEnterBtnClick(UserInfo user) {
        showLoginingView(user);
    }

    public static void showLoginView() {
      AccountDialog.getInstance().show();
    }


    /**
     * The stored Facebook login record is cleared before the login starts.
     */
    public static void onFacebookLoginBtnClick() {
        GleeCore.getInstance().clearFacebookLoginRecord();
        GleeCore.getInstance().onFacebookLoginBtnClick(false);
    }

    public static void onGoogleLoginBtnClick() {
        GleeCore.getInstance().onGoogleLoginBtnClick();
    }

    /**
     * Core is the callback, so the reply goes through Core.onSuccess like the provider logins.
     */
    public static void onGuestLoginBtnClick() {
        NetUtil.authGuest(Core.getInstance());
    }


    public static void onAccountSwitchBtnClick(){
        showLoginView();
    }

    public static void showAgreementView() {
      RuleDialog.getInstance().show();
    }

    /**
     * The response's "msg" field is Base64-decoded and posted to the main looper, because WebView
     * calls belong on the UI thread. If decoding fails, the stack trace is printed and the WebView
     * is not changed.
     */
    public static void loadAgreementContent(final WebView webView) {
        NetUtil.getProtocal(new HttpCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                try {
                    final String content = new String(Base64.decode(responseBody.getString("msg")));
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                        }
                    });
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Core.getInstance().onHttpRequestFail(errorCode, errorMsg);
            }
        });
    }


    public static void showUserCenter(UserInfo user) {
        UserCenterDialog.getInstance().show(user);
    }


    /**
     * Binding starts a Facebook login; since the current user is a Guest, Core handles the result
     * as a bind, not a new login.
     */
    public static void onGuestBindBtnClick() {
        Ctrl.onFacebookLoginBtnClick();
    }

    /**
     * Called from Core.onBind after the bound account is stored, so the refreshed user center
     * shows it.
     */
    public static void onBindSuccess(){
        BindDialog.Dismiss();
        UserCenterDialog.getInstance().Update();
    }

    public static void onLoginSuccess(){
        GActivityManager.Destroy();
    }

    /**
     * Runs on the UI thread. It switches to the account view only if the login-in-progress dialog
     * is showing; otherwise nothing changes.
     */
    public static void onLoginFail(){

        Core.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ( LoginDialog.getInstance().getDialog().isShowing()) {
                    Ctrl.showLoginView();
                    LoginDialog.Dismiss();
                }
            }
        });

    }


    public static void onUserInfoBtnClick(UserInfo user){
        UserInfoDialog.getInstance().show(user);
    }


}
