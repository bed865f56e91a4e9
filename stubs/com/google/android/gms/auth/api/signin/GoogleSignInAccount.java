// Plain stand-in for a Google account: made from the email chosen on the sign-in screen; its ID
// token, present when one was requested, names the server client id, the account id and the email.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String email, String serverClientId) {
        this.email = email;
        this.id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        // Plain text, not a signed JWT as a real ID token is.
        this.idToken = serverClientId == null ? null : "aud=" + serverClientId + ";sub=" + id + ";email=" + email;
    }

    public String getDisplayName() {
        return email.split("@")[0];
    }

    public String getGivenName() {
        return getDisplayName();
    }

    public String getFamilyName() {
        return "";
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
