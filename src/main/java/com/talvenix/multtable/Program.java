/*
 * Application subclass that keeps process-wide state in static fields for the screens: the
 * application context, the display metrics and a weak reference to the latest foreground activity.
 * onCreate fills the context and metrics first, then sets up the locale and registers the
 * lifecycle callbacks that keep the activity reference current. The static helpers read these
 * fields, so they work only after onCreate has run. Both the table size and the language come from
 * the lang string resource.
 */
package com.talvenix.multtable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.settings.Locales;
import app.util.LocaleUtils;

public class Program extends Application {
    private static Context appContext;
    /**
     * Held weakly so a finished activity can still be garbage-collected, which means readers must
     * expect null.
     */
    private static WeakReference<Activity> currentActivityRef;
    private static DisplayMetrics displayMetrics;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getDimenPixelSize(int resId) {
        return getAppContext().getResources().getDimensionPixelSize(resId);
    }

    public static int getTableSize() {
        // English gets multipliers 2 to 12 and every other language 2 to 10, so English lists have
        // 11 rows and the others 9.
        return TextUtils.equals("en", getLanguage()) ? 12 : 10;
    }

    public static Activity getCurrentActivity() {
        if (currentActivityRef == null)
            return null;
        return currentActivityRef.get();
    }

    public static String getLanguage() {
        return getAppContext().getString(R.string.lang);
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * displayMetrics.density);
    }

    public void onCreate() {
        // Both fields are set before anything else because the locale setup below calls
        // getLanguage, which reads appContext.
        appContext = getApplicationContext();
        displayMetrics = appContext.getResources().getDisplayMetrics();
        super.onCreate();
        LocaleUtils.setLocale(new Locale(getLanguage()), Locales.supported);
        LocaleUtils.loadSavedLocale(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // Remembers the most recently created, started or resumed activity
    private final static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The identity check skips replacing the reference when the same activity is reported
            // again, for example when it is started right after it was created.
            if (getCurrentActivity() == activity) {
                return;
            }
            currentActivityRef = new WeakReference<>(activity);
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
            if (getCurrentActivity() == activity) {
                return;
            }
            currentActivityRef = new WeakReference<>(activity);
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) {
            if (getCurrentActivity() == activity) {
                return;
            }
            currentActivityRef = new WeakReference<>(activity);
        }

        public void onActivityStopped(Activity activity) {
        }
    };
}
