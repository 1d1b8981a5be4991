// Stand-in for Facebook Audience Network (not served here): AudienceNetworkAds; nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
