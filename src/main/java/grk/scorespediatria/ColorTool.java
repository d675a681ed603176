/*
 * Compares two packed colours channel by channel, ignoring alpha, and reports whether red, green
 * and blue each differ by at most the tolerance.
 */
package grk.scorespediatria;

import android.graphics.Color;

/**
 * A tool for comparing colors.
 */
class ColorTool {

    boolean closeMatch(int color1, int color2, int tolerance) {

        int r = Color.red(color1);
        int g = Color.green(color1);
        int b = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        // Any one channel outside the tolerance rejects the match: red 200 against 190 with
        // tolerance 5 returns false, while a difference equal to the tolerance still passes.
        if (Math.abs(r-r2) > tolerance) {
            return false;
        }

        if (Math.abs(g-g2) > tolerance) {
            return false;
        }

        if (Math.abs(b-b2) > tolerance) {
            return false;
        }

        return true;
    }


}
