/*
 * Wraps the platform speech-recognition intent: one method checks that some activity can handle
 * it, and the other launches it with a free-form language model, a language tag and a cap on
 * returned phrases.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

public class VoiceRecognizer {

    /**
     * True when some installed activity handles speech recognition.
     */
    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // An empty match list means no recognizer is installed, so the method returns false.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The recognized phrases come back to the activity's onActivityResult under requestCode.
     */
    public static void startListening(Activity activity, int requestCode, String language, int maxResults) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        // The recognizer returns at most maxResults candidate phrases, best first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
        activity.startActivityForResult(intent, requestCode);
    }
}
