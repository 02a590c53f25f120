package app.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drawable names of the pictures shown for right answers during a training round.
 */
public class PictureNames {
    private static final List<String> names = new ArrayList<>(Arrays.asList("picture_1", "picture_2", "picture_3", "picture_4", "picture_5"));

    public static String getName(int index) {
        if (index >= names.size())
            return null;
        return names.get(index);
    }

    public static void reset() {
        Collections.shuffle(names);
    }
}
