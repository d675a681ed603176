/*
 * Drives eleven score screens through a Robolectric MainActivity and checks the Snackbar text each
 * one ends on. Each test calls answer, which starts an activity, opens one fragment with its
 * title, picks spinner positions index by index and hands back the screen view. assertResult then
 * reads the meaning text from that same activity's resources, so it can only run after answer has
 * stored the activity. A passing result needs both the exact "Total: n" line plus meaning and a
 * true complete check.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group 1 scores: each screen opened as its card opens it, answered, and its result read back. */
@RunWith(RobolectricTestRunner.class)
public class Group1ScoresTest {

    /**
     * Set anew by every answer call and read by assertResult; it is still null until the first
     * answer in a test, so calling assertResult first would throw a NullPointerException at
     * getString.
     */
    private MainActivity activity;

    // Opens the screen, picks positions[i] in spinners[i] and returns the screen's view.
    private View answer(String fragment, int title, int[] spinners, int... positions) {
        activity = ScoreScreens.start();
        View view = ScoreScreens.open(activity, fragment, title);
        // positions[i] goes to spinners[i]. Passing fewer positions than spinners, as the
        // unanswered Aldrete test does, leaves the trailing spinners unpicked.
        ScoreScreens.answer(view, spinners, positions);
        return view;
    }

    private void assertResult(View view, int total, int meaning) {
        // The "Total: " prefix is a fixed literal, while the meaning comes from resources. For
        // example, total 10 with ald_valor_1 expects "Total: 10", a newline, then that string.
        assertEquals("Total: " + total + "\n" + activity.getString(meaning), ScoreScreens.snackbar(view));
        // A right total is not enough: every item must also count as answered.
        assertTrue(ScoreScreens.complete(view));
    }

    /**
     * Spinner ids in the order the positions are paired with them; both Aldrete tests share it, so
     * reordering it changes which item gets which answer.
     */
    private static final int[] ALDRETE = {R.id.spnActividad, R.id.spnRespiracion, R.id.spnCirculacion,
            R.id.spnSaturacion, R.id.spnConciencia};

    @Test
    public void aldreteAllBestIsFitForDischarge() {
        // Five best answers at position 1 give 10, so each is worth 2 here.
        View view = answer("AldreteFragment", R.string.title_activity_aldrete, ALDRETE, 1, 1, 1, 1, 1);
        assertResult(view, 10, R.string.ald_valor_1);
    }

    @Test
    public void aldreteItemLeftUnansweredStaysIncomplete() {
        // Only four positions, so spnConciencia stays unpicked. That gives 4 × 2 = 8, the Snackbar
        // shows the total with no meaning line, and complete turns false.
        View view = answer("AldreteFragment", R.string.title_activity_aldrete, ALDRETE, 1, 1, 1, 1);
        assertEquals("Total: 8", ScoreScreens.snackbar(view));
        assertFalse(ScoreScreens.complete(view));
    }

    @Test
    public void alvaradoSevenIsProbable() {
        // Eight spinners and eight positions, paired by index.
        View view = answer("AlvaradoFragment", R.string.title_activity_alvarado, new int[] {R.id.spnMigracion,
                R.id.spnAnorexia, R.id.spnNauseas, R.id.spnDolor, R.id.spnBlumberg, R.id.spnTemperatura,
                R.id.spnLeucocitosis, R.id.spnNeutrofilia}, 2, 2, 1, 2, 2, 1, 2, 1);
        assertResult(view, 7, R.string.alv_valor_3);
    }

    @Test
    public void apgarSixIsModerate() {
        View view = answer("ApgarFragment", R.string.title_activity_apgar, new int[] {R.id.spnFrecuencia,
                R.id.spnEsfuerzo, R.id.spnTono, R.id.spnRespuesta, R.id.spnColoracion}, 2, 2, 2, 2, 3);
        assertResult(view, 6, R.string.apg_valor_2);
    }

    @Test
    public void boyerSixCallsForAntibiotics() {
        // Eleven spinners and eleven positions; the last seven at position 1.
        View view = answer("BoyerFragment", R.string.title_activity_boyer, new int[] {R.id.spnTemperatura,
                R.id.spnPetequias, R.id.spnSintomas, R.id.spnProteino, R.id.spnGluco, R.id.spnLeuco, R.id.spnPmn,
                R.id.spnLeucos, R.id.spnCayados, R.id.spnCayadosp, R.id.spnPCR}, 2, 1, 1, 3, 2, 3, 1, 1, 1, 1, 1);
        assertResult(view, 6, R.string.boy_valor_3);
    }

    @Test
    public void bradenTwentyOneIsLowRisk() {
        View view = answer("BradenFragment", R.string.title_activity_braden, new int[] {R.id.spnMovilidad,
                R.id.spnActividad, R.id.spnPercepcion, R.id.spnHumedad, R.id.spnFriccion, R.id.spnNutricion,
                R.id.spnPerfusion}, 3, 3, 3, 3, 3, 3, 3);
        assertResult(view, 21, R.string.bra_valor_2);
    }

    @Test
    public void cheopsSixIsMildPain() {
        View view = answer("CheopsFragment", R.string.title_activity_cheops, new int[] {R.id.spnLlanto,
                R.id.spnExpresionf, R.id.spnExpresionv, R.id.spnTronco, R.id.spnExtremidades, R.id.spnPiernas},
                1, 2, 2, 1, 1, 1);
        assertResult(view, 6, R.string.che_valor_2);
    }

    @Test
    public void clarkTwoSignsMakeInhalationLikely() {
        // Two of the seven items sit at position 2 and the other five at 1, against an expected
        // total of 2.
        View view = answer("ClarkFragment", R.string.title_activity_clark, new int[] {R.id.spnFuego, R.id.spnNivel,
                R.id.spnEsputo, R.id.spnQuemaduras, R.id.spnSignos, R.id.spnSintomas, R.id.spnRonquera},
                2, 1, 2, 1, 1, 1, 1);
        assertResult(view, 2, R.string.cla_valor_1);
    }

    @Test
    public void comfortTwentyFourIsAdequate() {
        View view = answer("ComfortFragment", R.string.title_activity_comfort, new int[] {R.id.spnAlerta,
                R.id.spnAgitacion, R.id.spnRespuesta, R.id.spnMovimientos, R.id.spnTono, R.id.spnTension,
                R.id.spnPresion, R.id.spnFrecuencia}, 3, 3, 3, 3, 3, 3, 3, 3);
        assertResult(view, 24, R.string.com_valor_2);
    }

    @Test
    public void cribNineIsIntermediate() {
        // Six spinners paired with 3, 2, 1, 2, 2, 2 against an expected total of 9.
        View view = answer("CribFragment", R.string.title_activity_crib, new int[] {R.id.spnPeso, R.id.spnGestacion,
                R.id.spnMalformacion, R.id.spnMaximo, R.id.spnMinima, R.id.spnMaxima}, 3, 2, 1, 2, 2, 2);
        assertResult(view, 9, R.string.cri_valor_2);
    }

    @Test
    public void criesFiveCallsForAnalgesia() {
        View view = answer("CriesFragment", R.string.title_activity_cries, new int[] {R.id.spnLlanto, R.id.spnSat,
                R.id.spnFcfr, R.id.spnExpresion, R.id.spnSueno}, 3, 2, 2, 2, 1);
        assertResult(view, 5, R.string.cre_valor_1);
    }

    @Test
    public void csmFiveIsProbableTuberculosis() {
        View view = answer("CSMFragment", R.string.title_activity_csm, new int[] {R.id.spnHallazgo,
                R.id.spnGranulona, R.id.spnPPD, R.id.spnAntecedente, R.id.spnRadiografia, R.id.spnCuadro},
                1, 1, 2, 2, 1, 1);
        assertResult(view, 5, R.string.csm_valor_3);
    }
}
