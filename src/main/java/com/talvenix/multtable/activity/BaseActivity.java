/*
 * Shared base for the app's screens. It sets up the action bar with an up button and a speaker
 * menu item that toggles sound, and it provides spoken multiplication phrases. The sound flag
 * lives in AppSettings and controls both the speaker icon and whether speakEquation and
 * speakProduct say anything. Muting shuts SpeechHelper down and unmuting initialises it again. The
 * screen is kept on between onResume and onPause, and subclasses use showConfirmDialog and the
 * subtitle helpers for yes/no prompts and action-bar text.
 */
package com.talvenix.multtable.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.SpeechHelper;
import app.util.LocaleUtils;

import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import app.settings.AppSettings;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreateOptionsMenu and null until the menu has been created.
     */
    private MenuItem speakerItem;

    /**
     * Must only run after onCreateOptionsMenu has assigned speakerItem. The white SRC_IN filter
     * repaints every drawn pixel of the icon white, so both icons look the same whatever colour
     * they were drawn in.
     */
    private void updateSpeakerIcon() {
        speakerItem.setIcon(AppSettings.isSoundOn() ? R.drawable.sound_on : R.drawable.sound_off);
        speakerItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    protected void muteSound() {
        AppSettings.setSoundOn(false);

        SpeechHelper.shutdown();

        updateSpeakerIcon();
    }

    protected void unmuteSound() {
        AppSettings.setSoundOn(true);
        SpeechHelper.init(this, Program.getLanguage());

        updateSpeakerIcon();
    }

    protected void setSubtitleRes(int resId) {
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setSubtitle(resId);
    }

    protected void setSubtitleText(String text) {
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setSubtitle(text);
    }

    /**
     * Any exception while building or showing the dialog is printed and swallowed, so callers get
     * no signal when the prompt does not appear.
     */
    protected void showConfirmDialog(int titleId, int messageId, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(titleId);
            alertDialogBuilder.setMessage(messageId);
            alertDialogBuilder.setPositiveButton(R.string.yes, positiveButtonListener);
            alertDialogBuilder.setNegativeButton(R.string.no, negativeButtonListener);
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void speakEquation(int a, int b) {
        if (!AppSettings.isSoundOn())
            return;

        // The format gets three numbers, e.g. a=3 and b=4 pass 3, 4 and 12, while speakProduct
        // passes only the two factors.
        String s = LocaleUtils.formatString(getString(R.string.number_times_number_equals), a, b, a * b);
        SpeechHelper.speak(s);
    }

    protected void speakProduct(int a, int b) {
        if (!AppSettings.isSoundOn())
            return;

        String s = LocaleUtils.formatString(getString(R.string.number_times_number), a, b);
        SpeechHelper.speak(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs on every screen creation, whatever the sound flag is.
        SpeechHelper.init(this, Program.getLanguage());

        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.base, menu);
        speakerItem = menu.findItem(R.id.speaker);
        updateSpeakerIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate acts exactly like the system back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.speaker: {
                // The flag is read from and written to AppSettings, so every screen sees the new
                // state.
                if (AppSettings.isSoundOn())
                    muteSound();
                else
                    unmuteSound();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(int resId) {
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setTitle(resId);
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause and set after super.onResume, so the screen
        // stays on only while the activity is in the foreground.
        Window w = getWindow();
        if (w != null)
            w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Window w = getWindow();
        if (w != null)
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
