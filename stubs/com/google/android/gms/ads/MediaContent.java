// Stand-in for the Google Mobile Ads SDK (not served here): MediaContent of a native ad; holds
// nothing, as nothing is fetched.
package com.google.android.gms.ads;

public class MediaContent {
}
