/*
 * Exam round for the training base class. It uses every multiplier pair from 2 up to the table
 * size, in random order, and never skips the timer. When the round ends it builds a JSON record of
 * the start time, duration, test count and any errors, and saves the record both as the last exam
 * and as a statistics entry.
 */
package com.talvenix.multtable.activity;

import android.os.Bundle;
import android.util.Pair;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.settings.AppSettings;
import app.training.BaseTrainingActivity;

public class ExamActivity extends BaseTrainingActivity {

    private List<Pair<Integer, Integer>> pairs;

    protected void prepareRound() {
        // Rebuilt each round; table size 10 gives 9 × 9 = 81 pairs and size 12 gives 121.
        pairs = new ArrayList<>();
        for (int i = 2; i <= Program.getTableSize(); i++)
            for (int j = 2; j <= Program.getTableSize(); j++)
                pairs.add(new Pair<>(i, j));
        Collections.shuffle(pairs, new Random(System.currentTimeMillis()));
    }

    protected int getStepCount() {
        // Matches the number of pairs built in prepareRound, for example (10 − 1)² = 81.
        return (Program.getTableSize() - 1) * (Program.getTableSize() - 1);
    }

    protected int getMultiplier1(int step) {
        return pairs.get(step).first;
    }

    protected int getMultiplier2(int step) {
        return pairs.get(step).second;
    }

    protected boolean shouldContinue(int step) {
        return step < pairs.size();
    }

    protected boolean shouldSkipTimer(int step) {
        return false;
    }

    protected void onCorrectAnswer() {

    }

    protected void onRoundFinished() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "exam"); // Тип занятия
            json.put("date", startTime);
            json.put("duration", System.currentTimeMillis() - startTime);
            json.put("tests", pairs.size());
            // The errors object is written only when there are errors, so readers must treat a
            // missing "errors" key as zero; "c" holds the count and "v" the entries.
            if (!errors.isEmpty()) {
                JSONObject errorsJson = new JSONObject();
                JSONArray array = new JSONArray();
                for (JSONObject error : errors)
                    array.put(error);
                errorsJson.put("v", array);
                errorsJson.put("c", errors.size());
                json.put("errors", errorsJson);
            }
            AppSettings.saveLastExam(json);
            AppSettings.addStatistics(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is already in place while the base
        // class runs its own onCreate.
        setContentView(R.layout.activity_training);
        super.onCreate(savedInstanceState);
        setSubtitleRes(R.string.exam);
    }
}
