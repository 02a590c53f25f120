/*
 * Checks the 12x12 multiplication grid screen: a tapped cell fills the bottom panel with its two
 * factors and product, is spoken and comes back on reopening, while header taps change one factor
 * and keep the other.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.talvenix.multtable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest extends Screens {
    /**
     * Joins the texts of the panel's two factor views and its result view with spaces, e.g. "5 8
     * 40".
     */
    static String panel(Activity a) {
        String s = "";
        for (int id : new int[]{R.id.multiplier1, R.id.multiplier2, R.id.result})
            s += ((TextView) a.findViewById(R.id.bottomPanel).findViewById(id)).getText() + " ";
        return s.trim();
    }

    @Test
    public void tappedCellIsShownSpokenAndRestored() {
        MainActivity main = main();
        TableActivity table = open(main, 0, TableActivity.class);
        assertEquals(144, list(table).getChildCount());
        // Index 4*12+7 is row 4, column 7 counted from zero, so the factors read 5 and 8.
        tap(table, 4 * 12 + 7);
        assertEquals("5 8 40", panel(table));
        assertEquals("5 times 8 is 40", tts().getLastSpokenText());
        table.finish();
        assertEquals("5 8 40", panel(open(main, 0, TableActivity.class)));
    }

    @Test
    public void headerTapKeepsOtherCoordinateAndRetapClears() {
        TableActivity t = open(main(), 0, TableActivity.class);
        tap(t, 55);
        tap(t, 55);
        assertEquals("1 1 1", panel(t));
        tap(t, 3);
        tap(t, 3);
        assertEquals("1 4 4", panel(t));
        // Index 6*12 starts row 6, so the first factor becomes 7 while the 4 chosen before is
        // kept.
        tap(t, 6 * 12);
        assertEquals("7 4 28", panel(t));
        assertEquals("7 times 4 is 28", tts().getLastSpokenText());
        // The selected cell has the full-alpha green, and its two headers have the same colour
        // with a lower alpha byte.
        assertEquals(0xFF4CAF50, background(t, 6 * 12 + 3));
        assertEquals(0xDF4CAF50, background(t, 6 * 12));
        assertEquals(0xDF4CAF50, background(t, 3));
        tap(t, 6 * 12 + 1);
        tap(t, 4);
        assertEquals("7 5 35", panel(t));
        tap(t, 0);
        assertEquals("1 1 1", panel(t));
    }
}
