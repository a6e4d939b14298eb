// Stand-in for Google Play services' GoogleAuthUtil: gets OAuth tokens from the platform's AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
    public static final String EXTRA_SCOPE = "scope";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, "com.google"), scope, false);
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.toString());
        }
        if (token == null) {
            Intent consent = new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra(EXTRA_SCOPE, scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }
}
