/*
 * Shows a fading logo, makes sure a device id is stored, then asks for privacy-policy consent
 * until it is accepted and moves on to the intro screen. onResume plays the fade once and then
 * calls preChecks, which shows the dialog or calls finish. finish is overridden: unless quitApp is
 * set, it starts WlsIntroActivity instead of finishing this activity. Only quitApp makes it really
 * finish, and that flag is set by the QUIT_APP extra or by declining the dialog.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.util.OsVersions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WlsSplashScreenActivity extends WlsBaseActivity {

    /**
     * An intent extra that makes this activity finish at once in onCreate, without building its
     * layout.
     */
    public static final String QUIT_APP = "com.fennevio.welovestars.activities.WlsSplashScreenActivity.QUIT_APP";

    private boolean eulaConfirmed;
    private boolean quitApp = false;

    private boolean animationDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            quitApp = extras.getBoolean(QUIT_APP);
            // With quitApp true, the overridden finish takes the real-finish branch.
            if (quitApp) {
                finish();
                return;
            }
        }
        // Read once at creation; preChecks uses it to decide whether the privacy dialog is needed.
        eulaConfirmed = sharedPreferences.getBoolean("read_tos", false);

        createUniqueId();

        setContentView(R.layout.wls_splash_screen);
        OsVersions.setSystemStatusBarVisible(findViewById(R.id.splash_logo), false);
        WlsApplication.initialize();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fade plays only once per instance; later resumes go straight to preChecks.
        if (!animationDone) {
            final View logo = findViewById(R.id.splash_logo);

            final Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d("WeLoveStars." + getClass().getSimpleName(), "onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d("WeLoveStars." + getClass().getSimpleName(), "onAnimationEnd()");
                    // The flag is set before the logo is hidden and before preChecks, so a later
                    // resume skips the fade.
                    animationDone = true;
                    logo.setVisibility(View.INVISIBLE);
                    preChecks();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            logo.startAnimation(fadeAnimation);
        } else {
            preChecks();
        }
    }

    private void createUniqueId() {

        // The "null" default marks a missing id, so an id is generated only once and then kept.
        if (TextUtils.equals(sharedPreferences.getString("deviceId", "null"), "null")) {
            long timeStamp = System.currentTimeMillis();

            // Math.random is below 1, so the cast gives 0 up to just under Long.MAX_VALUE, and the
            // +1 makes the result at least 1.
            long randomNumber = (long) (Math.random() * Long.MAX_VALUE) + 1;

            String simpleID = "" + (1001L * randomNumber + timeStamp);

            // the stored id is the MD5 hash of the simple id
            String secureID = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(simpleID.getBytes());
                byte[] result = md.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < result.length; i++) {
                    // Each digest byte is masked to 0..255 before being written in hex.
                    hexString.append(Integer.toHexString(0xFF & result[i]));
                }
                secureID = hexString.toString();
                // The id is stored only when hashing succeeds; if MD5 were unavailable nothing is
                // stored and the next creation tries again.
                sharedPreferences.edit().putString("deviceId", secureID).commit();
            } catch (NoSuchAlgorithmException nsae) {
                // ignore MD5 can not happen
            }
        }
    }

    private void showCustomDialogPrivacy() {
        final WlsDialog dialog = WlsDialog.create(this, nightMode);
        dialog.setTitle(R.string.wls_dialog_privacy_title);
        dialog.setMessage(R.string.wls_dialog_privacy_text);
        dialog.setScrollViewText(R.string.wls_dialog_privacy_policy_text);
        TextView buttonNegative = dialog.getNegativeButton();
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining sets quitApp, so finish really closes this activity instead of opening
                // the intro.
                quitApp = true;
                finish();
            }
        });
        TextView buttonPositive = dialog.getPositiveButton();
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Accepting stores read_tos synchronously, and finish then starts the intro
                // activity.
                editor.putBoolean("read_tos", true);
                editor.commit();
                finish();
            }
        });
        dialog.showPositiveButton();
        // Not cancelable, so the user has to decline or accept.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void finish() {
        // When quitApp is false, this starts the intro activity and does not call super.finish.
        if (!quitApp) {
            Intent intent = new Intent(WlsApplication.appContext, WlsIntroActivity.class);
            startActivity(intent);
        } else {
            super.finish();
        }
    }

    private void preChecks() {

        // Without consent the dialog decides the next step; with consent the flow goes straight on
        // through finish.
        if (!eulaConfirmed) {
            showCustomDialogPrivacy();
        } else {
            finish();
        }
    }

}
