package klb.digital.speedometer;

import static org.junit.Assert.assertEquals;

import android.location.GpsStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timing a run from GPS fixes, and the GPS status line. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    private timer screen;

    private void open(boolean mph) {
        Launch.setting("prefSendReport", mph);
        Launch.grantLocation();
        screen = Launch.launch().get();
    }

    private String speed() {
        return Launch.text(screen, R.id.textView1);
    }

    private String time() {
        return Launch.text(screen, R.id.timer);
    }

    /** Starts at 20 m/s, passes the target at the given speed and comes back to a standstill. */
    private void run(String shownSpeed, float pastTarget) {
        Launch.fix(20);
        assertEquals(shownSpeed, speed());
        Launch.clock(5432);
        assertEquals("0:05.43", time());
        Launch.fix(pastTarget);
        String frozen = time();
        Launch.clock(2000);
        assertEquals(frozen, time());
        Launch.fix(0.2f);
        Launch.fix(20);
        Launch.clock(1000);
        assertEquals("0:01.00", time());
    }

    @Test
    public void timesZeroToHundredKilometres() {
        open(false);
        run("72", 28);
    }

    @Test
    public void timesZeroToSixtyMiles() {
        open(true);
        // 27 m/s is 97 km/h but 60.4 mph: past the target only in mph.
        run("45", 27);
    }

    @Test
    public void clockStartsOncePerStandstill() {
        open(false);
        Launch.fix(20);
        Launch.clock(1000);
        Launch.fix(25);
        Launch.clock(700);
        assertEquals("0:02.00", time());
        // Back under the target after passing it: the time stays frozen until a standstill.
        Launch.fix(30);
        String frozen = time();
        Launch.fix(20);
        Launch.clock(1000);
        assertEquals(frozen, time());
    }

    @Test
    public void gpsStatusLine() {
        open(false);
        GpsStatus.Listener listener = Launch.gps().gpsStatusListeners.get(0);
        listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        assertEquals(screen.getString(R.string.statusInitializing), Launch.text(screen, R.id.textView3));
        listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        assertEquals(screen.getString(R.string.statusInitializing), Launch.text(screen, R.id.textView3));
        listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        assertEquals(screen.getString(R.string.statusStopped), Launch.text(screen, R.id.textView3));
        listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        assertEquals(screen.getString(R.string.statusReady), Launch.text(screen, R.id.textView3));
    }
}
