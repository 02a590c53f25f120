/*
 * Keeps one text-to-speech engine in static fields that all callers share. init creates it only
 * while sound is on and no engine exists. The engine's callback sets the language and marks it
 * ready, and speak drops text until then. shutdown releases the engine and clears both fields, so
 * a later init builds a fresh one.
 */
package app.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.settings.AppSettings;

public class SpeechHelper {
    private static TextToSpeech tts;
    private static boolean ready;

    /**
     * Starts the engine once while sound is on; speech is possible only after its init succeeds.
     */
    public static void init(Context context, final String language) {
        if (!AppSettings.isSoundOn() || tts != null)
            return;
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The null check covers a shutdown that runs before this callback arrives: ready
                // then stays false.
                if (status == TextToSpeech.SUCCESS && tts != null) {
                    tts.setLanguage(new Locale(language));
                    ready = true;
                }
            }
        });
    }

    public static void speak(String text) {
        if (tts == null || !ready)
            return;
        // QUEUE_FLUSH cuts off whatever is still being spoken, so only the newest text is heard.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
    }

    public static void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        tts = null;
        ready = false;
    }
}
