// Plain stand-in for Google Sign-In. Nothing here answers the sign-in screen: whoever plays the
// person puts the chosen account's email in the result as Intent.EXTRA_EMAIL; a result without one
// is a cancelled sign-in (status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The account last signed in, until sign-out. */
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads a static field shared by all contexts, where the real call reads the sign-in stored
     * for the app.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(Intent.EXTRA_EMAIL);
        if (email == null) {
            return new Task<>(null, new ApiException(12501));
        }
        lastAccount = new GoogleSignInAccount(email, data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        return new Task<>(lastAccount, null);
    }
}
