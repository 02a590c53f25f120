/*
 * Keeps flags, the timer length and saved results in the private "settings" preferences file,
 * which is looked up again on every call. Exam, statistics and per-base training results are
 * stored as JSON text and parsed back on read. Text that cannot be parsed counts as absent. Writes
 * use apply, so they are queued rather than finished when a setter returns.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvenix.multtable.Program;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSettings {

    private static SharedPreferences prefs() {
        return Program.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Gives null both when the key was never written and when its text is not a valid JSON object.
     */
    private static JSONObject getJson(String key) {
        String s = prefs().getString(key, null);
        if (s == null)
            return null;
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSoundOn() {
        // Sound counts as on until false has been stored.
        return prefs().getBoolean("soundOn", true);
    }

    public static void setSoundOn(boolean value) {
        prefs().edit().putBoolean("soundOn", value).apply();
    }

    public static boolean isRated() {
        return prefs().getBoolean("rated", false);
    }

    public static void setRated(boolean value) {
        prefs().edit().putBoolean("rated", value).apply();
    }

    public static JSONObject getLastExam() {
        return getJson("lastExam");
    }

    public static void saveLastExam(JSONObject result) {
        prefs().edit().putString("lastExam", result.toString()).apply();
    }

    public static JSONArray getStatistics() {
        try {
            return new JSONArray(prefs().getString("statistics", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Reads the list, appends one result and writes it all back. Stored text that failed to parse
     * is replaced by a list holding only this result.
     */
    public static void addStatistics(JSONObject result) {
        JSONArray array = getStatistics();
        array.put(result);
        prefs().edit().putString("statistics", array.toString()).apply();
    }

    public static void saveTrainingResult(int base, JSONObject result) {
        // There is one key per base, e.g. base 7 uses "training7", and each save replaces that
        // base's previous result.
        prefs().edit().putString("training" + base, result.toString()).apply();
    }

    public static JSONObject getTrainingStats(int base) {
        return getJson("training" + base);
    }

    /**
     * Seconds given for each question.
     */
    public static int getTimerDuration() {
        return prefs().getInt("timerDuration", 10);
    }
}
