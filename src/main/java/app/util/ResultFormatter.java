/*
 * Derives a school mark from a round's error count and formats round durations. The name and
 * colour both go through mark, so they always match.
 */
package app.util;

import android.graphics.Color;

import java.util.Locale;

/**
 * School marks from the error count of a round: 5 for none, 4 for 1-2, 3 for 3-5, 2 for more.
 */
public class ResultFormatter {

    /**
     * For example, 4 errors falls in the 3-5 band and gives a mark of 3. A negative count passes
     * the "<= 2" test and gives 4.
     */
    private static int mark(int errors) {
        if (errors == 0)
            return 5;
        if (errors <= 2)
            return 4;
        if (errors <= 5)
            return 3;
        return 2;
    }

    public static String getMarkName(int errors) {
        return Integer.toString(mark(errors));
    }

    public static int getMarkColor(int errors) {
        switch (mark(errors)) {
            case 5:
                return Color.rgb(67, 160, 71);
            case 4:
                return Color.rgb(0, 150, 136);
            case 3:
                return Color.rgb(251, 140, 0);
            // The default branch covers mark 2, which is every count above 5.
            default:
                return Color.rgb(229, 57, 53);
        }
    }

    public static int getMarkColorWithAlpha(int errors, int alpha) {
        // This keeps the mark colour's RGB and replaces only its alpha, which should be 0-255.
        int color = getMarkColor(errors);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Minutes and two-digit seconds, so 75000 ms gives "1:15".
     */
    public static String formatDuration(long millis) {
        // Integer division drops partial seconds, so 59999 ms gives "0:59". Minutes are not
        // wrapped, so 3600000 ms gives "60:00".
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
