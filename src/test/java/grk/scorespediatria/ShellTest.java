/*
 * Exercises MainActivity's navigation shell end to end under Robolectric. It covers the home
 * cards, the info page, search, the score list, tools, logs, history, language, version and about
 * pages, the store and email actions, exit, and launches from a notification. Each test builds the
 * activity through start, which keeps the ActivityController so later steps can deliver new
 * intents or pick up a recreated activity. Helpers drive the drawer menu, lay out RecyclerView and
 * ListView by hand so their rows exist, tap the Snackbar action and unwrap chooser intents. The
 * main looper is idled after UI steps so that queued fragment transactions run before the asserts.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shell's jobs, each gone through as a user goes through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Set by each start call and replaced by any later one. search and the language and
     * notification tests go through it, so start must run first.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start, resume and visible. The looper is then
     * drained so the first fragment is in place.
     */
    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the menu item's action as a tap on the drawer entry would, without opening the drawer.
     */
    private static void drawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Delivers the search as a new intent to the running activity, so the shown screen filters in
     * place instead of a new screen opening.
     */
    private void search(String query) {
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        idle();
    }

    /**
     * The RecyclerView has no size in the test window, so it is measured and laid out at 1080 by
     * 20000 pixels. The tall height gives every card used here a view holder.
     * findViewHolderForAdapterPosition returns null for rows that were not laid out.
     */
    private static RecyclerView cards(MainActivity activity, int id) {
        RecyclerView rv = shown(activity).getView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /**
     * Throws NullPointerException if the row at that position was not laid out.
     */
    private static String card(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row's item view as a tap would, so the adapter's listener opens the screen.
     */
    private static void tapCard(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * getChildAt(position) matches the adapter row only while the list is scrolled to the top, as
     * it is right after this layout.
     */
    private static void tapRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Idles first so the Snackbar is attached before its action button is looked up in the decor
     * view. The click answers the prompt with yes.
     */
    private static void snackbarYes(MainActivity activity) {
        idle();
        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    /**
     * The shell wraps its outgoing intent in a chooser, so the real intent is read from
     * EXTRA_INTENT. getNextStartedActivity also removes that intent from the shadow's queue.
     */
    private static Intent chosen(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startShowsHomeCardsAndACardOpensItsScore() {
        MainActivity activity = start();
        // The start screen is MainFragment titled Home with the FAB visible. Opening a score hides
        // that FAB.
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals("Home", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        RecyclerView rv = cards(activity, R.id.rcvScores);
        // 80 cards are expected on home, with Apgar at adapter position 2.
        assertEquals(80, rv.getAdapter().getItemCount());
        assertEquals("Apgar", card(rv, 2, R.id.txtScore));
        assertEquals("Apgar test", card(rv, 2, R.id.txtName));

        tapCard(rv, 2);
        assertTrue(shown(activity) instanceof ApgarFragment);
        assertEquals("Apgar", title(activity));
        // A home card opens its score with opcion inicio, while the list and tools pages pass
        // lista and utilidades.
        assertEquals("inicio", shown(activity).getArguments().getString("opcion"));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void infoPageShowsTheScoreTextAndLink() {
        MainActivity activity = start();
        activity.selectScore("Apgar", "grk.scorespediatria.ApgarFragment");
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        idle();
        assertTrue(shown(activity) instanceof InfoFragment);
        // The info page is expected to hide the action bar. Its fabInfo button brings back the
        // score with the bar shown again.
        assertFalse(activity.getSupportActionBar().isShowing());
        View info = shown(activity).getView();
        assertEquals("Apgar", ((TextView) info.findViewById(R.id.txtInfoTitulo)).getText().toString());
        assertEquals(activity.getString(R.string.apg_link), ((TextView) info.findViewById(R.id.txtLink)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.txtInfo)).getText().length() > 0);

        info.findViewById(R.id.fabInfo).performClick();
        idle();
        assertTrue(shown(activity) instanceof ApgarFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Apgar", title(activity));
    }

    @Test
    public void searchNarrowsTheCards() {
        MainActivity activity = start();
        // The query croup is expected to leave exactly Taussig and then Westley, in that order.
        search("croup");
        RecyclerView rv = cards(activity, R.id.rcvScores);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Taussig", card(rv, 0, R.id.txtScore));
        assertEquals("Westley", card(rv, 1, R.id.txtScore));
    }

    @Test
    public void listOpensAScoreThatReturnsToTheList() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_lista);
        assertEquals("Score list", title(activity));
        tapRow((ListView) shown(activity).getView().findViewById(R.id.lstScores), 2);
        assertTrue(shown(activity) instanceof ApgarFragment);
        assertEquals("lista", shown(activity).getArguments().getString("opcion"));

        // Back pops to the list page, which restores its title.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof ListaFragment);
        assertEquals("Score list", title(activity));
    }

    @Test
    public void toolsOpenAsUtilities() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_tools);
        RecyclerView rv = cards(activity, R.id.rcvTools);
        // The tools page is expected to hold nine cards. The first is Blood volume, which opens
        // EBVFragment.
        assertEquals(9, rv.getAdapter().getItemCount());
        assertEquals("Blood volume", card(rv, 0, R.id.txtScore));
        tapCard(rv, 0);
        assertTrue(shown(activity) instanceof EBVFragment);
        assertEquals("utilidades", shown(activity).getArguments().getString("opcion"));
    }

    @Test
    public void logsAreSearchedAndDeleted() {
        // Rows are written through DatabaseHelper before start, so the log page reads them when it
        // first loads.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createLogs(new Logs("Apgar saved"));
        db.createLogs(new Logs("Westley notified"));
        MainActivity activity = start();
        drawer(activity, R.id.nav_logs);
        ListView list = shown(activity).getView().findViewById(R.id.lstLogs);
        assertEquals(2, list.getAdapter().getCount());

        // The upper-case query still finds the mixed-case note, so the log filter ignores case.
        search("APGAR");
        list = shown(activity).getView().findViewById(R.id.lstLogs);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Apgar saved", ((Logs) list.getAdapter().getItem(0)).getNote());

        shown(activity).getView().findViewById(R.id.fabL).performClick();
        snackbarYes(activity);
        // After the deletion is confirmed, the list shows the No logs yet placeholder row, while
        // the store is expected to hold one row rather than zero.
        assertEquals("No logs yet", ((Logs) list.getAdapter().getItem(0)).getNote());
        assertEquals(1, db.getAllLogs().size());
    }

    @Test
    public void historyShowsASavedResultPage() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createAssessment(new Assessment("Ana", "Westley", "<html><body>Westley 1</body></html>", 1, "Mild", 0xff4caf50, ""));
        db.createAssessment(new Assessment("Luis", "Apgar", "<html><body>Apgar 9</body></html>", 9, "Normal", 0xff4caf50, ""));
        MainActivity activity = start();
        drawer(activity, R.id.nav_historico);
        // A lower-case query still finds the capitalized saved name and leaves one of the two
        // rows.
        search("luis");
        ListView list = shown(activity).getView().findViewById(R.id.lstHistorial);
        assertEquals(1, list.getAdapter().getCount());

        tapRow(list, 0);
        assertTrue(shown(activity) instanceof BrowserFragment);
        WebView web = shown(activity).getView().findViewById(R.id.wvBrowser);
        // The stored HTML is expected to reach the WebView through loadDataWithBaseURL unchanged.
        assertEquals("<html><body>Apgar 9</body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof AssessmentFragment);
        assertEquals("History", title(activity));
    }

    @Test
    public void historySearchFindsALoneResult() {
        // With a single saved result, the search must still return that one row.
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .createAssessment(new Assessment("Ana", "Westley", "<html></html>", 1, "Mild", 0xff4caf50, ""));
        MainActivity activity = start();
        drawer(activity, R.id.nav_historico);
        search("ana");
        ListView list = shown(activity).getView().findViewById(R.id.lstHistorial);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void languageSwitchesToSpanishAndBack() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_idioma);
        // Changing the language recreates the activity, so the instance is read again from the
        // controller before any view is checked.
        shown(activity).getView().findViewById(R.id.rbEs).performClick();
        idle();
        activity = controller.get();
        // The choice is stored in the settings preferences under the idioma key.
        assertEquals("es", activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("idioma", ""));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Inicio", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals("Escala de Aldrete", card(cards(activity, R.id.rcvScores), 0, R.id.txtName));

        drawer(activity, R.id.nav_idioma);
        shown(activity).getView().findViewById(R.id.rbEn).performClick();
        idle();
        activity = controller.get();
        nav = activity.findViewById(R.id.nav_view);
        assertEquals("Home", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals("Aldrete score", card(cards(activity, R.id.rcvScores), 0, R.id.txtName));
    }

    @Test
    public void versionAndAboutShowTheirTexts() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_version);
        String version = ((TextView) shown(activity).getView().findViewById(R.id.txtVersion)).getText().toString();
        assertEquals("Version: 1.0", version);
        String sdk = ((TextView) shown(activity).getView().findViewById(R.id.txtAndroidVer)).getText().toString();
        // Only the prefix of the SDK line is fixed, so the check uses startsWith.
        assertTrue(sdk, sdk.startsWith("Android SDK: 35"));

        drawer(activity, R.id.nav_acerca);
        assertTrue(shown(activity) instanceof AboutFragment);
        String about = ((TextView) shown(activity).getView().findViewById(R.id.txtAcerca)).getText().toString();
        // The about text must start with the app name and end with the same version line as the
        // version page.
        assertTrue(about, about.startsWith("Pediatric Scores") && about.endsWith("Version: 1.0"));
    }

    @Test
    public void rateOpensTheStore() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_valorar);
        shown(activity).getView().findViewById(R.id.fabR).performClick();
        snackbarYes(activity);
        // The store link, carrying the package id and hl=en, is the data of the intent inside the
        // chooser.
        assertEquals("market://details?id=grk.scorespediatria&hl=en", chosen(activity).getData().toString());
    }

    @Test
    public void errorReportWritesAnEmail() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_errores);
        shown(activity).getView().findViewById(R.id.fabE).performClick();
        snackbarYes(activity);
        Intent mail = chosen(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Both email tests check the first address in EXTRA_EMAIL and the subject. Only the error
        // report also checks the ACTION_SEND action.
        assertEquals("scores@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Error report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void suggestionFabWritesAnEmail() {
        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        snackbarYes(activity);
        Intent mail = chosen(activity);
        assertEquals("scores@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = start();
        assertFalse(activity.isFinishing());
        drawer(activity, R.id.nav_salir);
        // Exit only has to mark the activity as finishing, and the test does not wait for destroy.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationOpensItsScoreOnTopOfHome() {
        MainActivity activity = start();
        // Sent as a new intent to a running activity, the fragmento and titulo extras push the
        // score on top of home, so back returns to MainFragment.
        controller.newIntent(new Intent(activity, MainActivity.class)
                .putExtra("fragmento", "ApgarFragment").putExtra("titulo", "Apgar"));
        idle();
        assertTrue(shown(activity) instanceof ApgarFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainFragment);

        // Given as the launch intent instead, the same extras open a tool class as a utility with
        // opcion utilidades and set NotifyRecibida.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmento", "BSAFragment").putExtra("titulo", "Body surface area"));
        assertTrue(shown(activity) instanceof BSAFragment);
        assertEquals("utilidades", shown(activity).getArguments().getString("opcion"));
        assertTrue(activity.NotifyRecibida);
    }
}
