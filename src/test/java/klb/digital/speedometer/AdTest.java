/*
 * Checks that launching the timer screen loads one interstitial ad, whose failed load shows up in
 * the log under the InterstitialAd tag, and that the noAds setting stops any ad from loading.
 */
package klb.digital.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The interstitial ad, through the ad network's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Reads the log afresh on each call, so each count covers every entry logged up to that
     * moment.
     */
    private static List<ShadowLog.LogItem> adLog() {
        return ShadowLog.getLogsForTag("InterstitialAd");
    }

    @Test
    public void adIsLoadedWithItsListenerAndDestroyedWithTheScreen() {
        Launch.grantLocation();
        ActivityController<timer> controller = Launch.launch();
        // The stub answers each load with an error, so one entry means one load with the listener
        // set.
        assertEquals(1, adLog().size());
        assertTrue(adLog().get(0).msg.startsWith("Interstitial ad failed to load: "));
        controller.pause().stop().destroy();
        // A destroyed ad loads nothing, so its listener hears nothing more.
        controller.get().createInterstitialAd();
        assertEquals(1, adLog().size());
    }

    @Test
    public void noAdsLoadsNone() {
        // Stored before launch, since the screen reads its settings as it opens.
        Launch.setting("noAds", true);
        Launch.grantLocation();
        Launch.launch();
        assertTrue(adLog().isEmpty());
    }
}
