/*
 * A fresh MainActivity is started before each test and kept in the activity field. answer opens a
 * score screen through selectScore and feeds it (spinner id, position) pairs, which lets a test
 * pick the same spinner twice or answer only some items. assertResult compares the Snackbar with
 * 'Total: ' plus the total and the interpretation, or with the interpretation alone when a screen
 * gives no total, and it also requires the done icon. One test leaves for the info page and comes
 * back before changing an answer. Another takes a choice back to the first spinner position.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group 4 score screens: each opened as its card opens it, answered, and its result read back. */
@RunWith(RobolectricTestRunner.class)
public class ScoresGroup4Test {

    private MainActivity activity;

    /**
     * JUnit runs this before each test, so every test starts from a newly built home screen.
     */
    @Before
    public void setUp() {
        activity = ScoreScreens.start();
    }

    /** Opens the screen and picks, in order, each (spinner id, position) pair. */
    private View answer(String fragment, int title, int... idAndPosition) {
        View view = ScoreScreens.open(activity, fragment, title);
        // The varargs are read two at a time. An odd-length list makes the last step read past the
        // array and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idAndPosition.length; i += 2) {
            ScoreScreens.pick(view, idAndPosition[i], idAndPosition[i + 1]);
        }
        return view;
    }

    private void assertResult(View view, String total, int text) {
        String shown = activity.getString(text);
        // A null total stands for the screens that report only a recommendation, such as both
        // PECARN screens. Otherwise, for example, 'Total: 4' and the text are joined by a newline.
        assertEquals(total == null ? shown : "Total: " + total + "\n" + shown, ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void nfcsTermNewbornCountsTongueProtrusion() {
        View view = answer("NfcsFragment", R.string.title_activity_nfcs, R.id.spnPaciente, 1,
                R.id.spnFrente, 2, R.id.spnParpados, 2, R.id.spnSurco, 2, R.id.spnLabios, 1,
                R.id.spnBocav, 1, R.id.spnBocah, 1, R.id.spnLengua, 1, R.id.spnBarbilla, 1,
                R.id.spnLabiosc, 1, R.id.spnLeguap, 2);
        assertResult(view, "4", R.string.nfc_valor_2);
    }

    @Test
    public void nigrovicPositiveGramStainIsNotVeryLowRisk() {
        View view = answer("NigrovicFragment", R.string.title_activity_nigrovic, R.id.spnGram, 2,
                R.id.spnNeutrofilos, 1, R.id.spnProteinas, 1, R.id.spnNeutrofilost, 1,
                R.id.spnConvulsiones, 1);
        assertResult(view, "2", R.string.nig_valor_2);
    }

    @Test
    public void nipsModeratePain() {
        View view = answer("NipsFragment", R.string.title_activity_nips, R.id.spnExpresion, 2,
                R.id.spnLlanto, 3, R.id.spnPatrones, 2, R.id.spnBrazos, 2, R.id.spnPiernas, 1,
                R.id.spnEstado, 1);
        assertResult(view, "5", R.string.nip_valor_1);
    }

    @Test
    public void nsrasLowScoreMeansRisk() {
        View view = answer("NsrasFragment", R.string.title_activity_nsras, R.id.spnCondicion, 2,
                R.id.spnEstado, 2, R.id.spnMovilidad, 2, R.id.spnActividad, 2, R.id.spnNutricion, 2,
                R.id.spnHumedad, 2);
        assertResult(view, "12", R.string.nsr_valor_1);
    }

    @Test
    public void opsMildPain() {
        View view = answer("OpsFragment", R.string.title_activity_ops, R.id.spnTension, 1,
                R.id.spnLlanto, 2, R.id.spnMovimientos, 2, R.id.spnAgitacion, 1, R.id.spnQuejas, 1);
        assertResult(view, "2", R.string.ops_valor_2);
    }

    @Test
    public void pecarnUnderTwoSecondQuestionYesMeansObservationOrCt() {
        View view = answer("PecarnFragment", R.string.title_activity_pecarn, R.id.spnGSC14, 2,
                R.id.spnOccipital, 1);
        assertResult(view, null, R.string.pec_valor_4);
        // Besides the text, this answer must also reveal the txtValor3 view.
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtValor3).getVisibility());
    }

    @Test
    public void pecarnGcsChangeAfterTheInfoPageDropsTheOccipitalAnswer() {
        answer("PecarnFragment", R.string.title_activity_pecarn, R.id.spnGSC14, 2, R.id.spnOccipital, 1);
        // The view from the first answer belongs to the replaced fragment, so later picks use the
        // view returned after going back. The earlier occipital answer is not entered again.
        View view = ScoreScreens.infoAndBack(activity);
        ScoreScreens.pick(view, R.id.spnGSC14, 1);
        // Changing only the GCS answer must now yield pec_valor_1 with no total.
        assertResult(view, null, R.string.pec_valor_1);
    }

    @Test
    public void pecarnTwoAndOverFirstQuestionYesMeansCt() {
        View view = answer("Pecarn2Fragment", R.string.title_activity_pecarn2, R.id.spnGSC14, 1);
        assertResult(view, null, R.string.pe2_valor_1);
        // With the first question answered with position 1, the history spinner is expected to be
        // GONE, not just invisible.
        assertEquals(View.GONE, view.findViewById(R.id.spnHistory).getVisibility());
    }

    @Test
    public void pippMildToModeratePain() {
        View view = answer("PippFragment", R.string.title_activity_pipp, R.id.spnEdad, 2,
                R.id.spnActitud, 3, R.id.spnFrecuencia, 3, R.id.spnSaturacion, 2, R.id.spnCejas, 3,
                R.id.spnApretar, 2, R.id.spnContraccion, 2);
        assertResult(view, "10", R.string.pip_valor_2);
    }

    @Test
    public void ptupMediumBand() {
        View view = answer("PtupFragment", R.string.title_activity_ptup, R.id.spnOxigenoterapia, 2,
                R.id.spnRespiratorio, 3, R.id.spnHemodinamica, 1, R.id.spnNeurologico, 1,
                R.id.spnNecesidad, 1, R.id.spnVia, 1, R.id.spnTratamiento, 1);
        assertResult(view, "3", R.string.ptu_valor_2);
    }

    @Test
    public void pulmonarySevereAttack() {
        View view = answer("PulmonaryFragment", R.string.title_activity_pulmonary,
                R.id.spnFrecuencia, 4, R.id.spnSibilancias, 4, R.id.spnRetracciones, 2);
        assertResult(view, "7", R.string.pul_valor_3);
    }

    @Test
    public void ramsayLightSedation() {
        View view = answer("RamsaymillerFragment", R.string.title_activity_ramsaymiller,
                R.id.spnSedacion, 3);
        assertResult(view, "3", R.string.rmi_valor_2);
    }

    @Test
    public void rassDeepSedationIsNegative() {
        View view = answer("RassFragment", R.string.title_activity_rass, R.id.spnSedacion, 9);
        // The expected total is '-4', so a negative total is shown with its minus sign after the
        // 'Total: ' prefix.
        assertResult(view, "-4", R.string.ras_valor_3);
    }

    @Test
    public void rassLevelTakenBackLeavesNoTotal() {
        // Picks position 5 and then sets the same spinner back to position 0. The pair form of
        // answer allows this repeat.
        View view = answer("RassFragment", R.string.title_activity_rass, R.id.spnSedacion, 5,
                R.id.spnSedacion, 0);
        // An empty string, not null, means a Snackbar view is still present but holds no text.
        assertEquals("", ScoreScreens.snackbar(view));
        assertFalse(ScoreScreens.complete(view));
    }

    @Test
    public void ross1UsesTheRatesOfTheChosenAge() {
        // spnEdad is answered before the rate spinners spnFr3 and spnFc3. The expected total of 7
        // and ros_valor_3 hold for this order of picks.
        View view = answer("Ross1Fragment", R.string.title_activity_ross1, R.id.spnEdad, 2,
                R.id.spnDiaforesis, 2, R.id.spnTaquipnea, 3, R.id.spnEsfuerzo, 2, R.id.spnFr3, 3,
                R.id.spnFc3, 2, R.id.spnHigado, 1);
        assertResult(view, "7", R.string.ros_valor_3);
    }
}
