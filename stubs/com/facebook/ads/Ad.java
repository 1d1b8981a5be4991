// Stand-in for Facebook Audience Network (not served here): Ad, the type the listeners receive.
package com.facebook.ads;

public interface Ad {
}
