// Plain stand-in for the Google Sign-In client: its sign-in screen's intent carries the server
// client id that an ID token is requested for.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        // Clears the account at once; the real sign-out runs asynchronously.
        GoogleSignIn.lastAccount = null;
        return new Task<>(null, null);
    }
}
