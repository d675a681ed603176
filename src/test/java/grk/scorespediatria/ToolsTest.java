/*
 * Drives each tool's screen under Robolectric through the ScoreScreens helpers. A test opens a
 * fragment by name and title, types into fields and picks spinner positions, then checks the text
 * that snackbar reads back, and sometimes also the complete flag, a field error, a toast or a text
 * view. Each test builds its own screen from ScoreScreens.start().
 */
package grk.scorespediatria;

import static grk.scorespediatria.ScoreScreens.complete;
import static grk.scorespediatria.ScoreScreens.open;
import static grk.scorespediatria.ScoreScreens.pick;
import static grk.scorespediatria.ScoreScreens.snackbar;
import static grk.scorespediatria.ScoreScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The nine tools, opened as their cards open them, with figures worked out by hand from each formula. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * The cast means the id must belong to a TextView or a subclass, or the test fails with a
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void hollidaySegarGivesDailyFluidsAndTheRate() {
        View root = open(ScoreScreens.start(), "HSFFragment", R.string.title_activity_hsf);
        type(root, R.id.etxtPeso, "15");
        // Holliday-Segar for 15 kg: 100 mL/kg for the first 10 kg plus 50 mL/kg for the next 5
        // gives 1000 + 250 = 1250 mL/day.
        assertEquals("Maintenance fluids: 1250 mL/day", snackbar(root));
        pick(root, R.id.spnCalcularCaudal, 1);
        pick(root, R.id.spnUdsVolumen, 1);
        // After both picks a rate line is added: 1250 / 24 = 52.083, shown as 52.08 mL/hr.
        assertEquals("Maintenance fluids: 1250 mL/day\nRate: 52.08 mL/hr", snackbar(root));
        assertTrue(complete(root));
    }

    @Test
    public void hollidaySegarWithoutAWeightGivesNoResult() {
        View root = open(ScoreScreens.start(), "HSFFragment", R.string.title_activity_hsf);
        type(root, R.id.etxtPeso, "0");
        // A zero weight must give no result text, leave the form incomplete and put an error on
        // the weight field.
        assertEquals("", snackbar(root));
        assertFalse(complete(root));
        assertNotNull(((EditText) root.findViewById(R.id.etxtPeso)).getError());
    }

    @Test
    public void bodySurfaceAreaByDuBoisWithADose() {
        View root = open(ScoreScreens.start(), "BSAFragment", R.string.title_activity_bsa);
        pick(root, R.id.spnFormula, 0);
        type(root, R.id.etxtAltura, "100");
        type(root, R.id.etxtPeso, "16");
        pick(root, R.id.spnIntegrarDosis, 1);
        type(root, R.id.etxtDosis, "100");
        // Du Bois: 0.007184 × 16^0.425 × 100^0.725 ≈ 0.6578 m², shown as 0.66, and 100 × 0.6578 =
        // 65.78 rather than 66, so the dose is worked from the unrounded area.
        assertEquals("BSA: 0.66 m²\nDose: 65.78 mg", snackbar(root));
    }

    @Test
    public void bloodVolumeOfAChild() {
        View root = open(ScoreScreens.start(), "EBVFragment", R.string.title_activity_ebv);
        pick(root, R.id.spnMedia, 2);
        pick(root, R.id.spnUdsVolumen, 1);
        type(root, R.id.etxtPeso, "10");
        // 800 mL for 10 kg means 80 mL/kg at spinner position 2.
        assertEquals("Blood volume: 800 mL", snackbar(root));
    }

    @Test
    public void schwartzCapsAtSeventyFive() {
        View root = open(ScoreScreens.start(), "GFRFragment", R.string.title_activity_gfr);
        type(root, R.id.etxtAltura, "100");
        type(root, R.id.etxtCreatinina, "0.5");
        assertEquals("eGFR: over 75 mL/min/1.73 m²", snackbar(root));
    }

    @Test
    public void newbornTubesByWeight() {
        View root = open(ScoreScreens.start(), "ETUFragment", R.string.title_activity_etu);
        type(root, R.id.etxtPeso, "2");
        assertEquals("ETT size: 3\nUmbilical catheter: 5 Fr", snackbar(root));
        assertEquals("8.3", text(root, R.id.txtETTLongValue));
        assertEquals("7.5", text(root, R.id.txtUVCLongValue));
    }

    @Test
    public void bazettCorrectsTheQt() {
        View root = open(ScoreScreens.start(), "EKGFragment", R.string.title_activity_ekg);
        type(root, R.id.etxtQTI, "0.4");
        type(root, R.id.etxtFrecuencia, "100");
        // Bazett: RR = 60 / 100 = 0.6 sec and QTc = 0.4 / √0.6 ≈ 0.5164, shown as 0.52 sec.
        assertEquals("RR: 0.6 sec\nQTc: 0.52 sec", snackbar(root));
        pick(root, R.id.spnQTCUds, 0);
        // 516.4 msec, not 520, shows that the unit change converts the unrounded QTc.
        assertEquals("RR: 0.6 sec\nQTc: 516.4 msec", snackbar(root));
    }

    @Test
    public void dextroseMixingSplitsTheVolume() {
        View root = open(ScoreScreens.start(), "DEXFragment", R.string.title_activity_dex);
        pick(root, R.id.spnCalcular, 0);
        pick(root, R.id.spnBase, 8);
        pick(root, R.id.spnMix, 1);
        type(root, R.id.etxtTarget, "10");
        type(root, R.id.etxtTargetCC, "100");
        // The two volumes add up to the 100 mL typed as the target.
        assertEquals("Base (mL): 88.89\nMix (mL): 11.11", snackbar(root));
    }

    @Test
    public void glucoseDeliveryWarnsFromTen() {
        View root = open(ScoreScreens.start(), "GDCFragment", R.string.title_activity_gdc);
        type(root, R.id.etxtPeso, "2");
        type(root, R.id.etxtDestroxe1, "10");
        type(root, R.id.etxtRate1, "12");
        // 12 mL/hr × 24 / 2 kg = 144 mL/kg/day, and 10% at 12 mL/hr is 1200 mg/hr, / 60 / 2 = 10
        // mg/kg/min.
        assertEquals("Fluids: 144 mL/kg/day\nGlucose: 10 mg/kg/min", snackbar(root));
        // A result of exactly 10 must already show the gdc_notas toast.
        assertEquals(root.getContext().getString(R.string.gdc_notas), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void broselowZoneFillsTheEquipment() {
        View root = open(ScoreScreens.start(), "BroselowFragment", R.string.title_activity_broselow);
        pick(root, R.id.spnColor, 2);
        assertEquals("3.5 uncuffed, 3.0 cuffed", text(root, R.id.txtEttube));
        assertTrue(complete(root));
    }
}
