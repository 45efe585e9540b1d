package klb.digital.speedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Starts the app as its host does, and plays the part of the user, the GPS and the clock. */
class Launch {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a setting in the default SharedPreferences, where the app reads it. */
    static void setting(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Launches the manifest's launcher activity, as Android does from the launcher. */
    static ActivityController<timer> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(timer.class.getName(), intent.getComponent().getClassName());
        ActivityController<timer> controller = Robolectric.buildActivity(timer.class, intent);
        controller.create().start().postCreate(null).resume();
        steps(20);
        return controller;
    }

    /** Runs the next few tasks of the main looper (it never empties: the display loop reposts itself). */
    static void steps(int count) {
        for (int i = 0; i < count; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static String text(timer screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean keptOn(timer screen) {
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static GpsStatusShadow gps() {
        return (GpsStatusShadow) shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE));
    }

    private static double latitude;

    /** A GPS fix at the given speed in m/s, a little further on and later than the last one. */
    static void fix(float metresPerSecond) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude += 0.001);
        location.setSpeed(metresPerSecond);
        gps().simulateLocation(location);
        steps(20);
    }

    static void clock(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        steps(20);
    }
}
