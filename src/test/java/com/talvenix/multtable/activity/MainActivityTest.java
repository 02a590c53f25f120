/*
 * Checks the launcher screen. The manifest's launch intent must resolve to MainActivity under the
 * Program application. Its menu must show six rows, each of the first five rows must open its
 * screen, and the bottom bar must open activation. A second test checks that the last row, the
 * rating row, opens the store page and then disappears from the menu.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Program);
        // The launcher class is read from the manifest's launch intent rather than named here, so
        // the cast below checks that it is MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        // Runs work the activity posted during setup, such as filling the list.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        System.out.println("Main menu: " + rows);
        // Row order is the same as the screens array below; row 5, "Rate the app", has no screen
        // of its own and is tested separately.
        assertEquals(Arrays.asList("Table", "Learning", "Training", "Exam", "Statistics", "Rate the app"), rows);
        View bottomBar = activity.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        Class<?>[] screens = {TableActivity.class, LearnListActivity.class, TrainingListActivity.class, ExamActivity.class, StatisticsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.getChildAt(i).performClick();
            // Each click records one intent, and started() consumes it, checks the class and sets
            // that screen up.
            Screens.started(screens[i].asSubclass(Activity.class));
        }
        bottomBar.performClick();
        Screens.started(ActivationActivity.class);
    }

    @Test
    public void rateOpensMarketOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.get().findViewById(R.id.list);
        list.getChildAt(5).performClick();
        // The rating row starts a VIEW intent with a market: URI for the app's own package.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.talvenix.multtable", market.getDataString());
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume the menu has one row fewer, so the rating row is shown only until it has
        // been used once.
        assertEquals(5, list.getChildCount());
    }
}
