/*
 * Guided learning screen for one multiplication row, chosen by the "base" extra. A list shows base
 * × 2 up to base × table size. A Handler ticks every 3.5 seconds, starting after 2 seconds, and
 * each tick highlights and speaks one equation. The ticks go through four passes set up by
 * setupMode: ascending with three repeats per number, descending with two, shuffled with two, then
 * ascending with one. After the fourth pass the ticking pauses and a dialog offers training;
 * declining lets the ticks resume.
 */
package com.talvenix.multtable.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;
import com.talvenix.multtable.ui.FitLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.LocaleUtils;
import app.util.Navigator;
import app.util.SpeechHelper;
import app.util.ThemeColors;

public class LearnActivity extends BaseActivity {
    /**
     * The row being learned; it stays 2 if the intent carries no "params" bundle.
     */
    private int base = 2;
    /**
     * Index into numbers for the next tick; repeatsLeft counts how many more times that number is
     * shown before moving on.
     */
    private int position;
    private int repeatsLeft;
    private int repeatsPerNumber;
    /**
     * Pass number from 0 to 3; -1 means ticking is paused while the training dialog is open.
     */
    private int mode;
    private final LearnAdapter adapter = new LearnAdapter();
    private List<Integer> numbers;
    private final Handler handler = new Handler();
    /**
     * Reschedules itself after every tick, so it keeps running until onDestroy removes it.
     */
    private final Runnable repeatRunnable = new Runnable() {
        public void run() {
            tick();
            handler.postDelayed(LearnActivity.this.repeatRunnable, 3500);
        }
    };

    private void showTrainingDialog() {
        showConfirmDialog(
                R.string.training,
                R.string.go_to_training,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigator.openTraining(base);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting mode back to 0 lets tick run again. setupMode is not called
                        // here, so the numbers list and repeat counts from the last setup are
                        // kept.
                        mode = 0;
                    }
                });
    }

    private void showNumber(int number) {
        adapter.setHighlight(number);
        speakEquation(base, number);
    }

    private void setupMode() {
        numbers = new ArrayList<>();
        // Rebuilt in ascending order on every call, before the mode decides whether to reverse or
        // shuffle it.
        for (int i = 2; i <= Program.getTableSize(); i++)
            numbers.add(i);
        if (mode == 0) {
            repeatsPerNumber = 3;
            repeatsLeft = 3;
        } else if (mode == 1) {
            repeatsPerNumber = 2;
            repeatsLeft = 2;
            Collections.reverse(numbers);
            // Skips the first entry of the reversed list. For size 10, the descending pass starts
            // at 9 because the ascending pass has just ended on 10.
            position = 1;
        } else if (mode == 2) {
            repeatsPerNumber = 2;
            repeatsLeft = 2;
            Collections.shuffle(numbers);
        } else if (mode == 3) {
            repeatsPerNumber = 1;
            repeatsLeft = 1;
        } else {
            // Past the last pass, mode -1 stops tick until the dialog's negative button resets it.
            mode = -1;
            showTrainingDialog();
        }
    }

    private void tick() {
        if (mode < 0)
            return;
        // Each pass ends after the last number of the table.
        if (position >= numbers.size()) {
            // Position is reset before setupMode, which may then move it to 1 for the descending
            // pass.
            position = 0;
            mode++;
            setupMode();
            // setupMode may have switched to the paused state and opened the dialog, so nothing is
            // shown on this tick.
            if (mode < 0)
                return;
        }
        showNumber(numbers.get(position));
        // Trace for mode 0: the first three ticks show 2 while repeatsLeft goes 3→2→1→0. It is
        // then refilled to 3 and position moves on to 3.
        repeatsLeft--;
        if (repeatsLeft <= 0) {
            repeatsLeft = repeatsPerNumber;
            position++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getBundleExtra("params");
        if (b != null) {
            // The current value is the default, so a bundle without "base" keeps 2.
            base = b.getInt("base", base);
        }
        setSubtitleText(LocaleUtils.formatString("%s %dx", getString(R.string.learning), base));
        setContentView(R.layout.activity_learn);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new FitLinearLayoutManager(this));
        adapter.setBase(base);
        list.setAdapter(adapter);

        SpeechHelper.speak(getString(R.string.repeat_after_me));
        // The first tick waits 2 seconds, which leaves time for the spoken prompt before the
        // equations start.
        handler.postDelayed(repeatRunnable, 2000);

        // Runs before the first delayed tick, so numbers exists by the time tick reads it.
        setupMode();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(repeatRunnable);
        super.onDestroy();
    }

    private static class LearnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int base = 2;
        private int highlighted = 2;

        @Override
        public int getItemCount() {
            // One row per multiplier from 2 to the table size, for example 9 rows for size 10.
            return Program.getTableSize() - 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LearnAdapter.LearnViewHolder itemHolder = (LearnAdapter.LearnViewHolder) holder;
            // Row position 0 is multiplier 2, so the highlight is compared with position + 2.
            int number = position + 2;
            // A fixed locale keeps the digits ASCII whatever the app language is.
            Locale loc = Locale.ENGLISH;
            itemHolder.multiplier1View.setText(String.format(loc, "%d", base));
            itemHolder.multiplier2View.setText(String.format(loc, "%d", number));
            itemHolder.resultView.setText(String.format(loc, "%d", base * number));

            int textColor = highlighted == number ? Color.WHITE : ThemeColors.getPrimaryColor();
            int backgroundColor = Color.TRANSPARENT;
            if (highlighted == number) {
                backgroundColor = ThemeColors.getPrimaryColorWithAlpha(192);
            }

            itemHolder.multiplier1View.setTextColor(textColor);
            itemHolder.multiplyView.setTextColor(textColor);
            itemHolder.multiplier2View.setTextColor(textColor);
            itemHolder.equalsView.setTextColor(textColor);
            itemHolder.resultView.setTextColor(textColor);
            itemHolder.itemView.setBackgroundColor(backgroundColor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new LearnViewHolder(inflater.inflate(R.layout.item_learn_simple, parent, false));
        }

        void setBase(int value) {
            this.base = value;
            this.notifyDataSetChanged();
        }

        /**
         * Rebinds the whole list so the old highlight is cleared and the new one drawn.
         */
        void setHighlight(int value) {
            this.highlighted = value;
            this.notifyDataSetChanged();
        }

        private static class LearnViewHolder extends RecyclerView.ViewHolder {
            final TextView multiplier1View;
            final TextView multiplyView;
            final TextView multiplier2View;
            final TextView equalsView;
            final TextView resultView;

            LearnViewHolder(View itemView) {
                super(itemView);
                multiplier1View = itemView.findViewById(R.id.multiplier1);
                multiplyView = itemView.findViewById(R.id.multiply);
                multiplier2View = itemView.findViewById(R.id.multiplier2);
                equalsView = itemView.findViewById(R.id.equals);
                resultView = itemView.findViewById(R.id.result);
            }
        }
    }
}
