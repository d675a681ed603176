/*
 * Checks further score screens by filling spinners from flat (id, position) pairs and comparing
 * the Snackbar text. fill starts an activity, opens the fragment, picks each pair in order and
 * returns the text. It also stores activity and view, which shown and the complete checks read
 * afterwards, so fill must run first in each test. Expected texts take their label from the
 * total_score string resource rather than a fixed prefix. The Glasgow and MSSS tests build their
 * extra parts by hand: per-item letters and a mortality line.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Group3ScoresTest {

    /**
     * Both fields are set by fill and read after it: activity for resource strings, view for the
     * complete checks.
     */
    private MainActivity activity;
    private View view;

    /** Opens the screen as its card does, picks each (spinner id, position) pair, returns the Snackbar text. */
    private String fill(String fragment, int title, int... idAndPosition) {
        activity = ScoreScreens.start();
        view = ScoreScreens.open(activity, fragment, title);
        // Steps two at a time. An odd number of arguments makes idAndPosition[i + 1] throw
        // ArrayIndexOutOfBoundsException for the last id, and pairs are picked left to right.
        for (int i = 0; i < idAndPosition.length; i += 2) {
            ScoreScreens.pick(view, idAndPosition[i], idAndPosition[i + 1]);
        }
        return ScoreScreens.snackbar(view);
    }

    private String shown(int total, int text) {
        // For example, total 5 with fla_valor_3 gives the total_score text, then "5", a newline
        // and that meaning string.
        return activity.getString(R.string.total_score) + total + "\n" + activity.getString(text);
    }

    @Test
    public void flacc() {
        String text = fill("FlaccFragment", R.string.title_activity_flacc, R.id.spnCara, 2, R.id.spnPiernas, 3,
                R.id.spnActividad, 2, R.id.spnLlanto, 1, R.id.spnCapacidad, 2);
        assertEquals(shown(5, R.string.fla_valor_3), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void glasgowInfant() {
        String text = fill("GlasgowlFragment", R.string.title_activity_glasgowl, R.id.spnApertura, 3,
                R.id.spnVerbal, 3, R.id.spnMotora, 3);
        // Positions 3, 3, 3 give eye 2, verbal 3 and motor 4, listed after the total as (E2 V3
        // M4); 2 + 3 + 4 = 9.
        assertEquals(activity.getString(R.string.total_score) + "9 (E2 V3 M4)\n" + activity.getString(R.string.gll_valor_2), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void glasgowChild() {
        String text = fill("GlasgownFragment", R.string.title_activity_glasgown, R.id.spnApertura, 1,
                R.id.spnVerbal, 1, R.id.spnMotriz, 1);
        // Position 1 on all three gives E4 V5 M6, so 4 + 5 + 6 = 15.
        assertEquals(activity.getString(R.string.total_score) + "15 (E4 V5 M6)\n" + activity.getString(R.string.gln_valor_4), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void glasgowChildVerbalLeftUnanswered() {
        // spnVerbal is left out, so V reads 0 and the total is 4 + 0 + 6 = 10. That total still
        // gets a meaning line, while complete stays false.
        String text = fill("GlasgownFragment", R.string.title_activity_glasgown, R.id.spnApertura, 1,
                R.id.spnMotriz, 1);
        assertEquals(activity.getString(R.string.total_score) + "10 (E4 V0 M6)\n" + activity.getString(R.string.gln_valor_2), text);
        assertFalse(ScoreScreens.complete(view));
    }

    @Test
    public void gorelick() {
        String text = fill("GorelickFragment", R.string.title_activity_gorelick, R.id.spnOjos, 2, R.id.spnMucosas, 2,
                R.id.spnLagrimas, 2, R.id.spnTurgencia, 1, R.id.spnEstado, 2, R.id.spnRelleno, 1, R.id.spnPulso, 2,
                R.id.spnTaquicardia, 1, R.id.spnRespiracion, 2, R.id.spnOliguria, 1);
        assertEquals(shown(6, R.string.gor_valor_3), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void hsjdInfantOnOxygen() {
        // spnEdad is the first pair, so the age is set before the remaining seven items.
        String text = fill("HsjdFragment", R.string.title_activity_hsjd, R.id.spnEdad, 1, R.id.spnSato2, 1,
                R.id.spnSibilancias, 2, R.id.spnTiraje, 3, R.id.spnEntrada, 2, R.id.spnSato2c, 1, R.id.spnFR12, 3,
                R.id.spnFC1, 2);
        assertEquals(shown(9, R.string.hsj_valor_2), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void mcisaac() {
        String text = fill("McisaacFragment", R.string.title_activity_mcisaac, R.id.spnFiebre, 2,
                R.id.spnHipertrofia, 2, R.id.spnAdenopatia, 1, R.id.spnTos, 2, R.id.spnEdad, 1);
        assertEquals(shown(4, R.string.mci_valor_3), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void mkj() {
        // Nine pairs; spnContact at position 3 is the only pick above 2.
        String text = fill("MKJFragment", R.string.title_activity_mkj, R.id.spnAge, 2, R.id.spnContact, 3,
                R.id.spnBCG, 1, R.id.spnHistory, 2, R.id.spnInmuno, 1, R.id.spnPcmiii, 1, R.id.spnPhysical, 1,
                R.id.spnRadiological, 1, R.id.spnTuberculin, 2);
        assertEquals(shown(7, R.string.mkj_valor_4), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void morray() {
        String text = fill("MorrayFragment", R.string.title_activity_morray, R.id.spnCortical, 4, R.id.spnLuminoso, 2,
                R.id.spnOculo, 2, R.id.spnCorneal, 1, R.id.spnRespiracion, 2);
        assertEquals(shown(3, R.string.mor_valor_1), text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void msssWithMortality() {
        String text = fill("MSSSFragment", R.string.title_activity_msss, R.id.spnHipotension, 2, R.id.spnExceso, 2,
                R.id.spnEscala, 1, R.id.spnLeucocitos, 2, R.id.spnPTT, 1, R.id.spnCianosis, 2, R.id.spnOliguria, 1);
        // The mortality line follows the meaning: the mss_mortalidad string, a space, then the
        // percentage with one decimal and " %".
        assertEquals(shown(4, R.string.mss_valor_2) + "\n" + activity.getString(R.string.mss_mortalidad) + " 60.8 %", text);
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void msssNoFindingGivesBaselineMortality() {
        // Every item at position 1 gives a total of 0, yet the expected mortality is 0.4 %, not
        // zero. Completeness is not checked in this test.
        String text = fill("MSSSFragment", R.string.title_activity_msss, R.id.spnHipotension, 1, R.id.spnExceso, 1,
                R.id.spnEscala, 1, R.id.spnLeucocitos, 1, R.id.spnPTT, 1, R.id.spnCianosis, 1, R.id.spnOliguria, 1);
        assertEquals(shown(0, R.string.mss_valor_1) + "\n" + activity.getString(R.string.mss_mortalidad) + " 0.4 %", text);
    }

    @Test
    public void mucositis() {
        String text = fill("MucositisFragment", R.string.title_activity_mucositis, R.id.spnVoz, 1, R.id.spnTragar, 2,
                R.id.spnLabios, 1, R.id.spnLengua, 2, R.id.spnSaliva, 1, R.id.spnMucosas, 2, R.id.spnEncias, 1,
                R.id.spnDientes, 2);
        // Four items at position 1 and four at position 2 against an expected total of 12.
        assertEquals(shown(12, R.string.muc_valor_2), text);
        assertTrue(ScoreScreens.complete(view));
    }
}
