/*
 * Drives the training flow end to end under Robolectric: it opens the main menu, marks
 * text-to-speech ready and clicks through to one base's training screen. It then answers questions
 * with the on-screen keypad or a faked speech-recognition result, and advances the paused main
 * looper clock so the screen's timers fire. Helpers read the factors from views and answer with
 * the product, or with the product plus one for a miss. The tests then check progress-cell
 * colours, spoken text, marks and the JSON statistics saved through AppSettings.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.R;

import java.time.Duration;
import java.util.*;
import java.util.function.IntPredicate;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import app.settings.AppSettings;
import app.util.SpeechHelper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.training", "com.talvenix.multtable.activity"})
public class TrainingActivityTest {

    // Runs before every test so speech state held statically in SpeechHelper does not carry over
    // from an earlier test.
    @Before
    public void resetSpeech() {
        SpeechHelper.shutdown();
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs each task that comes due, which is how
        // countdowns and the pauses between questions fire; idle(0) only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(Activity a, int id, int pos) {
        // Works only for a bound position; otherwise findViewHolderForAdapterPosition returns null
        // and this throws NullPointerException.
        return ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(pos).itemView;
    }

    static <T extends Activity> ActivityController<T> open(View row, Class<T> c) {
        // Robolectric records the started intent but does not launch it, so the intent is read
        // from the application shadow, checked against the expected class and used to build and
        // set up that activity.
        row.performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        // Runs work the new activity posted during setup before the caller reads its views.
        idle(0);
        return a;
    }

    /** Starts as the app does: main menu (speech ready), Training row, then the base's cell. */
    static ActivityController<TrainingListActivity> list() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fires the success callback of the newest text-to-speech instance, standing in for the
        // engine finishing its init.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(0);
        return open(row(main, R.id.list, 2), TrainingListActivity.class);
    }

    static TrainingActivity openTraining(int base) {
        // The training list starts at base 2, so base 7 sits at position 5.
        return open(row(list().get(), R.id.list, base - 2), TrainingActivity.class).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int product(Activity a) {
        return Integer.parseInt(text(a, R.id.multiplier1)) * Integer.parseInt(text(a, R.id.multiplier2));
    }

    /** Clicks keypad keys: digits, 'b' backspace, 'm' mic. */
    static void type(Activity a, String keys) {
        // Key positions: '1' to '9' map to 0 to 8, 'b' to 9, '0' to 10 and 'm' to 11; for example
        // "40" clicks 3 then 10.
        for (char c : keys.toCharArray())
            row(a, R.id.keyboard, c == 'b' ? 9 : c == 'm' ? 11 : c == '0' ? 10 : c - '1').performClick();
    }

    static boolean finished(Activity a) {
        return a.findViewById(R.id.resultsView).getVisibility() == View.VISIBLE;
    }

    static int cells(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.progress)).getAdapter().getItemCount();
    }

    static boolean cellIs(Activity a, int pos, int color) {
        // Idling first lets a pending progress update bind. PorterDuffColorFilter equality
        // compares colour and mode, so this holds only for the exact SRC_ATOP tint of that colour.
        idle(0);
        ImageView icon = row(a, R.id.progress, pos).findViewById(R.id.icon);
        return new PorterDuffColorFilter(a.getColor(color), PorterDuff.Mode.SRC_ATOP).equals(icon.getColorFilter());
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Answers until the results show, wrong where miss(k) holds; returns the questions asked. */
    static List<String> play(Activity a, IntPredicate miss) {
        List<String> asked = new ArrayList<>();
        // The 300-step cap stops a round that never ends from looping forever, and the assertTrue
        // below then fails. Each question is recorded as "m1xm2", e.g. "7x3", and the 2000 ms idle
        // lets the next one appear.
        for (int k = 0; k < 300 && !finished(a); k++) {
            asked.add(text(a, R.id.multiplier1) + "x" + text(a, R.id.multiplier2));
            type(a, "" + (product(a) + (miss.test(k) ? 1 : 0)));
            idle(2000);
        }
        assertTrue(finished(a));
        return asked;
    }

    @Test
    public void trainingListShowsLastMarkAndOpensBase() {
        // Bases 2 to 12 show no mark until a round is finished. Row 3 is base 5, an error-free
        // round there scores 5, and pausing and resuming the list makes it show that mark.
        ActivityController<TrainingListActivity> lc = list();
        TrainingListActivity list = lc.get();
        assertEquals(11, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
        for (int i = 0; i < 11; i++) {
            assertEquals("" + (i + 2), text(row(list, R.id.list, i), R.id.title));
            assertEquals(View.INVISIBLE, row(list, R.id.list, i).findViewById(R.id.mark).getVisibility());
        }
        TrainingActivity t = open(row(list, R.id.list, 3), TrainingActivity.class).get();
        assertEquals("5", text(t, R.id.multiplier1));
        play(t, k -> false);
        lc.pause().resume();
        idle(0);
        assertEquals("5", text(row(list, R.id.list, 3), R.id.mark));
        assertEquals(View.VISIBLE, row(list, R.id.list, 3).findViewById(R.id.mark).getVisibility());
    }

    @Test
    public void trainingRoundGradesRepeatsAndSaves() throws Exception {
        TrainingActivity t = openTraining(7);
        assertEquals("7 times " + text(t, R.id.multiplier2), spoken());
        // A correct first answer colours cell 0 correct, shows a picture and speaks one of the
        // okStrings.
        type(t, "" + product(t));
        assertTrue(cellIs(t, 0, R.color.colorCorrect));
        assertNotNull(((ImageView) t.findViewById(R.id.picture)).getDrawable());
        assertTrue(Arrays.asList(t.getResources().getStringArray(R.array.okStrings)).contains(spoken()));
        idle(2000);
        String m2 = text(t, R.id.multiplier2);
        int p = product(t);
        // Typing the product plus one colours the cell wrong, shows and speaks the right product
        // and grows the round from 22 to 24 cells.
        type(t, "" + (p + 1));
        assertTrue(cellIs(t, 1, R.color.colorIncorrect));
        assertEquals("" + p, text(t, R.id.correct));
        assertEquals("The right answer is " + p, spoken());
        assertEquals(24, cells(t));
        idle(2000);
        // After the 2000 ms pause the missed question is asked again with the same second factor.
        assertEquals(m2, text(t, R.id.multiplier2));
        type(t, "" + p);
        idle(2000);
        String m3 = text(t, R.id.multiplier2);
        // Left unanswered, the next question times out within 10 s, which also adds two cells (24
        // to 26), and 1.5 s later it is asked again.
        idle(10000);
        assertEquals(26, cells(t));
        idle(1500);
        assertEquals(m3, text(t, R.id.multiplier2));
        play(t, k -> false);
        // With two errors, one typed and one timed out, the round scores 4 and lasts 1:02 of
        // simulated time.
        assertEquals("Duration: 1:02", text(t, R.id.duration));
        assertEquals("4", text(t, R.id.mark));
        assertEquals("2 errors:", text(t, R.id.errors));
        idle(0);
        // Error rows are ordered by second factor. A typed miss lists the wrong answer p+1, while
        // a timed-out one shows "-".
        int a = Integer.parseInt(text(row(t, R.id.errorsList, 0), R.id.multiplier2));
        int b = Integer.parseInt(text(row(t, R.id.errorsList, 1), R.id.multiplier2));
        assertTrue(a < b);
        assertEquals(("" + a).equals(m2) ? "" + (p + 1) : "-", text(row(t, R.id.errorsList, 0), R.id.result));
        // The saved stats for base 7 are also the first entry of the statistics list.
        assertEquals(AppSettings.getTrainingStats(7).toString(), AppSettings.getStatistics().getJSONObject(0).toString());
        t.findViewById(R.id.restart).performClick();
        idle(0);
        assertFalse(finished(t));
        // Restart begins a new round of 22 cells.
        assertEquals(22, cells(t));
        View pr = t.findViewById(R.id.progress);
        // After a draw, the last cell's right edge equals the view's width, so the 22 cells span
        // it exactly.
        pr.draw(new Canvas(Bitmap.createBitmap(pr.getWidth(), pr.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(pr.getWidth(), row(t, R.id.progress, 21).getRight());
    }

    @Test
    public void gradingWaitsForDigitsAndBackspaceEdits() {
        TrainingActivity t = openTraining(2);
        int wrong1 = 0, wrong2 = 0;
        // Base 2 has only even products, so a lone "9" is always wrong. A one-digit answer is
        // graded at once, and a later "5" leaves the shown 9 unchanged.
        for (int i = 0; i < 30 && !finished(t); i++) {
            String p = "" + product(t);
            if (p.length() == 1 && wrong1++ == 0) {
                type(t, "9");
                assertTrue(cellIs(t, i, R.color.colorIncorrect));
                type(t, "5");
                assertEquals("9", text(t, R.id.result));
            } else if (p.length() == 2) {
                type(t, p.substring(0, 1));
                assertEquals(p.substring(0, 1), text(t, R.id.result));
                assertFalse(cellIs(t, i, R.color.colorCorrect) || cellIs(t, i, R.color.colorIncorrect));
                type(t, "b");
                assertEquals("", text(t, R.id.result));
                type(t, wrong2++ == 0 ? "99" : "7b" + p);
                assertTrue(cellIs(t, i, wrong2 == 1 ? R.color.colorIncorrect : R.color.colorCorrect));
            } else
                type(t, "b" + p);
            idle(2000);
        }
        // The lone 9 and the 99 are the round's two errors.
        assertEquals("2 errors:", text(t, R.id.errors));
    }

    @Test
    public void timeoutRecordsErrorAndAnsweredTimerStaysQuiet() {
        TrainingActivity t = openTraining(3);
        // The countdown shows count3 by 7.1 s and count1 by 9.9 s after the question appears.
        idle(7100);
        assertEquals(View.VISIBLE, t.findViewById(R.id.count3).getVisibility());
        assertEquals(View.INVISIBLE, t.findViewById(R.id.count2).getVisibility());
        idle(2800);
        assertEquals(View.VISIBLE, t.findViewById(R.id.count1).getVisibility());
        type(t, "" + product(t));
        idle(600);
        assertTrue(cellIs(t, 0, R.color.colorCorrect));
        // Answering in time keeps the round at 22 cells.
        assertEquals(22, cells(t));
        idle(1400);
        String m2 = text(t, R.id.multiplier2);
        idle(9900);
        // The unanswered question turns wrong between 9.9 and 10 s after it is shown. The product
        // is then shown and spoken, and typing more does not change it.
        assertFalse(cellIs(t, 1, R.color.colorIncorrect));
        idle(100);
        assertTrue(cellIs(t, 1, R.color.colorIncorrect));
        assertEquals("" + product(t), text(t, R.id.result));
        assertEquals("" + product(t), spoken());
        type(t, "1");
        assertEquals("" + product(t), text(t, R.id.result));
        idle(1500);
        // The timed-out question returns 1.6 s after the timeout.
        assertEquals(m2, text(t, R.id.multiplier2));
        // Left for 30 s, the repeat records no second timeout: cells stay at 24, the result stays
        // empty and the countdown stays hidden.
        idle(30000);
        assertEquals(24, cells(t));
        assertEquals("", text(t, R.id.result));
        assertEquals(View.INVISIBLE, t.findViewById(R.id.count3).getVisibility());
        type(t, "" + product(t));
        // After the repeat is answered, the next question, cell 3, is marked wrong within 12.5 s.
        idle(12500);
        assertTrue(cellIs(t, 3, R.color.colorIncorrect));
    }

    @Test
    public void missedQuestionsRepeatUntilFiftySteps() {
        TrainingActivity t = openTraining(4);
        // Missing the first two answers asks the first question three times in a row. It then
        // returns as the round's last question, 25 questions in all.
        List<String> asked = play(t, k -> k < 2);
        String first = asked.get(0);
        assertEquals(25, asked.size());
        assertEquals(Arrays.asList(first, first, first), asked.subList(0, 3));
        assertNotEquals(first, asked.get(3));
        assertEquals(first, asked.get(24));
        t.findViewById(R.id.restart).performClick();
        // Missing every answer stops the round after 51 questions, all errors. The first question
        // comes back at positions 28 and 50 but not at 29.
        asked = play(t, k -> true);
        assertEquals(51, asked.size());
        assertEquals(51, cells(t));
        assertEquals("51 errors:", text(t, R.id.errors));
        assertEquals(asked.get(0), asked.get(28));
        assertNotEquals(asked.get(0), asked.get(29));
        assertEquals(asked.get(0), asked.get(50));
    }

    @Test
    public void voiceAnswerIsGradedLikeTypedOne() {
        TrainingActivity t = openTraining(6);
        // Key 11's mic icon stays hidden until a speech recognizer resolves, and after one is
        // registered a newly opened screen shows it.
        assertEquals(View.INVISIBLE, row(t, R.id.keyboard, 11).findViewById(R.id.icon).getVisibility());
        shadowOf(t.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
        t = openTraining(6);
        assertEquals(View.VISIBLE, row(t, R.id.keyboard, 11).findViewById(R.id.icon).getVisibility());
        for (int i = 0; i < 2; i++) {
            int p = product(t);
            // Each mic press starts recognition with request code 7701, then 7702. A candidate
            // equal to the product grades correct and is shown; without one, the numeric p+1 is
            // shown and graded wrong.
            type(t, "m");
            ShadowActivity.IntentForResult r = shadowOf(t).getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, r.intent.getAction());
            assertEquals(7701 + i, r.requestCode);
            ArrayList<String> said = new ArrayList<>(Arrays.asList("six", "" + (p + 1), i == 0 ? "" + p : "x"));
            shadowOf(t).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
            assertTrue(cellIs(t, i, i == 0 ? R.color.colorCorrect : R.color.colorIncorrect));
            assertEquals("" + (i == 0 ? p : p + 1), text(t, R.id.result));
            idle(2000);
        }
        // Answers the repeat of the missed question, which is cell 2.
        type(t, "" + product(t));
        idle(2000);
        int p = product(t);
        type(t, "m");
        ShadowActivity.IntentForResult r = shadowOf(t).getNextStartedActivityForResult();
        // A correct result that arrives after 10 s no longer counts, because the question has
        // already timed out as wrong.
        idle(10000);
        shadowOf(t).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("" + p))));
        assertTrue(cellIs(t, 3, R.color.colorIncorrect));
    }

    @Test
    public void marksFollowErrorCountsAndSavedJsonHoldsThem() throws Exception {
        TrainingActivity t = openTraining(8);
        // Misses at even k below 2e give e errors, alternating with correct answers. For 0, 1, 2,
        // 3, 5 and 6 errors the marks are 5, 4, 4, 3, 3 and 2.
        int[] errors = {0, 1, 2, 3, 5, 6};
        String marks = "544332";
        for (int r = 0; r < errors.length; r++) {
            if (r > 0)
                t.findViewById(R.id.restart).performClick();
            int e = errors[r];
            play(t, k -> k % 2 == 0 && k < 2 * e);
            assertEquals(marks.substring(r, r + 1), text(t, R.id.mark));
            JSONObject saved = AppSettings.getTrainingStats(8);
            assertEquals("training", saved.getString("type"));
            assertEquals(8, saved.getInt("base"));
            // Each error adds two questions to the 22. Every answer is followed by a 2000 ms idle,
            // so 22 answers take at least 44000 ms.
            assertEquals(22 + 2 * e, saved.getInt("tests"));
            assertTrue(saved.getLong("duration") >= 44000 && saved.getLong("date") > 0);
            // Each round appends one entry to the statistics list.
            assertEquals(r + 1, AppSettings.getStatistics().length());
            assertEquals(saved.toString(), AppSettings.getStatistics().getJSONObject(r).toString());
            if (e == 0) {
                // An error-free round saves no errors object.
                assertFalse(saved.has("errors"));
                continue;
            }
            assertEquals(e, saved.getJSONObject("errors").getInt("c"));
            JSONObject v = saved.getJSONObject("errors").getJSONArray("v").getJSONObject(e - 1);
            // The last error entry stores the typed product plus one as r, e.g. 8*3+1=25 when m2
            // is 3.
            assertEquals(8 * v.getInt("m2") + 1, v.getInt("r"));
            assertEquals(8, v.getInt("m1"));
        }
    }
}
