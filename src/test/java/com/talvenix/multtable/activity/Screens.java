/*
 * Shared helpers for screen tests that tap list rows, follow the intents they start and inspect
 * the shadow speech engine. The main-looper clock only moves when idle is called, so every tap and
 * every setup is followed by an idle to run the work it posted.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.util.SpeechHelper;

/** Steps shared by the screen tests: the user's taps and the screens they start. */
abstract class Screens {
    /**
     * Both before and after each test, because SpeechHelper's engine and ready flag are static and
     * would carry over between tests.
     */
    @Before
    @After
    public void resetSpeech() {
        SpeechHelper.shutdown();
    }

    /**
     * idleFor moves the looper clock forward by ms and runs every task due by then; idle(0) runs
     * only tasks that are already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The shadow of the newest TextToSpeech created, so after a mute and unmute it is the new
     * engine.
     */
    static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    /**
     * The cast assumes that list rows in these screens are plain TextViews.
     */
    static String text(Activity a, int position) {
        return ((TextView) list(a).getChildAt(position)).getText().toString();
    }

    static int background(Activity a, int position) {
        return ((ColorDrawable) list(a).getChildAt(position).getBackground()).getColor();
    }

    static void tap(Activity a, int position) {
        list(a).getChildAt(position).performClick();
        idle(0);
    }

    /** The launcher, its speech engine ready. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // Reports success to the last engine's listener. With SpeechHelper, that listener sets the
        // language and the ready flag that speak checks.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return main;
    }

    /** Sets up the screen last started, with the intent Navigator gave it. */
    static <T extends Activity> T started(Class<T> screen) {
        // Each call takes the next recorded start intent, so a test needs one call per screen it
        // opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the recorded intent passes on its extras, such as the chosen base.
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle(0);
        return next;
    }

    static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        tap(from, row);
        return started(screen);
    }
}
