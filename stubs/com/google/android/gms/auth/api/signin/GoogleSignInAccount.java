// Stand-in for Google Sign-In (not served here): GoogleSignInAccount, a display name and an id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public final String displayName;
    public final String id;

    public GoogleSignInAccount(String displayName, String id) {
        this.displayName = displayName;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }
}
