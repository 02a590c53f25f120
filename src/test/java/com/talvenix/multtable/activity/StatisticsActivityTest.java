/*
 * Tests the statistics screen from saved training and exam records. The screen groups records into
 * sections by local day, newest first, and shows each record's mark, title, errors, time and
 * duration. Records stay behind a blur while the app is unpaid, and a record opens a detail
 * screen. Records are built directly through AppSettings in the format TrainingActivity and
 * ExamActivity use, with times taken in a fixed year.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    static long at(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so a stored time is exactly the minute given,
        // in the default time zone.
        c.clear();
        c.set(2024, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** Saves a result as TrainingActivity (base > 0) or ExamActivity (base 0) does; errors are m1, m2, r triples. */
    static void save(int base, long date, int... errors) throws Exception {
        // A duration of 75000 ms is shown as 1:15 in both the list and the detail.
        JSONObject r = new JSONObject().put("type", base > 0 ? "training" : "exam").put("date", date).put("duration", 75000).put("tests", 9);
        if (base > 0)
            r.put("base", base);
        JSONArray v = new JSONArray();
        for (int i = 0; i < errors.length; i += 3)
            v.put(new JSONObject().put("m1", errors[i]).put("m2", errors[i + 1]).put("r", errors[i + 2]));
        // Records without errors get no "errors" key, and their rows hide the errors field.
        if (v.length() > 0)
            r.put("errors", new JSONObject().put("v", v).put("c", v.length()));
        AppSettings.addStatistics(r);
    }

    /** Clicks a view that opens a screen through Navigator and starts that screen. */
    static <T extends Activity> T open(View clicked, Class<T> screen) {
        clicked.performClick();
        return Screens.started(screen);
    }

    static StatisticsActivity openStatistics() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return open(((RecyclerView) main.findViewById(R.id.list)).getChildAt(4), StatisticsActivity.class);
    }

    static String text(View row, int id) {
        TextView v = row.findViewById(id);
        // A hidden view is reported as "-", so the expected strings also say which fields are
        // hidden.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    /** Section titles, and item rows as mark|title|errors|time|duration. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Section headers are bare TextViews, and record rows contain the five fields.
            rows.add(row instanceof TextView ? text(row, R.id.title) : String.join("|", text(row, R.id.mark), text(row, R.id.title),
                    text(row, R.id.errors), text(row, R.id.time), text(row, R.id.duration)));
        }
        return rows;
    }

    @Test
    public void resultsByDayOpenDetailWhileLocked() throws Exception {
        save(3, at(Calendar.MARCH, 14, 9, 0));
        save(7, at(Calendar.MARCH, 15, 10, 5), 7, 7, 48, 7, 3, 20, 7, 7, 50);
        save(0, at(Calendar.MARCH, 15, 12, 30), 6, 9, 56, 4, 8, 30, 6, 2, 10);
        StatisticsActivity stats = openStatistics();
        RecyclerView list = stats.findViewById(R.id.list);
        // Sections and rows inside them go newest first. Mark 3 goes with 3 errors and 5 with
        // none. Training errors list each second factor once, in order: (7,7), (7,3), (7,7) become
        // "x3 x7 ".
        assertEquals(Arrays.asList("15 March", "3|Exam|3 errors|12:30|1:15", "3|Training 7x|x3 x7 |10:05|1:15",
                "14 March", "5|Training 3x|-|09:00|1:15"), rows(list));
        // Without activation both the blur and the lock cover the list.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.blur).getVisibility());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.lock).getVisibility());
        // While locked a tap on a row lands on the blur; the row's own click (a paid user's tap) opens the detail
        int[] xy = new int[2];
        list.findViewHolderForAdapterPosition(1).itemView.getLocationInWindow(xy);
        // A down and up 10 px inside the row's top-left corner go through the window, as a real
        // touch would.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            stats.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 10, xy[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The lock opens activation, which also consumes that intent before the detail is opened.
        open(stats.findViewById(R.id.lock), ActivationActivity.class);

        // Position 1 is the exam row, the first record under the newest section.
        StatisticsTrainingActivity detail = open(list.findViewHolderForAdapterPosition(1).itemView, StatisticsTrainingActivity.class);
        assertEquals("15 March 2024, 12:30", text(detail.getWindow().getDecorView(), R.id.date));
        assertEquals("Duration: 1:15", text(detail.getWindow().getDecorView(), R.id.duration));
        assertEquals("3", text(detail.getWindow().getDecorView(), R.id.mark));
        assertEquals("3 errors:", text(detail.getWindow().getDecorView(), R.id.errors));
        RecyclerView errors = detail.findViewById(R.id.errorsList);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < errors.getAdapter().getItemCount(); i++) {
            View row = errors.findViewHolderForAdapterPosition(i).itemView;
            lines.add(text(row, R.id.multiplier1) + "x" + text(row, R.id.multiplier2) + "=" + text(row, R.id.result));
        }
        // Errors entered as 6x9, 4x8, 6x2 are listed by first factor and then by second factor.
        assertEquals(Arrays.asList("4x8=30", "6x2=10", "6x9=56"), lines);
    }

    @Test
    public void daysSplitAtLocalMidnightNotByDayOfMonth() throws Exception {
        save(0, at(Calendar.FEBRUARY, 15, 23, 59));
        save(2, at(Calendar.MARCH, 15, 0, 0), 2, 5, 12, 2, 5, 11);
        save(0, at(Calendar.MARCH, 15, 23, 59), 3, 4, 7);
        // Repeated errors (2,5) appear once as "x5 ", and both 1 and 2 errors give mark 4.
        assertEquals(Arrays.asList("15 March", "4|Exam|1 error|23:59|1:15", "4|Training 2x|x5 |00:00|1:15",
                "15 February", "5|Exam|-|23:59|1:15"), rows(openStatistics().findViewById(R.id.list)));
    }
}
