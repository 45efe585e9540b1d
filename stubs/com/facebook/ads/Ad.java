// Stand-in for the ad network's SDK: no ad network can be reached here, so no ad is shown.
package com.facebook.ads;

/** An ad, as the listener's callbacks receive it. */
public interface Ad {
}
