// Stand-in for Google Sign-In's SignInButton (not served here): a plain button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    public int size = SIZE_STANDARD;

    public SignInButton(Context context) {
        super(context);
        setText("Sign in with Google");
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * Only stores the size; Google's SignInButton also restyles itself.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
