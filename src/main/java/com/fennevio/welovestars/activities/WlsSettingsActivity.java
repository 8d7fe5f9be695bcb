/*
 * Lets the user edit six boolean display preferences shown as toggle image views, where selected
 * means on. Taps only flip the views' selected state; nothing is stored until save writes all six
 * and finishes. Leaving another way discards the changes. The two skip_ keys are stored inverted,
 * so a selected toggle means the intro or usage screen is shown.
 */
package com.fennevio.welovestars.activities;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.menu.WlsBackMenuActivity;

public class WlsSettingsActivity extends WlsBackMenuActivity {

    @Override
    protected int getTitleId() {
        return R.string.wls_me_button_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wls_settings);

        final ImageView cbStarnames = (ImageView) findViewById(R.id.wls_settings_show_starnames);
        final ImageView cbConstellations = (ImageView) findViewById(R.id.wls_settings_show_constellations);
        final ImageView cbStarsBigFont = (ImageView) findViewById(R.id.wls_settings_stars_big_font);
        final ImageView cbStarsDim = (ImageView) findViewById(R.id.wls_settings_stars_dim);
        final ImageView cbInformation = (ImageView) findViewById(R.id.wls_settings_show_information);

        final ImageView cbUsage = (ImageView) findViewById(R.id.wls_settings_show_usage);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The defaults turn on star names and constellations and turn off big font and dim stars.
        cbStarnames.setSelected(settings.getBoolean("settings_show_star_names", true));
        cbConstellations.setSelected(settings.getBoolean("settings_show_constellations", true));
        cbStarsBigFont.setSelected(settings.getBoolean("settings_stars_big_font", false));
        cbStarsDim.setSelected(settings.getBoolean("settings_stars_dim", false));
        // Inverted: the toggle is selected unless skip_intro_activity is true, and the same holds
        // for skip_use_activity below.
        cbInformation.setSelected(!settings.getBoolean("skip_intro_activity", false));
        cbUsage.setSelected(!settings.getBoolean("skip_use_activity", false));

        setNightMode(cbUsage);
        setNightMode(cbConstellations);
        setNightMode(cbInformation);
        setNightMode(cbStarnames);
        setNightMode(cbStarsBigFont);
        setNightMode(cbStarsDim);

        // One shared listener flips the selected state of whichever toggle was tapped.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        };
        cbUsage.setOnClickListener(clickListener);
        cbConstellations.setOnClickListener(clickListener);
        cbInformation.setOnClickListener(clickListener);
        cbStarnames.setOnClickListener(clickListener);
        cbStarsBigFont.setOnClickListener(clickListener);
        cbStarsDim.setOnClickListener(clickListener);

        findViewById(R.id.wls_settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WlsSettingsActivity.this).edit();
                editor.putBoolean("settings_show_star_names", cbStarnames.isSelected());
                editor.putBoolean("settings_show_constellations", cbConstellations.isSelected());
                editor.putBoolean("settings_stars_big_font", cbStarsBigFont.isSelected());
                editor.putBoolean("settings_stars_dim", cbStarsDim.isSelected());
                // Stored inverted again, so a deselected toggle writes skip as true.
                editor.putBoolean("skip_intro_activity", !cbInformation.isSelected());
                editor.putBoolean("skip_use_activity", !cbUsage.isSelected());
                // apply saves asynchronously; the activity finishes right after without waiting.
                editor.apply();

                finish();
            }
        });
    }

    /**
     * Clears any tint, then in night mode applies a MULTIPLY tint and the night check drawable.
     */
    private void setNightMode(ImageView v) {
        v.clearColorFilter();
        if (nightMode) {
            v.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            v.setImageResource(R.drawable.btn_check);
        }
    }

}
