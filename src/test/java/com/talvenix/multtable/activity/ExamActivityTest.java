/*
 * Runs a full exam from the main menu and checks the result. It checks that the exam asks 121
 * distinct questions, matching the 11×11 factor pairs from 2 through 12. It then checks the mark,
 * the saved JSON record and the mark the menu row shows afterwards. The helpers idle, row, open,
 * play and text come from TrainingActivityTest.
 */
package com.talvenix.multtable.activity;

import static com.talvenix.multtable.activity.TrainingActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.talvenix.multtable.R;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.training", "com.talvenix.multtable.activity"})
public class ExamActivityTest {

    @Test
    public void examAsksEveryPairOnceAndMenuShowsMark() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // Before any exam the menu's exam row hides its mark.
        assertEquals(View.GONE, row(main.get(), R.id.list, 3).findViewById(R.id.mark).getVisibility());
        ExamActivity e = open(row(main.get(), R.id.list, 3), ExamActivity.class).get();
        List<String> asked = play(e, k -> k < 3);
        assertEquals(121, asked.size());
        assertEquals(121, new HashSet<>(asked).size());
        assertTrue(asked.contains("2x2") && asked.contains("12x12"));
        // With the given predicate the run records 3 errors, and the screen shows mark 3.
        assertEquals("3", text(e, R.id.mark));
        JSONObject exam = AppSettings.getLastExam();
        assertEquals("exam", exam.getString("type"));
        assertEquals(121, exam.getInt("tests"));
        assertEquals(3, exam.getJSONObject("errors").getInt("c"));
        // The last exam is the same record as the newest statistics entry.
        assertEquals(exam.toString(), AppSettings.getStatistics().getJSONObject(0).toString());
        main.pause().resume();
        idle(0);
        // After resume the menu row reads the stored mark and makes it visible.
        assertEquals("3", text(row(main.get(), R.id.list, 3), R.id.mark));
        assertEquals(View.VISIBLE, row(main.get(), R.id.list, 3).findViewById(R.id.mark).getVisibility());
    }
}
