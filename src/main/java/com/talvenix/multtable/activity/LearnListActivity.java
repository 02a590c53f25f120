/*
 * Menu of rows to learn, shown in a two-column grid. There is one tile for each number from 2 to
 * the table size, and tapping a tile opens the learning screen for that number.
 */
package com.talvenix.multtable.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;
import com.talvenix.multtable.ui.FitGridLayoutManager;

import java.util.Locale;

import app.ui.decor.HeaderSpanSizeLookup;
import app.util.Navigator;

public class LearnListActivity extends BaseActivity {

    RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.learning);
        setContentView(R.layout.activity_learn_list);

        listView = findViewById(R.id.list);
        // Two columns; the span lookup is set before the manager is attached to the list.
        GridLayoutManager layoutManager = new FitGridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new LearnListAdapter());
    }

    private static class LearnListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Same count as the learning screen's list: size 12 gives 11 tiles, numbered 2 to 12.
            return Program.getTableSize() - 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LearnListAdapter.TitleViewHolder itemHolder = (LearnListAdapter.TitleViewHolder) holder;
            // Position 0 is the row for 2, so position + 2 is both the label and the value passed
            // to openLearn.
            int number = position + 2;
            // Formatted with a fixed locale so the label uses ASCII digits.
            itemHolder.titleView.setText(String.format(Locale.ENGLISH, "%d", number));
            // A new listener is set on every bind because a recycled holder would otherwise keep
            // the number of the row it showed before.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openLearn(number);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TitleViewHolder(inflater.inflate(R.layout.item_learn_list, parent, false));
        }

        private static class TitleViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;

            TitleViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
            }
        }
    }
}
