/*
 * Covers score screens that are answered either through spinners or, for the staged screens,
 * through a single radio button. Each test runs on a MainActivity started fresh by setUp. open
 * picks spinner positions by index, chooseStage clicks one radio, and total builds the expected
 * Snackbar from the localized total_score prefix, the total and the interpretation. assertResult
 * then also requires the done icon. The staged screens are checked against their own prefix string
 * followed by a Roman numeral, and two tests assert directly because they expect an incomplete
 * form or a disabled spinner.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresGroup5Test {

    /**
     * Set in setUp and used by total and the staged-screen checks to read strings in the running
     * locale.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = ScoreScreens.start();
    }

    // Opens the screen as its card does and picks, in order, the given position of each spinner.
    private View open(String fragment, int title, int[] spinners, int... positions) {
        View view = ScoreScreens.open(activity, fragment, title);
        ScoreScreens.answer(view, spinners, positions);
        return view;
    }

    /**
     * Stage screens take one radio click instead of spinner answers, and that click alone is
     * expected to produce the result.
     */
    private View chooseStage(String fragment, int title, int radio) {
        View view = ScoreScreens.open(activity, fragment, title);
        ScoreScreens.click(view, radio);
        return view;
    }

    /**
     * Here the prefix comes from R.string.total_score rather than a literal, so the expected text
     * follows whatever that string holds. For example, total("6", sam_valor_2) gives that prefix,
     * then 6, a newline and the sam_valor_2 text.
     */
    private String total(String total, int texto) {
        return activity.getString(R.string.total_score) + total + "\n" + activity.getString(texto);
    }

    private void assertResult(View view, String expected) {
        assertEquals(expected, ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void ross2ShowsTheChosenClass() {
        View view = chooseStage("Ross2Fragment", R.string.title_activity_ross2, R.id.radioEstadio3);
        // The Roman numeral III follows the roi_total prefix and a space, then the class text on
        // the next line.
        assertResult(view, activity.getString(R.string.roi_total) + " III\n" + activity.getString(R.string.roi_valor_3));
    }

    @Test
    public void samuelAddsTheTwoPointSigns() {
        View view = open("SamuelFragment", R.string.title_activity_samuel,
                new int[]{R.id.spnAnorexia, R.id.spnNauseas, R.id.spnMigracion, R.id.spnFiebre,
                        R.id.spnDolorp, R.id.spnDolorc, R.id.spnLeucocitos, R.id.spnNeutrofilia},
                2, 2, 1, 1, 2, 2, 1, 1);
        assertResult(view, total("6", R.string.sam_valor_2));
    }

    @Test
    public void sarnatShowsTheChosenStage() {
        View view = chooseStage("SarnatFragment", R.string.title_activity_sarnat, R.id.radioEstadio2);
        assertResult(view, activity.getString(R.string.sar_total) + " II\n" + activity.getString(R.string.sar_valor_2));
    }

    @Test
    public void sbsNegativeStateIsOversedated() {
        View view = open("SbsFragment", R.string.title_activity_sbs, new int[]{R.id.spnSedacion}, 1);
        // Position 1 of the only spinner is expected to give -3 and sbs_valor_1, so the prefix is
        // followed by a negative number.
        assertResult(view, total("-3", R.string.sbs_valor_1));
    }

    @Test
    public void sbsBackToThePromptIsIncompleteWithoutTotal() {
        // The same spinner appears twice in the list, so it is set to 4 and then back to 0, the
        // first position.
        View view = open("SbsFragment", R.string.title_activity_sbs,
                new int[]{R.id.spnSedacion, R.id.spnSedacion}, 4, 0);
        // An empty Snackbar text with an incomplete icon is the expected state once the choice is
        // undone.
        assertEquals("", ScoreScreens.snackbar(view));
        assertFalse(ScoreScreens.complete(view));
    }

    @Test
    public void scarfoneSevereAttack() {
        View view = open("ScarfoneFragment", R.string.title_activity_scarfone,
                new int[]{R.id.spnFrecuencia, R.id.spnSibilancias, R.id.spnConciente, R.id.spnMusculos, R.id.spnSat02},
                4, 4, 4, 3, 4);
        assertResult(view, total("14", R.string.sca_valor_3));
    }

    @Test
    public void shockSevere() {
        View view = open("ShockFragment", R.string.title_activity_shock,
                new int[]{R.id.spnColor, R.id.spnCirculacion, R.id.spnLlenado, R.id.spnTemp, R.id.spnPulsos, R.id.spnPresion},
                3, 3, 3, 2, 1, 1);
        assertResult(view, total("7", R.string.sho_valor_4));
    }

    @Test
    public void sosFourOrMoreSignsIsWithdrawal() {
        int[] spinners = {R.id.spnTaquicardia, R.id.spnTaquipnea, R.id.spnFiebre, R.id.spnSudoracion,
                R.id.spnAgitacion, R.id.spnAnsiedad, R.id.spnTemblores, R.id.spnMovimientos, R.id.spnHipertonia,
                R.id.spnLlanto, R.id.spnMuecas, R.id.spnInsomnio, R.id.spnAlucinaciones, R.id.spnVomitos,
                R.id.spnDiarrea};
        // Four of the fifteen items are at position 2 and the rest at 1. The expected total is 4.
        View view = open("SosFragment", R.string.title_activity_sos, spinners,
                2, 2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        assertResult(view, total("4", R.string.sos_valor_1));
    }

    @Test
    public void sqtlTorsadeLeavesSyncopeUncounted() {
        // spnSincope is left out of the answer list. After these answers it is expected to sit at
        // position 1 and be disabled.
        View view = open("SqtlFragment", R.string.title_activity_sqtl,
                new int[]{R.id.spnQtc, R.id.spnTaquicardia, R.id.spnOnda, R.id.spnMuescas, R.id.spnBradicardia,
                        R.id.spnSordera, R.id.spnFamiliares, R.id.spnMuerte},
                2, 2, 2, 1, 2, 1, 1, 1);
        Spinner sincope = (Spinner) view.findViewById(R.id.spnSincope);
        assertEquals(1, sincope.getSelectedItemPosition());
        assertFalse(sincope.isEnabled());
        // Totals can be fractional, as the expected 4.5 shows.
        assertResult(view, total("4.5", R.string.qtl_valor_3));
    }

    @Test
    public void sqtlThreeAndAHalfIsHighProbability() {
        // Here spnSincope is answered, at position 1. A total of 3.5 is expected to reach the same
        // qtl_valor_3 text as 4.5 does.
        View view = open("SqtlFragment", R.string.title_activity_sqtl,
                new int[]{R.id.spnQtc, R.id.spnTaquicardia, R.id.spnSincope, R.id.spnOnda, R.id.spnMuescas,
                        R.id.spnBradicardia, R.id.spnSordera, R.id.spnFamiliares, R.id.spnMuerte},
                4, 1, 1, 1, 1, 2, 1, 1, 1);
        assertResult(view, total("3.5", R.string.qtl_valor_3));
    }

    @Test
    public void stewardFullyRecovered() {
        View view = open("StewardFragment", R.string.title_activity_steward,
                new int[]{R.id.spnConciencia, R.id.spnVentilacion, R.id.spnMovimientos}, 1, 1, 1);
        assertResult(view, total("6", R.string.ste_valor_1));
    }

    @Test
    public void sunFourIsPain() {
        View view = open("SunFragment", R.string.title_activity_sun,
                new int[]{R.id.spnExpresion, R.id.spnEstado, R.id.spnMovimientos, R.id.spnRespiracion, R.id.spnFrecuencia},
                3, 2, 2, 1, 1);
        assertResult(view, total("4", R.string.sun_valor_1));
    }

    @Test
    public void taussigModerateCroup() {
        View view = open("TaussigFragment", R.string.title_activity_taussig,
                new int[]{R.id.spnEstridor, R.id.spnVentilacion, R.id.spnColoracion, R.id.spnTiraje, R.id.spnConciencia},
                3, 3, 2, 2, 2);
        assertResult(view, total("7", R.string.tau_valor_2));
    }
}
