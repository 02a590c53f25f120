/*
 * Shows one tile per multiplication table, from 2 upward, in a two-column grid sized to fit the
 * screen without scrolling. Tapping a tile calls Navigator.openTraining with that table's factor.
 * Each tile shows a mark derived from the error count stored in AppSettings for its table, and the
 * mark slot is left blank when no stats exist. The adapter reads AppSettings on every bind, and
 * onResume forces a rebind so marks reflect a session that has just finished.
 */
package com.talvenix.multtable.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decor.HeaderSpanSizeLookup;
import app.util.Navigator;
import app.util.ResultFormatter;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;
import com.talvenix.multtable.ui.FitGridLayoutManager;

import java.util.Locale;

import org.json.JSONObject;

import app.settings.AppSettings;

public class TrainingListActivity extends BaseActivity {

    RecyclerView recyclerView;
    TrainingAdapter adapter;

    public TrainingListActivity() {
        super();
        // The adapter holds no data of its own and reads everything while binding, so it can be
        // created before onCreate.
        adapter = new TrainingAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.training);

        setContentView(R.layout.activity_training_list);

        this.recyclerView = findViewById(R.id.list);
        // FitGridLayoutManager splits the list's height among the rows and turns scrolling off, so
        // every table is visible at once.
        GridLayoutManager layoutManager = new FitGridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // обновим статистику
        adapter.notifyDataSetChanged();
    }

    private static class TrainingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // One item per table from 2 up to the table size, e.g. a size of 10 gives 9 items for
            // factors 2 to 10.
            return Program.getTableSize() - 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder item = (ItemViewHolder) holder;
            // Tables start at 2
            int factor = position + 2;
            item.titleView.setText(String.format(Locale.ENGLISH, "%d", factor));

            // The listener is replaced on every bind, so a recycled holder never keeps the
            // listener of its previous table.
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openTraining(factor);
                }
            });
            JSONObject stats = AppSettings.getTrainingStats(factor);
            // Both branches set visibility because holders are reused. INVISIBLE, unlike GONE,
            // keeps the tile layout the same when a table has no stats.
            if (stats != null) {
                JSONObject errorsJson = stats.optJSONObject("errors");
                // A missing "errors" object counts as zero errors, so a mark is still shown
                // instead of being hidden.
                int c = (errorsJson != null ? errorsJson.optInt("c") : 0);
                item.markView.setText(ResultFormatter.getMarkName(c));
                // An alpha of 207 out of 255 leaves the mark background slightly translucent.
                item.markView.getBackground().setColorFilter(ResultFormatter.getMarkColorWithAlpha(c, 207), PorterDuff.Mode.SRC_IN);
                item.markView.setVisibility(View.VISIBLE);
            } else
                item.markView.setVisibility(View.INVISIBLE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_training_list, parent, false);
            return new ItemViewHolder(view);
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final TextView markView;

            ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                markView = itemView.findViewById(R.id.mark);
            }
        }
    }
}
