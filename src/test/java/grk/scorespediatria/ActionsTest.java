/*
 * Each test starts MainActivity, opens a score screen through ScoreScreens, drives its floating
 * buttons or menu items and checks the outcome in toasts, the database, posted notifications,
 * started intents or scheduled alarms. After each click the helpers call idle() so work posted to
 * the main looper has run before anything is asserted. act fills and accepts the patient dialog
 * that the save, notify and e-mail buttons open; menu sends an options item to the current
 * fragment and names the fragment shown next.
 */
package grk.scorespediatria;

import static grk.scorespediatria.ScoreScreens.idle;
import static grk.scorespediatria.ScoreScreens.open;
import static grk.scorespediatria.ScoreScreens.pick;
import static grk.scorespediatria.ScoreScreens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/** The actions every score screen shares through Comun, from a score opened in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Application context used for strings, colours, system services, the content resolver and
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens Apgar and sets its five spinners to position 2; saveStoresTheResultAndALogLine expects
     * a total of 5 from this form.
     */
    private View apgar(MainActivity activity) {
        View root = open(activity, "ApgarFragment", R.string.title_activity_apgar);
        for (int id : new int[]{R.id.spnEsfuerzo, R.id.spnRespuesta, R.id.spnFrecuencia, R.id.spnTono, R.id.spnColoracion}) {
            pick(root, id, 2);
        }
        return root;
    }

    // Taps a floating button, types the patient dialog and accepts it.
    private static void act(View root, int fab, String patient, String note) {
        // idle() runs the work the click posted, so the dialog exists before it is read as the
        // latest one.
        root.findViewById(fab).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPacienteId)).setText(patient);
        ((EditText) dialog.findViewById(R.id.edtObservaciones)).setText(note);
        // A second idle() lets the action started by the positive button finish before the test
        // asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the posted notifications from the shadow notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String menu(MainActivity activity, int item) {
        // Sends a fake menu item straight to the fragment in main_content, then returns the simple
        // class name of whatever fragment that container holds after idle().
        activity.getSupportFragmentManager().findFragmentById(R.id.main_content).onOptionsItemSelected(new RoboMenuItem(item));
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass().getSimpleName();
    }

    @Test
    public void clearPutsEveryAnswerBackToItsPrompt() {
        MainActivity activity = ScoreScreens.start();
        View root = apgar(activity);
        assertTrue(ScoreScreens.complete(root));
        FloatingActionsMenu menu = root.findViewById(R.id.fab_menu);
        // Expanded first so the test can check that clearing collapses the menu.
        menu.expand();

        root.findViewById(R.id.fab_limpiar).performClick();
        idle();
        assertFalse(menu.isExpanded());
        // Position 0 is the prompt, and the snackbar text must be empty after clearing.
        assertEquals(0, ((Spinner) root.findViewById(R.id.spnTono)).getSelectedItemPosition());
        assertEquals("", snackbar(root));
        assertFalse(ScoreScreens.complete(root));
    }

    @Test
    public void menuStaysAboveATwoLineResult() {
        View root = open(ScoreScreens.start(), "HSFFragment", R.string.title_activity_hsf);
        ScoreScreens.type(root, R.id.etxtPeso, "8");
        pick(root, R.id.spnCalcularCaudal, 1);
        pick(root, R.id.spnUdsVolumen, 1);
        // Advances the main looper by two seconds so the snackbar and the menu reach their resting
        // places before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View bar = root.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        // Walks up from the snackbar's text view to its SnackbarLayout, whose top edge is
        // compared.
        while (!(bar instanceof Snackbar.SnackbarLayout)) {
            bar = (View) bar.getParent();
        }
        View menu = root.findViewById(R.id.fab_menu);
        int[] barAt = new int[2];
        int[] menuAt = new int[2];
        bar.getLocationOnScreen(barAt);
        menu.getLocationOnScreen(menuAt);
        // Screen y grows downward, so the menu's bottom must not pass the bar's top; the message
        // shows both numbers on failure.
        assertTrue(menuAt[1] + menu.getHeight() + " > " + barAt[1], menuAt[1] + menu.getHeight() <= barAt[1]);
    }

    @Test
    public void saveStoresTheResultAndALogLine() {
        MainActivity activity = ScoreScreens.start();
        View root = apgar(activity);
        act(root, R.id.fab_guardar, "Bed 4", "stable");

        assertEquals(app.getString(R.string.guardar_score), ShadowToast.getTextOfLatestToast());
        DatabaseHelper db = new DatabaseHelper(activity);
        // Checks the stored patient, the total, and that the saved page holds the score heading
        // and the typed note.
        Assessment saved = db.getAllAssessment().get(0);
        assertEquals("Bed 4", saved.getPatient());
        assertEquals(5, saved.getTotal(), 0);
        assertTrue(saved.getContent().contains("<h2>Apgar</h2>"));
        assertTrue(saved.getContent().contains("stable"));
        // The log note starts with the guardar text, a colon and the score title.
        assertTrue(db.getAllLogs().get(0).getNote().startsWith(app.getString(R.string.guardar) + ": Apgar"));
    }

    @Test
    public void savedPageShowsWhichBoxesAreTicked() {
        MainActivity activity = ScoreScreens.start();
        View root = open(activity, "DukeFragment", R.string.title_activity_duke);
        // Ticks only the first major criterion before saving.
        root.findViewById(R.id.chkMajor1).performClick();
        idle();
        act(root, R.id.fab_guardar, "Bed 4", "");

        String page = new DatabaseHelper(activity).getAllAssessment().get(0).getContent();
        // The saved page puts different box entities before the ticked and unticked criteria; only
        // the first 20 characters of each text are compared, so both strings must be at least that
        // long.
        assertTrue(page.contains("&#9745; " + activity.getString(R.string.duk_major1).substring(0, 20)));
        assertTrue(page.contains("&#9744; " + activity.getString(R.string.duk_major2).substring(0, 20)));
    }

    @Test
    public void saveWithoutPatientTakesTheDefaultTexts() {
        MainActivity activity = ScoreScreens.start();
        // Empty patient and note fields fall back to the default patient and no-remarks strings.
        act(apgar(activity), R.id.fab_guardar, "", "");

        Assessment saved = new DatabaseHelper(activity).getAllAssessment().get(0);
        assertEquals(app.getString(R.string.paciente_id_default), saved.getPatient());
        assertEquals(app.getString(R.string.paciente_sin_obs), saved.getNote());
    }

    @Test
    public void notifyPostsTheResultThatReopensTheScore() {
        MainActivity activity = ScoreScreens.start();
        act(apgar(activity), R.id.fab_notificar, "Bed 4", "");

        Notification n = notifications().get(0);
        // The title is the score name, and the big text begins with the patient, then the total
        // line.
        assertEquals("Apgar", n.extras.getString(Notification.EXTRA_TITLE));
        String text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text, text.startsWith("Bed 4\nTotal: 5\n"));
        // A completed form gives the naranja colour; the empty-form test expects gris.
        assertEquals(app.getColor(R.color.naranja), n.color);
        // The tap intent carries the fragment class name and the title, which is how the score can
        // be reopened.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("ApgarFragment", tap.getStringExtra("fragmento"));
        assertEquals("Apgar", tap.getStringExtra("titulo"));
    }

    @Test
    public void notifyingAnEmptyFormIsGrey() {
        MainActivity activity = ScoreScreens.start();
        // The form is opened but left unanswered.
        act(open(activity, "ApgarFragment", R.string.title_activity_apgar), R.id.fab_notificar, "Bed 4", "");

        assertEquals(app.getColor(R.color.gris), notifications().get(0).color);
    }

    @Test
    public void emailAttachesThePageThroughTheProvider() throws Exception {
        MainActivity activity = ScoreScreens.start();
        act(apgar(activity), R.id.fab_email, "Bed 4", "");

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The page arrives as a stream Uri read back through the content resolver; Scanner with
        // the \A delimiter reads the whole stream as one token.
        Uri page = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(page)) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>Apgar</h2>"));
        }
        // Sending by e-mail also writes a log line starting with the email text.
        assertTrue(new DatabaseHelper(activity).getAllLogs().get(0).getNote().startsWith(app.getString(R.string.email)));
    }

    @Test
    public void emailWithoutAMailAppSaysSo() {
        MainActivity activity = ScoreScreens.start();
        // Makes startActivity fail when no activity resolves the intent, so the e-mail action
        // falls back to its toast.
        shadowOf(app).checkActivities(true);
        act(apgar(activity), R.id.fab_email, "Bed 4", "");

        assertEquals(app.getString(R.string.email_gmail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheScoreTextAndBackReturns() {
        MainActivity activity = ScoreScreens.start();
        apgar(activity);
        // The info menu item replaces the score with InfoFragment, and Back returns to the Apgar
        // screen.
        assertEquals("InfoFragment", menu(activity, R.id.action_info));

        activity.onBackPressed();
        idle();
        assertEquals("ApgarFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass().getSimpleName());
    }

    @Test
    public void alarmNotifiesInTheStoredLanguageAndReopensTheScore() {
        MainActivity activity = ScoreScreens.start();
        apgar(activity);
        menu(activity, R.id.action_alarma);
        // now is taken before the alarm dialog is accepted, so the trigger must fall from 5
        // minutes up to, but not including, 6 minutes after it.
        long now = System.currentTimeMillis();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - now >= 5 * 60000L && alarm.getTriggerAtMs() - now < 6 * 60000L);
        PendingIntent fire = alarm.operation;
        // The stored language is switched to es only after scheduling, then the receiver runs
        // directly with the alarm's saved intent; a title in that language shows that the language
        // is read when the alarm fires.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("idioma", "es").commit();
        new AlarmaReceiver().onReceive(app, shadowOf(fire).getSavedIntent());

        Notification n = notifications().get(0);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Notificación"));
        assertEquals("ApgarFragment", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("fragmento"));
    }

    @Test
    public void toolNotifiesItsFigure() {
        MainActivity activity = ScoreScreens.start();
        View root = open(activity, "BSAFragment", R.string.title_activity_bsa);
        ScoreScreens.type(root, R.id.etxtAltura, "180");
        ScoreScreens.type(root, R.id.etxtPeso, "80");
        // Height 180 and weight 80 with formula position 3 must show BSA: 2 m² in the snackbar.
        pick(root, R.id.spnFormula, 3);
        assertEquals("BSA: 2 m²", snackbar(root));

        act(root, R.id.fab_notificar, "Bed 4", "");
        String text = notifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // A tool's notification has the patient line and then that figure, with no total line.
        assertEquals("Bed 4\nBSA: 2 m²", text);
    }

    @Test
    public void dextroseNotifiesTheVolumeItWorkedOut() {
        MainActivity activity = ScoreScreens.start();
        View root = open(activity, "DEXFragment", R.string.title_activity_dex);
        // With these choices, the expected notification line is the worked base volume of 88.89
        // mL.
        pick(root, R.id.spnCalcular, 0);
        pick(root, R.id.spnBase, 8);
        pick(root, R.id.spnMix, 1);
        ScoreScreens.type(root, R.id.etxtTarget, "10");
        ScoreScreens.type(root, R.id.etxtTargetCC, "100");

        act(root, R.id.fab_notificar, "Bed 4", "");
        String text = notifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertEquals("Bed 4\nBase (mL): 88.89", text);
    }
}
