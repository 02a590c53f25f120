/*
 * Starts the app's screens with explicit intents from whichever activity Program reports as
 * current. Every public method goes through open, optionally putting its arguments into a Bundle
 * first. That Bundle travels as the single "params" extra. Screens without arguments get no extra
 * at all.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.activity.ActivationActivity;
import com.talvenix.multtable.activity.ExamActivity;
import com.talvenix.multtable.activity.LearnActivity;
import com.talvenix.multtable.activity.LearnListActivity;
import com.talvenix.multtable.activity.StatisticsActivity;
import com.talvenix.multtable.activity.StatisticsTrainingActivity;
import com.talvenix.multtable.activity.TableActivity;
import com.talvenix.multtable.activity.TrainingActivity;
import com.talvenix.multtable.activity.TrainingListActivity;

import org.json.JSONObject;

/**
 * Opens the app's screens from the current activity; the screens read their extras from the
 * "params" bundle.
 */
public class Navigator {

    private static void open(Class<? extends Activity> activityClass, Bundle params) {
        Activity activity = Program.getCurrentActivity();
        // When no current activity is known, the request is dropped without any error.
        if (activity == null)
            return;
        Intent intent = new Intent(activity, activityClass);
        if (params != null)
            intent.putExtra("params", params);
        // The screen is started from the current activity with no intent flags.
        activity.startActivity(intent);
    }

    public static void openTable() {
        open(TableActivity.class, null);
    }

    public static void openLearnList() {
        open(LearnListActivity.class, null);
    }

    public static void openLearn(int base) {
        Bundle params = new Bundle();
        // The base travels as an int under "base". openTraining uses the same key.
        params.putInt("base", base);
        open(LearnActivity.class, params);
    }

    public static void openTrainingList() {
        open(TrainingListActivity.class, null);
    }

    public static void openTraining(int base) {
        Bundle params = new Bundle();
        params.putInt("base", base);
        open(TrainingActivity.class, params);
    }

    public static void openExam() {
        open(ExamActivity.class, null);
    }

    public static void openStatistics() {
        open(StatisticsActivity.class, null);
    }

    public static void openStatisticsTraining(JSONObject item) {
        Bundle params = new Bundle();
        // A Bundle cannot hold a JSONObject, so the item travels as its JSON text under "item".
        params.putString("item", item.toString());
        open(StatisticsTrainingActivity.class, params);
    }

    public static void openActivation() {
        open(ActivationActivity.class, null);
    }
}
