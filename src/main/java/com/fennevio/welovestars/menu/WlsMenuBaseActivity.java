/*
 * Wraps each subclass screen in a scrolling container with a slide-in start menu, and adds shared
 * dialog and GPS-location helpers. onCreate runs initializeViews, which applies the day or night
 * theme, inflates the container, fills the nine-item menu list and then calls the subclass's
 * resetContentView. The subclass puts its screen in through addActivityView and
 * restoreActivityView, which also decide whether the menu starts shown or hidden. A menu click is
 * mapped by list position to a MENU_ constant, which then hides the menu, brings another activity
 * forward, toggles night mode or quits. getLocation either offers location settings when GPS is
 * off or shows a progress dialog that listens until a fix is accurate enough.
 */
package com.fennevio.welovestars.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.activities.WlsBaseActivity;
import com.fennevio.welovestars.activities.WlsFeedbackActivity;
import com.fennevio.welovestars.activities.WlsMeActivity;
import com.fennevio.welovestars.activities.WlsNewsActivity;
import com.fennevio.welovestars.activities.WlsProjectInfoActivity;
import com.fennevio.welovestars.activities.WlsSkyMapActivity;
import com.fennevio.welovestars.activities.WlsSplashScreenActivity;
import com.fennevio.welovestars.activities.WlsSubmitSqmActivity;
import com.fennevio.welovestars.activities.WlsTutorialActivity;
import com.fennevio.welovestars.activities.util.WlsLocationListener;
import com.fennevio.welovestars.activities.util.WlsLocationUpdateCallback;
import com.fennevio.welovestars.activities.util.WlsStartMenuAdapter;
import com.fennevio.welovestars.activities.util.WlsStartMenuItemDetails;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.util.OsVersions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public abstract class WlsMenuBaseActivity extends WlsBaseActivity
{
	/**
	 * List positions of the menu rows; they only match a click if buildMenuList adds its items in
	 * exactly this order, 0 through 8.
	 */
	public static final int MENU_PROJECT_INFO = 0;
	public static final int MENU_ME = 1;
	public static final int MENU_TUTORIAL = 2;
	public static final int MENU_SKY_MAP = 3;
	public static final int MENU_NEWS = 4;
	public static final int MENU_SUBMIT_SQM = 5;
	public static final int MENU_TOGGLE_MODE = 6;
	public static final int MENU_FEEDBACK = 7;
	public static final int MENU_QUIT = 8;
	
	/**
	 * Boolean intent extra read by restoreActivityView; when true the menu opens as the screen is
	 * attached, otherwise it is hidden.
	 */
	public static final String ACTIVITY_SHOW_MENU_ON_START = "ACTIVITY_SHOW_MENU_ON_START";
	
	protected View headerView, dividerView, activityRoot;
	protected ImageView menuButton;
	protected TextView titleView;
	protected MenuScrollView menuScrollView;
	protected ViewGroup menuLayout, activityContainer;
	
	/**
	 * Layout resource id of the subclass screen last passed to addActivityView.
	 */
	protected int activityContentId;
	
	/**
	 * Set just before the night-mode toggle rebuilds the views, so the next restoreActivityView
	 * skips its show/hide step once and leaves the menu where the user had it.
	 */
	private boolean interceptPendingMenuHideOnce = false;
	
	// Stops the GPS waiting dialog's listeners; run at destroy in case the dialog is still open.
	private Runnable stopGpsDialogListeners;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initializeViews();
	}
	
	@Override
	public void onDestroy()
	{
		if (stopGpsDialogListeners != null) stopGpsDialogListeners.run();
		super.onDestroy();
	}
	
    protected void addActivityView(int id, boolean animate)
    {
        // Inflated with no parent, so restoreActivityView can attach it to the container with its
        // own layout params.
        activityRoot = getLayoutInflater().inflate(id, null);
        activityContentId = id;
        
        restoreActivityView(animate);
    }
    
    /**
     * Re-attaches the stored subclass screen, sized to the display width, then shows or hides the
     * menu. Does nothing if addActivityView has not yet set activityRoot.
     */
    protected void restoreActivityView(boolean animate)
    {
        if (activityRoot != null)
        {
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            
            // Width is the full display width, so the screen fills the visible area while the menu
            // sits beside it in the scroll view.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            
            // A view may have only one parent; after a rebuild the old container may still hold
            // activityRoot, and addView would throw without this removal.
            ViewGroup parent = (ViewGroup) activityRoot.getParent();
			if (parent != null)
			{
				parent.removeView(activityRoot);
			}
            
            activityContainer.addView(activityRoot, params);
            
            // Looked up again because the newly attached screen may provide a different menu
            // button view.
            menuButton = (ImageView) findViewById(R.id.wls_menu_button);
            
    		if (interceptPendingMenuHideOnce)
    		{
    			interceptPendingMenuHideOnce = false;
    		}
    		else
    		{
                Bundle extras = getIntent().getExtras();
                
        		if (extras != null && extras.getBoolean(ACTIVITY_SHOW_MENU_ON_START, false))
        		{
        			showMenu(animate);
        		}
        		else
        		{
        			hideMenu(animate);
        		}
    		}
        }
    }
	
	public void hideMenu(boolean animate)
	{
		menuScrollView.hideMenu(animate);
	}
	
	public void showMenu(boolean animate)
	{
		menuScrollView.showMenu(animate);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		// Saved so onResume can bring the menu back to the same scroll position.
		rememberScrollOffset = menuScrollView.getScrollX();
	}
	
	/**
	 * -1 means no position saved yet. Once onPause stores a value it is never reset, so every
	 * later resume restores a position.
	 */
	int rememberScrollOffset = -1;
	
	/**
	 * Rebuilds the whole view tree for the current night mode and then lets the subclass rebuild
	 * its content through resetContentView.
	 */
	private void initializeViews()
	{
		// Recorded so onResume can tell that night mode was changed while this activity was in the
		// background.
		nightModeWhenStarted = nightMode;
		
		// The theme must be set before the container is inflated, or the new views would use the
		// old theme.
		if (nightMode)
		{
			setTheme(R.style.activity_night);
		}
		else
		{
			setTheme(R.style.activity_day);
		}
		
		// Detaches the old list's adapter and click listener before its views are replaced.
		if (menuListView != null)
		{
			menuListView.setAdapter(null);
			menuListView.setOnItemClickListener(null);
		}
		
		menuScrollView = (MenuScrollView) getLayoutInflater().inflate(R.layout.wls_menu_container, null);
		
		setContentView(menuScrollView);
		
		activityContainer = (ViewGroup) findViewById(R.id.wls_activity_container);
		
		menuLayout = (ViewGroup) findViewById(R.id.wls_start_menu_layout);
		headerView = findViewById(R.id.wls_activity_header);
		dividerView = findViewById(R.id.wls_activity_divider);
		
		titleView = (TextView) findViewById(R.id.wls_activity_title);
		menuButton = (ImageView) findViewById(R.id.wls_menu_button);
		menuButton.clearColorFilter();
		
		if (nightMode)
        {
        	// In night mode the menu button is tinted by multiplying with a filter color, and the
        	// icon is replaced.
        	menuButton.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
        	menuButton.setImageResource(R.drawable.is_menu_button);
        }
		
		// A subclass that returns 0 keeps whatever title the layout already has; otherwise the
		// title is shown in upper case for the default locale.
		int titleId = getTitleId();
		if (titleId != 0)
		{
			String title = getString(titleId);
			titleView.setText(title.toUpperCase(Locale.getDefault()));
		}

		buildMenuList(this);
		
		resetContentView();
	}
	
	/**
	 * Switches theme by swapping only the menu part of the container, leaving the subclass screen
	 * and its state in place. Also records the mode globally in WlsApplication.nightmode.
	 */
	protected void applyNightModeStyle()
	{
		WlsApplication.nightmode = nightMode;
		nightModeWhenStarted = nightMode;
		
		int style;
		if (nightMode)
		{
			style = R.style.activity_night;
		}
		else
		{
			style = R.style.activity_day;
		}
		
		// swap in a menu layout inflated with the new theme instead of recreating the whole activity
		
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, style);
		// The whole container is inflated through a themed wrapper so the menu views take the new
		// theme's styles.
		MenuScrollView newRoot = (MenuScrollView) LayoutInflater.from(contextThemeWrapper).inflate(R.layout.wls_menu_container, null);
		
		LinearLayout menuContainerNew = (LinearLayout) newRoot.findViewById(R.id.wls_start_menu_layout);
		ViewGroup menuContainerNewParent = (ViewGroup) menuContainerNew.getParent();
		// The new menu must be detached from its temporary parent before it can be added to the
		// live scroll view.
		menuContainerNewParent.removeView(menuContainerNew);
		
		LinearLayout menuContainerOld = (LinearLayout) findViewById(R.id.wls_start_menu_layout);
		
		menuScrollView.removeView(menuContainerOld);
		menuScrollView.addView(menuContainerNew);
		
		// Uses the themed context for strings and the adapter. findViewById now finds the list
		// inside the new menu, because that menu has just been attached.
		buildMenuList(contextThemeWrapper);
		menuButton.clearColorFilter();
		
		if (nightMode)
		{
			menuButton.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
			menuButton.setImageResource(R.drawable.is_menu_button);
		}
	}
	
	protected abstract void resetContentView();
	
	ListView menuListView;
	/**
	 * Fills menuItems in MENU_ constant order and binds a new adapter and click listener. Callers
	 * may call it again: the list is cleared first, so items are never added twice.
	 */
	protected void buildMenuList(Context context)
	{
		menuListView = (ListView) findViewById(R.id.wls_start_menu_temp_list);
		
		menuItems.clear();
		
		WlsStartMenuItemDetails det;

		Resources resources = context.getResources();
		
		det = new WlsStartMenuItemDetails();
		det.title = resources.getString(R.string.wls_start_menu_item_projectinfos);
		det.icon = R.drawable.wls_icon_info;
		menuItems.add(det);

		det = new WlsStartMenuItemDetails();
		det.title = resources.getString(R.string.wls_start_menu_item_me);
		det.icon = R.drawable.wls_icon_me;
		menuItems.add(det);

		det = new WlsStartMenuItemDetails();
		det.title = resources.getString(R.string.wls_start_menu_item_demo);
		det.icon = R.drawable.wls_icon_demo;
		menuItems.add(det);
		
		det = new WlsStartMenuItemDetails();
		det.title = resources.getString(R.string.wls_start_menu_item_start_observation);
		det.icon = R.drawable.wls_icon_messung;
		menuItems.add(det);

		det = new WlsStartMenuItemDetails();
		det.title = resources.getString(R.string.wls_start_menu_item_news);
		det.icon = R.drawable.wls_icon_news;
		menuItems.add(det);

		det = new WlsStartMenuItemDetails();
		det.title = resources.getString(R.string.wls_start_menu_item_sqm);
		det.icon = R.drawable.wls_icon_sqm;
		menuItems.add(det);
		
		det = new WlsStartMenuItemDetails();
		// The toggle row names the mode it switches to, for example "day mode" while night mode is
		// on.
		if (nightMode)
			det.title = resources.getString(R.string.wls_start_menu_item_to_daymode);
		else
			det.title = resources.getString(R.string.wls_start_menu_item_to_nightmode);
		det.icon = R.drawable.wls_icon_nachtmodus;
		menuItems.add(det);

		det = new WlsStartMenuItemDetails();
		det.title = getResources().getString(R.string.wls_start_menu_item_feedback);
		det.icon = R.drawable.icon_feedback_i;
		menuItems.add(det);

		det = new WlsStartMenuItemDetails();
		det.title = getResources().getString(R.string.wls_start_menu_item_quit);
		det.icon = R.drawable.wls_icon_beenden;
		menuItems.add(det);

		// The adapter gets the current mode so its rows can match the theme.
		adapter = new WlsStartMenuAdapter(menuItems, context);
		adapter.updateNightMode(nightMode);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(new MyMenuListener());		
	}
	
	protected abstract int getTitleId();

	private boolean nightModeWhenStarted;
	
	@Override
	public void onResume()
	{
		super.onResume();
		
        getIntent().getExtras();
        
		// Night mode was changed elsewhere while this activity was paused. The sky map only swaps
		// its menu; every other screen is rebuilt in full.
		if (nightMode != nightModeWhenStarted)
		{
			System.out.println("onResume MenuBase nightmode changed");
			
			if (this instanceof WlsSkyMapActivity)
			{
				applyNightModeStyle();
			}
			else
			{
				initializeViews();
			}
		}
		
		if (rememberScrollOffset >= 0)
		{
			// Delayed by 10 ms so the scroll is applied after a possible rebuild has been laid
			// out.
			menuScrollView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					menuScrollView.scrollTo(rememberScrollOffset, 0);
				}
			}, 10);
		}
		
		// The system status bar is hidden in night mode and shown in day mode.
		OsVersions.setSystemStatusBarVisible(menuScrollView, !nightMode);
	}
	
	@Override
	protected void updateNightMode(boolean isNightModeOnNow)
	{
		super.updateNightMode(isNightModeOnNow);
		
		OsVersions.setSystemStatusBarVisible(menuScrollView, !isNightModeOnNow);
	}
	
	/**
	 * Reached when switchToActivity brings an existing instance to the front. The transition is
	 * suppressed and the menu slides shut after 100 ms.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		overridePendingTransition(0, 0);
		
		menuScrollView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				menuScrollView.hideMenu(true);
			}
		}, 100);
	}

	private class MyMenuListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id)
		{
			// Subclasses may take over any row by returning true from onMenuItemClicked; the
			// default handling below is then skipped.
			if (onMenuItemClicked(position))
			{
				return;
			}
			
			switch (position)
			{
				case MENU_PROJECT_INFO: switchToActivity(WlsProjectInfoActivity.class); break;
				case MENU_ME: switchToActivity(WlsMeActivity.class); break;
				case MENU_TUTORIAL: switchToActivity(WlsTutorialActivity.class); break;
				case MENU_SKY_MAP: switchToActivity(WlsSkyMapActivity.class); break;
				case MENU_NEWS: switchToActivity(WlsNewsActivity.class); break;
				case MENU_SUBMIT_SQM:
					
					// Already on the submit screen, so the menu is just closed. Otherwise the user
					// is first asked whether they own the device.
					if (WlsSubmitSqmActivity.class.isInstance(WlsMenuBaseActivity.this))
					{
						hideMenu(true);
					}
					else
					{
						showDialogDoYouHaveSQM();						
					}
					break;
				case MENU_TOGGLE_MODE:
					
					// Flips the mode first so that the rebuild below reads the new value.
					updateNightMode(!nightMode);
					
					if (WlsMenuBaseActivity.this instanceof WlsSkyMapActivity)
					{
						applyNightModeStyle();
					}
					else
					{
						// Keeps the menu open across the rebuild that follows, instead of letting
						// restoreActivityView close it.
						interceptPendingMenuHideOnce = true;
						initializeViews();
					}
					break;
				case MENU_FEEDBACK: switchToActivity(WlsFeedbackActivity.class); break;
				case MENU_QUIT: quit(); break;
			}
		}
	}

	protected boolean onMenuItemClicked(int position)
	{
		return false;
	}
	
	/**
	 * The left button only dismisses the dialog; the right button opens the submit screen.
	 */
	private void showDialogDoYouHaveSQM()
	{
		showDialog(R.string.wls_dialog_have_sqm_title, R.string.wls_dialog_have_sqm_message,
				R.string.wls_dialog_have_sqm_button_negative, R.string.wls_dialog_have_sqm_button_positive,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				},
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switchToActivity(WlsSubmitSqmActivity.class);
					}
				});
	}
	
	ArrayList<WlsStartMenuItemDetails> menuItems = new ArrayList<WlsStartMenuItemDetails>();
	
	WlsStartMenuAdapter adapter;
	
	/**
	 * If the target is this activity, the menu is closed. Otherwise REORDER_TO_FRONT brings an
	 * existing instance forward rather than stacking a new one, and the sky map also gets
	 * automatic measurement left enabled.
	 */
	private void switchToActivity(Class<?> activityClass)
	{
		if (activityClass.isInstance(this))
		{
			hideMenu(true);
		}
		else if (activityClass.equals(WlsSkyMapActivity.class))
		{
			startActivity(new Intent(this, activityClass)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION)
					.putExtra("ACTIVITY_DISABLE_AUTO_MEASUREMENT", false));
			
		}
		else
		{
			startActivity(new Intent(this, activityClass)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION));
		}
	}
	
	/**
	 * Single-button form: right id 0 keeps the positive button hidden.
	 */
	protected WlsDialog showDialog(int titleResId, int messageResId, int negativeTextResId, View.OnClickListener negativeClickListener)
	{
		return showDialog(titleResId, messageResId, negativeTextResId, 0, negativeClickListener, null);
	}
	
	/**
	 * Two-button form: neutral id 0 keeps the neutral button hidden.
	 */
	protected WlsDialog showDialog(int titleResId, int messageResId, int leftButtonResId, int rightButtonResId, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener)
	{
		return showDialog(titleResId, messageResId, leftButtonResId, 0, rightButtonResId, leftClickListener, null, rightClickListener);
	}
	
	/**
	 * Builds a dialog that cannot be cancelled. The left button is always set, so leftButtonResId
	 * must be a real string. The neutral and right buttons are shown only for non-zero ids. Each
	 * button dismisses the dialog before calling its listener, and a null listener just dismisses.
	 */
	protected WlsDialog showDialog(int titleResId, int messageResId, int leftButtonResId, int neutralButtonResId, int rightButtonResId, View.OnClickListener leftClickListener, View.OnClickListener neutralClickListener, View.OnClickListener rightClickListener)
	{
		final WlsDialog dialog = WlsDialog.create(this, nightMode);
		dialog.setCancelable(false);
		dialog.setTitle(getResources().getString(titleResId));
		dialog.setMessage(getResources().getString(messageResId));
		
		final View.OnClickListener theLeftClickListener = leftClickListener;
		final TextView leftButton = dialog.getNegativeButton();
		
		leftButton.setText(getResources().getString(leftButtonResId));
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				if (theLeftClickListener != null)
				{
					theLeftClickListener.onClick(v);
				}
			}
		});
		
		if (neutralButtonResId != 0)
		{
			final View.OnClickListener theNeutralClickListener = neutralClickListener;
			final TextView neutralButton = dialog.getNeutralButton();
			dialog.showNeutralButton();
			
			neutralButton.setText(getResources().getString(neutralButtonResId));
			neutralButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					
					if (theNeutralClickListener != null)
					{
						theNeutralClickListener.onClick(v);
					}
				}
			});
		}
		
		if (rightButtonResId != 0)
		{
			final View.OnClickListener theRightClickListener = rightClickListener;
			final TextView rightButton = dialog.getPositiveButton();
			dialog.showPositiveButton();
			
			rightButton.setText(getResources().getString(rightButtonResId));
			rightButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					
					if (theRightClickListener != null)
					{
						theRightClickListener.onClick(v);
					}
				}
			});
		}
		
		
		
		dialog.show();
		
		return dialog;
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so Back never finishes the activity here. It toggles the menu, and
		// on the sky map it does nothing.
		if (!(this instanceof WlsSkyMapActivity))
		{
			clickedMenu(null);
		}
	}

	public void clickedMenu(View v)
	{
		menuScrollView.toggleMenu();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// The hardware menu key toggles the menu and is consumed.
			case KeyEvent.KEYCODE_MENU:
				clickedMenu(null);
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Joins the two callback types so a single object can be registered for both satellite status
	 * and location updates.
	 */
	private interface GpsDialogLocationListener extends GpsStatus.Listener, WlsLocationUpdateCallback
	{
	}
	
	/**
	 * If GPS is switched off, the user is offered settings, and demo if showDemoOption is set;
	 * otherwise a progress dialog waits for a fix.
	 */
	protected void getLocation(final GpsLocationListener onLocationAvailable, final boolean showDemoOption)
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			showGpsDisabledDialog(onLocationAvailable, showDemoOption);
		}
		else
		{
			showGpsDialog(onLocationAvailable);
		}
	}

	protected interface GpsLocationListener
	{
		void onLocationAvailable(Location location);
		void onLocationUnavailable();
		void onSettingsSelected();
		void onDemoSelected();
	}

	private void showGpsDialog(final GpsLocationListener onLocationAvailable)
	{
		final WlsDialog dialog = WlsDialog.createProgressBar(this, nightMode);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.wls_dialog_gps_waiting_title);
		
		// Starts at 0 satellites and "--" accuracy until the first status or fix arrives.
		dialog.setMessage(getString(R.string.wls_dialog_gps_waiting_message, 0, "--"));
		
		TextView button = dialog.getNegativeButton();
		button.setText(R.string.wls_dialog_gps_waiting_cancel);
		
		// Start time, used to relax the accuracy threshold after a delay.
		final long startedOn = System.currentTimeMillis();
		final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		final WlsLocationListener locationListener = WlsLocationListener.create(this);
		// GpsStatus calls throw on Android 12+ for apps targeting it, so satellites are then not counted
		final boolean gpsStatusAvailable = Build.VERSION.SDK_INT < 31 || getApplicationInfo().targetSdkVersion < 31;
		
		final GpsDialogLocationListener dialogLocationListener = new GpsDialogLocationListener()
		{
			private GpsStatus status;
			private int satelliteCount = 0;
			private int accuracy = 0;
			
			@Override
			public void onGpsStatusChanged(int arg0)
			{
				// Passing the previous GpsStatus lets the location manager fill in the same object
				// instead of allocating a new one on each callback.
				status = locationManager.getGpsStatus(status);
				
				int count = 0;
				
				Iterator<GpsSatellite> satellites = status.getSatellites().iterator();
				while (satellites.hasNext())
				{
					GpsSatellite satellite = satellites.next();
					count++;
				}
				
				// Accuracy is kept unchanged; only the satellite count updates here.
				updateText(count, accuracy);
			}
			
			private boolean isLocationAccurate(Location location, int accuracyThreshold)
			{
				// Rejects fixes with no accuracy value. The comparison is strict, so a fix exactly
				// at the threshold is not accepted.
				return location != null && location.hasAccuracy() && location.getAccuracy() < accuracyThreshold;
			}

			@Override
			public void onLocationAvailable(Location location)
			{
				// The strict threshold applies first. Once LOCATION_ACCURACY_REDUCTION_DELAY ms
				// have passed since the dialog opened, the after-delay threshold is used instead.
				int accuracyThreshold = WlsApplicationConstants.LOCATION_MIN_ACCURACY;
				
	            if (System.currentTimeMillis() - startedOn > WlsApplicationConstants.LOCATION_ACCURACY_REDUCTION_DELAY)
	            {
	            	accuracyThreshold = WlsApplicationConstants.LOCATION_MIN_ACCURACY_AFTER_DELAY;
	            }
                
                System.out.println(accuracyThreshold + " " + startedOn + " " + System.currentTimeMillis());
                
				// Accuracy is truncated to whole metres for display, for example 12.7 becomes
				// "12m".
				updateText(satelliteCount, (int) location.getAccuracy());
				
				if (isLocationAccurate(location, accuracyThreshold))
				{
					// An accepted fix closes the dialog and stops both listeners before the caller
					// is handed the location, so no further updates reach it.
					dialog.dismiss();
					locationListener.stop();
					if (gpsStatusAvailable) locationManager.removeGpsStatusListener(this);
					onLocationAvailable.onLocationAvailable(location);
				}
			}

			private void updateText(int count, int acc)
			{
				// The message is rebuilt only when the count or accuracy actually changed. An
				// accuracy of 0 is shown as "--".
				if (satelliteCount != count || accuracy != acc)
				{
					satelliteCount = count;
					accuracy = acc;

					String accuracyString;
					
					if (acc == 0)
					{
						accuracyString = "--";
					}
					else
					{
						accuracyString = acc + "m";
					}
					
					dialog.setMessage(getString(R.string.wls_dialog_gps_waiting_message, count, accuracyString));
				}
			}
		};

		// The status listener is registered only when GpsStatus can be used, and every removal
		// below checks the same flag.
		if (gpsStatusAvailable) locationManager.addGpsStatusListener(dialogLocationListener);
		locationListener.start(dialogLocationListener);
		// Stored so onDestroy can stop the listeners if the activity ends while this dialog is
		// still open.
		stopGpsDialogListeners = new Runnable()
		{
			@Override
			public void run()
			{
				locationListener.stop();
				if (gpsStatusAvailable) locationManager.removeGpsStatusListener(dialogLocationListener);
			}
		};
		
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel stops listening and reports that no location is available.
				dialog.dismiss();
				locationListener.stop();
				if (gpsStatusAvailable) locationManager.removeGpsStatusListener(dialogLocationListener);
				onLocationAvailable.onLocationUnavailable();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The left button opens the system location settings and tells the caller. The right button
	 * offers demo mode and is shown only when showDemoOption is true.
	 */
	private void showGpsDisabledDialog(final GpsLocationListener onLocationAvailable, final boolean showDemoOption)
	{
		final WlsDialog dialog = WlsDialog.create(this, nightMode);
		dialog.setTitle(R.string.wls_dialog_gps_disabled_title);
		dialog.setMessage(R.string.wls_dialog_gps_disabled_text);
		
		TextView button = dialog.getNegativeButton();
		button.setText(R.string.wls_dialog_gps_disabled_negative);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
        		dialog.dismiss();
        		
        		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        		onLocationAvailable.onSettingsSelected();
			}
		});
		
		TextView button2 = dialog.getPositiveButton();
		button2.setText(R.string.wls_dialog_gps_disabled_positive);
		
		if (showDemoOption) dialog.showPositiveButton();
		
		button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				onLocationAvailable.onDemoSelected();
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Restarts the splash screen with CLEAR_TOP, which finishes any activities stacked above it in
	 * the task, and passes a QUIT_APP flag in the intent.
	 */
	protected void quit()
	{
        Intent i = new Intent(this, WlsSplashScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(WlsSplashScreenActivity.class.getName() + ".QUIT_APP", true);
        startActivity(i);
	}
}
