/*
 * Collects the user's profile (username, email, an age-group text field, eye condition and
 * experience level) and stores it in the default SharedPreferences. onCreate wires the views. The
 * first onResume fills them from stored values and then sets isRunning. Text edits, toggle clicks
 * and experience changes enable the save button only while isRunning is true, so the loading in
 * onResume cannot enable it. Save checks a non-empty email, commits every field and calls finish,
 * which opens the sky map when the screen was entered from the usage flow.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.dialogs.WlsRadioButtonDialog;
import com.fennevio.welovestars.menu.WlsBackMenuActivity;
import com.fennevio.welovestars.util.MiscUtil;

public class WlsNewUserDataActivity extends WlsBackMenuActivity implements View.OnClickListener, TextWatcher {

    EditText numberPicker;
    EditText username;
    EditText email;
    TextView experience;
    ImageView numberPickerInc;
    ImageView numberPickerDec;
    ImageView cbEyesHealthy;
    ImageView cbEyesGlasses;
    ImageView cbEyesLenses;
    ImageView cbEyesLaser;

    ImageView iconEyesHealthy;
    ImageView iconEyesGlasses;
    ImageView iconEyesLenses;
    ImageView iconEyesLaser;

    TextView button;
    /**
     * Holds one of the WlsApplicationConstants USER_EXPERIENCE values; it is loaded in onResume,
     * changed by the dialog and written on save.
     */
    int experienceValue;

    /**
     * Preference keys that save writes and onResume reads for the age group and the four eye
     * toggles.
     */
    public static final String WLS_USER_DATA_AGEGROUP = "wlsUserDataAgegroup";
    public static final String WLS_USER_DATA_EYES_HEALTHY = "wlsUserDataEyesHealthy";
    public static final String WLS_USER_DATA_EYES_GLASSES = "wlsUserDataEyesGlasses";
    public static final String WLS_USER_DATA_EYES_LENSES = "wlsUserDataEyesLenses";
    public static final String WLS_USER_DATA_EYES_LASER = "wlsUserDataEyesLaser";

    SharedPreferences sharedPreferences;

    /**
     * True from the end of onResume until onPause; every path that enables the save button checks
     * it first.
     */
    boolean isRunning = false;

    /**
     * Set after the first resume so stored values are loaded only once per activity instance.
     */
    boolean storedValuesLoaded = false;

    /**
     * Read from the intent extra. It hides the back button, makes the save button enabled from the
     * start, and makes finish open the sky map.
     */
    boolean startedFromUsageActivity;

    public static String EXTRA_STARTED_FROM_USAGE_ACTIVITY = "wlsStartedFromUseActivity";

    // initialize
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extraBundle = getIntent().getExtras();
        // Without extras the flag stays false, which is the normal settings entry.
        startedFromUsageActivity = false;
        if (extraBundle != null) {
            startedFromUsageActivity = extraBundle.getBoolean(EXTRA_STARTED_FROM_USAGE_ACTIVITY);
        }

        if (startedFromUsageActivity) {
            requestBackButtonVisible(false);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.wls_new_user_data);

        numberPicker = findViewById(R.id.timepicker_input);
        // Edits to the age-group field go through afterTextChanged like the text fields below.
        numberPicker.addTextChangedListener(this);

        numberPickerDec = findViewById(R.id.decrement);
        numberPickerInc = findViewById(R.id.increment);

        cbEyesHealthy = findViewById(R.id.wls_new_user_data_eyes_healthy);
        cbEyesGlasses = findViewById(R.id.wls_new_user_data_eyes_glasses);
        cbEyesLenses = findViewById(R.id.wls_new_user_data_eyes_lenses);
        cbEyesLaser = findViewById(R.id.wls_new_user_data_eyes_laser);

        // All four eye toggles share onClick, which toggles them and keeps the
        // healthy-versus-others rule.
        cbEyesHealthy.setOnClickListener(this);
        cbEyesGlasses.setOnClickListener(this);
        cbEyesLenses.setOnClickListener(this);
        cbEyesLaser.setOnClickListener(this);

        iconEyesHealthy = findViewById(R.id.wls_new_user_data_icon_healthy);
        iconEyesGlasses = findViewById(R.id.wls_new_user_data_icon_glasses);
        iconEyesLenses = findViewById(R.id.wls_new_user_data_icon_lenses);
        iconEyesLaser = findViewById(R.id.wls_new_user_data_icon_laser);

        username = findViewById(R.id.wls_new_user_data_username);
        email = findViewById(R.id.wls_new_user_data_email);

        // Watcher on text fields
        username.addTextChangedListener(this);
        email.addTextChangedListener(this);

        // Experience
        experience = findViewById(R.id.wls_new_user_data_experience);
        experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog from the three option string ids and passes the current
                // experienceValue along with them.
                final WlsRadioButtonDialog dialog = WlsRadioButtonDialog.create(
                        WlsNewUserDataActivity.this,
                        nightMode,
                        new int[]{
                                R.string.wls_user_data_item_experience_none,
                                R.string.wls_user_data_item_experience_some,
                                R.string.wls_user_data_item_experience_amateur
                        },
                        experienceValue);
                dialog.setTitle(R.string.wls_user_data_item_experience);
                // The dialog's negative button is relabelled and used as the save action for the
                // choice.
                dialog.getNegativeButton().setText(R.string.wls_user_data_button_save);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        int oldExperienceValue = experienceValue;
                        // Maps the chosen string id back to its experience constant; an id
                        // matching none of the cases leaves experienceValue unchanged.
                        switch (dialog.getSelectedStringId()) {
                            case R.string.wls_user_data_item_experience_none:
                                experienceValue = WlsApplicationConstants.USER_EXPERIENCE_NONE;
                                break;
                            case R.string.wls_user_data_item_experience_some:
                                experienceValue = WlsApplicationConstants.USER_EXPERIENCE_SOME;
                                break;
                            case R.string.wls_user_data_item_experience_amateur:
                                experienceValue = WlsApplicationConstants.USER_EXPERIENCE_AMATEUR;
                                break;
                        }
                        // The save button is enabled only when the choice really changed and the
                        // activity is resumed.
                        if (oldExperienceValue != experienceValue) {
                            if (isRunning)
                                button.setEnabled(true);
                        }

                        experience.setText(dialog.getSelectedStringId());
                    }
                });
                dialog.show();
            }
        });

        button = findViewById(R.id.wls_new_user_data_button);
        button.setOnClickListener(this);

        // From the usage flow the user can save the defaults at once; otherwise the button stays
        // disabled until something is edited.
        button.setEnabled(startedFromUsageActivity);

        setNightModeStyle();
    }

    @Override
    protected int getTitleId() {
        return R.string.wls_user_data_title;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stored values are loaded on the first resume only, so a later resume keeps unsaved edits.
        if (!storedValuesLoaded) {
            // Empty stored strings leave the fields as the layout set them.
            String value_username = sharedPreferences.getString("username", "");
            String value_email = sharedPreferences.getString("email", "");

            if (!TextUtils.isEmpty(value_username))
                username.setText(value_username);

            if (!TextUtils.isEmpty(value_email))
                email.setText(value_email);

            // The "empty" default marks a missing key; any stored age-group string, even a blank
            // one, replaces the field text.
            String value_agegroup = sharedPreferences.getString(WLS_USER_DATA_AGEGROUP, "empty");
            if (!value_agegroup.equals("empty")) {
                numberPicker.setText(value_agegroup);
            }

            // The defaults select only healthy, which matches onClick's rule that at least one
            // toggle is always selected.
            cbEyesHealthy.setSelected(sharedPreferences.getBoolean(WLS_USER_DATA_EYES_HEALTHY, true));
            cbEyesGlasses.setSelected(sharedPreferences.getBoolean(WLS_USER_DATA_EYES_GLASSES, false));
            cbEyesLenses.setSelected(sharedPreferences.getBoolean(WLS_USER_DATA_EYES_LENSES, false));
            cbEyesLaser.setSelected(sharedPreferences.getBoolean(WLS_USER_DATA_EYES_LASER, false));
        }

        // Icon tints are rebuilt on every resume from the current nightMode, unlike the stored
        // values, which load once.
        iconEyesHealthy.clearColorFilter();
        iconEyesGlasses.clearColorFilter();
        iconEyesLenses.clearColorFilter();
        iconEyesLaser.clearColorFilter();

        if (nightMode) {
            iconEyesHealthy.setColorFilter(getResources().getColor(R.color.night_mode_color_filter));
            iconEyesGlasses.setColorFilter(getResources().getColor(R.color.night_mode_color_filter));
            iconEyesLenses.setColorFilter(getResources().getColor(R.color.night_mode_color_filter));
            iconEyesLaser.setColorFilter(getResources().getColor(R.color.night_mode_color_filter));
        }

        if (!storedValuesLoaded) {
            // The default is USER_EXPERIENCE_NONE; a stored value outside the three constants
            // leaves the label text unchanged.
            experienceValue = sharedPreferences.getInt("settings_user_experience", WlsApplicationConstants.USER_EXPERIENCE_NONE);
            switch (experienceValue) {
                case WlsApplicationConstants.USER_EXPERIENCE_NONE: experience.setText(R.string.wls_user_data_item_experience_none); break;
                case WlsApplicationConstants.USER_EXPERIENCE_SOME: experience.setText(R.string.wls_user_data_item_experience_some); break;
                case WlsApplicationConstants.USER_EXPERIENCE_AMATEUR: experience.setText(R.string.wls_user_data_item_experience_amateur); break;
            }
        }
        storedValuesLoaded = true;

        // Set only after loading, so the setText calls above reach afterTextChanged while
        // isRunning is still false.
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listener calls that happen while paused no longer enable the save button.
        isRunning = false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fires for the username, email and age-group fields, because all three register this
        // watcher.
        if (isRunning)
           button.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void finish() {
        // In the usage flow, leaving this screen by any path starts the sky map with these two
        // extras before this activity finishes.
        if (startedFromUsageActivity) {
            startActivity(new Intent(this, WlsSkyMapActivity.class)
                    .putExtra("ACTIVITY_SHOW_MENU_ON_START", true)
                    .putExtra("ACTIVITY_DISABLE_AUTO_MEASUREMENT", true));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {

        // Any handled click enables the button while running, including a click on the save button
        // itself.
        if (isRunning)
            button.setEnabled(true);

        switch (v.getId()) {
            case R.id.wls_new_user_data_eyes_healthy:
            case R.id.wls_new_user_data_eyes_glasses:
            case R.id.wls_new_user_data_eyes_lenses:
            case R.id.wls_new_user_data_eyes_laser:
                // The tapped toggle flips first; the inner switch then keeps healthy exclusive of
                // the other three.
                v.setSelected(!v.isSelected());
                final boolean isChecked = v.isSelected();
                switch(v.getId()) {
                    case R.id.wls_new_user_data_eyes_healthy:
                        if(isChecked) {
                            cbEyesGlasses.setSelected(false);
                            cbEyesLenses.setSelected(false);
                            cbEyesLaser.setSelected(false);
                        }
                        break;
                    // Example: with healthy selected, tapping glasses selects glasses and clears
                    // healthy; tapping glasses again leaves none selected, so the check below
                    // selects healthy again.
                    case R.id.wls_new_user_data_eyes_glasses:
                    case R.id.wls_new_user_data_eyes_lenses:
                    case R.id.wls_new_user_data_eyes_laser:
                        if(isChecked)
                            cbEyesHealthy.setSelected(false);
                        break;
                }
                // Ensures the eye selection is never empty.
                if(!cbEyesHealthy.isSelected() && !cbEyesGlasses.isSelected() && !cbEyesLenses.isSelected() && !cbEyesLaser.isSelected()) {
                    cbEyesHealthy.setSelected(true);
                }
                break;
            case R.id.wls_new_user_data_button:

                final String username_value = username.getText().toString();
                final String email_value = email.getText().toString();
                boolean bGoAhead = true;

                // An empty email is accepted; only a non-empty one must pass
                // MiscUtil.isValidEmailAddress, and a failure shows a toast and keeps the user on
                // the screen.
                if (!TextUtils.isEmpty(email_value)) {

                    if (!MiscUtil.isValidEmailAddress(email_value)) {

                        showToast(getResources().getString(R.string.wls_user_data_email_not_ok));

                        bGoAhead = false;
                    }
                }

                // Save user data
                if (bGoAhead) {
                    // commit writes synchronously, so the values are stored before finish may
                    // start the sky map.
                    sharedPreferences.edit()
                            .putString("username", username_value)
                            .putString("email", email_value)
                            .putString(WLS_USER_DATA_AGEGROUP, numberPicker.getText().toString())
                            .putBoolean(WLS_USER_DATA_EYES_HEALTHY, cbEyesHealthy.isSelected())
                            .putBoolean(WLS_USER_DATA_EYES_GLASSES, cbEyesGlasses.isSelected())
                            .putBoolean(WLS_USER_DATA_EYES_LENSES, cbEyesLenses.isSelected())
                            .putBoolean(WLS_USER_DATA_EYES_LASER, cbEyesLaser.isSelected())
                            .putInt("settings_user_experience", experienceValue)
                            .commit();
                    finish();
                }
                break;
        }
    }

    /**
     * Tints with MULTIPLY and swaps in the night drawables for the picker arrows and eye toggles.
     * It runs only from onCreate, so these views keep the style chosen at creation.
     */
    private void setNightModeStyle() {
        numberPickerInc.clearColorFilter();
        if (nightMode) {
            numberPickerInc.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            numberPickerInc.setImageResource(R.drawable.wls_timepicker_up_btn);
        }

        numberPickerDec.clearColorFilter();
        if (nightMode) {
            numberPickerDec.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            numberPickerDec.setImageResource(R.drawable.wls_timepicker_down_btn);
        }

        cbEyesHealthy.clearColorFilter();
        cbEyesGlasses.clearColorFilter();
        cbEyesLenses.clearColorFilter();
        cbEyesLaser.clearColorFilter();

        if (nightMode) {
            cbEyesHealthy.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            cbEyesGlasses.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            cbEyesLenses.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            cbEyesLaser.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);

            cbEyesHealthy.setImageResource(R.drawable.btn_check);
            cbEyesGlasses.setImageResource(R.drawable.btn_check);
            cbEyesLenses.setImageResource(R.drawable.btn_check);
            cbEyesLaser.setImageResource(R.drawable.btn_check);
        }
    }

}
