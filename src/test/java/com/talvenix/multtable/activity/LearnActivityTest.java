/*
 * Robolectric tests of the learning flow. It goes from the list of bases to a screen that speaks
 * each product of one base over several passes. When the passes end, a dialog offers training. The
 * test checks the exact spoken phrases of each pass, that the screen stays silent while the dialog
 * is open, and what each answer does.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest extends Screens {
    /**
     * Clicks a button of the latest dialog and runs the work that the click posted.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** Lets the passes run until they ask to go to training. */
    static void untilDialog() {
        // Advances the simulated clock in 500 ms steps, up to 500 seconds in all, until any dialog
        // appears.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++)
            idle(500);
    }

    @Test
    public void listOpensLearningThatEndsInTraining() {
        LearnListActivity bases = open(main(), 1, LearnListActivity.class);
        // Bases run from 2 to 12, so there are 11 rows.
        assertEquals(11, list(bases).getChildCount());
        assertEquals("2", text(bases, 0));
        assertEquals("12", text(bases, 10));
        // Row 5 is base 7 (rows 2, 3, 4, 5, 6, 7), which is why the first spoken product is "7
        // times 2 is 14".
        LearnActivity learn = open(bases, 5, LearnActivity.class);
        assertEquals("Repeat after me", tts().getLastSpokenText());
        idle(2000);
        assertEquals("7 times 2 is 14", tts().getLastSpokenText());
        // The row being spoken is highlighted with a color, and the next row has none.
        assertNotEquals(0, background(learn, 0));
        assertEquals(0, background(learn, 1));
        untilDialog();
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Go to training?", question.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, started(TrainingActivity.class).getIntent().getBundleExtra("params").getInt("base"));
    }

    /**
     * Lists the phrases for base 2 as n steps one at a time from `from` toward `to`, both ends
     * included, each phrase repeated `repeats` times. For example, times(11, 2, 2) gives 10 values
     * × 2 = 20 entries.
     */
    static List<String> times(int from, int to, int repeats) {
        List<String> said = new ArrayList<>();
        for (int n = from; ; n += from < to ? 1 : -1) {
            for (int r = 0; r < repeats; r++)
                said.add("2 times " + n + " is " + 2 * n);
            if (n == to)
                return said;
        }
    }

    @Test
    public void passesEndInDialogAndNoStartsOver() {
        // Built without an intent, the screen speaks base 2.
        Robolectric.buildActivity(LearnActivity.class).setup();
        // The shadow engine never calls its listener, so success is reported by hand to let speech
        // start.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        untilDialog();
        List<String> said = tts().getSpokenTextList();
        // 86 = 33 ascending with three repeats + 20 descending from 11 with two repeats + 22 in
        // shuffled pairs + 11 ascending once.
        assertEquals(86, said.size());
        assertEquals(times(2, 12, 3), said.subList(0, 33));
        assertEquals(times(11, 2, 2), said.subList(33, 53));
        // In the third pass each phrase is said twice in a row, and together the phrases cover all
        // 11 products.
        HashSet<String> shuffled = new HashSet<>(said.subList(53, 75));
        for (int i = 53; i < 75; i += 2)
            assertEquals(said.get(i), said.get(i + 1));
        assertEquals(11, shuffled.size());
        assertEquals(times(2, 12, 1), said.subList(75, 86));
        // No more speech while the dialog waits for an answer.
        idle(7000);
        assertEquals(86, tts().getSpokenTextList().size());
        // The negative answer starts the passes over from 2 times 2.
        answer(DialogInterface.BUTTON_NEGATIVE);
        idle(4000);
        assertEquals("2 times 2 is 4", tts().getLastSpokenText());
    }
}
