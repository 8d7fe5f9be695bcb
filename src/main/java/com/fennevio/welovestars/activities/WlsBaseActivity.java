/*
 * Base activity for the app's screens. onCreate first sends the user to the splash screen if it
 * has not yet been created in this process. It then builds a shared toast and a light-level
 * manager, and applies the day or night theme from the "lightmode" preference. Between onResume
 * and onPause, automatic screen brightness is switched to manual and back. updateNightMode saves
 * the mode, and showToast draws a custom toast whose text color follows nightMode.
 */
package com.fennevio.welovestars.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.util.ActivityLightLevelChanger;
import com.fennevio.welovestars.activities.util.ActivityLightLevelManager;
import com.fennevio.welovestars.dialogs.WlsDialog;

public abstract class WlsBaseActivity extends Activity {

    /**
     * Bundle key under which onSaveInstanceState stores nightMode and onRestoreInstanceState reads
     * it back.
     */
    private static final String BUNDLE_NIGHT_MODE = "bundle_night_mode";
    /**
     * True when the "lightmode" preference is "NIGHT", when the light-level changer's callback
     * sets it, or after updateNightMode(true); it selects the theme and the toast text color.
     */
    protected boolean nightMode;
    /**
     * System brightness mode read in onResume, or -99 when the setting is missing; onPause
     * compares it with automatic mode.
     */
    protected int autoBrightnessSetting;
    protected ActivityLightLevelManager activityLightLevelManager;

    protected SharedPreferences sharedPreferences;

    // toasts in this activity always overwrite currently displayed toasts
    protected Toast toast;

    // the splash screen is shown before any other activity when the app is started
    private static boolean splashScreenCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "onCreate()");
        super.onCreate(savedInstanceState);

        sharedPreferences = WlsApplication.getPreferences();

        // A non-splash activity created before the splash screen starts the splash screen on top
        // of a cleared stack, finishes itself and returns early, so its toast, light-level manager
        // and theme are never set up.
        if (this instanceof WlsSplashScreenActivity) {
            splashScreenCreated = true;
        } else if (!splashScreenCreated) {
            final Intent intent = new Intent(this, WlsSplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // Shared toast; showToast swaps its view for each message, so a new message replaces the
        // one already showing.
        toast = new Toast(this);
        toast.setGravity(Gravity.BOTTOM, 0, 125);
        toast.setDuration(Toast.LENGTH_SHORT);

        // The callback lets the changer write this activity's nightMode field directly.
        ActivityLightLevelChanger activityLightLevelChanger = new ActivityLightLevelChanger(this,
                new ActivityLightLevelChanger.NightModeable() {
            @Override
            public void setNightMode(boolean nightMode) {
                WlsBaseActivity.this.nightMode = nightMode;
            }
        });
        activityLightLevelManager = new ActivityLightLevelManager(activityLightLevelChanger, sharedPreferences);

        // An unset preference defaults to "DAY"; only the exact string "NIGHT" turns night mode
        // on.
        final String prefMode = sharedPreferences.getString("lightmode", "DAY");
        nightMode = false;
        if (TextUtils.equals(prefMode, "NIGHT")) {
            nightMode = true;
        }

        // The theme is set here, after super.onCreate but before a subclass inflates its layout
        // once this method returns.
        if (nightMode) {
            setTheme(R.style.activity_night);
        } else {
            setTheme(R.style.activity_day);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A saved value overrides the preference value read in onCreate.
        nightMode = savedInstanceState.getBoolean(BUNDLE_NIGHT_MODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_NIGHT_MODE, nightMode);
    }

    @Override
    public void onPause() {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "onPause()");
        activityLightLevelManager.onPause();

        // Automatic mode is restored only when onResume found it automatic and switched it to
        // manual.
        if (autoBrightnessSetting == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "onDestroy()");

        WlsDialog.removeOpenDialogsForContext(this);

        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "finish()");
        super.finish();
    }

    @Override
    public void onResume() {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "onResume()");

        // The -99 fallback matches neither brightness mode, so a missing setting leads to no
        // writes here or in onPause.
        autoBrightnessSetting = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                -99);
        if (autoBrightnessSetting == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        // The brightness mode is already manual by the time the light-level manager resumes.
        activityLightLevelManager.onResume();

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("WeLoveStars." + getClass().getSimpleName(), "onNewIntent() with intent: " + intent);
    }

    /**
     * Writes the mode and the switch time with a synchronous commit; the current theme is not
     * changed.
     */
    protected void updateNightMode(boolean nightModeEnabled) {
        nightMode = nightModeEnabled;
        long time = System.currentTimeMillis();

        sharedPreferences.edit().putString("lightmode", nightMode ? "NIGHT" : "DAY")
                .putLong("SETTINGS_LAST_NIGHT_MODE_SWITCH", time).commit();
    }

    protected void showToast(String text) {
        showToast(text, false);
    }

    /**
     * Inflates the custom toast layout on every call and colors its text by nightMode. A toast
     * that must not be cut short gets its own Toast with the same bottom offset of 125; otherwise
     * the shared toast is reused and replaces whatever it shows.
     */
    protected void showToast(String text, boolean shouldNotBeCancelledByOtherToasts) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.wls_custom_toast, (ViewGroup) findViewById(R.id.wls_custom_toast_layout_root));

        TextView textView = (TextView) layout.findViewById(R.id.wls_custom_toast_text);
        textView.setText(text);

        int textColor = getResources().getColor(R.color.general_text_color_day);
        if (nightMode) {
            textColor = getResources().getColor(R.color.general_text_color_night);
        }
        textView.setTextColor(textColor);

        if (shouldNotBeCancelledByOtherToasts) {
            Toast newToast = new Toast(this);
            newToast.setGravity(Gravity.BOTTOM, 0, 125);
            newToast.setDuration(Toast.LENGTH_SHORT);
            newToast.setView(layout);
            newToast.show();
        } else {
            toast.setView(layout);
            toast.show();
        }
    }

}
