/*
 * Drives the timer screen through a missing and a granted location permission, GPS being switched
 * off, and pause, resume and back. It checks which GPS listeners are registered, what the toasts
 * say and what the speed and timer text views show.
 */
package klb.digital.speedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Location permission, GPS switched off, pause and resume, and back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Test
    public void withoutPermissionAsksAndStops() {
        // Launched without grantLocation, so the screen finds no location permission.
        ActivityController<timer> controller = Launch.launch();
        timer screen = controller.get();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1340, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);
        // The location listeners and GPS status listeners are both expected to be empty while
        // permission is missing.
        assertTrue(Launch.gps().getLocationUpdateListeners().isEmpty());
        assertTrue(Launch.gps().gpsStatusListeners.isEmpty());
        assertEquals(screen.getString(R.string.permissions_not_given), ShadowToast.getTextOfLatestToast());
        // Denied: the dialog closes and the screen resumes; it tells again but does not reopen the dialog.
        ShadowToast.reset();
        // Stands in for the permission dialog closing, which pauses and resumes the screen.
        controller.pause().resume();
        // The same request object shows that resuming made no new request.
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        assertEquals(screen.getString(R.string.permissions_not_given), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedOnThePromptThenAFixIsTimed() {
        ActivityController<timer> controller = Launch.launch();
        Launch.grantLocation();
        // Permission is granted after launch, so only the resume can register the listeners; the
        // screen itself is expected among the GPS status listeners.
        controller.pause().resume();
        assertTrue(Launch.gps().gpsStatusListeners.contains(controller.get()));
        Launch.fix(20);
        assertEquals("mph", Launch.text(controller.get(), R.id.t2));
        // With prefSendReport absent the unit is mph: 20 m/s is 44.7 mph, shown as 45.
        assertEquals("45", Launch.text(controller.get(), R.id.textView1));
        Launch.clock(1000);
        // The fix above started the timer, so one simulated second reads 0:01.00.
        assertEquals("0:01.00", Launch.text(controller.get(), R.id.timer));
    }

    @Test
    public void gpsSwitchedOffIsToasted() {
        Launch.grantLocation();
        Launch.launch();
        Launch.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Runs the queued tasks so that the provider change reaches the screen before the toast is
        // read.
        Launch.steps(20);
        assertEquals("Gps Disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseStopsListeningResumeListensAgainAndBackCloses() {
        Launch.setting("prefSendReport", false);
        Launch.grantLocation();
        ActivityController<timer> controller = Launch.launch();
        timer screen = controller.get();
        controller.pause();
        Launch.fix(20);
        // Paused, the screen ignores the fix and still shows 0.
        assertEquals("0", Launch.text(screen, R.id.textView1));
        // The flag is cleared first, so the check after resume proves that resume sets it again.
        screen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controller.resume();
        assertTrue(Launch.keptOn(screen));
        Launch.fix(20);
        // prefSendReport false gives km/h: 20 m/s times 3.6 is 72.
        assertEquals("72", Launch.text(screen, R.id.textView1));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        Launch.steps(20);
        // After destroy, the main looper empties, so the display loop has stopped reposting
        // itself.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
