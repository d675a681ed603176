/*
 * Checks a second set of score screens, mixing spinner answers with check-box and radio-button
 * clicks. setUp gives each test its own MainActivity. Each test opens one fragment with its title,
 * sets inputs through ScoreScreens.answer or click, then compares the Snackbar text. The expected
 * first line differs by screen: a total, a grade, or major and minor counts. For that reason
 * assertResult takes that line whole and appends the meaning string read from the activity's
 * resources.
 */
package grk.scorespediatria;

import static grk.scorespediatria.ScoreScreens.answer;
import static grk.scorespediatria.ScoreScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Group2ScoresTest {

    /**
     * Filled by setUp before each test; every opened fragment and every getString call in that
     * test go through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // JUnit runs this before every test method, so no test sees another's picks or clicks.
        activity = ScoreScreens.start();
    }

    private void assertResult(View view, String total, int meaning) {
        // total is the whole first line, such as "Grade: II" or "Total: 5", followed by a newline
        // and the meaning text.
        assertEquals(total + "\n" + activity.getString(meaning), ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void downesModerate() {
        View view = ScoreScreens.open(activity, "DownesFragment", R.string.title_activity_downes);
        answer(view, new int[]{R.id.spnMurmullo, R.id.spnTiraje, R.id.spnFrecuenciar, R.id.spnFrecuenciac,
                R.id.spnQuejido, R.id.spnCianosis}, 2, 2, 2, 1, 2, 2);
        assertResult(view, "Total: 5", R.string.dow_valor_3);
    }

    @Test
    public void dssHalfPoints() {
        View view = ScoreScreens.open(activity, "DSSFragment", R.string.title_activity_dss);
        answer(view, new int[]{R.id.spnEdad, R.id.spnHepato, R.id.spnPSS, R.id.spnBlancas, R.id.spnPlaquetas},
                1, 2, 1, 2, 1);
        // The expected total keeps its half point as 9.5, so this screen's sum is not shown as a
        // whole number.
        assertEquals("Total: 9.5\n" + activity.getString(R.string.dss_valor_2), ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void dukeOneMajorOneMinorIsPossible() {
        View view = ScoreScreens.open(activity, "DukeFragment", R.string.title_activity_duke);
        // One major box and one minor box give "Major: 1 Minor: 1" and the duk_valor_2 meaning.
        // This test checks no completeness.
        click(view, R.id.chkMajor1);
        click(view, R.id.chkMinor2);
        assertEquals("Major: 1 Minor: 1\n" + activity.getString(R.string.duk_valor_2), ScoreScreens.snackbar(view));
    }

    @Test
    public void dukeSixMinorsIsDefinite() {
        View view = ScoreScreens.open(activity, "DukeFragment", R.string.title_activity_duke);
        // Six minor boxes and no major give duk_valor_1, a different meaning from one major plus
        // one minor.
        for (int id : new int[]{R.id.chkMinor1, R.id.chkMinor2, R.id.chkMinor3, R.id.chkMinor4, R.id.chkMinor5, R.id.chkMinor6}) {
            click(view, id);
        }
        assertEquals("Major: 0 Minor: 6\n" + activity.getString(R.string.duk_valor_1), ScoreScreens.snackbar(view));
    }

    @Test
    public void edcModerateToSevere() {
        View view = ScoreScreens.open(activity, "EdcFragment", R.string.title_activity_edc);
        answer(view, new int[]{R.id.spnAspecto, R.id.spnOjos, R.id.spnMucosas, R.id.spnLagrimas}, 2, 2, 3, 3);
        assertResult(view, "Total: 6", R.string.edc_valor_3);
    }

    @Test
    public void ehiGradeTwo() {
        View view = ScoreScreens.open(activity, "EhiFragment", R.string.title_activity_ehi);
        // A single radio choice sets the result, and the first line reads "Grade: II" rather than
        // a total.
        click(view, R.id.radioGrado2);
        assertResult(view, "Grade: II", R.string.ehi_valor_2);
    }

    @Test
    public void esbaCountsTheHigherOfWheezeAndCracklesAndTheRatesOfTheAge() {
        View view = ScoreScreens.open(activity, "EsbaFragment", R.string.title_activity_esba);
        // spnEdad comes first so the age is set before the rate spinners. The next two asserts
        // show that spnFr2 is visible and spnFr1 gone after these picks, so the rate spinners
        // answered are the 2-suffixed ones.
        answer(view, new int[]{R.id.spnEdad, R.id.spnSibilancias, R.id.spnCrepitantes, R.id.spnEsfuerzo,
                R.id.spnRelacion, R.id.spnFr2, R.id.spnFc2}, 1, 3, 4, 3, 2, 3, 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.spnFr2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.spnFr1).getVisibility());
        assertResult(view, "Total: 9", R.string.esb_valor_2);
    }

    @Test
    public void esfuerzoModerate() {
        View view = ScoreScreens.open(activity, "EsfuerzoFragment", R.string.title_activity_esfuerzo);
        answer(view, new int[]{R.id.spnMurmullo, R.id.spnTiraje, R.id.spnSibilantes, R.id.spnSensorio}, 2, 3, 2, 1);
        assertResult(view, "Total: 4", R.string.ver_valor_2);
    }

    @Test
    public void evansVeryLight() {
        View view = ScoreScreens.open(activity, "EvansFragment", R.string.title_activity_evans);
        answer(view, new int[]{R.id.spnTas, R.id.spnFc, R.id.spnSudoracion, R.id.spnLagrimas}, 3, 3, 2, 2);
        assertResult(view, "Total: 6", R.string.eva_valor_4);
    }

    @Test
    public void evansItemLeftUnansweredIsIncomplete() {
        View view = ScoreScreens.open(activity, "EvansFragment", R.string.title_activity_evans);
        // spnLagrimas is left out, so complete must be false; the Snackbar text is not checked
        // here.
        answer(view, new int[]{R.id.spnTas, R.id.spnFc, R.id.spnSudoracion}, 3, 3, 2);
        assertFalse(ScoreScreens.complete(view));
    }

    @Test
    public void finneganSixteenIsSevere() {
        View view = ScoreScreens.open(activity, "Finnegan1Fragment", R.string.title_activity_finnegan1);
        // Fifteen ids matched by fifteen positions in the answer call below; the two lists must
        // stay the same length and order.
        int[] ids = {R.id.spnLlanto, R.id.spnHoras, R.id.spnReflejo, R.id.spnTemblore, R.id.spnTemblors,
                R.id.spnConvulsiones, R.id.spnSudoracion, R.id.spnHipertonia, R.id.spnEscoriaciones, R.id.spnFiebre,
                R.id.spnBostezos, R.id.spnEstornudos, R.id.spnSecreciones, R.id.spnPatron, R.id.spnDeposiciones};
        answer(view, ids, 3, 4, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1);
        assertResult(view, "Total: 16", R.string.fim_valor_3);
    }

    @Test
    public void finneganModifiedModerate() {
        View view = ScoreScreens.open(activity, "Finnegan2Fragment", R.string.title_activity_finnegan2);
        // Twenty items, and spnTemblore comes before spnReflejo here. The position list follows
        // this array, not the first Finnegan screen's order.
        int[] ids = {R.id.spnLlanto, R.id.spnHoras, R.id.spnTemblore, R.id.spnReflejo, R.id.spnHipertonia,
                R.id.spnEscoriaciones, R.id.spnSacudidas, R.id.spnConvulsiones, R.id.spnSudoracion, R.id.spnFiebre,
                R.id.spnBostezos, R.id.spnPiel, R.id.spnCongestion, R.id.spnEstornudos, R.id.spnAleteo, R.id.spnFr,
                R.id.spnSuccion, R.id.spnPatron, R.id.spnVomitos, R.id.spnDeposiciones};
        // Three picks above 1 (2, 3, 5) and seventeen at 1 against an expected total of 8.
        answer(view, ids, 2, 3, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        assertResult(view, "Total: 8", R.string.fin_valor_2);
    }
}
