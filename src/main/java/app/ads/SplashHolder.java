/*
 * Keeps a reference to the splash activity behind the SplashCallback interface and adds no
 * behaviour of its own.
 */
package app.ads;

import com.PelnoTra.Mojmasti.SplashActivity;

import app.callback.SplashCallback;

public class SplashHolder implements SplashCallback {
    public final SplashActivity activity;

    public SplashHolder(SplashActivity splashActivity){
        this.activity =splashActivity;
    }
}
