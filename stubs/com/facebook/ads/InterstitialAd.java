// Stand-in for the ad network's SDK: no ad network can be reached here, so no ad is shown.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad. Loading answers its listener with an error, since no ad network is reachable. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null && !destroyed)
            listener.onError(this, new AdError("No ad network is reachable"));
    }

    public void destroy() {
        destroyed = true;
    }
}
