/*
 * Fills the long intensive-care forms (PIM2, PIM3, pSOFA, PELOD-2, PELOD, PRISM) through
 * ScoreScreens and checks each Snackbar, some with a predicted mortality line. Each test opens its
 * fragment on a newly started activity. Age spinners are picked before the items listed after
 * them, and the pSOFA and PELOD-2 tests change the age later to see what survives the change.
 * Every mortality figure here fits 1 / (1 + e^-logit), shown as a percentage with one decimal.
 */
package grk.scorespediatria;

import static grk.scorespediatria.ScoreScreens.answer;
import static grk.scorespediatria.ScoreScreens.complete;
import static grk.scorespediatria.ScoreScreens.open;
import static grk.scorespediatria.ScoreScreens.pick;
import static grk.scorespediatria.ScoreScreens.snackbar;
import static grk.scorespediatria.ScoreScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The long intensive-care forms; the predicted mortality figures are worked out by hand from each published formula. */
@RunWith(RobolectricTestRunner.class)
public class LongFormsTest {

    @Test
    public void pim2FromTheFirstHour() {
        View root = open(ScoreScreens.start(), "Pim2Fragment", R.string.title_activity_pim2);
        answer(root, new int[]{R.id.spnIngreso, R.id.spnRecuperacion, R.id.spnByPass, R.id.spnAlto, R.id.spnBajo,
                R.id.spnPupilar, R.id.spnVentilacion}, 1, 1, 1, 1, 1, 1, 2);
        // A pressure of 120 adds no term to the worked logit below, and the shown total, 1.34, is
        // the 1.3352 ventilation term alone rounded to two decimals. e^-3.5489 ≈ 0.0288, and
        // 0.0288 / 1.0288 ≈ 2.8 %.
        type(root, R.id.etxtPresion, "120");
        // logit = -4.8841 + 1.3352 (ventilated) = -3.5489: 2.8 %
        assertEquals("Total: 1.34\nPredicted mortality: 2.8 %", snackbar(root));
        assertTrue(complete(root));
    }

    @Test
    public void pim3FromTheFirstHour() {
        View root = open(ScoreScreens.start(), "Pim3Fragment", R.string.title_activity_pim3);
        answer(root, new int[]{R.id.spnIngreso, R.id.spnRecuperacion, R.id.spnMuyAlto, R.id.spnAlto, R.id.spnBajo,
                R.id.spnPupilar, R.id.spnVentilacion}, 1, 1, 1, 1, 1, 1, 1);
        // Here the total, -4.39, is the whole logit including the -1.7928 constant, unlike the
        // PIM2 total. The pressure enters twice: 100² / 1000 × 0.1716 = 1.716 and -0.0431 × 100 =
        // -4.31.
        type(root, R.id.etxtPresion, "100");
        // logit = -1.7928 + 0.1716 * 100^2 / 1000 - 0.0431 * 100 = -4.3868: 1.2 %
        assertEquals("Total: -4.39\nPredicted mortality: 1.2 %", snackbar(root));
        assertTrue(complete(root));
    }

    @Test
    public void pSofaAddsSixSystemsWithAgeLimits() {
        View root = open(ScoreScreens.start(), "pSOFAFragment", R.string.title_activity_sofa);
        // Age is picked before the systems, and at position 3 the form is answered through the
        // 4-suffixed cardiovascular and renal spinners.
        pick(root, R.id.spnEdad, 3);
        answer(root, new int[]{R.id.spnRespiracion, R.id.spnCoagulacion, R.id.spnHepatico, R.id.spnCardiovascular4,
                R.id.spnRenal4, R.id.spnNeurologico}, 2, 1, 3, 3, 2, 4);
        assertEquals("Total: 9\nModerate organ dysfunction", snackbar(root));
        assertTrue(complete(root));
    }

    @Test
    public void pSofaAgeChangeKeepsTheNeurologicalScore() {
        View root = open(ScoreScreens.start(), "pSOFAFragment", R.string.title_activity_sofa);
        // Four systems are answered with no age set, then the age is picked. The Snackbar must
        // read the same, so the neurological score already counted is kept through the age change.
        answer(root, new int[]{R.id.spnRespiracion, R.id.spnCoagulacion, R.id.spnHepatico, R.id.spnNeurologico}, 2, 1, 3, 4);
        String before = snackbar(root);
        pick(root, R.id.spnEdad, 3);
        assertEquals(before, snackbar(root));
    }

    @Test
    public void pSofaWithASystemUnansweredIsIncomplete() {
        View root = open(ScoreScreens.start(), "pSOFAFragment", R.string.title_activity_sofa);
        // With no age picked, the 1-suffixed cardiovascular and renal spinners are used and
        // spnNeurologico is left out, which leaves the form incomplete.
        answer(root, new int[]{R.id.spnRespiracion, R.id.spnCoagulacion, R.id.spnHepatico, R.id.spnCardiovascular1,
                R.id.spnRenal1}, 2, 1, 3, 3, 2);
        assertFalse(complete(root));
    }

    @Test
    public void pelod2PredictsMortality() {
        View root = open(ScoreScreens.start(), "Pelod2Fragment", R.string.title_activity_pelod2);
        // Ten spinners paired by index: logit -6.61 + 4.7 = -1.91, e^-1.91 ≈ 0.148, and 0.148 /
        // 1.148 ≈ 12.9 %.
        answer(root, new int[]{R.id.spnGlasgow, R.id.spnReaccion, R.id.spnLactatemia, R.id.spnTension1,
                R.id.spnCreatinina1, R.id.spnPao2, R.id.spnPaco2, R.id.spnVentilacion, R.id.spnLeucocitos,
                R.id.spnPlaquetas}, 2, 1, 2, 2, 1, 2, 1, 2, 1, 2);
        // 1 + 1 + 2 + 2 + 3 + 1 = 10; logit = -6.61 + 0.47 * 10: 12.9 %
        assertEquals("Total: 10\nPredicted mortality: 12.9 %", snackbar(root));
        assertTrue(complete(root));
    }

    @Test
    public void pelod2AgeChangeAfterTheInfoPageDropsTheOldPressure() {
        MainActivity activity = ScoreScreens.start();
        View root = open(activity, "Pelod2Fragment", R.string.title_activity_pelod2);
        // The text before any pick is the baseline, used instead of a literal.
        String empty = snackbar(root);
        pick(root, R.id.spnEdad, 1);
        pick(root, R.id.spnTension2, 2);
        // root is reassigned to the view infoAndBack returns, and the later picks go to that view.
        root = ScoreScreens.infoAndBack(activity);
        pick(root, R.id.spnEdad, 2);
        // Back at the baseline text, so the pressure picked under age position 1 no longer counts
        // once the age moves to position 2.
        assertEquals(empty, snackbar(root));
    }

    @Test
    public void pelodCountsTheWorstOfEachSystem() {
        View root = open(ScoreScreens.start(), "PelodFragment", R.string.title_activity_pelod);
        pick(root, R.id.spnEdadTA, 2);
        // spnEdadTA is set first. The logit is -7.64 + 0.3 × 13 = -3.74, e^-3.74 ≈ 0.0238, and
        // 0.0238 / 1.0238 ≈ 2.3 %.
        answer(root, new int[]{R.id.spnGlasgow, R.id.spnReaccion, R.id.spnFC1, R.id.spnTension3, R.id.spnCreatinina1,
                R.id.spnPao2, R.id.spnPaco2, R.id.spnVentilacion, R.id.spnLeucocitos, R.id.spnPlaquetas, R.id.spnAst,
                R.id.spnActividad}, 2, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 1);
        // neurological 1, cardiovascular 10, respiratory 1, hematological 1 = 13; logit = -7.64 + 0.3 * 13: 2.3 %
        assertEquals("Total: 13\nPredicted mortality: 2.3 %", snackbar(root));
        assertTrue(complete(root));
    }

    @Test
    public void prismPredictsMortality() {
        View root = open(ScoreScreens.start(), "PrismFragment", R.string.title_activity_prism);
        pick(root, R.id.spnEdad, 2);
        // r = 0.207 × 7 - 4.782 = -3.333, e^-3.333 ≈ 0.0357, and 0.0357 / 1.0357 ≈ 3.4 %. The
        // expected text also carries a third line with a risk label.
        answer(root, new int[]{R.id.spnTension3, R.id.spnFC3, R.id.spnTemperatura, R.id.spnReflejos, R.id.spnEstatus,
                R.id.spnAcidosis, R.id.spnCo2, R.id.spnPH, R.id.spnPao2, R.id.spnPco2, R.id.spnGlucosa, R.id.spnPotasio,
                R.id.spnCreatinina3, R.id.spnBun2, R.id.spnLeucocitos, R.id.spnPlaquetas, R.id.spnProtrombina2},
                2, 1, 1, 1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1);
        // 3 + 2 + 2 = 7; r = 0.207 * 7 - 4.782 (age 0 months, not after surgery): 3.4 %
        assertEquals("Total: 7\nPredicted mortality: 3.4 %\nLow risk of death", snackbar(root));
        assertTrue(complete(root));
    }
}
