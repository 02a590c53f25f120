/*
 * Turns color resources into ARGB ints through Program's application context, so callers need no
 * Context of their own. The alpha variants replace the color's alpha byte with the given value.
 */
package app.util;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

public class ThemeColors {

    public static int getPrimaryColor() {
        return getThemeColor(R.color.colorPrimary);
    }

    public static int getPrimaryDarkColor() {
        return getThemeColor(R.color.colorPrimaryDark);
    }

    public static int getPrimaryColorWithAlpha(int alpha) {
        return getThemeColorWithAlpha(R.color.colorPrimary, alpha);
    }

    public static int getThemeColor(int colorRes) {
        return ContextCompat.getColor(Program.getAppContext(), colorRes);
    }

    /**
     * ColorUtils rejects an alpha outside 0–255 with an exception.
     */
    public static int getThemeColorWithAlpha(int colorRes, int alpha) {
        return ColorUtils.setAlphaComponent(getThemeColor(colorRes), alpha);
    }
}
