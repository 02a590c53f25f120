/*
 * Runs a multiplication drill: each question shows two factors, takes the answer from an on-screen
 * keypad or speech recognition, marks it right or wrong, and after the last question shows a
 * results screen with duration, a mark and a sorted list of mistakes. Subclasses supply the
 * factors, the round length and the timer policy through abstract hooks, while this class drives
 * the flow: onCreate → resetTraining → nextQuestion → key, voice or timeout → checkAnswer or timer
 * finish → delayed nextQuestionRunnable → nextQuestion or showResults. The fields roundIndex,
 * results, errors, skipTimer and roundId are shared across these steps, and the restart button
 * repeats resetTraining then nextQuestion.
 */
package app.training;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;
import com.talvenix.multtable.activity.BaseActivity;

import app.ui.decor.GridDividerDecoration;
import app.settings.AppSettings;
import app.util.ResultFormatter;
import app.util.SpeechHelper;
import app.util.ThemeColors;
import app.util.VoiceRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * onCreate looks views up right after super.onCreate, so the content view holding trainingView,
 * resultsView, keyboard and progress must already be set by then.
 */
public abstract class BaseTrainingActivity extends BaseActivity {
	private final KeyboardAdapter keyboardAdapter = new KeyboardAdapter();
	private final ProgressAdapter progressAdapter = new ProgressAdapter();
	/**
	 * Carries the pause between questions; onDestroy removes the pending runnable so no question
	 * starts after the activity is gone.
	 */
	private final Handler handler = new Handler();

	private View trainingView, resultsView;
	private TextView multiplier1View, multiplier2View;
	private TextView resultView, correctView;
	private View count3View, count2View, count1View;
	private RecyclerView errorsList;
	private TextView durationView, markView;
	private TextView errorsLabelView;
	private GridLayoutManager progressLayoutManager;
	private GridDividerDecoration progressDecoration;
	private View restartButton;
	private NestedScrollView scrollView;

	/**
	 * Raised on every new question and on every timeout, and passed as the speech request code, so
	 * a value only has to differ from the previous question's.
	 */
	private int roundId = 7700;
	/**
	 * Zero-based slot in results and the argument to the factor hooks; only nextQuestionRunnable
	 * and resetTraining change it.
	 */
	private int roundIndex;
	private int multiplier1, multiplier2;
	protected long startTime;
	/**
	 * One entry per step: -1 pending, 0 wrong or timed out, 1 correct; progressAdapter holds the
	 * same list, so set() plus a notify redraws the bar.
	 */
	private ArrayList<Integer> results;
	/**
	 * One JSON object per wrong or timed-out answer with keys m1, m2 and r, where r is left out on
	 * timeout.
	 */
	protected List<JSONObject> errors;
	/**
	 * Decided when a question ends and read by the following nextQuestion; a correct answer clears
	 * it, while a wrong or timed-out one asks shouldSkipTimer.
	 */
	private boolean skipTimer;
	private CountDownTimer timer;

	/**
	 * Called first in resetTraining, before getStepCount is read.
	 */
	protected abstract void prepareRound();

	/**
	 * Receives the already incremented index; false ends the round and shows results.
	 */
	protected abstract boolean shouldContinue(int index);

	protected abstract boolean shouldSkipTimer(int index);

	/**
	 * Runs before the results screen reads errors and startTime.
	 */
	protected abstract void onRoundFinished();

	/**
	 * Read once per reset to size results with pending -1 entries.
	 */
	protected abstract int getStepCount();

	protected abstract int getMultiplier1(int index);

	protected abstract int getMultiplier2(int index);

	/**
	 * Runs after the success animation starts and before skipTimer is cleared.
	 */
	protected abstract void onCorrectAnswer();

	/**
	 * Posted 1500 ms after a timeout or 2000 ms after an answer; it advances the slot and picks
	 * the next question or the results.
	 */
	private final Runnable nextQuestionRunnable = new Runnable() {
		@Override
		public void run() {
			roundIndex++;
			if (shouldContinue(roundIndex))
				nextQuestion();
			else
				showResults();
		}
	};

	/**
	 * Key -1 starts voice input, -2 deletes the last digit, and digits are appended; the answer is
	 * submitted as soon as the typed length reaches the digit count of the product.
	 */
	private void onKeyPressed(int key) {
		switch (key) {
			case -1: {
				VoiceRecognizer.startListening(this, roundId, Program.getLanguage(), 10);
				break;
			}
			case -2: { // <-
				String str = resultView.getText().toString();
				if (str.length() > 0) {
					str = str.substring(0, str.length() - 1);
					resultView.setText(str);
				}
				break;
			}
			default: { // 0-9
				String str = resultView.getText().toString() + Integer.toString(key);
				resultView.setText(str);
				int result = multiplier1 * multiplier2;
				int length = Integer.toString(result).length();
				// For 7×8=56 the length is 2: typing 5 waits, then 6 submits 56; typing 6 then 5
				// submits 65 as wrong. For 3×3 the first digit submits.
				if (str.length() >= length) {
					checkAnswer(Integer.parseInt(str));
				}
				break;
			}
		}
	}

	/**
	 * result -1 marks a timeout: no r key is stored, so the errors list shows "-" there; a failed
	 * put is logged and the item dropped.
	 */
	private void saveAnswer(int multiplier1, int multiplier2, int result) {
		try {
			JSONObject item = new JSONObject();
			item.put("m1", multiplier1);
			item.put("m2", multiplier2);
			if (result >= 0)
				item.put("r", result);
			errors.add(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs roundIndex within results, which getStepCount or addProgressStep must have ensured;
	 * otherwise set throws.
	 */
	private void recordResult(int value) {
		results.set(roundIndex, value);
		progressAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts down AppSettings.getTimerDuration() seconds in 100 ms ticks, revealing the 3, 2 and 1
	 * markers as time runs below each second; e.g. at 2500 ms left only count3View is shown.
	 */
	private void startTimer() {
		// Captured so a finish belonging to an older question finds roundId changed and does
		// nothing.
		final int round = roundId;
		timer = new CountDownTimer(AppSettings.getTimerDuration() * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (millisUntilFinished <= 3000)
					count3View.setVisibility(View.VISIBLE);
				if (millisUntilFinished <= 2000)
					count2View.setVisibility(View.VISIBLE);
				if (millisUntilFinished <= 1000)
					count1View.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				if (roundId != round)
					return;

				// Retires this question's request code, so a voice answer arriving now is ignored.
				roundId++;
				// Blocks key input during the 1500 ms reveal of the correct product.
				keyboardAdapter.setListener(null);
				recordResult(0);
				saveAnswer(multiplier1, multiplier2, -1);
				String correctStr = String.format(Locale.ENGLISH, "%d", multiplier1 * multiplier2);
				resultView.setText(correctStr);
				resultView.setTextColor(ThemeColors.getThemeColor(R.color.colorCorrect));
				SpeechHelper.speak(correctStr);
				handler.postDelayed(nextQuestionRunnable, 1500);
				// The next question reads this to decide whether to start a timer.
				skipTimer = shouldSkipTimer(roundIndex);
			}
		}.start();
	}

	private void cancelTimer() {
		if (timer != null) timer.cancel();
		timer = null;
	}

	/**
	 * Cancelling the timer first keeps onFinish from recording the same question twice, and
	 * dropping the listener ignores keys until the next question reinstalls it.
	 */
	private void checkAnswer(int result) {
		cancelTimer();
		keyboardAdapter.setListener(null);

		resultView.setText(String.format(Locale.ENGLISH, "%d", result));

		int correctAnswer = multiplier1 * multiplier2;
		if (result == correctAnswer) {
			recordResult(1);

			ObjectAnimator animator = ObjectAnimator.ofInt(resultView, "textColor", ThemeColors.getPrimaryColor(), ThemeColors.getThemeColor(R.color.colorCorrect));
			animator.setEvaluator(new ArgbEvaluator());
			animator.setDuration(300);
			animator.start();

			ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(trainingView, "backgroundColor", 0, ThemeColors.getThemeColorWithAlpha(R.color.colorCorrect, 47));
			backgroundAnimator.setEvaluator(new ArgbEvaluator());
			backgroundAnimator.setDuration(300);
			backgroundAnimator.start();

			String[] okStrings = getResources().getStringArray(R.array.okStrings);
			// Picks one praise phrase at random from the okStrings array to speak.
			String randomStr = okStrings[(new Random(System.currentTimeMillis()).nextInt(okStrings.length))];
			SpeechHelper.speak(randomStr);

			onCorrectAnswer();

			skipTimer = false;

		} else {
			// The wrong answer slides down by this many pixels while the correct product slides up
			// by the same amount from the same place.
			float shift = Program.getDimenPixelSize(R.dimen.m_size_18);
			recordResult(0);
			saveAnswer(multiplier1, multiplier2, result);

			ObjectAnimator animator = ObjectAnimator.ofInt(resultView, "textColor", ThemeColors.getPrimaryColor(), ThemeColors.getThemeColor(R.color.colorIncorrect));
			animator.setEvaluator(new ArgbEvaluator());
			animator.setDuration(300);
			animator.start();
			resultView.setPaintFlags(resultView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			resultView.animate().translationY(shift).setDuration(300).start();

			correctView.setVisibility(View.VISIBLE);
			correctView.setText(String.format(Locale.ENGLISH, "%d", multiplier1 * multiplier2));
			ObjectAnimator correctTextAnimator = ObjectAnimator.ofInt(correctView, "textColor", 0, ThemeColors.getThemeColor(R.color.colorCorrect));
			correctTextAnimator.setEvaluator(new ArgbEvaluator());
			correctTextAnimator.setDuration(300);
			correctTextAnimator.start();
			correctView.setTranslationY(0);
			correctView.animate().translationY(-shift).setDuration(300).start();

			ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(trainingView, "backgroundColor", 0, ThemeColors.getThemeColorWithAlpha(R.color.colorIncorrect, 47));
			backgroundAnimator.setEvaluator(new ArgbEvaluator());
			backgroundAnimator.setDuration(300);
			backgroundAnimator.start();

			SpeechHelper.speak(getString(R.string.say_correct, multiplier1 * multiplier2));

			skipTimer = shouldSkipTimer(roundIndex);
		}

		// Both branches wait 2000 ms so the feedback stays visible before the next question.
		handler.postDelayed(nextQuestionRunnable, 2000);
	}

	/**
	 * The mark text and its tint both come from the error count; the errors label and list are
	 * shown only when there is at least one error.
	 */
	private void showResults() {
		onRoundFinished();

		durationView.setText(getString(R.string.duration, ResultFormatter.formatDuration(System.currentTimeMillis() - startTime)));
		markView.setText(ResultFormatter.getMarkName(errors.size()));
		markView.getBackground().setColorFilter(ResultFormatter.getMarkColor(errors.size()), PorterDuff.Mode.SRC_IN);
		if (errors.size() != 0) {
			errorsLabelView.setVisibility(View.VISIBLE);
			errorsList.setVisibility(View.VISIBLE);
			errorsLabelView.setText(getResources().getQuantityString(R.plurals.errors, errors.size(), errors.size()) + ":");
			// The new adapter sorts the errors list in place.
			errorsList.setAdapter(new ErrorsAdapter(errors));
		} else {
			errorsLabelView.setVisibility(View.GONE);
			errorsList.setVisibility(View.GONE);
		}

		// Scrolls the results back to the top, since a previous round may have left it scrolled.
		scrollView = findViewById(R.id.scrollView);
		scrollView.scrollTo(0, 0);
		scrollView.getParent().requestChildFocus(scrollView, scrollView);

		trainingView.setVisibility(View.INVISIBLE);
		resultsView.setVisibility(View.VISIBLE);
	}

	/**
	 * Raising roundId invalidates any speech result or timer finish still pending for the previous
	 * question.
	 */
	private void nextQuestion() {
		roundId++;

		multiplier1 = getMultiplier1(roundIndex);
		multiplier2 = getMultiplier2(roundIndex);

		multiplier1View.setText(String.format(Locale.ENGLISH, "%d", multiplier1));
		multiplier2View.setText(String.format(Locale.ENGLISH, "%d", multiplier2));

		// Undoes what checkAnswer changed: strike-through, color, text, slide, revealed correct
		// value, background tint and countdown markers.
		resultView.setPaintFlags(resultView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		resultView.setTextColor(ThemeColors.getPrimaryColor());
		resultView.setText("");
		resultView.setTranslationY(0);
		correctView.setVisibility(View.GONE);
		trainingView.setBackgroundColor(ThemeColors.getThemeColor(android.R.color.transparent));
		count3View.setVisibility(View.INVISIBLE);
		count2View.setVisibility(View.INVISIBLE);
		count1View.setVisibility(View.INVISIBLE);

		// Reinstalled for each question because checkAnswer and the timeout clear it.
		keyboardAdapter.setListener(new KeyboardAdapter.KeyClickListener() {
			@Override
			public void onKeyClick(int key) {
				onKeyPressed(key);
			}
		});

		speakProduct(multiplier1, multiplier2);

		// When a wrong or timed-out answer led shouldSkipTimer to return true, this question has
		// no time limit.
		if (!skipTimer) {
			startTimer();
		}
	}

	protected int getProgressCount() {
		return results.size();
	}

	/**
	 * Lets a subclass lengthen the round: appends a pending slot and widens the progress grid so
	 * every cell stays in one row, e.g. 10 steps become 11 columns.
	 */
	protected void addProgressStep() {
		results.add(-1);
		progressLayoutManager.setSpanCount(results.size());
		progressDecoration.setSpanCount(results.size());
		progressAdapter.notifyDataSetChanged();
	}

	protected boolean isSkipTimer() {
		return skipTimer;
	}

	/**
	 * Builds fresh results and errors lists but leaves the progress grid spans alone; the restart
	 * button and onCreate set those.
	 */
	private void resetTraining() {
		prepareRound();

		startTime = System.currentTimeMillis();
		results = new ArrayList<>();
		for (int i = 0; i < getStepCount(); i++) {
			results.add(-1);
		}
		roundIndex = 0;

		errors = new ArrayList<>();

		trainingView.setVisibility(View.VISIBLE);
		resultsView.setVisibility(View.INVISIBLE);
		progressAdapter.setResults(results);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The recognizer request code is the current roundId, so a result that arrives after the
		// question timed out or changed is ignored.
		if (requestCode == roundId && resultCode == Activity.RESULT_OK) {
			// Two passes: prefer any recognized phrase equal to the product, otherwise take the
			// first phrase that parses as a number. With 6×7 and matches "forty", "42", "40", the
			// first pass accepts 42; with 6×8 the second pass submits 42 as wrong. Phrases that
			// are not numbers throw and are skipped.
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// forced scan of right variant
			for (int row = 0; row < matches.size(); row++) {
				try {
					int m = Integer.parseInt(matches.get(row));
					if (m == multiplier1 * multiplier2) {
						checkAnswer(m);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// bruteforce search the first fitting option
			for (int row = 0; row < matches.size(); row++) {
				try {
					int m = Integer.parseInt(matches.get(row));
					checkAnswer(m);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trainingView = findViewById(R.id.trainingView);
		resultsView = findViewById(R.id.resultsView);

		resetTraining();

		multiplier1View = trainingView.findViewById(R.id.multiplier1);
		multiplier2View = trainingView.findViewById(R.id.multiplier2);
		resultView = trainingView.findViewById(R.id.result);
		correctView = trainingView.findViewById(R.id.correct);
		count1View = trainingView.findViewById(R.id.count1);
		count2View = trainingView.findViewById(R.id.count2);
		count3View = trainingView.findViewById(R.id.count3);

		RecyclerView keyboard = findViewById(R.id.keyboard);
		// A three-column keypad of twelve cells with white dividers.
		keyboard.setLayoutManager(new GridLayoutManager(this, 3));
		keyboard.addItemDecoration(new GridDividerDecoration(Color.WHITE, 3).setThickness(Program.getDimenPixelSize(R.dimen.m_size_4)));
		keyboard.setAdapter(keyboardAdapter);

		RecyclerView progress = findViewById(R.id.progress);
		progress.setLayoutManager(progressLayoutManager = new GridLayoutManager(this, results.size()));
		// One column per step, so the progress bar fills one row.
		progress.addItemDecoration(progressDecoration = new GridDividerDecoration(Color.WHITE, results.size()).setThickness(1));
		progress.setAdapter(progressAdapter);

		durationView = resultsView.findViewById(R.id.duration);
		markView = resultsView.findViewById(R.id.mark);
		errorsLabelView = resultsView.findViewById(R.id.errors);
		errorsList = resultsView.findViewById(R.id.errorsList);
		restartButton = resultsView.findViewById(R.id.restart);
		scrollView = resultsView.findViewById(R.id.scrollView);

		// Gives the mark badge a faint primary tint until showResults recolors it by error count.
		markView.getBackground().setColorFilter(ThemeColors.getPrimaryColorWithAlpha(31), PorterDuff.Mode.SRC_IN);
		// Disabled so the errors list scrolls with the surrounding NestedScrollView rather than on
		// its own.
		errorsList.setNestedScrollingEnabled(false);
		errorsList.setLayoutManager(new LinearLayoutManager(this));
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTraining();
				// The round may have grown through addProgressStep, so the spans are reset to the
				// current step count.
				progressLayoutManager.setSpanCount(getProgressCount());
				progressDecoration.setSpanCount(getProgressCount());
				nextQuestion();
			}
		});

		nextQuestion();
	}

	@Override
	protected void onDestroy() {
		cancelTimer();
		handler.removeCallbacks(nextQuestionRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.speaker) {
			// Rebinding the keypad re-checks VoiceRecognizer.isAvailable for the mic key after the
			// speaker item is chosen.
			keyboardAdapter.notifyDataSetChanged();
		}
		return handled;
	}

	/**
	 * Positions 0 to 8 are digits 1 to 9, position 9 is backspace (-2), 10 is digit 0 and 11 is
	 * the mic (-1); positions 9 and 11 use the icon layout. With no listener, taps do nothing.
	 */
	private static class KeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		interface KeyClickListener {
			void onKeyClick(int key);
		}

		private KeyClickListener listener;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int layout = viewType == 1 ? R.layout.item_keyboard_icon : R.layout.item_keyboard;
			View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
			return new KeyHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			KeyHolder keyHolder = (KeyHolder) holder;
			int key;
			if (position == 9) { // <-
				key = -2;
				keyHolder.iconView.setImageResource(R.drawable.backspace);
			} else if (position == 11) { // mic
				key = -1;
				// When recognition is unavailable the mic icon is hidden but its cell keeps its
				// place in the grid.
				if (VoiceRecognizer.isAvailable(Program.getAppContext())) {
					keyHolder.iconView.setImageResource(R.drawable.mic_on);
					keyHolder.iconView.setVisibility(View.VISIBLE);
				} else
					keyHolder.iconView.setVisibility(View.INVISIBLE);
			} else { // keys
				if (position < 9)
					key = (position + 1);
				else
					key = 0;
				keyHolder.titleView.setText(String.format(Locale.ENGLISH, "%d", key));
			}
			final int k = key;
			keyHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onKeyClick(k);
				}
			});
		}

		@Override
		public int getItemCount() {
			return 12;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 9 || position == 11) {
				return 1;
			}
			return 0;
		}

		void setListener(KeyClickListener listener) {
			this.listener = listener;
		}

		private static class KeyHolder extends RecyclerView.ViewHolder {
			final TextView titleView;
			final ImageView iconView;

			KeyHolder(View itemView) {
				super(itemView);

				titleView = itemView.findViewById(R.id.title);
				iconView = itemView.findViewById(R.id.icon);
			}
		}
	}

	/**
	 * Shares the activity's results list; each cell is tinted incorrect for 0, correct for 1 and
	 * faded primary for a pending -1.
	 */
	private static class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Integer> results;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
			return new ProgressHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ProgressHolder progressHolder = (ProgressHolder) holder;

			boolean finished = false;
			if (results.get(position) == 0) {
				progressHolder.iconView.setColorFilter(ThemeColors.getThemeColor(R.color.colorIncorrect));
				finished = true;
			} else if (results.get(position) == 1) {
				progressHolder.iconView.setColorFilter(ThemeColors.getThemeColor(R.color.colorCorrect));
				finished = true;
			}
			if (!finished) {
				progressHolder.iconView.setColorFilter(ThemeColors.getPrimaryColorWithAlpha(31));
			}
		}

		@Override
		public int getItemCount() {
			Log.i("*******", "results size = " + results.size());
			return results == null ? 0 : results.size();
		}

		void setResults(List<Integer> results) {
			this.results = results;
			notifyDataSetChanged();
		}

		private static class ProgressHolder extends RecyclerView.ViewHolder {
			final ImageView iconView;

			ProgressHolder(View itemView) {
				super(itemView);
				iconView = itemView.findViewById(R.id.icon);
			}
		}
	}

	/**
	 * Sorts the given list in place by m1, then m2, so the same errors list is reordered; optInt
	 * reads a missing key as 0.
	 */
	private static class ErrorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<JSONObject> items;

		ErrorsAdapter(List<JSONObject> items) {
			this.items = items;
			Collections.sort(items, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					if (o1.optInt("m1") < o2.optInt("m1"))
						return -1;
					if (o1.optInt("m1") > o2.optInt("m1"))
						return 1;
					if (o1.optInt("m2") < o2.optInt("m2"))
						return -1;
					if (o1.optInt("m2") > o2.optInt("m2"))
						return 1;
					return 0;
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error_correction, parent, false);
			return new ErrorHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ErrorHolder errorHolder = (ErrorHolder) holder;
			JSONObject item = items.get(position);
			errorHolder.multiplierView1.setText(item.optString("m1"));
			errorHolder.multiplierView2.setText(item.optString("m2"));
			// An empty string means no r was stored because of a timeout, and the cell shows "-";
			// the correct value is recomputed from m1 times m2.
			String result = item.optString("r");
			if (TextUtils.isEmpty(result)) {
				result = "-";
			}
			errorHolder.resultView.setText(result);
			errorHolder.resultView.setPaintFlags(errorHolder.resultView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			errorHolder.correctView.setText(Integer.toString(item.optInt("m1") * item.optInt("m2")));
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		private static class ErrorHolder extends RecyclerView.ViewHolder {
			final TextView multiplierView1, multiplierView2;
			final TextView resultView, correctView;

			ErrorHolder(View itemView) {
				super(itemView);
				multiplierView1 = itemView.findViewById(R.id.multiplier1);
				multiplierView2 = itemView.findViewById(R.id.multiplier2);
				resultView = itemView.findViewById(R.id.result);
				correctView = itemView.findViewById(R.id.correct);
			}
		}
	}
}
