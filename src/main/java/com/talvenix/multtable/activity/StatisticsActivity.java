/*
 * Shows the saved results of past training and exam rounds as a list grouped by day, newest first,
 * where tapping a row opens a detail screen. onCreate fills a sectioned adapter from the stored
 * JSON array before the views exist, then attaches it to the list. Unless premium is already
 * active, a blur and a lock cover the list, and the lock opens the activation screen. A
 * PremiumChecker is created at that point, and its onPurchasesReady callback removes both once the
 * purchase is found. The billing field stays null for premium users, which is why the lifecycle
 * methods check it first.
 */
package com.talvenix.multtable.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;
import com.talvenix.multtable.ui.BlurringView;

import app.billing.BillingManager;
import app.billing.PremiumChecker;
import app.settings.AppSettings;
import app.ui.adapter.SectionAdapter;
import app.ui.decor.ListDividerDecoration;
import app.util.Navigator;
import app.util.ResultFormatter;
import app.util.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsActivity extends BaseActivity implements BillingManager.BillingListener {
    private RecyclerView recyclerView;
    private BlurringView blurView;
    private View lockView;
    /**
     * Created only when premium is not active at start; null otherwise.
     */
    private PremiumChecker billing;
    private StatisticsAdapter adapter;

    /**
     * Returns a calendar set to local midnight of the given epoch millis, so two timestamps from
     * the same day compare equal with Calendar.equals; both sides come from getInstance and share
     * the same calendar settings.
     */
    private Calendar truncateToDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void loadStatistics() {
        JSONArray jsonArray = AppSettings.getStatistics();
        List<JSONObject> results = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            results.add(jsonArray.optJSONObject(i));
        }
        // With no saved results no section is added and the list stays empty.
        if (results.isEmpty()) {
            return;
        }
        // Reverses the stored order so the last saved entry is listed first.
        Collections.reverse(results);

        // Walks the entries and keeps the day of the current group in cal. When an entry falls on
        // another day, the collected group is emitted under the old day's title and a new group
        // starts. Only adjacent entries are merged, so days A, A, B, A give three sections.
        Calendar cal = truncateToDay(results.get(0).optLong("date"));
        List<JSONObject> items = new ArrayList<>();
        items.add(results.get(0));
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMMM");
        for (int i = 1; i < results.size(); i++) {
            JSONObject jsonObject = results.get(i);
            Calendar c = truncateToDay(jsonObject.optLong("date"));
            if (!c.equals(cal)) {
                adapter.addSection(dayFormat.format(cal.getTime()), items);
                cal = c;
                items = new ArrayList<>();
            }
            items.add(jsonObject);
        }
        // Flushes the last group, which the loop never emits because it only closes a group when
        // the day changes.
        if (!items.isEmpty()) {
            adapter.addSection(dayFormat.format(cal.getTime()), items);
        }
    }

    @Override
    public void onPurchasesReady() {
        // Once purchases are known, hides the blur and lock only if premium is now active;
        // otherwise the overlay stays.
        if (PremiumChecker.isActivated(Program.getAppContext())) {
            blurView.setVisibility(View.INVISIBLE);
            lockView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is created and filled before super.onCreate because loadStatistics adds
        // sections to it.
        adapter = new StatisticsAdapter();
        loadStatistics();

        super.onCreate(savedInstanceState);

        setSubtitleRes(R.string.statistics);
        setContentView(R.layout.activity_statistics);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this));
        recyclerView.setAdapter(adapter);

        // Premium users skip the overlay entirely, leaving blurView, lockView and billing null.
        if (PremiumChecker.isActivated(Program.getAppContext())) {
            return;
        }

        blurView = findViewById(R.id.blur);
        // Blurs the list content behind the lock overlay.
        blurView.setBlurredView(recyclerView);
        blurView.setVisibility(View.VISIBLE);

        lockView = findViewById(R.id.lock);
        lockView.setVisibility(View.VISIBLE);
        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openActivation();
            }
        });

        // Started last, after the overlay views exist, since its callback hides them.
        billing = new PremiumChecker(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            billing.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billing != null) {
            // Asks again on every resume so that a purchase made on the activation screen removes
            // the lock when the user comes back.
            billing.queryAllPurchases();
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
        }
    }

    private static class StatisticsViewHolder extends RecyclerView.ViewHolder {
        final TextView mark;
        final TextView title;
        final TextView errors;
        final TextView time;
        final TextView duration;

        StatisticsViewHolder(View itemView) {
            super(itemView);

            this.mark = itemView.findViewById(R.id.mark);
            this.title = itemView.findViewById(R.id.title);
            this.errors = itemView.findViewById(R.id.errors);
            this.time = itemView.findViewById(R.id.time);
            this.duration = itemView.findViewById(R.id.duration);
        }
    }

    private static class StatisticsAdapter extends SectionAdapter<JSONObject> {
        /**
         * 24-hour clock time of each result, shown next to the clock icon.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        private Rect iconBounds = new Rect();

        /**
         * Bounds for row icons: an 18-size square with its left edge at 0, shifted down by the
         * 4-size dimension.
         */
        StatisticsAdapter() {
            iconBounds.right = Program.getDimenPixelSize(R.dimen.m_size_18);
            iconBounds.top = Program.getDimenPixelSize(R.dimen.m_size_4);
            iconBounds.bottom = iconBounds.top + Program.getDimenPixelSize(R.dimen.m_size_18);
        }

        /**
         * Puts the icon on the left of the text, then replaces its intrinsic bounds with
         * iconBounds and tints it with the primary color; the same Rect instance is used for every
         * icon.
         */
        private void setIconDrawable(TextView textView, int resId) {
            textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            textView.getCompoundDrawables()[0].setBounds(iconBounds);
            textView.getCompoundDrawables()[0].setColorFilter(ThemeColors.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        }

        private void showErrorCount(StatisticsViewHolder holder, int count) {
            // Zero errors leaves the view hidden, as onBindItem already hid it.
            if (count == 0) {
                return;
            }
            holder.errors.setText(holder.itemView.getContext().getResources().getQuantityString(R.plurals.errors, count, count));
            holder.errors.setVisibility(View.VISIBLE);
        }

        /**
         * Lists each distinct second multiplier that had an error, sorted, so errors on m2 values
         * 7, 3 and 7 give "x3 x7 "; entries that are not objects are skipped. A null array leaves
         * the view hidden, while an empty one shows empty text.
         */
        private void showTrainingErrors(StatisticsViewHolder holder, JSONArray json) {
            if (json == null) {
                return;
            }
            List<Integer> multipliers = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                int multiplier2 = obj.optInt("m2");
                if (!multipliers.contains(multiplier2)) {
                    multipliers.add(multiplier2);
                }
            }
            Collections.sort(multipliers);

            StringBuilder sb = new StringBuilder();
            for (int multiplier2 : multipliers) {
                sb.append("x" + multiplier2 + " ");
            }

            holder.errors.setText(sb.toString());
            holder.errors.setVisibility(View.VISIBLE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
            return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
        }

        @Override
        public void onBindItem(RecyclerView.ViewHolder holder, JSONObject item) {
            StatisticsViewHolder viewHolder = (StatisticsViewHolder) holder;
            Context context = viewHolder.itemView.getContext();

            int errorCount = 0;
            String type = item.optString("type");

            // Reset first because holders are reused; only the branches below make it visible
            // again.
            viewHolder.errors.setVisibility(View.GONE);
            JSONObject errors = item.optJSONObject("errors");
            if (errors != null) {
                // The count comes from "c", and a result without an "errors" object counts as zero
                // errors. Training rows list the failed multipliers, while exam rows show the
                // count.
                errorCount = errors.optInt("c");
                if ("training".equals(type)) {
                    showTrainingErrors(viewHolder, errors.optJSONArray("v"));
                } else if ("exam".equals(type)) {
                    showErrorCount(viewHolder, errorCount);
                }
            }

            int color = ResultFormatter.getMarkColor(errorCount);
            if (errorCount != 0) {
                // Clearing the top bit halves the alpha, so 0xFF alpha becomes 0x7F. Marks of
                // rounds with errors are drawn faded and in normal weight, while error-free ones
                // stay opaque and bold.
                color &= 0x7fffffff;
                viewHolder.mark.setTypeface(null, Typeface.NORMAL);
            } else {
                viewHolder.mark.setTypeface(viewHolder.mark.getTypeface(), Typeface.BOLD);
            }
            viewHolder.mark.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            viewHolder.mark.setText(ResultFormatter.getMarkName(errorCount));

            Date d = new Date(item.optLong("date"));
            viewHolder.time.setText(timeFormat.format(d));
            setIconDrawable(viewHolder.time, R.drawable.clock);

            viewHolder.duration.setText(ResultFormatter.formatDuration(item.optLong("duration")));
            setIconDrawable(viewHolder.duration, R.drawable.timer);

            if ("training".equals(type)) {
                viewHolder.title.setTypeface(null, Typeface.NORMAL);
                // Reads as the training label followed by "7x" for base 7.
                viewHolder.title.setText(String.format("%s %dx", context.getString(R.string.training), item.optInt("base")));
            } else if ("exam".equals(type)) {
                viewHolder.title.setTypeface(viewHolder.title.getTypeface(), Typeface.BOLD);
                viewHolder.title.setText(context.getString(R.string.exam));
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the whole JSON result to the detail screen.
                    Navigator.openStatisticsTraining(item);
                }
            });
        }

        @Override
        public void onBindSection(RecyclerView.ViewHolder holder, Section section) {
            SectionViewHolder viewHolder = (SectionViewHolder) holder;
            viewHolder.title.setText(section.getTitle());
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new StatisticsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics, parent, false));
        }
    }
}
