// Stand-in for Google Sign-In (not served here): GoogleSignInClient; the sign-in intent carries
// only the action (whoever answers it returns the extras GoogleSignIn reads).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
