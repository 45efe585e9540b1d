// Stand-in for the ad network's SDK: no ad network can be reached here, so no ad is shown.
package com.facebook.ads;

/** Ad settings; with no ad network there is nothing for a test device to change. */
public class AdSettings {
    public static void addTestDevice(String deviceId) {
    }
}
