/*
 * First-run screen that offers registration or guest use. Users who opted out earlier, or who have
 * a stored username or email, are sent straight to the sky map. The "do not show again" checkbox
 * is an ImageView that uses its selected state as the checked state. handleCheckBox saves the
 * opt-out if it is checked, then starts the chosen screen and finishes this one.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;

/**
 * 
 * Shows the usage information
 *
 */
public class WlsUsageActivity extends WlsBaseActivity {
        
	ImageView checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean skip_use_activity = sharedPreferences.getBoolean("skip_use_activity", false);
        String username = sharedPreferences.getString("username", "");
        String email = sharedPreferences.getString("email", "");
        
        // Any one of the three conditions is enough to skip this screen. The early return comes
        // before setContentView, so checkBox is never assigned on this path. The sky map is opened
        // with its menu shown and automatic measurement disabled.
        if (skip_use_activity || !TextUtils.isEmpty(username) || !TextUtils.isEmpty(email)) {
        	// continue as guest
        	Intent i = new Intent(this, WlsSkyMapActivity.class)
    			.putExtra("ACTIVITY_SHOW_MENU_ON_START", true)
    			.putExtra("ACTIVITY_DISABLE_AUTO_MEASUREMENT", true);
        	startActivity(i);
        	finish();
        	return;
        }
        
        setContentView(R.layout.wls_usage);
        
        checkBox = ((ImageView)findViewById(R.id.wls_usage_do_not_show_again_checkbox));
        // Tapping anywhere on the row toggles the checkbox image.
        findViewById(R.id.wls_usage_do_not_show_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setSelected(!checkBox.isSelected());
			}
		});

        if (nightMode) {
            checkBox.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            checkBox.setImageResource(R.drawable.btn_check);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    }
    
    private void handleCheckBox(Intent i) {
    	if (checkBox.isSelected()) {
    		// The flag is only ever set to true and is never cleared here. commit writes it
    		// synchronously before this activity finishes.
    		sharedPreferences.edit().putBoolean("skip_use_activity", true).commit();
    	}
    	
    	startActivity(i);
    	finish();
    }
    
    public void clickedRegisterNow(View v) {
    	Intent i = new Intent(WlsApplication.appContext, WlsNewUserDataActivity.class)
			.putExtra(WlsNewUserDataActivity.EXTRA_STARTED_FROM_USAGE_ACTIVITY, true);
    	handleCheckBox(i);
    }
    
    public void clickedContinueAsGuest(View v) {
    	
    	Intent i = new Intent(this, WlsSkyMapActivity.class)
			.putExtra("ACTIVITY_SHOW_MENU_ON_START", true)
			.putExtra("ACTIVITY_DISABLE_AUTO_MEASUREMENT", true);

    	handleCheckBox(i);
    }
    
    /**
     * Back presses are swallowed, so the user must pick register or continue as guest.
     */
    @Override
    public void onBackPressed() {
    	// do not allow back button
    }
}
