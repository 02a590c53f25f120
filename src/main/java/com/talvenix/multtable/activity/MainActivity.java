/*
 * Home screen listing the table, learning, training, exam and statistics screens, plus a rate
 * entry until the app is marked as rated. A bottom bar holds an activation prompt, which opens the
 * activation screen on tap and stays visible while PremiumChecker reports no activation. On each
 * resume the screen rebinds the menu so the exam mark and the rate entry follow the saved
 * settings. It also asks the checker for purchases and refreshes the bar, and onPurchasesReady
 * refreshes the bar again once purchases are reported.
 */
package com.talvenix.multtable.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import org.json.JSONObject;

import app.billing.BillingManager;
import app.billing.PremiumChecker;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.decor.ListDividerDecoration;
import app.settings.AppSettings;
import app.util.Navigator;
import app.util.ResultFormatter;
import app.util.SpeechHelper;

public class MainActivity extends AppCompatActivity implements BillingManager.BillingListener {
    private final MainAdapter adapter = new MainAdapter();
    /**
     * Holds the inflated activation prompt; its visibility follows the activation state.
     */
    private FrameLayout bottomBar;
    private PremiumChecker billing;

    private void updateBottomBar() {
        // When not activated, the bar is shown with a click handler; otherwise it is hidden. The
        // listener is set again on every call, which replaces the previous one.
        if (!PremiumChecker.isActivated(Program.getAppContext())) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openActivation();
                }
            });
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    public void onPurchasesReady() {
        updateBottomBar();
    }

    /**
     * Product details and errors are not used here; only the purchase state matters on this
     * screen.
     */
    public void onSkuDetails(SkuDetails skuDetails) {
    }

    public void onError(String errorMessage) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // While this screen is in front, the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SpeechHelper.init(this, Program.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ListDividerDecoration(this));
        list.setAdapter(adapter);

        bottomBar = findViewById(R.id.bottomBar);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the bar as parent to get its layout params but attached by hand, so one
        // copy is added per onCreate.
        View v = inflater.inflate(R.layout.layout_activate, bottomBar, false);
        bottomBar.addView(v);

        // Created after bottomBar is found, because onPurchasesReady updates the bar.
        billing = new PremiumChecker(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding picks up a new last exam result or a changed rated flag after the user returns
        // from another screen.
        adapter.notifyDataSetChanged();
        billing.queryAllPurchases();
        // The bar is updated right away here, and again in onPurchasesReady when the query reports
        // back.
        updateBottomBar();
    }

    private static class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // The rate item is hidden once the app has been rated
        @Override
        public int getItemCount() {
            // Positions 0 to 4 are fixed and the rate entry is always at position 5, so a count of
            // 5 drops only that entry.
            return AppSettings.isRated() ? 5 : 6;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MainAdapter.MenuViewHolder holder = (MainAdapter.MenuViewHolder) viewHolder;
            // Reset on every bind because holders are recycled; only the exam entry turns the mark
            // back on.
            holder.mark.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    holder.icon.setImageResource(R.drawable.table);
                    holder.title.setText(R.string.table);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openTable();
                        }
                    });
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.learn);
                    holder.title.setText(R.string.learning);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openLearnList();
                        }
                    });
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.train);
                    holder.title.setText(R.string.training);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openTrainingList();
                        }
                    });
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.exam);
                    holder.title.setText(R.string.exam);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openExam();
                        }
                    });
                    JSONObject result = AppSettings.getLastExam();
                    if (result != null) {
                        holder.mark.setVisibility(View.VISIBLE);
                        // The exam record has an "errors" object only when mistakes were made, so
                        // a missing object counts as 0 errors; otherwise its "c" field is the
                        // count.
                        JSONObject errorsJson = result.optJSONObject("errors");
                        int errors = errorsJson == null ? 0 : errorsJson.optInt("c");
                        holder.mark.setText(ResultFormatter.getMarkName(errors));
                        // The mark's background is tinted with the colour for that error count, at
                        // alpha 207 of 255.
                        holder.mark.getBackground().setColorFilter(ResultFormatter.getMarkColorWithAlpha(errors, 207), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.statistics);
                    holder.title.setText(R.string.statistics);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openStatistics();
                        }
                    });
                    break;
                case 5:
                    holder.icon.setImageResource(R.drawable.thumb_up);
                    holder.title.setText(R.string.rate_title);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current activity starts the store page; if none is held, nothing
                            // happens and the rated flag stays unset.
                            Activity activity = Program.getCurrentActivity();
                            if (activity != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Program.getAppContext().getPackageName()));
                                // NO_HISTORY keeps the store page out of the back stack once it is
                                // left, and NEW_TASK runs it in its own task.
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(i);
                                // Once rated, getItemCount returns 5 from the next rebind, such as
                                // the onResume after returning from the store.
                                AppSettings.setRated(true);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new MainAdapter.MenuViewHolder(inflater.inflate(R.layout.item_main, parent, false));
        }

        private static class MenuViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView title;
            final TextView mark;

            MenuViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                mark = itemView.findViewById(R.id.mark);
            }
        }
    }
}
