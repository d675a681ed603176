package grk.scorespediatria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Drives the app as a user does, for the tests: start, open a screen as its card does, answer, read the result. */
final class ScoreScreens {

    private ScoreScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens a screen as a card does and returns its view. */
    static View open(MainActivity activity, String fragment, int title) {
        activity.selectScore(activity.getString(title), "grk.scorespediatria." + fragment);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    /** Opens the info page from the shown screen, goes back, and returns the rebuilt screen's view. */
    static View infoAndBack(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_info);
        idle();
        activity.onBackPressed();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    static void pick(View root, int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Picks positions[i] in the spinner spinners[i], in order; fewer positions leave the rest unanswered. */
    static void answer(View root, int[] spinners, int... positions) {
        for (int i = 0; i < positions.length; i++) {
            pick(root, spinners[i], positions[i]);
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int editId, String text) {
        ((EditText) root.findViewById(editId)).setText(text);
        idle();
    }

    /** The text of the newest Snackbar on screen, or null when none is shown. */
    static String snackbar(View root) {
        TextView found = last(root.getRootView());
        return found == null ? null : found.getText().toString();
    }

    private static TextView last(View view) {
        TextView found = null;
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found = (TextView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView inChild = last(group.getChildAt(i));
                if (inChild != null) {
                    found = inChild;
                }
            }
        }
        return found;
    }

    /** True when the form's status icon shows it complete. */
    static boolean complete(View root) {
        ImageView icon = (ImageView) root.findViewById(R.id.txtImg);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.ic_done;
    }
}
