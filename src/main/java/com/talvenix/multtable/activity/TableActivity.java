/*
 * Shows the multiplication table as a square grid whose first row and column hold the factors, and
 * lets the user pick a cell to see and hear its equation. Each cell's position encodes its factors
 * as row and column plus one. The adapter's single selectedPosition drives every cell's colors, so
 * any change rebinds the whole grid. Clicks go from the adapter through OnCellClickListener to the
 * activity, which saves the choice, updates the bottom panel and speaks the equation. The last
 * choice is restored on start.
 */
package com.talvenix.multtable.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;
import com.talvenix.multtable.ui.FitGridLayoutManager;

import app.ui.decor.GridDividerDecoration;
import app.util.LocaleUtils;
import app.util.ThemeColors;

public class TableActivity extends BaseActivity {
    private static class TableViewHolder extends RecyclerView.ViewHolder {
        final TextView result;

        TableViewHolder(View itemView) {
            super(itemView);

            this.result = itemView.findViewById(R.id.result);
        }
    }

    private static class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        interface OnCellClickListener {
            void onCellClick(int adapterPosition);
        }

        private final int columnCount;
        /**
         * Row-major position in the grid, where 0 is the corner cell and counts as no selection.
         * With 10 columns, the default 44 is row 5, column 5, the equation 5 x 5.
         */
        private int selectedPosition = 44;
        private OnCellClickListener listener;

        TableAdapter(int columnCount) {
            this.columnCount = columnCount;
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Every cell's highlight depends on the selection, so all cells are rebound rather
            // than only the old and new ones.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Square grid that includes the header row and column, so the factors run from 1 to
            // columnCount on each side.
            return columnCount * columnCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TableViewHolder viewHolder = (TableViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reads the holder's current position at click time, since the position it
                        // was bound with can be stale.
                        listener.onCellClick(holder.getAdapterPosition());
                    }
                }
            });

            // Row and column are 1-based factors, so with 10 columns position 47 gives 5 and 8.
            int multiplier1 = position / columnCount + 1;
            int multiplier2 = position % columnCount + 1;

            TextView result = viewHolder.result;
            // The corner cell would be 1 x 1 and shows the symbol instead of a product.
            if (multiplier1 == 1 && multiplier2 == 1) {
                result.setText("x");
            } else {
                result.setText(LocaleUtils.formatNumber(multiplier1 * multiplier2));
            }

            // The selected cell gets the solid correct color with white text. The corner never
            // does, since position 0 means nothing is selected.
            if (selectedPosition == position && selectedPosition != 0) {
                result.setBackgroundColor(ThemeColors.getThemeColor(R.color.colorCorrect));
                result.setTextColor(Color.WHITE);
            } else {
                result.setTextColor(ThemeColors.getPrimaryColor());

                int selectedMultiplier1 = getSelectedRow();
                int selectedMultiplier2 = getSelectedColumn();
                // Header cells are bold except the corner. When the selection is an inner cell,
                // the header cells of its row and column get the nearly opaque correct color and
                // white text. The method then returns before applying the default faint header
                // background.
                if (multiplier1 == 1 || multiplier2 == 1) {
                    // x1
                    if (multiplier1 == multiplier2) {
                        result.setTypeface(null, Typeface.NORMAL);
                    } else {
                        result.setTypeface(result.getTypeface(), Typeface.BOLD);
                    }
                    if (selectedMultiplier1 != 1 && selectedMultiplier2 != 1) {
                        if (multiplier1 == selectedMultiplier1 || multiplier2 == selectedMultiplier2) {
                            result.setBackgroundColor(ThemeColors.getThemeColorWithAlpha(R.color.colorCorrect, 223));
                            result.setTextColor(Color.WHITE);
                            return;
                        }
                    }
                    result.setBackgroundColor(ThemeColors.getPrimaryColorWithAlpha(0x2f));
                } else if (multiplier1 == multiplier2) {
                    // main diagonal
                    result.setTypeface(null, Typeface.NORMAL);
                    // Cells on the selection's row or column whose product is smaller than the
                    // selection's are tinted, tracing the path up to it. With 5 x 5 selected, 5 x
                    // 3 (15) is tinted but 5 x 7 (35) is not. Untinted diagonal cells get darker
                    // text and a faint background to mark the squares.
                    if ((multiplier1 == selectedMultiplier1 || multiplier2 == selectedMultiplier2) && multiplier1 * multiplier2 < selectedMultiplier1 * selectedMultiplier2) {
                        result.setBackgroundColor(ThemeColors.getThemeColorWithAlpha(R.color.colorCorrect, 0x2f));
                    } else {
                        result.setTextColor(ThemeColors.getPrimaryDarkColor());
                        result.setBackgroundColor(ThemeColors.getPrimaryColorWithAlpha(0x1f));
                    }
                } else {
                    // another
                    result.setTypeface(null, Typeface.NORMAL);
                    // Same tint rule as the diagonal cells above.
                    if ((multiplier1 == selectedMultiplier1 || multiplier2 == selectedMultiplier2) && multiplier1 * multiplier2 < selectedMultiplier1 * selectedMultiplier2) {
                        result.setBackgroundColor(ThemeColors.getThemeColorWithAlpha(R.color.colorCorrect, 0x2f));
                    } else {
                        result.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learn_table, parent, false));
        }

        int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Row and column factors of the selection, derived the same way as for a cell; position 0
         * yields 1 and 1.
         */
        int getSelectedRow() {
            return selectedPosition / columnCount + 1;
        }

        int getSelectedColumn() {
            return selectedPosition % columnCount + 1;
        }

        void setOnCellClickListener(OnCellClickListener listener) {
            this.listener = listener;
        }
    }

    TableAdapter adapter;
    int columns;
    RecyclerView recyclerView;

    /**
     * Shows the selected factors and their product, such as 5, 8 and 40 for position 47 with 10
     * columns; with no selection it shows 1, 1 and 1.
     */
    private void updateBottomPanel() {
        int m1 = adapter.getSelectedRow();
        int m2 = adapter.getSelectedColumn();

        View bottomPanel = findViewById(R.id.bottomPanel);
        ((TextView) bottomPanel.findViewById(R.id.multiplier1)).setText(LocaleUtils.formatNumber(m1));
        ((TextView) bottomPanel.findViewById(R.id.multiplier2)).setText(LocaleUtils.formatNumber(m2));
        ((TextView) bottomPanel.findViewById(R.id.result)).setText(LocaleUtils.formatNumber(m1 * m2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is built before super.onCreate, with the table size as both dimensions.
        columns = Program.getTableSize();
        adapter = new TableAdapter(columns);

        super.onCreate(savedInstanceState);

        setTitle(R.string.table);
        setContentView(R.layout.activity_table);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new FitGridLayoutManager(this, columns).setSizeOffset(Program.dpToPx(1)));
        recyclerView.addItemDecoration(new GridDividerDecoration(ThemeColors.getPrimaryColorWithAlpha(71), columns).setThickness(Program.dpToPx(1)));
        recyclerView.setAdapter(adapter);

        adapter.setOnCellClickListener(new TableAdapter.OnCellClickListener() {
            @Override
            public void onCellClick(int adapterPosition) {
                int position = adapterPosition;
                // Clicking the selected cell again clears the selection to 0, unless it is a
                // header cell, where the rules below replace the result.
                if (adapterPosition == adapter.getSelectedPosition()) {
                    position = 0;
                }
                // a click on the header row or column keeps the other coordinate of the selection
                if (adapterPosition != 0) {
                    // With 10 columns and 44 selected, a click on header-row cell 7 gives 47 (5 x
                    // 8), and a click on header-column cell 30 gives 34 (4 x 5). The corner, 0, is
                    // never adjusted.
                    if (adapterPosition < columns) {
                        position = adapter.getSelectedPosition() / columns * columns + adapterPosition;
                    } else if (adapterPosition % columns == 0) {
                        position = adapterPosition / columns * columns + adapter.getSelectedPosition() % columns;
                    }
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Program.getAppContext());
                // The choice is saved on every click and read back in onCreate.
                prefs.edit().putInt("lastTablePosition", position).apply();

                adapter.setSelectedPosition(position);

                updateBottomPanel();

                speakEquation(adapter.getSelectedRow(), adapter.getSelectedColumn());
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Program.getAppContext());
        // Falls back to the same 44 as the adapter when nothing was saved.
        int position = prefs.getInt("lastTablePosition", 44);
        adapter.setSelectedPosition(position);

        updateBottomPanel();
    }
}
