/*
 * Covers screens whose inputs go beyond plain score spinners: the gestational-age spinners, a face
 * picker, the WALCO seek bar and the touch pictures. touch turns a point on a 268 × 392 drawing
 * into view pixels, sends a down and an up event, and drains the main looper so the screen's work
 * has run before the Snackbar is read. The slider test drains the looper the same way after
 * setProgress. Expected texts here are English literals rather than resource lookups, so they only
 * match the default strings.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Group 8: picture spinners, the WALCO slider and the touch pictures (rule of nines, Kramer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Group8ScreensTest {

    /**
     * Set by setUp before each test; every test opens its fragment on it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = ScoreScreens.start();
    }

    /** Touches the picture at (x, y) of its 268 x 392 drawing, as a finger on the screen. */
    private void touch(View view, int x, int y) {
        View image = view.findViewById(R.id.imageview);
        // Scales drawing coordinates to the image's laid-out size: with an image 536 px wide, x =
        // 67 lands at 536 × 67 / 268 = 134 px. If the image has zero width or height, every touch
        // lands at 0 on that axis.
        float px = image.getWidth() * x / 268f, py = image.getHeight() * y / 392f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same point and down time; the up comes 50 ms after the down.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        // Runs the queued main-thread work so the tap's effect is in place before the Snackbar is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballardGivesGestationalAgeFromTheTwelveSigns() {
        View view = ScoreScreens.open(activity, "BallardFragment", R.string.title_activity_ballard);
        int[][] answers = {{R.id.spnPostura, 3}, {R.id.spnVentana, 4}, {R.id.spnRebote, 3},
                {R.id.spnAngulo, 4}, {R.id.spnSigno, 4}, {R.id.spnTalon, 4}, {R.id.spnPiel, 4},
                {R.id.spnLanugo, 4}, {R.id.spnSuperficie, 5}, {R.id.spnMamas, 4},
                {R.id.spnOjooreja, 5}, {R.id.spnGenitalesm, 4}};
        // Each pair is picked in array order. The 33.6 weeks in the comment below split into 33
        // weeks and 0.6 × 7 = 4.2 days, shown as Days: 4.
        for (int[] answer : answers) ScoreScreens.pick(view, answer[0], answer[1]);
        // 12 signs at 2 points: 24 + 24 * 0.4 = 33.6 weeks
        assertEquals("Total: 24\nWeeks: 33 Days: 4", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void capurroGivesWeeksAndTerm() {
        View view = ScoreScreens.open(activity, "CapurroFragment", R.string.title_activity_capurro);
        // The worked sum below is 260, and 260 / 7 = 37.14, which the Snackbar shows as the whole
        // number 37.
        ScoreScreens.pick(view, R.id.spnForma, 3);
        ScoreScreens.pick(view, R.id.spnTamano, 3);
        ScoreScreens.pick(view, R.id.spnFormacion, 3);
        ScoreScreens.pick(view, R.id.spnTextura, 3);
        ScoreScreens.pick(view, R.id.spnPliegues, 3);
        // (204 + 16 + 10 + 10 + 10 + 10) / 7 = 37 weeks
        assertEquals("Total: 37\nTerm newborn (37 to 41 weeks)", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void capurroAcogNamesFullTerm() {
        View view = ScoreScreens.open(activity, "CapurroACOGFragment", R.string.title_activity_capurroa);
        // Position 4 instead of 3 on spnForma and spnPliegues adds 8 and 5 to the Capurro sum: 273
        // / 7 = 39 exactly.
        ScoreScreens.pick(view, R.id.spnForma, 4);
        ScoreScreens.pick(view, R.id.spnTamano, 3);
        ScoreScreens.pick(view, R.id.spnFormacion, 3);
        ScoreScreens.pick(view, R.id.spnTextura, 3);
        ScoreScreens.pick(view, R.id.spnPliegues, 4);
        // (204 + 24 + 10 + 10 + 10 + 15) / 7 = 39 weeks
        assertEquals("Total: 39\nFull term (39 to 40 weeks)", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void silvermanGradesDistressAndFlagsAnUnansweredSign() {
        View view = ScoreScreens.open(activity, "SilvermanFragment", R.string.title_activity_silverman);
        ScoreScreens.pick(view, R.id.spnMovimientos, 2);
        ScoreScreens.pick(view, R.id.spnTiraje, 2);
        ScoreScreens.pick(view, R.id.spnRetraccion, 3);
        ScoreScreens.pick(view, R.id.spnAleteo, 1);
        // Four of the five signs are picked, so the screen is not complete until spnQuejido is
        // picked.
        assertFalse(ScoreScreens.complete(view));
        ScoreScreens.pick(view, R.id.spnQuejido, 2);
        assertEquals("Total: 5\nModerate respiratory distress", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void wongFaceGivesPain() {
        View view = ScoreScreens.open(activity, "WongFragment", R.string.title_activity_wong);
        ScoreScreens.pick(view, R.id.spnFace, 4);
        assertEquals("Total: 6\nModerate pain", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void walcoSliderGivesPain() {
        View view = ScoreScreens.open(activity, "WalcoFragment", R.string.title_activity_walco);
        ((SeekBar) view.findViewById(R.id.seekbarWithIntervals)).setProgress(8);
        // The total follows the seek bar's progress, 8, once the looper has run the change
        // through.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total: 8\nSevere pain", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void ruleOfNinesChildAddsTouchedRegions() {
        View view = ScoreScreens.open(activity, "Regla9NFragment", R.string.title_activity_wallecen);
        touch(view, 67, 38);    // head, front: 7 %
        touch(view, 67, 135);   // trunk, front: 18 %
        touch(view, 185, 300);  // left leg, back: 8 %
        // A second touch on the same region removes its 8 %, leaving 7 + 18 = 25.
        touch(view, 185, 300);  // touched again: cleared
        assertEquals("Total: 25 %", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void ruleOfNinesInfantCountsBackAndButtock() {
        View view = ScoreScreens.open(activity, "Regla9BFragment", R.string.title_activity_walleceb);
        touch(view, 201, 120);  // back: 13 %
        touch(view, 185, 190);  // left buttock: 2.5 %
        // 13 + 2.5 = 15.5; the half point keeps its decimal in the percentage.
        assertEquals("Total: 15.5 %", ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void kramerZoneGivesBilirubin() {
        View view = ScoreScreens.open(activity, "KramerFragment", R.string.title_activity_kramer);
        touch(view, 134, 190);  // lower trunk: zone 3
        // The text gives the zone number on the first line and the zone's description with its
        // bilirubin figure on the second.
        assertEquals("Zone: 3\nLower trunk and thighs: bilirubin about 12 mg/dL (200 µmol/L)",
                ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }
}
