/*
 * Runs the sky map screen: a GL sky view whose orientation follows the phone's sensors through a
 * controller group and a per-frame update closure, plus a guided star-visibility measurement.
 * initMeasurement is a re-entrant chain of checks: location, sun and moon brightness, clock
 * against fix time, compass calibration, magnetic field strength and weather. At each open check
 * it shows a dialog or starts an async probe, and that callback sets a session flag or value and
 * calls initMeasurement(false) again. Once every check passes, doNextMeasurement picks stars one
 * at a time and activateSearchTarget shows the overlay. targetInFocus then reveals the answer
 * buttons and freezes the view while the star is held in focus, and the visible/not-visible
 * dialogs record the answer. The session, the search fields and the sensorStopped/searching flags
 * are shared by all these paths, survive recreation through the instance-state bundle, and are
 * cleared by resetMeasurement.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.StarGroupManager;
import com.fennevio.welovestars.StarWrapper;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.activities.data.DataManager;
import com.fennevio.welovestars.activities.data.WlsLocation;
import com.fennevio.welovestars.activities.data.WlsMeasurementPeriod;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsStarMeasurement;
import com.fennevio.welovestars.activities.util.ActivityLightLevelChanger;
import com.fennevio.welovestars.activities.util.ActivityLightLevelManager;
import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.control.ControllerGroup;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.dialogs.WlsRadioButtonDialog;
import com.fennevio.welovestars.dialogs.WlsWeatherDialog;
import com.fennevio.welovestars.kml.KmlManager;
import com.fennevio.welovestars.layers.LayerManager;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;
import com.fennevio.welovestars.renderer.RendererController;
import com.fennevio.welovestars.renderer.SkyRenderer;
import com.fennevio.welovestars.renderer.util.AbstractUpdateClosure;
import com.fennevio.welovestars.renderer.util.InFocusListener;
import com.fennevio.welovestars.search.SearchResult;
import com.fennevio.welovestars.touch.DragRotateZoomGestureDetector;
import com.fennevio.welovestars.touch.MapMover;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.util.MathUtil;
import com.fennevio.welovestars.util.MiscUtil;

import de.zendemex.wls.starselect.StarChooser;
import de.zendemex.wls.starselect.VisibilityType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Activity that shows the sky map, rotating it with the phone's orientation, and guides
 * the user through a star visibility measurement.
 */
public class WlsSkyMapActivity extends WlsMenuBaseActivity implements InFocusListener {

    /**
     * Intent extra read in two places: onCreate starts a measurement only when the extra is
     * present and false, while onNewIntent starts one unless it is true.
     */
    public static final String ACTIVITY_DISABLE_AUTO_MEASUREMENT = "ACTIVITY_DISABLE_AUTO_MEASUREMENT";

    private static final String TAG = WlsSkyMapActivity.class.getSimpleName();
    /**
     * Minimum time after a search starts before focus reports count, so neither the answer buttons
     * nor the freeze react to the first frames after a new target is set.
     */
    private static final int IN_FOCUS_NOISE_FILTER_MILLIS = 500;

    /**
     * Last time targetInFocus saw the target in full focus; the delayed freeze check compares
     * against it to learn whether full-focus reports were still arriving.
     */
    private long inFocusTimestamp;

    // the astronomer model
    private AstronomerModel model;

    // the time the current search started
    long searchStartTime;

    /**
     * Acquired in onResume and released in onPause, so the two calls must stay paired.
     */
    private PowerManager.WakeLock wakeLock;

    private GLSurfaceView skyView;
    /**
     * The renderer used to draw the sky.
     */
    private RendererController rendererController;
    // for detecting zoom and drag gestures
    private DragRotateZoomGestureDetector dragZoomRotateDetector;
    // manages the layers drawn on the map
    private LayerManager layerManager;
    /**
     * Feeds sensor orientation into the model; it is started and stopped with the lifecycle, and
     * its sensor orientation is stopped while the view is frozen.
     */
    private ControllerGroup controller;
    KmlManager kmlManager;
    /**
     * Zoom captured at creation and restored whenever a new session starts, so each measurement
     * begins at the same field of view.
     */
    private float initialFieldOfView;
    private String searchTargetName;

    /**
     * The next four arrays form two parallel pairs: entry i of a string-id array labels entry i of
     * the matching type array, which lets the answer dialogs map the chosen label back to a
     * VisibilityType.
     */
    private static final VisibilityType[] starVisibleTypes;
    private static final VisibilityType[] starInvisibleTypes;
    private static final int[] starVisibleStringIds;
    private static final int[] starInvisibleStringIds;

    static {
        // First pass counts the labelled types in each group so the arrays can be sized exactly.
        int visible = 0;
        int invisible = 0;
        for (VisibilityType type : VisibilityType.values()) {
            if (type.stringLongId != -1) {
                if (type.visible())
                    visible++;
                else
                    invisible++;
            }
        }

        starVisibleTypes = new VisibilityType[visible];
        starInvisibleTypes = new VisibilityType[invisible];
        starVisibleStringIds = new int[visible];
        starInvisibleStringIds = new int[invisible];

        int vd = 0;
        int id = 0;

        // Second pass fills both pairs in enum order, with vd and id as the next write position in
        // the visible and invisible arrays.
        for (VisibilityType type : VisibilityType.values()) {
            if (type.stringId == -1)
                continue;

            if (type.visible()) {
                starVisibleStringIds[vd] = type.stringLongId;
                starVisibleTypes[vd++] = type;
            } else {
                starInvisibleStringIds[id] = type.stringLongId;
                starInvisibleTypes[id++] = type;
            }
        }
    }

    /**
     * True while the renderer is frozen and sensor orientation is stopped because the target was
     * held in focus; every path that resumes searching clears it and restarts the sensors first.
     */
    private boolean sensorStopped;
    /**
     * True while the user is looking for the current target; targetInFocus acts only then and
     * clears it when it freezes the view.
     */
    private boolean searching;
    private StarWrapper starWrapper;
    private LinearLayout bottomButtons;
    private TextView bottomButtonLeftTextView, bottomButtonMiddleTextView, bottomButtonRightTextView;
    /**
     * Answer picked in the last visibility dialog, kept here so addStarToDb can store it with the
     * star.
     */
    private VisibilityType starVisibility;

    /**
     * Sentinel target; searchTarget starts as this object and targetInFocus ignores any target
     * equal to it.
     */
    private final GeocentricCoordinates nullTarget = GeocentricCoordinates.getInstance(0, 0);

    private static final String BUNDLE_MEASUREMENT_COUNT = "bundle_MEASUREMENT_COUNT";

    // search targets
    private GeocentricCoordinates searchTarget = nullTarget;

    private static final String BUNDLE_X_TARGET = "bundle_x_target";
    private static final String BUNDLE_Y_TARGET = "bundle_y_target";
    private static final String BUNDLE_Z_TARGET = "bundle_z_target";
    private static final String BUNDLE_TARGET_NAME = "bundle_target_name";
    private static final String BUNDLE_SEARCHING = "bundle_searching";
    private static final String BUNDLE_SENSOR_STOPPED = "bundle_sensor_stopped";
    private static final String BUNDLE_SESSION_ID = "bundle_session_id";
    /**
     * Created with the activity on the main thread, so runnables posted from targetInFocus run on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Sky map object found for the current star; the visible/invisible buttons do nothing while it
     * is null.
     */
    private SearchResult randomObject;
    /**
     * Number of stars measured in the current session.
     */
    private int totalMeasurements = 0;
    /**
     * Session being measured, null between sessions; initMeasurement creates it on demand and
     * resetMeasurement drops it.
     */
    private WlsSessionMeasurement measurementSession;
    /**
     * Cached next dark period, refreshed only when missing or once its start has passed.
     */
    private WlsMeasurementPeriod nextMeasurementPeriod = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Model and layer manager come from the application object, so they are shared beyond this
        // activity.
        model = WlsApplication.getModel();

        initialFieldOfView = model.getFieldOfView();

        layerManager = WlsApplication.getLayerManager(getAssets(), sharedPreferences, getResources(), this);
        WlsApplication.starGroupManager.initialize();

        // Builds the sky view, renderer, controller and bottom buttons that the rest of the
        // activity uses; it relies on model and layerManager being set just above.
        initializeModelViewController();
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        kmlManager = new KmlManager(layerManager);

        // A night mode switch updates the shared flag and also queues the renderer's night vision
        // mode, so the widgets and the GL scene change together.
        ActivityLightLevelChanger activityLightLevelChanger = new ActivityLightLevelChanger(this, new ActivityLightLevelChanger.NightModeable() {
            @Override
            public void setNightMode(boolean night) {
                nightMode = night;
                rendererController.queueNightVisionMode(night);
            }
        });
        activityLightLevelManager = new ActivityLightLevelManager(activityLightLevelChanger, sharedPreferences);

        PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
        // Screen-bright wake lock keeps the display lit; it is only created here and first
        // acquired in onResume.
        wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WeLoveStars." + getClass().getSimpleName());

        // Both conditions are needed: a plain intent without the extra opens the map without
        // starting a measurement.
        if (getIntent().hasExtra(ACTIVITY_DISABLE_AUTO_MEASUREMENT) && !getIntent().getBooleanExtra(ACTIVITY_DISABLE_AUTO_MEASUREMENT, false)) {
            initMeasurement();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        wakeLock.acquire();

        skyView.onResume();

        // Controller restarts before the freeze check so a view frozen before the pause can be
        // frozen again right after.
        controller.start();
        if (sensorStopped)
            rendererController.freeze();

        // Re-queues the search overlay for the current or restored target and resets
        // searchStartTime, so the 500 ms focus filter applies again after resuming.
        if (searching && searchTarget != null)
            activateSearchTarget(searchTarget, searchTargetName);

        // A running measurement re-enters the check chain; passing true discards session state
        // after more than 30 seconds without user interaction.
        if (WlsApplication.isMeasuringStars()) {
            initMeasurement(true);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, a missing extra counts as false here, so any new intent without it
        // starts a measurement.
        if (!intent.getBooleanExtra(ACTIVITY_DISABLE_AUTO_MEASUREMENT, false)) {
            initMeasurement();
        }
    }

    @Override
    protected boolean onMenuItemClicked(int position) {

        boolean handled = true;

        // The sky map entry starts a measurement only when none is running, then hides the menu;
        // all other items go to the base class.
        if (position == MENU_SKY_MAP) {
            if (!WlsApplication.isMeasuringStars()) {
                initMeasurement();
            }
            hideMenu(true);
        } else if (position == MENU_QUIT && WlsApplication.isMeasuringStars()) {
            handled = super.onMenuItemClicked(position);
        } else {
            handled = super.onMenuItemClicked(position);

        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensors and the GL thread stop before the wake lock is released, undoing onResume.
        controller.stop();
        skyView.onPause();

        wakeLock.release();
    }

    /**
     * Helper for wiring up GestureDetector instances to an OnTouchListener
     */
    private void wireUpScreenControls() {
        // Gestures move the model through MapMover; onTouchEvent hands every touch event to the
        // detector built on it.
        final MapMover mapMover = new MapMover(model, controller, this, sharedPreferences);
        dragZoomRotateDetector = new DragRotateZoomGestureDetector(mapMover);
    }

    /**
     * Creates the sky view and controller and wires them to the model.
     */
    private void initializeModelViewController() {

        addActivityView(R.layout.wls_sky_map_renderer, true);

        skyView = (GLSurfaceView) findViewById(R.id.skyrenderer_view);
        // false tells the EGL config chooser that no depth buffer is required.
        final boolean exactDepthBuffer = false;
        skyView.setEGLConfigChooser(exactDepthBuffer);
        final SkyRenderer renderer = new SkyRenderer(getResources(), this, PreferenceManager.getDefaultSharedPreferences(this));

        skyView.setRenderer(renderer);

        rendererController = new RendererController(renderer, skyView);
        // This closure is the only place in the activity that copies the model's pointing and zoom
        // to the renderer, and it runs on every renderer update.
        rendererController.addUpdateClosure(
                new RendererModelUpdateClosure(model, rendererController));
        // Layers register only after the renderer controller exists, since they are given it.
        layerManager.registerWithRenderer(rendererController);

        controller = ControllerGroup.createControllerGroup(this);
        // The controller group gets the model here; no updates flow until controller.start in
        // onResume.
        controller.setModel(model);

        wireUpScreenControls();

        bottomButtons = (LinearLayout) findViewById(R.id.wls_sky_map_bottom_buttons);
        // Answer buttons stay hidden until targetInFocus sees the target more than 80% in focus.
        bottomButtons.setVisibility(View.INVISIBLE);

        bottomButtonLeftTextView = (TextView) findViewById(R.id.wls_sky_map_bottom_button_left_textview);
        bottomButtonMiddleTextView = (TextView) findViewById(R.id.wls_sky_map_bottom_button_middle_textview);
        bottomButtonRightTextView = (TextView) findViewById(R.id.wls_sky_map_bottom_button_right_textview);

        // The menu button is found on activityRoot, the root view set up by the base class through
        // addActivityView.
        View menuImageView = activityRoot.findViewById(R.id.wls_menu_button);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedMenu(v);
            }
        });

        // Styles the menu button and the three bottom buttons just found for the current night
        // mode.
        setNightModeStyles();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "DynamicStarMap onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null)
            return;

        final float x = savedInstanceState.getFloat(BUNDLE_X_TARGET);
        final float y = savedInstanceState.getFloat(BUNDLE_Y_TARGET);
        final float z = savedInstanceState.getFloat(BUNDLE_Z_TARGET);
        // A new coordinates object is built, so runnables posted before recreation, which compare
        // targets by identity, no longer match it.
        searchTarget = new GeocentricCoordinates(x, y, z);
        searchTargetName = savedInstanceState.getString(BUNDLE_TARGET_NAME);
        searching = savedInstanceState.getBoolean(BUNDLE_SEARCHING);
        sensorStopped = savedInstanceState.getBoolean(BUNDLE_SENSOR_STOPPED);

        totalMeasurements = savedInstanceState.getInt(BUNDLE_MEASUREMENT_COUNT);

        // 0 is what onSaveInstanceState writes when there was no session; a non-zero id reloads
        // the session from DataManager unless the same session is already held.
        long sessionId = savedInstanceState.getLong(BUNDLE_SESSION_ID);
        if (sessionId != 0 && (measurementSession == null || measurementSession.sessionId != sessionId)) {
            measurementSession = DataManager.get().getSession(sessionId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("WeLoveStars." + getClass().getSimpleName(), "DynamicStarMap onSaveInstanceState");
        // Only the three coordinates are saved; onRestoreInstanceState rebuilds a new object from
        // them.
        final GeocentricCoordinates c = searchTarget;
        savedInstanceState.putFloat(BUNDLE_X_TARGET, c.x);
        savedInstanceState.putFloat(BUNDLE_Y_TARGET, c.y);
        savedInstanceState.putFloat(BUNDLE_Z_TARGET, c.z);
        savedInstanceState.putString(BUNDLE_TARGET_NAME, searchTargetName);
        savedInstanceState.putInt(BUNDLE_MEASUREMENT_COUNT, totalMeasurements);
        // 0 stands for no session and is skipped on restore.
        savedInstanceState.putLong(BUNDLE_SESSION_ID, measurementSession != null ? measurementSession.sessionId : 0);

        savedInstanceState.putBoolean(BUNDLE_SEARCHING, searching);
        savedInstanceState.putBoolean(BUNDLE_SENSOR_STOPPED, sensorStopped);

        super.onSaveInstanceState(savedInstanceState);
    }

    public AstronomerModel getModel() {
        return model;
    }


    /**
     * Copies the current star, the chosen answer and the session's location, weather and
     * magnetometer readings into one record, appends it to the session and writes it;
     * sequenceNumber is totalMeasurements, which the answer dialog has already raised, so the
     * first star gets 1.
     */
    private void addStarToDb() {
        WlsStarMeasurement starMeasurement = new WlsStarMeasurement();
        starMeasurement.sessionId = measurementSession.sessionId;
        starMeasurement.sequenceNumber = totalMeasurements;
        starMeasurement.starId = starWrapper.id;
        starMeasurement.starName = starWrapper.name;
        starMeasurement.magnitude = starWrapper.magnitude;
        starMeasurement.rightAscension = starWrapper.ra;
        starMeasurement.declination = starWrapper.dec;
        starMeasurement.location = measurementSession.location;
        starMeasurement.weatherCondition = measurementSession.weatherCondition;
        starMeasurement.starVisibility = starVisibility;
        starMeasurement.date = new Date();
        starMeasurement.nightMode = nightMode;
        starMeasurement.magneticFieldX = measurementSession.stateMagneticFieldX;
        starMeasurement.magneticFieldY = measurementSession.stateMagneticFieldY;
        starMeasurement.magneticFieldZ = measurementSession.stateMagneticFieldZ;
        starMeasurement.accuracyMagnetometer = measurementSession.stateMagneticAccuracy;
        measurementSession.addStar(starMeasurement);
        DataManager.get().update(starMeasurement);

        // The session row is written once with the first star; createXmlAndReset writes it again
        // with the final estimate.
        if (totalMeasurements == 1) {
            DataManager.get().update(measurementSession);
        }

    }

    @Override
    public void targetInFocus(final float inFocus) {

        // Acts only while searching a real target and at least 500 ms after the search started;
        // for example, with a search started at 10 000 ms, reports before 10 500 ms are ignored.
        if (searching && !searchTarget.equals(nullTarget) && System.currentTimeMillis() >= searchStartTime + IN_FOCUS_NOISE_FILTER_MILLIS) {
            // Captured so the posted runnables can tell whether the target changed meanwhile; they
            // compare by identity, not by coordinates.
            final GeocentricCoordinates mySearchTarget = searchTarget;
            // Above 0.8 focus the answer buttons are shown; the runnable checks visibility again
            // because several reports can queue posts before the first one runs.
            if (bottomButtons.getVisibility() != View.VISIBLE && inFocus > 0.8f) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchTarget == mySearchTarget && bottomButtons.getVisibility() != View.VISIBLE) {
                            bottomButtons.setVisibility(View.VISIBLE);
                            bottomButtons.requestLayout();
                            bottomButtons.invalidate();
                        }
                    }
                });
            }

            // Only near-full focus, above 0.99, arms the freeze, and each such report moves the
            // timestamp forward.
            if (!(inFocus <= 0.99f)) {
                inFocusTimestamp = System.currentTimeMillis();

                // Each qualifying report posts a check 1.5 s later that freezes only if a
                // full-focus report came in the last 50 ms and the target is unchanged. If reports
                // keep arriving about every 16 ms, the newest is under 50 ms old at the check and
                // the view freezes; if the user looked away at 800 ms, the check does nothing.
                if (!sensorStopped)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!sensorStopped && searchTarget == mySearchTarget && System.currentTimeMillis() - inFocusTimestamp < 50) {
                                // Freezing stops sensor orientation and ends the search;
                                // search-again, the next star and resetMeasurement all undo it.
                                sensorStopped = true;
                                searching = false;
                                inFocusTimestamp = 0;
                                controller.stopSensorOrientation();
                                rendererController.freeze();
                            }

                        }
                    }, 1500);
            }
        }
    }

    /**
     * Entry point for the menu and intents; it lets the staleness check run on an existing
     * session.
     */
    public void initMeasurement() {
        initMeasurement(true);
    }

    /**
     * Each call walks the checks in order and stops at the first open one; the dialog or probe it
     * starts calls back with false, so the chain resumes without re-running the 30-second
     * staleness reset between steps.
     */
    public void initMeasurement(boolean invalidateIfOutdated) {
        hideMenu(true);

        if (measurementSession == null) {
            measurementSession = new WlsSessionMeasurement();
            // The id is built from the current time shifted into the high bits;
            // onSaveInstanceState stores it, and 0 there means no session.
            measurementSession.sessionId = System.currentTimeMillis() << 32 | (long) (Math.random() * -1);
            measurementSession.stateLastActivity = System.currentTimeMillis();
        } else {
            if (invalidateIfOutdated) {
                long currentTime = System.currentTimeMillis();
                // More than 30 s since the last user interaction clears every check result and the
                // stored location so all checks run again; the chosen weather is kept and is not
                // asked again.
                if (currentTime - measurementSession.stateLastActivity > 30 * 1000) {
                    measurementSession.utc = new Date(currentTime);

                    measurementSession.stateLastActivity = currentTime;
                    measurementSession.stateContinueWithoutLocation = false;
                    measurementSession.stateContinueWithStrongMagneticField = false;
                    measurementSession.stateContinueWithIncorrectSystemTime = false;
                    measurementSession.stateContinueWithUncalibratedCompass = false;
                    measurementSession.stateContinueWithTooBrightEnvironment = false;
                    measurementSession.stateCalibrated = false;
                    // -1 marks the field as not yet measured, which enables the magnetic field
                    // probe below.
                    measurementSession.stateMaxMagneticField = -1;
                    measurementSession.stateMagneticFieldX = 0;
                    measurementSession.stateMagneticFieldY = 0;
                    measurementSession.stateMagneticFieldZ = 0;
                    measurementSession.location.value = null;
                    measurementSession.location.date = null;
                }
            }
        }

        // Location check: a stored fix is reused when it has a value and a date and is younger
        // than GPS_MAX_AGE, measured from the fix's own time; otherwise a new fix is requested.
        if (measurementSession.location.value == null && !measurementSession.stateContinueWithoutLocation) {
            WlsLocation storedLocation = WlsApplication.getLocation();

            if (storedLocation == null || storedLocation.value == null || storedLocation.date == null || System.currentTimeMillis() - storedLocation.value.getTime() >= WlsApplicationConstants.GPS_MAX_AGE) {
                // A new fix is stored globally and in the session before re-entering; demo
                // continues without location; settings cancels the measurement and opens the menu.
                getLocation(new GpsLocationListener() {
                    @Override
                    public void onLocationUnavailable() {
                        showDialogContinueWithoutGps();
                    }

                    @Override
                    public void onLocationAvailable(Location location) {
                        WlsApplication.setLocation(location, new Date());

                        measurementSession.location.value = location;
                        measurementSession.location.date = new Date();
                        initMeasurement(false);
                    }

                    @Override
                    public void onDemoSelected() {
                        measurementSession.stateContinueWithoutLocation = true;
                        initMeasurement(false);
                    }

                    @Override
                    public void onSettingsSelected() {
                        resetMeasurement();
                        clickedMenu(null);
                    }
                }, true);
            } else {
                measurementSession.location.value = storedLocation.value;
                measurementSession.location.date = storedLocation.date;
                initMeasurement(false);
            }
        } else if ((measurementSession.stateContinueWithoutLocation || measurementSession.stateContinueWithTooBrightEnvironment || (MiscUtil.checkSunAltitude() && MiscUtil.checkMoonAltitude()))) {
            // Clock check: the fix's own time must be within 15 minutes of the device time stored
            // with it. For example, a fix stamped 21:00 but stored at 21:20 differs by 20 minutes
            // and opens the system time dialog. The check is skipped without a location or once
            // the user has accepted the clock.
            if (measurementSession.stateContinueWithoutLocation || measurementSession.stateContinueWithIncorrectSystemTime || Math.abs(WlsApplication.getLocation().value.getTime() - WlsApplication.getLocation().date.getTime()) <= 15 * 60 * 1000) {
                // Compass check: the chain goes on once the compass is calibrated or accepted as
                // uncalibrated; otherwise checkCompassAccuracy runs and re-enters when done.
                if (measurementSession.stateContinueWithUncalibratedCompass || measurementSession.stateCalibrated) {
                        // The field probe runs once per session, while stateMaxMagneticField is
                        // still -1, unless the user has already accepted a strong field.
                        if (!measurementSession.stateContinueWithStrongMagneticField && measurementSession.stateMaxMagneticField == -1) {
                            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                            Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                            if (magneticFieldSensor != null) {
                                // One-shot listener: it unregisters on its first event and the
                                // finished flag drops events already queued. The method returns
                                // right after registering, and the chain continues from the
                                // callback.
                                sensorManager.registerListener(new SensorEventListener() {

                                    // Limit compared with the largest absolute axis value, which
                                    // the platform reports in microtesla. Readings (30, -120, 10)
                                    // give 120, above 100, so the strong-field dialog shows; (20,
                                    // -40, 30) give 40 and the chain goes on.
                                    private static final int MAX_VALUE = 100;
                                    private boolean finished = false;

                                    @Override
                                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                    }

                                    @Override
                                    public synchronized void onSensorChanged(SensorEvent event) {
                                        sensorManager.unregisterListener(this);
                                        if (!finished) {
                                            finished = true;

                                            measurementSession.stateMagneticFieldX = event.values[0];
                                            measurementSession.stateMagneticFieldY = event.values[1];
                                            measurementSession.stateMagneticFieldZ = event.values[2];

                                            for (float singleEvent : event.values) {
                                                if (Math.abs(singleEvent) > measurementSession.stateMaxMagneticField) {
                                                    measurementSession.stateMaxMagneticField = Math.abs(singleEvent);
                                                }
                                            }

                                            if (measurementSession.stateMaxMagneticField > MAX_VALUE) {
                                                Log.e(TAG, "Magnetic field is too strong: " + measurementSession.stateMaxMagneticField);
                                                showDialogMagneticFieldTooStrong();
                                            } else {
                                                initMeasurement(false);
                                            }
                                        }
                                    }
                                }, magneticFieldSensor, SensorManager.SENSOR_DELAY_UI);
                                return;
                            }
                            // Without a magnetometer the probe is skipped and
                            // stateMaxMagneticField stays -1.
                            Log.e(TAG, "No magnetic field sensor found");
                        }
                        // Weather is asked once per session; the weather dialog's submit button
                        // re-enters the chain.
                        if (measurementSession.weatherCondition == null) {
                            showDialogWeatherConditions();
                        } else {
                            // Switches to night mode by itself when it is dark enough, the view is
                            // in day mode, and the last night mode switch is over an hour old
                            // (60·60·1000 ms), so a manual switch back holds for that hour.
                            if (MiscUtil.checkSunAltitude() && MiscUtil.checkMoonAltitude() && !nightMode && System.currentTimeMillis() - sharedPreferences.getLong("SETTINGS_LAST_NIGHT_MODE_SWITCH", 0) > 60 * 60 * 1000) {
                                updateNightMode(!nightMode);
                                applyNightModeStyle();
                            }
                            // First complete pass: the session is published globally, measuring is
                            // marked, zoom is reset and earlier answers are cleared.
                            if (!WlsApplication.isMeasuringStars()) {
                                WlsApplication.session = measurementSession;
                                WlsApplication.startMeasuringStars();
                                model.setFieldOfView(initialFieldOfView);
                                resetSearchData();
                            }

                            // Stars are picked unless a search is already running with a loaded
                            // catalogue; on resume mid-search the current star is kept.
                            if (!searching || !WlsApplication.starGroupManager.isInitialized()) {
                                initStars();
                            }
                        }
                    } else {
                        checkCompassAccuracy();
                    }
                } else {
                    showDialogSystemTimeIncorrect();
                }

        } else {
            // The next period is recomputed only when missing or already started, so repeated
            // too-bright dialogs reuse it.
            if (nextMeasurementPeriod == null || nextMeasurementPeriod.start.getTime() < System.currentTimeMillis()) {
                nextMeasurementPeriod = WlsMeasurementPeriod.getNextMeasurementPeriod();
            }
            showDialogTooBrightEnvironment();
        }
    }


    /**
     * Loads the star catalogue on first use and shows a toast; when loading ends, the listener
     * re-enters here and the else branch hands the stars to StarChooser and starts the first star.
     */
    public void initStars() {
        final StarGroupManager starManager = WlsApplication.starGroupManager;
        if (!starManager.isInitialized()) {
            starManager.initialize();
            showToast(getString(R.string.wls_sky_map_toast_initializing));
            starManager.addListener(new StarGroupManager.StarGroupManagerListener() {
                @Override
                public void onInitialized() {
                    // May run on the loader thread while it walks (and then clears) its
                    // listeners, so the first star follows on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initStars();
                        }
                    });
                }
            });
        } else {
            StarChooser.get().setStars(starManager.getStars());
            doNextMeasurement();
        }
    }

    /**
     * Shows a progress toast, restores live sensor orientation, clears the old overlay and picks
     * the next star in the background.
     */
    private void doNextMeasurement() {
        StringBuilder toastMessage = new StringBuilder(getString(R.string.wls_sky_map_toast_please_find_next_star));
        // Progress counts toward the next milestone of 8, 11, 14 or 17; for example 9 answers so
        // far give "(10/11)", and from 17 on no counter is appended.
        if (StarChooser.get().getTotalNumberOfUnblockedMeasurements() < 8) {
            toastMessage.append(" (").append(StarChooser.get().getTotalNumberOfUnblockedMeasurements() + 1).append("/8)");
        } else if (StarChooser.get().getTotalNumberOfUnblockedMeasurements() < 11) {
            toastMessage.append(" (").append(StarChooser.get().getTotalNumberOfUnblockedMeasurements() + 1).append("/11)");
        } else if (StarChooser.get().getTotalNumberOfUnblockedMeasurements() < 14) {
            toastMessage.append(" (").append(StarChooser.get().getTotalNumberOfUnblockedMeasurements() + 1).append("/14)");
        } else if (StarChooser.get().getTotalNumberOfUnblockedMeasurements() < 17) {
            toastMessage.append(" (").append(StarChooser.get().getTotalNumberOfUnblockedMeasurements() + 1).append("/17)");
        }

        showToast(toastMessage.toString());

        // A view frozen on the previous star is released so the user can search again.
        if (sensorStopped) {
            sensorStopped = false;
            controller.startSensorOrientation();
            rendererController.unfreeze();
        }
        // The old target's overlay is cleared before the pick; the new overlay comes from
        // activateSearchTarget.
        rendererController.queueDisableSearchOverlay();

        // getNextStar runs off the UI thread; onPostExecute runs on the UI thread, so views and
        // fields can be touched there.
        new AsyncTask<Void, Void, StarWrapper>() {
            @Override
            protected StarWrapper doInBackground(Void... voids) {
                return StarChooser.get().getNextStar();
            }

            @Override
            protected void onPostExecute(StarWrapper result) {
                starWrapper = result;
                if (starWrapper != null) {
                    // The chosen star is looked up in the sky map by its coordinates, and the
                    // first hit becomes the search target.
                    List<SearchResult> results = layerManager.searchByObjectCoordinates(GeocentricCoordinates.getInstance(starWrapper.ra, starWrapper.dec));
                    Log.v("WeLoveStars", "Search returned " + results.size() + " results");
                    if (results.size() > 0)
                        randomObject = results.get(0);
                    else
                        randomObject = null;

                    // A star the sky map cannot find is answered with the not-in-sky-map type and
                    // skipped, and the recursive call picks another.
                    if (randomObject == null) {
                        Log.d("WeLoveStars." + getClass().getSimpleName(), "searchByObjectCoordinates() returned NULL");
                        StarChooser.get().addAnswer(starWrapper, VisibilityType.NOT_IN_GOOGLE_SKY_MAP);
                        doNextMeasurement();
                    } else {
                        Log.d("WeLoveStars." + getClass().getSimpleName(), "getRandomObject() returned " + randomObject.capitalizedName + " with altitude: " + MiscUtil.getAltitudeOfObject(starWrapper, new Date()));
                        activateSearchTarget(randomObject.coords, randomObject.capitalizedName);
                    }

                } else {
                    // null from the chooser means it has no star left to offer.
                    showDialogNoMoreStars();
                }
            }
        }.execute();
    }

    /**
     * Stores the answer, then shows the milestone dialog at 8, 11, 14 or 17 answers or moves
     * straight on; the do-not-show preference set in the 8-star dialog skips every later milestone
     * dialog.
     */
    private void finishMeasurement() {
        addStarToDb();

        if ((StarChooser.get().getTotalNumberOfUnblockedMeasurements() == 8 || StarChooser.get().getTotalNumberOfUnblockedMeasurements() == 11 || StarChooser.get().getTotalNumberOfUnblockedMeasurements() == 14 || StarChooser.get().getTotalNumberOfUnblockedMeasurements() == 17) && !WlsApplication.preferences.getBoolean("settings_do_not_show_more_dialogs", false)) {
            showDialogThreeMoreStars(StarChooser.get().getTotalNumberOfUnblockedMeasurements());
        } else {
            doNextMeasurement();
        }
    }

    /**
     * Setting searchStartTime restarts the 500 ms window in which targetInFocus ignores focus
     * reports.
     */
    private void activateSearchTarget(GeocentricCoordinates target, String name) {
        searchTarget = target;
        searchTargetName = name;
        searching = true;
        Log.d("WeLoveStars." + getClass().getSimpleName(), "Searching for target=" + target);

        rendererController.queueEnableSearchOverlay(target.copy(), name);
        searchStartTime = System.currentTimeMillis();
    }

    /**
     * Undoes a freeze so the user can look for the same target again; the target and its overlay
     * stay as they were.
     */
    public void clickedStarSearchAgain(@SuppressWarnings("UnusedParameters") View v) {
        if (sensorStopped) {
            sensorStopped = false;
            controller.startSensorOrientation();
            rendererController.unfreeze();
        }
        bottomButtons.setVisibility(View.INVISIBLE);
        searching = true;
    }

    /**
     * Prompt the user to indicate whether the star they've chosen is visible/not visible
     *
     * @param v The view that was clicked
     */

    public void clickedStarVisible(@SuppressWarnings("UnusedParameters") View v) {
        // Answers are accepted only while a sky map object is the current target.
        if (randomObject != null)
            showDialogStarVisible();
    }


    public void clickedStarInvisible(@SuppressWarnings("UnusedParameters") View v) {
        if (randomObject != null)
            showDialogStarNotVisible();
    }

    /**
     * Listens to the magnetometer until it reports usable accuracy, showing a calibration dialog
     * meanwhile, then marks the session calibrated and re-enters initMeasurement.
     */
    private void checkCompassAccuracy() {
        final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        final Sensor magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        SensorEventListener sensorAccuracyListener = new SensorEventListener() {

            private WlsDialog dialog;
            // Start of listening, used for the one-minute fallback that accepts low accuracy.
            private long startTime = System.currentTimeMillis();
            // Self reference so the click listeners of the dialog can unregister this listener.
            private final SensorEventListener listener = this;
            // 0 until the first magnetometer reading, then 1 for accurate and -1 for not accurate.
            private int magnetometerIsAccurate = 0;
            // Stops late callbacks once calibration has ended one way or the other.
            private boolean finished = false;

            @Override
            public void onSensorChanged(SensorEvent event) {
                checkAccuracy(event.sensor, event.accuracy);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                checkAccuracy(sensor, accuracy);
            }

            private void checkAccuracy(Sensor sensor, int accuracy) {
                if (!finished) {
                    // Medium or high accuracy counts as accurate; low and unreliable do not.
                    int nextMagnetometerIsAccurate = (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW) && (accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) ? 1 : -1;

                    // after a minute, low accuracy is accepted as well
                    if (nextMagnetometerIsAccurate == -1 && System.currentTimeMillis() - startTime > 60 * 1000) {
                        nextMagnetometerIsAccurate = accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW ? 1 : -1;
                    }

                    // Only magnetometer readings update the state and the session's stored
                    // accuracy, which each star record later copies; unknown values are stored as
                    // UNCALIBRATED.
                    if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magnetometerIsAccurate = nextMagnetometerIsAccurate;

                        switch (accuracy) {
                            default: {
                                measurementSession.stateMagneticAccuracy = WlsStarMeasurement.MagnetometerAccuracy.UNCALIBRATED;
                                break;
                            }
                            case SensorManager.SENSOR_STATUS_ACCURACY_LOW: {
                                measurementSession.stateMagneticAccuracy = WlsStarMeasurement.MagnetometerAccuracy.LOW;
                                break;
                            }
                            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM: {
                                measurementSession.stateMagneticAccuracy = WlsStarMeasurement.MagnetometerAccuracy.MEDIUM;
                                break;
                            }
                            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH: {
                                measurementSession.stateMagneticAccuracy = WlsStarMeasurement.MagnetometerAccuracy.HIGH;
                                break;
                            }
                        }
                    }

                    if (magnetometerIsAccurate == 1 || magnetometerSensor == null) {
                        sensorManager.unregisterListener(listener);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        measurementSession.stateCalibrated = true;
                        finished = true;
                        initMeasurement(false);
                    } else if (magnetometerIsAccurate == -1 && dialog == null) {
                        // Negative cancels the measurement and opens the menu; positive accepts an
                        // uncalibrated compass and continues.
                        dialog = showDialog(R.string.wls_dialog_calibrate_compass_title, R.string.wls_dialog_calibrate_compass_text, R.string.wls_dialog_calibrate_compass_negative, R.string.wls_dialog_calibrate_compass_positive, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sensorManager.unregisterListener(listener);
                                resetMeasurement();
                                clickedMenu(null);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sensorManager.unregisterListener(listener);
                                measurementSession.stateContinueWithUncalibratedCompass = true;
                                finished = true;
                                initMeasurement(false);
                            }
                        });
                    }
                }
            }
        };

        if (magnetometerSensor != null) {
            sensorManager.registerListener(sensorAccuracyListener, magnetometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            // Without a magnetometer the session is treated as calibrated, with accuracy stored as
            // UNCALIBRATED.
            measurementSession.stateMagneticAccuracy = WlsStarMeasurement.MagnetometerAccuracy.UNCALIBRATED;
            measurementSession.stateCalibrated = true;
            initMeasurement(false);
        }
    }

    /**
     * Offers quit, add-to-calendar or continue anyway. The calendar intent is built only when a
     * next period is known, and dropped when no installed activity handles it; the neutral button
     * then gets label 0 and no listener.
     */
    private void showDialogTooBrightEnvironment() {
        Intent calendarIntent = null;
        if (measurementSession != null && nextMeasurementPeriod != null) {
            calendarIntent = new Intent(Intent.ACTION_INSERT);
            calendarIntent.setType("vnd.android.cursor.item/event");
            calendarIntent.putExtra(CalendarContract.Events.TITLE, getString(R.string.wls_dialog_add_to_calendar_title));
            calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, getString(R.string.wls_dialog_add_to_calendar_message));
            calendarIntent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, nextMeasurementPeriod.start.getTime());
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, nextMeasurementPeriod.end.getTime());

            List<ResolveInfo> intentSupport = getPackageManager().queryIntentActivities(calendarIntent, 0);
            if (intentSupport == null || intentSupport.isEmpty()) {
                calendarIntent = null;
            }
        }
        final Intent intent = calendarIntent;

        WlsDialog dialog = showDialog(R.string.wls_dialog_too_bright_title, R.string.wls_dialog_too_bright_text_short, R.string.wls_dialog_too_bright_negative, intent != null ? R.string.wls_dialog_too_bright_neutral : 0, R.string.wls_dialog_too_bright_positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMeasurement();
                clickedMenu(null);
            }
        }, intent != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
                resetMeasurement();
                clickedMenu(null);
            }
        } : null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measurementSession.stateContinueWithTooBrightEnvironment = true;
                initMeasurement(false);
            }
        });

        // With a known period, the short text is replaced by the long one naming its start as a
        // medium date with a short time.
        if (nextMeasurementPeriod != null) {
            DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
            dialog.setMessage(getString(R.string.wls_dialog_too_bright_text_long, dateFormat.format(nextMeasurementPeriod.start)));
        }
    }

    /**
     * The negative listener has no action of its own, so the measurement stays at this check; the
     * positive accepts the strong field and continues.
     */
    private void showDialogMagneticFieldTooStrong() {
        showDialog(R.string.wls_dialog_magnetic_field_title, R.string.wls_dialog_magnetic_field_text, R.string.wls_dialog_magnetic_field_negative, R.string.wls_dialog_magnetic_field_positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measurementSession.stateContinueWithStrongMagneticField = true;
                initMeasurement(false);
            }
        });
    }

    /**
     * Negative opens the system date settings and cancels the measurement; positive accepts the
     * clock and continues.
     */
    private void showDialogSystemTimeIncorrect() {
        showDialog(R.string.wls_dialog_system_time_title, R.string.wls_dialog_system_time_text, R.string.wls_dialog_system_time_negative, R.string.wls_dialog_system_time_positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                resetMeasurement();
                clickedMenu(null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measurementSession.stateContinueWithIncorrectSystemTime = true;
                initMeasurement(false);
            }
        });
    }

    /**
     * Reached when no location fix can be obtained; negative cancels, positive continues without a
     * location.
     */
    protected void showDialogContinueWithoutGps() {
        showDialog(R.string.wls_dialog_gps_fix_canceled_title, R.string.wls_dialog_gps_fix_canceled_message, R.string.wls_dialog_gps_fix_canceled_negative_button, R.string.wls_dialog_gps_fix_canceled_positive_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMeasurement();
                clickedMenu(null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measurementSession.stateContinueWithoutLocation = true;
                initMeasurement(false);
            }
        });
    }

    /**
     * The chosen weather goes into the session and into the application, then the chain continues.
     */
    private void showDialogWeatherConditions() {
        final WlsWeatherDialog dialog = WlsWeatherDialog.create(this, nightMode);
        View negativeButton = dialog.getNegativeButton();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetMeasurement();
                clickedMenu(null);
            }
        });

        View positiveButton = dialog.getPositiveButton();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measurementSession.weatherCondition = dialog.getSelected();
                WlsApplication.setWeatherConditions(measurementSession.weatherCondition);
                dialog.dismiss();
                initMeasurement(false);
            }
        });

        dialog.show();
    }

    // Asks why the star is not visible
    private void showDialogStarNotVisible() {
        // Labels are starInvisibleStringIds, so the selected id maps back into the parallel
        // starInvisibleTypes array.
        final WlsRadioButtonDialog dialog = WlsRadioButtonDialog.create(this, nightMode, starInvisibleStringIds);
        dialog.setTitle(R.string.wls_star_not_visible_title);
        dialog.setMessage(R.string.wls_star_not_visible_message);

        dialog.getNegativeButton().setEnabled(true);
        dialog.getNegativeButton().setText(R.string.wls_star_visible_button_back);
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.showPositiveButton();
        dialog.getPositiveButton().setText(R.string.wls_star_not_visible_button_submit);
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                bottomButtons.setVisibility(View.INVISIBLE);
                // The count goes up before finishMeasurement, so addStarToDb numbers this star and
                // the first answer also writes the session.
                ++totalMeasurements;
                StarChooser starChooser = StarChooser.get();

                // Finds the type whose label was chosen; if none matches, starVisibility keeps the
                // previous answer.
                for (VisibilityType invisibleType : starInvisibleTypes) {
                    if (invisibleType.stringLongId == dialog.getSelectedStringId()) {
                        starVisibility = invisibleType;
                    }
                }

                // The chooser keeps every answer; its count drives the milestones and its estimate
                // is read when the session ends.
                starChooser.addAnswer(starWrapper, starVisibility);

                finishMeasurement();
            }
        });

        dialog.show();
    }

    /**
     * Same flow as the not-visible dialog, using the visible labels and types.
     */
    private void showDialogStarVisible() {
        final WlsRadioButtonDialog dialog = WlsRadioButtonDialog.create(this, nightMode, starVisibleStringIds);
        dialog.setTitle(R.string.wls_star_visible_title);

        dialog.getNegativeButton().setEnabled(true);
        dialog.getNegativeButton().setText(R.string.wls_star_visible_button_back);
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.showPositiveButton();
        dialog.getPositiveButton().setText(R.string.wls_star_visible_button_submit);
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                bottomButtons.setVisibility(View.INVISIBLE);
                ++totalMeasurements;

                StarChooser starChooser = StarChooser.get();

                for (VisibilityType visibleType : starVisibleTypes) {
                    if (visibleType.stringLongId == dialog.getSelectedStringId()) {
                        starVisibility = visibleType;
                    }
                }

                starChooser.addAnswer(starWrapper, starVisibility);

                finishMeasurement();
            }
        });

        dialog.show();
    }

    /**
     * Milestone dialog: quit shows the result dialog and completes the session, continue picks the
     * next star; only the 8-star version carries the do-not-show-again option.
     */
    private void showDialogThreeMoreStars(int measuredStars) {
        final View.OnClickListener listenerQuit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogUploadOnExit();
            }
        };

        final View.OnClickListener listenerContinue = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNextMeasurement();
            }
        };

        switch (measuredStars) {
            case 8: {
                WlsDialog dialog = showDialog(R.string.wls_dialog_8stars_title, R.string.wls_dialog_8stars_message, R.string.wls_dialog_8stars_button_negative, R.string.wls_dialog_8stars_button_positive, listenerQuit, listenerContinue);

                // Tapping the row flips the checkbox selection and writes the preference at once;
                // finishMeasurement reads it before every later milestone.
                View dontShowAgaiContainer = getLayoutInflater().inflate(R.layout.wls_checkbox_text, null);
                final ImageView dontShowAgainCheckbox = (ImageView) dontShowAgaiContainer.findViewById(R.id.wls_checkbox);
                TextView dontShowAgainText = (TextView) dontShowAgaiContainer.findViewById(R.id.wls_caption);
                dontShowAgainText.setText(R.string.wls_dialog_8stars_button_option);

                // Night mode tints the checkbox and text to match the rest of the night styling.
                if (nightMode) {
                    dontShowAgainCheckbox.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
                    dontShowAgainCheckbox.setImageResource(R.drawable.btn_check);
                    dontShowAgainText.setTextColor(getResources().getColor(R.color.dialog_text_night));
                }

                dontShowAgaiContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dontShowAgainCheckbox.setSelected(!dontShowAgainCheckbox.isSelected());

                        SharedPreferences.Editor editor = WlsApplication.preferences.edit();
                        editor.putBoolean("settings_do_not_show_more_dialogs", dontShowAgainCheckbox.isSelected());
                        editor.apply();
                    }
                });

                dialog.setCustomContent(dontShowAgaiContainer, null);

                break;
            }
            case 11:
                showDialog(R.string.wls_dialog_11stars_title, R.string.wls_dialog_11stars_message, R.string.wls_dialog_11stars_button_negative, R.string.wls_dialog_11stars_button_positive, listenerQuit, listenerContinue);
                break;
            case 14:
                showDialog(R.string.wls_dialog_14stars_title, R.string.wls_dialog_14stars_message, R.string.wls_dialog_14stars_button_negative, R.string.wls_dialog_14stars_button_positive, listenerQuit, listenerContinue);
                break;
            case 17:
                showDialog(R.string.wls_dialog_17stars_title, R.string.wls_dialog_17stars_message, R.string.wls_dialog_17stars_button_negative, R.string.wls_dialog_17stars_button_positive, listenerQuit, listenerContinue);
                break;
            // Any other count is only logged and no dialog appears.
            default:
                Log.e(TAG, "WRONG NUMBER OF STARS FOR DISPLAY IN DIALOG");
        }
    }

    /**
     * Stores the estimate and completes the session only when at least one star was answered, then
     * always resets.
     */
    private void createXmlAndReset() {
        if (totalMeasurements > 0) {
            measurementSession.nelm = (float) StarChooser.get().getEstimatedNELM();
            measurementSession.nelmUncertainty = (float) StarChooser.get().getUncertainty();

            DataManager.get().update(measurementSession);
            DataManager.get().complete(measurementSession);
        }

        resetMeasurement();
    }

    /**
     * Ends the session: restores live sensors, clears the chooser and star fields, stops the
     * global measuring state, drops the session and hides the overlay and buttons.
     */
    private void resetMeasurement() {
        if (sensorStopped) {
            sensorStopped = false;
            controller.startSensorOrientation();
            rendererController.unfreeze();
        }

        resetSearchData();

        WlsApplication.stopMeasuringStars();
        WlsApplication.session = null;

        measurementSession = null;

        searching = false;

        bottomButtons.setVisibility(View.INVISIBLE);
        rendererController.queueDisableSearchOverlay();
    }


    /**
     * Shows the measurement result and completes the session.
     */
    private void showDialogUploadOnExit() {
        // The ok button only opens the menu; createXmlAndReset below has already ended the session
        // by then.
        WlsDialog dialog = showDialog(R.string.wls_dialog_measurement_finished_title, R.string.wls_dialog_measurement_finished_text, R.string.wls_dialog_measurement_finished_button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedMenu(null);
            }
        });
        // Values are read before createXmlAndReset, which resets StarChooser through
        // resetSearchData.
        float finalNelmEstimation = (float) StarChooser.get().getEstimatedNELM();
        float uncertainty = (float) StarChooser.get().getUncertainty();
        int noOfStars = StarChooser.get().getNbOfVisibleStars();

        String message = getString(R.string.wls_dialog_measurement_finished_text);

        // Placeholders are replaced by hand. An estimate of 4.567 shows as 4.57 and 5.3 as ">5";
        // an uncertainty of 0.234 shows as 0.23; 1200 visible stars show as ">1000".
        message = message.replace("%1$.1f", finalNelmEstimation <= 5f ? String.valueOf(Math.round(finalNelmEstimation * 100.0) / 100.0) : ">5");
        message = message.replace("%2$.1f", String.valueOf(Math.round(uncertainty * 100.0) / 100.0));
        message = message.replace("%3$d", noOfStars < 1000 ? String.valueOf(noOfStars) : ">1000");

        dialog.setMessage(message);
        createXmlAndReset();
    }

    /**
     * Below 8 answers, quitting completes what was measured and opens the menu; from 8 on it shows
     * the result dialog. The continue button gets no listener.
     */
    private void showCancelMeasurement() {
        final int measurements = StarChooser.get().getTotalNumberOfUnblockedMeasurements();

        showDialog(R.string.wls_dialog_cancel_measurement_title, (measurements < 8 ? R.string.wls_dialog_cancel_measurement_text : R.string.wls_dialog_cancel_measurement_title), R.string.wls_dialog_cancel_measurement_button_quit, R.string.wls_dialog_cancel_measurement_button_continue_measuring, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (measurements < 8) {
                    createXmlAndReset();
                    clickedMenu(null);
                } else {

                    showDialogUploadOnExit();
                }
            }
        }, null);
    }

    /**
     * Completes the session with what was measured and opens the menu.
     */
    private void showDialogBadConditions() {
        showDialog(R.string.wls_dialog_bad_conditions_title, R.string.wls_dialog_bad_conditions_text, R.string.wls_dialog_bad_conditions_button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createXmlAndReset();
                clickedMenu(null);
            }
        });
    }

    /**
     * Below 8 answers the session is completed without the result dialog; from 8 on the result
     * dialog is shown.
     */
    private void showDialogNoMoreStars() {
        showDialog(R.string.wls_dialog_no_more_stars_title, R.string.wls_dialog_no_more_stars_text, R.string.wls_dialog_no_more_stars_button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StarChooser.get().getTotalNumberOfUnblockedMeasurements() >= 8) {
                    showDialogUploadOnExit();
                } else {
                    createXmlAndReset();
                    clickedMenu(null);
                }
            }
        });
    }

    /**
     * Clears the answer count, the chooser's answers and the current star; used when a session
     * starts and in resetMeasurement.
     */
    private void resetSearchData() {
        totalMeasurements = 0;
        StarChooser.get().reset();

        randomObject = null;
        starWrapper = null;
    }

    @Override
    public void onBackPressed() {
        // Back goes through clickedMenu, so during a measurement it asks before quitting.
        clickedMenu(null);
    }

    @Override
    public void clickedMenu(View v) {
        // While measuring, the menu button asks to cancel; otherwise the sky view is laid out
        // again now and once more after one second, then the base menu opens.
        if (WlsApplication.isMeasuringStars()) {
            showCancelMeasurement();
        } else {
            skyView.requestLayout();
            skyView.invalidate();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skyView.requestLayout();
                    skyView.invalidate();
                }
            }, 1000);

            super.clickedMenu(v);
        }
    }


    @Override
    protected int getTitleId() {
        // 0 means this screen has no title.
        return 0;
    }

    @Override
    protected void resetContentView() {
        // Header and divider stay hidden on the sky map; the view is restored and restyled only
        // once the root exists.
        headerView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        if (activityRoot != null) {
            restoreActivityView(true);
            setNightModeStyles();
        }
    }

    /**
     * Clears any earlier tint first so switching to day removes it. Night mode tints and swaps the
     * menu icon, and the three buttons get night or day backgrounds and text colors.
     */
    private void setNightModeStyles() {
        ImageView skyMapMenuButton = (ImageView) activityRoot.findViewById(R.id.wls_menu_button);

        skyMapMenuButton.clearColorFilter();
        if (nightMode) {
            skyMapMenuButton.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            skyMapMenuButton.setImageResource(R.drawable.is_menu_button);

            skyMapMenuButton.setBackgroundColor(getResources().getColor(R.color.background_menu_title_night));
        } else {
            skyMapMenuButton.setBackgroundColor(getResources().getColor(R.color.background_menu_title_day));
        }

        bottomButtonLeftTextView.setBackgroundResource(nightMode ? R.drawable.wls_button_background_night : R.drawable.wls_button_background);
        bottomButtonMiddleTextView.setBackgroundResource(nightMode ? R.drawable.wls_button_background_night : R.drawable.wls_button_background);
        bottomButtonRightTextView.setBackgroundResource(nightMode ? R.drawable.wls_button_background_night : R.drawable.wls_button_background);

        Resources r = getResources();
        ColorStateList textColors = nightMode ? r.getColorStateList(R.color.wls_button_text_dark) : r.getColorStateList(R.color.wls_button_text);
        bottomButtonLeftTextView.setTextColor(textColors);
        bottomButtonMiddleTextView.setTextColor(textColors);
        bottomButtonRightTextView.setTextColor(textColors);
    }

    @Override
    protected void applyNightModeStyle() {
        super.applyNightModeStyle();
        setNightModeStyles();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Keeps the session fresh; initMeasurement(true) resets the session after 30 s without
        // this.
        if (measurementSession != null) {
            measurementSession.stateLastActivity = System.currentTimeMillis();
        }
    }

    /**
     * Passes touches to the drag/rotate/zoom gesture detector.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returns whether the detector consumed the event; touches it does not handle are reported
        // as not consumed.
        boolean eventAbsorbed = false;
        if (dragZoomRotateDetector.onTouchEvent(event)) {
            eventAbsorbed = true;
        }
        return eventAbsorbed;
    }

    /**
     * A custom {@link AbstractUpdateClosure} that pushes the model's pointing, text angle,
     * zenith and field of view to the renderer.
     */
    private static final class RendererModelUpdateClosure extends AbstractUpdateClosure {
        private static final float TWO_PI = 2 * (float) Math.PI;
        /**
         * Smoothing factor: each frame the text angle moves 20% of the way to its target.
         */
        private static final float ALPHA = 0.2f;
        private static final float PI_HALF = ((float) Math.PI) / 2.f;
        private AstronomerModel model;
        private RendererController rendererController;
        /**
         * Overwritten on every run, so its initial -1 has no effect.
         */
        private float targetAngle = -1;
        /**
         * Smoothed angle in radians; it is never wrapped, so it can settle outside the ±π range.
         */
        private float currentAngle = 0;


        public RendererModelUpdateClosure(AstronomerModel modelArg,
                                          RendererController rendererControllerArg) {
            model = modelArg;
            rendererController = rendererControllerArg;

        }

        @Override
        public void run() {
            AstronomerModel.Pointing pointing = model.getPointing();
            float lookX = pointing.getLineOfSightX();
            float lookY = pointing.getLineOfSightY();
            float lookZ = pointing.getLineOfSightZ();
            float upX = pointing.getPerpendicularX();
            float upY = pointing.getPerpendicularY();
            float upZ = pointing.getPerpendicularZ();

            // View direction and up vector come from the model's pointing line of sight and its
            // perpendicular.
            rendererController.queueSetViewOrientation(lookX, lookY, lookZ, upX, upY, upZ);
            Vector3 acceleration = model.getPhoneAcceleration();
            // With the phone nearly flat, below 0.15 on both x and y, gravity gives no useful
            // roll, so the text is kept upright.
            if (Math.abs(acceleration.x) < 0.15f && Math.abs(acceleration.y) < 0.15f) {
                targetAngle = 0;
            } else {
                // atan2(x, y) gives the roll of gravity within the screen plane.
                targetAngle = MathUtil.atan2(acceleration.x, acceleration.y);
            }
            float angleDiff = Math.abs(targetAngle - currentAngle);
            // Within 0.05 rad the angle snaps to the target, so it does not creep by ever smaller
            // steps.
            if (angleDiff < 0.05) {
                currentAngle = targetAngle;
            } else {
                // take the shorter way around the circle
                if (angleDiff > Math.PI) {
                    // Currently at 3.0 with a target of -3.0, the difference is 6.0, above π, and
                    // the target lies below, so it becomes about 3.283. The new angle is then
                    // 0.2·3.283 + 0.8·3.0 ≈ 3.057, turning through π rather than through 0.
                    if (targetAngle > currentAngle) {
                        targetAngle -= TWO_PI;
                    } else {
                        targetAngle += TWO_PI;
                    }
                }

                currentAngle = ALPHA * targetAngle + (1 - ALPHA) * currentAngle;
            }

            rendererController.queueTextAngle(currentAngle);
            rendererController.queueViewerUpDirection(model.getZenith().copy());

            float fieldOfView = model.getFieldOfView();
            // Zoom is pushed every frame, so pinch zoom and the reset in initMeasurement reach the
            // renderer.
            rendererController.queueFieldOfView(fieldOfView);
        }
    }
}
