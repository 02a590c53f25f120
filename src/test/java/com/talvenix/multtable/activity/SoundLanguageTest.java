/*
 * Tests that the speaker toggle in the action bar mutes and unmutes speech across screens. Muting
 * stores the setting and shuts down the engine. No new engine is made while muted, and unmuting
 * creates one that must be initialized. Other tests check that a Russian configuration, or a saved
 * "ru" locale, switches the table to 10×10, the learning bases to 2 through 10 and the spoken and
 * shown texts to Russian.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SoundLanguageTest extends Screens {
    static int toggleSpeaker(Activity a) {
        a.findViewById(R.id.speaker).performClick();
        idle(0);
        return speakerIcon(a);
    }

    static int speakerIcon(Activity a) {
        ActionMenuItemView v = a.findViewById(R.id.speaker);
        // The shadow tells which drawable resource the icon was loaded from, so on and off can be
        // told apart.
        return shadowOf(v.getItemData().getIcon()).getCreatedFromResId();
    }

    static String title(MainActivity main) {
        return ((TextView) list(main).getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void speakerMutesAndUnmutesAcrossScreens() {
        LearnListActivity bases = open(main(), 1, LearnListActivity.class);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(R.drawable.sound_on, speakerIcon(bases));
        assertEquals(R.drawable.sound_off, toggleSpeaker(bases));
        assertFalse(AppSettings.isSoundOn());
        // Muting shuts the engine down rather than only silencing it.
        assertTrue(shadowOf(engine).isShutdown());
        LearnActivity learn = open(bases, 0, LearnActivity.class);
        assertEquals(R.drawable.sound_off, speakerIcon(learn));
        idle(2000);
        // No new engine appears while muted, matching SpeechHelper.init returning early when sound
        // is off.
        assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(engine).getSpokenTextList().isEmpty());
        assertEquals(R.drawable.sound_on, toggleSpeaker(learn));
        assertTrue(AppSettings.isSoundOn());
        // The unmute created a new engine, and its listener has to be fired before it speaks.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(4000);
        assertEquals("2 times 2 is 4", tts().getLastSpokenText());
    }

    @Test
    @Config(qualifiers = "ru")
    public void otherLanguageTableRunsToTen() {
        TableActivity table = open(main(), 0, TableActivity.class);
        // 100 cells is a 10×10 grid, so the last cell is 10 × 10 = 100.
        assertEquals(100, list(table).getChildCount());
        assertEquals("100", text(table, 99));
        assertEquals("5 5 25", TableActivityTest.panel(table));
        // Cell 98 sits in row 98 / 10 = 9 and column 98 % 10 = 8 of a zero-based grid, that is 10
        // × 9 = 90, which is then read aloud in Russian.
        tap(table, 98);
        assertEquals("10 умножить на 9 равно 90", tts().getLastSpokenText());
        // The language given to SpeechHelper.init is applied to the engine on init success.
        assertEquals(new Locale("ru"), tts().getCurrentLanguage());
    }

    @Test
    public void savedLocaleIsLoadedAtStart() {
        Program app = (Program) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("settings", 0);
        prefs.edit().putString("locale", "ru").commit();
        // onCreate is called again so the application reads the locale just written to the
        // "settings" preferences.
        app.onCreate();
        MainActivity main = main();
        assertEquals("Таблица", title(main));
        LearnListActivity bases = open(main, 1, LearnListActivity.class);
        // In that locale the bases run from 2 to 10, which makes 9 rows.
        assertEquals(9, list(bases).getChildCount());
        assertEquals("10", text(bases, 8));
    }
}
