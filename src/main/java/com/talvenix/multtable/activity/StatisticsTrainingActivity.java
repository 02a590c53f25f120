/*
 * Shows the details of one stored result passed in as a JSON string: its type, date, duration and
 * mark. When the round had errors, it also shows a sorted list of the missed equations with the
 * answers given. onCreate parses the item from the "params" bundle before super.onCreate, then
 * fills the views from it. The mark and error list read the same "errors" object, with its "c"
 * count and "v" array, that the statistics list uses.
 */
package com.talvenix.multtable.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.R;

import app.util.ResultFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsTrainingActivity extends BaseActivity {
    private JSONObject item;
    private NestedScrollView scrollView;

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        final TextView multiplier1;
        final TextView multiplier2;
        final TextView result;

        ErrorViewHolder(View itemView) {
            super(itemView);

            this.multiplier1 = itemView.findViewById(R.id.multiplier1);
            this.multiplier2 = itemView.findViewById(R.id.multiplier2);
            this.result = itemView.findViewById(R.id.result);
        }
    }

    /**
     * Lists the recorded errors ordered by first multiplier, then second, each showing both
     * multipliers and the answer given.
     */
    private static class ErrorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<JSONObject> items = new ArrayList<>();

        ErrorsAdapter(JSONArray json) {
            for (int i = 0; i < json.length(); i++) {
                items.add(json.optJSONObject(i));
            }
            // Ascending by m1 with ties broken by m2, so (7,3), (6,9), (7,2) sort to (6,9), (7,2),
            // (7,3).
            Collections.sort(items, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    if (lhs.optInt("m1") < rhs.optInt("m1")) {
                        return -1;
                    } else if (lhs.optInt("m1") > rhs.optInt("m1")) {
                        return 1;
                    }
                    if (lhs.optInt("m2") < rhs.optInt("m2")) {
                        return -1;
                    } else if (lhs.optInt("m2") > rhs.optInt("m2")) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ErrorViewHolder viewHolder = (ErrorViewHolder) holder;

            JSONObject item = items.get(position);
            viewHolder.multiplier1.setText(item.optString("m1"));
            viewHolder.multiplier2.setText(item.optString("m2"));

            // optString yields an empty string when "r" is missing, so a missing answer and an
            // empty one both show as a dash.
            String result = item.optString("r");
            if (TextUtils.isEmpty(result)) {
                result = "-";
            }
            viewHolder.result.setText(result);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error, parent, false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            // The result arrives as a JSON string under "item" inside the "params" bundle; a parse
            // failure is only printed.
            Bundle params = intent.getBundleExtra("params");
            if (params != null) {
                item = new JSONObject(params.getString("item"));
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        setTitle(R.string.statistics);
        // The subtitle follows the result type, such as the training label plus "7x" for base 7;
        // any other type sets no subtitle.
        if (TextUtils.equals(item.optString("type"), "training")) {
            setSubtitleText(String.format("%s %dx", getString(R.string.training), item.optInt("base")));
        } else if (TextUtils.equals(item.optString("type"), "exam")) {
            setSubtitleRes(R.string.exam);
        }

        setContentView(R.layout.activity_statistics_training);

        TextView date = findViewById(R.id.date);
        // The date pattern comes from a string resource, so its format follows the app's
        // resources.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));
        date.setText(dateFormat.format(new Date(item.optLong("date"))));

        TextView duration = findViewById(R.id.duration);
        duration.setText(getString(R.string.duration, ResultFormatter.formatDuration(item.optLong("duration"))));

        int errorCount = 0;
        JSONObject errors = item.optJSONObject("errors");
        if (errors != null) {
            errorCount = errors.optInt("c");
        }
        TextView mark = findViewById(R.id.mark);
        mark.setText(ResultFormatter.getMarkName(errorCount));
        // Unlike the list rows, the mark color is used at full opacity whatever the error count.
        mark.getBackground().setColorFilter(ResultFormatter.getMarkColor(errorCount), PorterDuff.Mode.SRC_IN);

        TextView errorLabel = findViewById(R.id.errors);
        RecyclerView errorsList = findViewById(R.id.errorsList);
        // The list sits inside a NestedScrollView, so its own nested scrolling is turned off and
        // the outer view scrolls everything.
        errorsList.setNestedScrollingEnabled(false);
        // Label and list keep their layout state when there were no errors; otherwise the label
        // shows the plural error count followed by a colon.
        if (errorCount != 0) {
            errorLabel.setVisibility(View.VISIBLE);
            errorsList.setVisibility(View.VISIBLE);
            errorLabel.setText(getResources().getQuantityString(R.plurals.errors, errorCount, errorCount) + ":");
            errorsList.setLayoutManager(new LinearLayoutManager(this));
            errorsList.setAdapter(new ErrorsAdapter(errors.optJSONArray("v")));
        }

        scrollView = findViewById(R.id.scrollView);
        scrollView.getParent().requestChildFocus(scrollView, scrollView);
    }
}
