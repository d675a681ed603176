/*
 * Runs score screens end to end in Robolectric. Each test starts a fresh MainActivity, opens one
 * screen the way its card does and picks one spinner position per item. It then compares the
 * Snackbar text and the status icon with the expected total and interpretation string. fill and
 * assertResult share the activity field, so fill must run first in every test, and assertResult
 * reads the localized text through that same activity.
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
public class ScoresG6Test {
    /**
     * Set by fill and read by assertResult. It stays null until fill runs, so calling assertResult
     * first would throw.
     */
    private MainActivity activity;

    private View fill(String fragment, int title, int[] spinners, int... positions) {
        activity = ScoreScreens.start();
        View view = ScoreScreens.open(activity, fragment, title);
        ScoreScreens.answer(view, spinners, positions);
        return view;
    }

    /**
     * The expected Snackbar is the total line, a newline, then the interpretation in the current
     * locale. For example, 'Total: 13' is followed by the text of tho_valor_2. The form must also
     * show its done icon.
     */
    private void assertResult(View view, String total, int text) {
        assertEquals(total + "\n" + activity.getString(text), ScoreScreens.snackbar(view));
        assertTrue(ScoreScreens.complete(view));
    }

    @Test
    public void thompson() {
        View view = fill("ThompsonFragment", R.string.title_activity_thompson,
                new int[]{R.id.spnTono, R.id.spnNivel, R.id.spnCrisis, R.id.spnPostura, R.id.spnMoro,
                        R.id.spnPresion, R.id.spnSuccion, R.id.spnRespiracion, R.id.spnFontanela},
                4, 3, 3, 2, 3, 2, 1, 3, 1);
        assertResult(view, "Total: 13", R.string.tho_valor_2);
    }

    /**
     * Shared by both Trauma tests, so the item order is the same in each.
     */
    private static final int[] TRAUMA = {R.id.spnPeso, R.id.spnVia, R.id.spnPresion, R.id.spnSistema,
            R.id.spnHerida, R.id.spnEsqueletico};

    @Test
    public void traumaCountsNegativePoints() {
        // Six positions for six spinners, so every item is answered and the form is expected
        // complete with a total of 5.
        View view = fill("TraumaFragment", R.string.title_activity_trauma, TRAUMA, 3, 2, 1, 2, 2, 2);
        assertResult(view, "Total: 5", R.string.tra_valor_3);
    }

    @Test
    public void traumaUnansweredItemIsIncomplete() {
        // Only five positions are given for six spinners, so spnEsqueletico keeps its initial
        // selection. The Snackbar still shows a total of 10 while the icon stays incomplete, which
        // is why this test asserts each part directly instead of through assertResult.
        View view = fill("TraumaFragment", R.string.title_activity_trauma, TRAUMA, 1, 1, 1, 1, 1);
        assertEquals("Total: 10\n" + activity.getString(R.string.tra_valor_1), ScoreScreens.snackbar(view));
        assertFalse(ScoreScreens.complete(view));
    }

    @Test
    public void wat() {
        View view = fill("WatFragment", R.string.title_activity_wat,
                new int[]{R.id.spnDiarrea, R.id.spnVomitos, R.id.spnTemperatura, R.id.spnEstado,
                        R.id.spnTemblores, R.id.spnSudoracion, R.id.spnMovimientos, R.id.spnBostezos,
                        R.id.spnSobresalto, R.id.spnTono, R.id.spnTiempo},
                2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3);
        assertResult(view, "Total: 3", R.string.wat_valor_1);
    }

    @Test
    public void woodDownesFerres() {
        View view = fill("WdferresFragment", R.string.title_activity_wdferres,
                new int[]{R.id.spnSibilancias, R.id.spnTiraje, R.id.spnFR, R.id.spnFC,
                        R.id.spnVentilacion, R.id.spnCianosis},
                3, 2, 3, 2, 1, 1);
        assertResult(view, "Total: 6", R.string.wdf_valor_2);
    }

    @Test
    public void westley() {
        View view = fill("WestleyFragment", R.string.title_activity_westley,
                new int[]{R.id.spnEstridor, R.id.spnTiraje, R.id.spnHipoventilacion, R.id.spnCianosis,
                        R.id.spnConciencia},
                3, 3, 2, 2, 1);
        assertResult(view, "Total: 9", R.string.wes_valor_3);
    }

    @Test
    public void who() {
        View view = fill("WhoFragment", R.string.title_activity_who,
                new int[]{R.id.spnCondicion, R.id.spnOjos, R.id.spnSed, R.id.spnSigno},
                1, 2, 3, 3);
        // This screen reports three letter counts instead of one total, so the whole expected
        // first line is 'A = 1 B = 1 C = 2' rather than 'Total: n'.
        assertResult(view, "A = 1 B = 1 C = 2", R.string.who_valor_3);
    }

    @Test
    public void woodDownes() {
        View view = fill("WooddownesFragment", R.string.title_activity_wooddownes,
                new int[]{R.id.spnSat02, R.id.spnFrecuencia, R.id.spnSibilancias, R.id.spnRetracciones},
                2, 3, 2, 1);
        assertResult(view, "Total: 4", R.string.wdm_valor_2);
    }

    @Test
    public void wood() {
        View view = fill("WoodFragment", R.string.title_activity_wood,
                new int[]{R.id.spnRelacion, R.id.spnCianosis, R.id.spnMurmullo, R.id.spnRetracciones,
                        R.id.spnSibilancias, R.id.spnEstado},
                3, 2, 2, 2, 1, 1);
        assertResult(view, "Total: 5", R.string.woo_valor_1);
    }

    @Test
    public void yale() {
        View view = fill("YaleFragment", R.string.title_activity_yale,
                new int[]{R.id.spnEstado, R.id.spnRespuesta, R.id.spnLlanto, R.id.spnReaccion,
                        R.id.spnColor, R.id.spnHidratacion},
                1, 1, 2, 1, 2, 1);
        assertResult(view, "Total: 10", R.string.yal_valor_2);
    }

    @Test
    public void yios() {
        View view = fill("YiosFragment", R.string.title_activity_yios,
                new int[]{R.id.spnActitud, R.id.spnColoracion, R.id.spnRespiracion},
                2, 1, 2);
        assertResult(view, "Total: 7", R.string.yio_valor_1);
    }
}
