/*
 * Opens the timer screen under different stored settings and checks the fonts, the speed unit, the
 * run label, the keep-screen-on flag and the theme's background, line image and text colours. A
 * shadow that makes font loading throw shows that a font failure is only logged. Every launch
 * grants location first.
 */
package klb.digital.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;

/** The timer screen opens, with the font, units, screen and theme its settings give. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * The two theme colours that the themes below swap between the text and the timer.
     */
    private static final int CYAN = Color.parseColor("#00e5ed"), RED = Color.parseColor("#ff0000");

    private static timer open() {
        Launch.grantLocation();
        return Launch.launch().get();
    }

    private static String font(timer screen, int id) {
        Typeface typeface = ((TextView) screen.findViewById(id)).getTypeface();
        // Robolectric's legacy typeface shadow keeps the family name it was created with, which
        // includes the asset path checked below.
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    private static int drawn(Drawable drawable) {
        // The resource id that the drawable was inflated from, compared with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void opensWithTheDefaults() {
        timer screen = open();
        for (int id : new int[] {R.id.textView1, R.id.t2, R.id.timer, R.id.textView3, R.id.timeText, R.id.textView2})
            assertTrue(font(screen, id).endsWith("fonts/digii.ttf"));
        // prefSendReport absent: both unit checks run and the second, mph, stays.
        assertEquals("mph", Launch.text(screen, R.id.t2));
        assertEquals("0-60 " + screen.getString(R.string.timerTextRun), Launch.text(screen, R.id.timeText));
        assertTrue(Launch.keptOn(screen));
        // No theme: the layout keeps its own look.
        assertNull(screen.findViewById(R.id.bg).getBackground());
        assertEquals(R.drawable.line, drawn(((ImageView) screen.findViewById(R.id.line)).getDrawable()));
    }

    @Test
    public void secondFontKilometresAndScreenLeftToSleep() {
        // Font choice 12 is expected to load fonts/el.ttf, which the timer uses.
        Launch.setting("textFont", "12");
        Launch.setting("prefSendReport", false);
        // With screenOn false the keep-screen-on flag is expected to stay unset.
        Launch.setting("screenOn", false);
        timer screen = open();
        assertTrue(font(screen, R.id.timer).endsWith("fonts/el.ttf"));
        assertEquals("km/h", Launch.text(screen, R.id.t2));
        assertEquals("0-100 " + screen.getString(R.string.timerTextRun), Launch.text(screen, R.id.timeText));
        assertFalse(Launch.keptOn(screen));
    }

    @Test
    public void themesPickedByLength() {
        // Set once for all four themes, so every launch shows mph, as checked at the end of theme.
        Launch.setting("prefSendReport", true);
        // The theme is chosen by the length of its value: four characters give the backo image,
        // the plain line, black text and a cyan timer, while three give a plain black background,
        // the blue line, cyan text and a red timer.
        theme("abcd", R.drawable.backo, R.drawable.line, Color.BLACK, CYAN);
        theme("abc", 0, R.drawable.line_blue, CYAN, RED);
        theme("ab", 0, R.drawable.line_red, RED, CYAN);
        theme("a", R.drawable.back, R.drawable.line, Color.BLACK, RED);
    }

    /** Launches with the theme; a background of 0 stands for plain black. */
    private static void theme(String value, int background, int line, int text, int time) {
        // Each call overwrites the stored theme and launches a fresh screen, so earlier themes do
        // not carry over.
        Launch.setting("screenTheme", value);
        timer screen = open();
        Drawable drawn = screen.findViewById(R.id.bg).getBackground();
        // With no image, the theme's background is expected to be a ColorDrawable holding black.
        if (background == 0) assertEquals(Color.BLACK, ((ColorDrawable) drawn).getColor());
        else assertEquals(background, drawn(drawn));
        assertEquals(line, drawn(((ImageView) screen.findViewById(R.id.line)).getDrawable()));
        for (int id : new int[] {R.id.textView1, R.id.t2, R.id.textView3, R.id.timeText, R.id.textView2})
            assertEquals(value, text, ((TextView) screen.findViewById(id)).getCurrentTextColor());
        assertEquals(value, time, ((TextView) screen.findViewById(R.id.timer)).getCurrentTextColor());
        assertEquals("mph", Launch.text(screen, R.id.t2));
    }

    @Test
    @Config(shadows = BrokenFonts.class)
    public void fontThatFailsToLoadIsOnlyLogged() {
        timer screen = open();
        assertFalse(ShadowLog.getLogsForTag("Font error").isEmpty());
        assertEquals("mph", Launch.text(screen, R.id.t2));
    }

    /** Fonts that fail to load, as a broken font file does. */
    @Implements(Typeface.class)
    public static class BrokenFonts extends ShadowLegacyTypeface {
        @Implementation
        protected static Typeface createFromAsset(AssetManager assets, String path) {
            // Throws for every asset path, so no custom font ever loads.
            throw new RuntimeException("Can't load " + path);
        }
    }
}
