/*
 * Checks that the package's launch intent opens the timer screen, which reaches the resumed state
 * with a zeroed timer.
 */
package klb.digital.speedometer;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens the timer screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheTimerScreen() {
        Launch.grantLocation();
        timer screen = Launch.launch().get();
        // Launch has already driven the screen through create, start and resume.
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        assertEquals("0:00.00", Launch.text(screen, R.id.timer));
    }
}
