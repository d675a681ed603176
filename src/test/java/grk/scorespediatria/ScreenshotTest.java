/*
 * Renders the app's window to a PNG file. The test builds and shows MainActivity and may open one
 * screen named by the screen system property. It then draws the decor view into an ARGB bitmap and
 * writes that bitmap under target/screenshots. titleOf decides how the screen is opened: a class
 * found in the English score or tool lists goes through selectScore with its card title, and any
 * other class is built by reflection and placed into main_content.
 */
package grk.scorespediatria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app and draws it to target/screenshots/main.png, or, with -Dscreen=XFragment, opens
 * that screen first (a score or tool as its card does, any other screen by reflection) and draws it
 * to target/screenshots/XFragment.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScreenshotTest {

    @Test
    public void drawScreenToPng() throws Exception {
        // visible() attaches the window, which the decor view needs before it can report a real
        // width and height.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty default means only the home screen is drawn, and the file is named main.png.
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            String title = titleOf(activity, screen);
            if (title != null) {
                activity.selectScore(title, "grk.scorespediatria." + screen);
            } else {
                // The class must have a public no-argument constructor and be a support Fragment,
                // or newInstance or the cast throws.
                Fragment fragment = (Fragment) Class.forName("grk.scorespediatria." + screen).newInstance();
                Bundle args = new Bundle();
                // These arguments mirror what a card passes, with opcion set to inicio as it is
                // for a home card.
                args.putString("section_number", screen);
                args.putString("opcion", "inicio");
                fragment.setArguments(args);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, fragment).addToBackStack(null).commit();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // If the window was never laid out, a size is 0 and createBitmap would throw. 1233 by 2673
        // pixels is the 411dp by 891dp of the @Config qualifiers at the 3x xxhdpi scale.
        if (w == 0 || h == 0) {
            w = 1233; h = 2673;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + (screen.isEmpty() ? "main" : screen) + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails, and that fails the test here.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screenshot " + w + "x" + h + " -> " + out.getAbsolutePath());
        // The size check rejects a file that is nearly empty.
        assertTrue(out.length() > 1000);
    }

    // The card title of a score or tool class, from the English lists; null for other screens.
    private static String titleOf(MainActivity activity, String screen) throws Exception {
        for (String list : new String[]{"lista_scores_en.json", "lista_tools_en.json"}) {
            try (InputStream in = activity.getAssets().open(list)) {
                // The \A delimiter makes Scanner return the whole asset as one token. An empty
                // asset would make next() throw NoSuchElementException.
                JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < items.length(); i++) {
                    // Matches on the actividad field, which holds the class name, and returns the
                    // score field as the card title.
                    if (screen.equals(items.getJSONObject(i).getString("actividad"))) {
                        return items.getJSONObject(i).getString("score");
                    }
                }
            }
        }
        return null;
    }
}
