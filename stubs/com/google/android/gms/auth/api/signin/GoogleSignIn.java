// Stand-in for Google Sign-In: hands out clients and reads back the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The intent's contents are ignored: any non-null intent yields the account set through
     * setSignedInAccount, which the real class lacks.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = signedInAccount;
        if (data != null && account != null) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(12501));
    }

    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }
}
