/*
 * Runs a training round for one base, which is the first factor of every question. The second
 * factors come from a shuffled sequence that the base class reads round by round. The sequence
 * holds each value from 2 to the table size twice and grows when shouldSkipTimer inserts repeats.
 * A finished round is stored as JSON in the shape the statistics screens read.
 */
package com.talvenix.multtable.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.settings.AppSettings;
import app.settings.PictureNames;
import app.training.BaseTrainingActivity;
import app.util.LocaleUtils;

public class TrainingActivity extends BaseTrainingActivity {
    /**
     * Read from the launching bundle; stays 0 if there are no params.
     */
    private int base;
    private List<Integer> sequence;

    private ImageView picture;
    private int pictureIndex;

    /**
     * The argument is used as an index into sequence. While the progress count is at most 50, the
     * entry at that index is repeated right after itself and, outside skip-timer mode, once more
     * at the end, each repeat adding a progress step. For example, [3, 7, 5] with index 1 becomes
     * [3, 7, 7, 5, 7].
     */
    @Override
    protected boolean shouldSkipTimer(int index) {
        if (getProgressCount() <= 50) {
            sequence.add(index + 1, sequence.get(index));
            addProgressStep();

            if (!isSkipTimer()) {
                sequence.add(sequence.get(index));
                addProgressStep();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void prepareRound() {
        // Each value from 2 to the table size appears once in each half, shuffled independently;
        // with table size 10 that is 9 values and 18 questions, matching getStepCount.
        sequence = new ArrayList<>();

        List<Integer> items = new ArrayList<>();
        for (int i = 2; i <= Program.getTableSize(); i++) {
            items.add(i);
        }
        Collections.shuffle(items, new Random(System.currentTimeMillis()));
        sequence.addAll(items);

        Collections.shuffle(items);
        sequence.addAll(items);
    }

    @Override
    protected void onCorrectAnswer() {
        if (isSkipTimer()) {
            return;
        }

        // The index advances even when no picture is found, so a missing name or drawable is
        // skipped rather than retried.
        String name = PictureNames.getName(pictureIndex++);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        int resId = getResources().getIdentifier(name, "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        if (resId == 0) {
            return;
        }
        picture.setImageResource(resId);
    }

    @Override
    protected void onRoundFinished() {
        try {
            JSONObject result = new JSONObject();
            result.put("type", "training");
            result.put("date", startTime);
            result.put("duration", System.currentTimeMillis() - startTime);
            result.put("base", base);
            // Counts the final sequence length, including inserted repeats.
            result.put("tests", sequence.size());

            // The errors object is written only when there were errors; the statistics screens
            // treat its absence as zero.
            if (!errors.isEmpty()) {
                JSONArray errorsArray = new JSONArray();
                for (JSONObject error : errors) {
                    errorsArray.put(error);
                }
                JSONObject errorsItem = new JSONObject();
                errorsItem.put("v", errorsArray);
                errorsItem.put("c", errors.size());
                result.put("errors", errorsItem);
            }

            AppSettings.saveTrainingResult(base, result);
            AppSettings.addStatistics(result);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_training);

        Bundle params = getIntent().getBundleExtra("params");
        if (params != null) {
            base = params.getInt("base", base);
        }

        super.onCreate(savedInstanceState);

        picture = findViewById(R.id.picture);
        setSubtitleText(LocaleUtils.formatString("%s %dx", getString(R.string.training), base));

        PictureNames.reset();
    }

    @Override
    protected int getMultiplier1(int round) {
        return base;
    }

    @Override
    protected int getMultiplier2(int round) {
        return sequence.get(round);
    }

    @Override
    protected int getStepCount() {
        return (Program.getTableSize() - 1) * 2;
    }

    @Override
    protected boolean shouldContinue(int round) {
        return round < sequence.size();
    }
}
