/*
 * Reads the magnetometer, turns each sample into an integer field magnitude, and keeps the lowest
 * and highest magnitude plus a running average of the latest 10 samples. Each sensor event writes
 * these into the chart, the bar and the labels through updateViews. onCreate must set screenWidth
 * before setContentView, because the custom layouts read it through the static instance while they
 * are built. onResume registers the sensor listener, reloads the rating state and starts one
 * QuakeThread that shakes promo views, and onPause unregisters the listener. The reset button
 * clears min/max and may show a rating prompt at most once an hour.
 */
package com.caltaro.metaldetectorhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.caltaro.metaldetectorhd.otherapps.OtherApps;
import com.caltaro.metaldetectorhd.otherapps.PackageChecker;

import java.util.Random;
import java.util.Vector;

@SuppressLint("HandlerLeak")
public class DetectorActivity extends Activity implements SensorEventListener {

	// Last created activity, used by the custom views for the screen width
	public static DetectorActivity instance;

	/**
	 * Ids of the promo views; QuakeThread picks one of them at random on each tick.
	 */
	private static final int animatedViewIds[] = { R.id.og_0, R.id.og_1, R.id.og_2, R.id.og_3 };

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * activity, the main thread; posts from QuakeThread therefore run there.
	 */
	Handler handler = new Handler();

	// Screen width, in pixels
	private int screenWidth;
	
	// Last magnetometer values
	private int fieldValueX;
	private int fieldValueY;
	private int fieldValueZ;
	/**
	 * Integer square root of the truncated axis values; min/max start at sentinel values set in
	 * resetMinMax.
	 */
	private int magnitude;
	private int minMagnitude, maxMagnitude;
	/**
	 * Holds at most the latest 10 magnitudes, oldest first.
	 */
	private Vector<Integer> magnitudeHistory;
	/**
	 * Text of the average shown in labelCurrentValue; empty until the first sensor event.
	 */
	private String averageVal;

	// Screen views - chart, bar, labels, etc.
	private ChartView chartView;
	private MagneticFieldBarView barView;
	private TextView labelValueX, labelValueY, labelValueZ, labelCurrentValue;
	private MinMaxView minView, maxView;

	private String magFieldUnitStr;
	private ForegroundColorSpan colorUnits;
	private AbsoluteSizeSpan sizeUnits;
	/**
	 * Reused by buildValueText, which clears it and returns the same instance on every call.
	 */
	private SpannableStringBuilder builder;

	// key - time of last application rating prompt
	private final static String LAST_RATE_TIME_KEY = "metal.detector.LAST_RATE_TIME";
	// key - set if application was already rated
	private final static String IS_RATED_KEY = "metal.detector.IS_RATED";
	/**
	 * Defaults to true, so the info dialog opens on the first resume and never again once it is
	 * stored as false.
	 */
	private final static String FIRST_TIME = "metal.detector.FIRST_TIME";

	//Store store tool
	PackageChecker store;
	boolean rated = false;
	long lastRateTime = 0L;
	/**
	 * True only between onResume and onPause; QuakeThread checks it before it animates a view.
	 */
	boolean resumed = false;

	PreferenceStore settings;

	/**
	 * Sets the static instance before onCreate, so custom views inflated in setContentView can
	 * call getScreenWidth.
	 */
	public DetectorActivity() {
		instance = this;
	}

	/**
	 * Has only a positive button. Dismissing the dialog leaves rated false, but the caller has
	 * already saved lastRateTime, so the next prompt waits another hour.
	 */
	public void showRateDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(DetectorActivity.this);
        View view = layoutInflater.inflate(R.layout.rate_layout, null);

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.mipmap.ic_launcher_round).setView(view)
			.setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rated = true;
					settings.putBoolean(IS_RATED_KEY, true);
					store.openAppPage(DetectorActivity.this, OtherApps.getPackageName(408), OtherApps.getAlternatePackageName(408));
				}
				
			}).create();
		dialog.show();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		store = PackageChecker.getInstance(this);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// May be null on a device without a magnetometer; onResume and onPause check for this
		// before they touch the listener.
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// Load views and store some values
		Resources resources = getResources();

		// Must be set before setContentView, because the custom layouts and the bar view scale
		// their sizes by it in their constructors.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		// Application layout
		setContentView(R.layout.activity_detector);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		settings = PreferenceStore.getInstance(this);

		// *** Load dimensions ***
		int designWidth = resources.getInteger(R.integer.prototype_screen_width); // in pixels

		// Design sizes scale linearly with width, e.g. font 40 on a 720 px design at 1080 px gives
		// 40 * 1080 / 720 = 60; multiplying first keeps integer truncation to the last step.
		int valueCurrentFontSize = resources.getInteger(R.integer.prototype_font_magfield_value_current) * screenWidth / designWidth;
		int unitRealFontSize = resources.getInteger(R.integer.prototype_font_magfield_minmax_unit) * screenWidth / designWidth;
		int minMaxValueFontSize = resources.getInteger(R.integer.prototype_font_magfield_minmax_value) * screenWidth / designWidth;

		int magnetXyzAxisFontSize = resources.getInteger(R.integer.prototype_font_magfield_xyz_axis) * screenWidth / designWidth;
		int magnetXyzValueFontSize = resources.getInteger(R.integer.prototype_font_magfield_xyz_value) * screenWidth / designWidth;

		int appsForFreeFontSize = resources.getInteger(R.integer.prototype_font_top_apps_for_free) * screenWidth / designWidth;


		// Find views
		chartView = findViewById(R.id.view_chart);
		barView = findViewById(R.id.view_magneticfield_bar);

		labelValueX = findViewById(R.id.labelMagneticFieldValueX);
		labelValueY = findViewById(R.id.labelMagneticFieldValueY);
		labelValueZ = findViewById(R.id.labelMagneticFieldValueZ);
		labelCurrentValue = findViewById(R.id.labelMagneticFieldValueCurrent);
		minView = findViewById(R.id.labelMagneticFieldValueMin);
		maxView = findViewById(R.id.labelMagneticFieldValueMax);
		
		RelativeLayoutForValues panel = findViewById(R.id.topPanelLayoutView);
		minView.layout = panel;
		maxView.layout = panel;
		
		// Given in raw pixels because the sizes above are already scaled to the screen.
		labelValueX.setTextSize(TypedValue.COMPLEX_UNIT_PX, magnetXyzValueFontSize);
		labelValueY.setTextSize(TypedValue.COMPLEX_UNIT_PX, magnetXyzValueFontSize);
		labelValueZ.setTextSize(TypedValue.COMPLEX_UNIT_PX, magnetXyzValueFontSize);
		labelCurrentValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueCurrentFontSize);
		minView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minMaxValueFontSize);
		maxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minMaxValueFontSize);

		((TextView) findViewById(R.id.labelMagneticFieldAxisX)).setTextSize(TypedValue.COMPLEX_UNIT_PX, magnetXyzAxisFontSize);
		((TextView) findViewById(R.id.labelMagneticFieldAxisY)).setTextSize(TypedValue.COMPLEX_UNIT_PX, magnetXyzAxisFontSize);
		((TextView) findViewById(R.id.labelMagneticFieldAxisZ)).setTextSize(TypedValue.COMPLEX_UNIT_PX, magnetXyzAxisFontSize);

		((TextView) findViewById(R.id.labelTopAppsForFree)).setTextSize(TypedValue.COMPLEX_UNIT_PX, appsForFreeFontSize);

		// *** Load text values ***
		magFieldUnitStr = resources.getString(R.string.magfield_unit);

		// *** Text values preparation ***
		colorUnits = new ForegroundColorSpan(resources.getColor(R.color.label_magfield_units));
		// The unit spans are built once here and attached by buildValueText to every min/max text.
		sizeUnits = new AbsoluteSizeSpan(unitRealFontSize);
		builder = new SpannableStringBuilder();

		// Reset members
		resetState();
		
		OtherApps.setup(this, animatedViewIds);
	}

	/**
	 * Built lazily on the first tap and then reused for every later tap.
	 */
	AlertDialog otherGamesDialog;
	public void onOtherGames(View view) {
		if (otherGamesDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = LayoutInflater.from(this).inflate(R.layout.moreapps_layout, null);
			builder.setIcon(R.mipmap.ic_launcher_round);
			builder.setTitle(this.getString(R.string.more_apps_title));
			builder.setView(v);
			builder.setPositiveButton(this.getString(R.string.moreppas_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					store.showDeveloperApps(DetectorActivity.this, "ExampleDeveloper");
				}
			});
			builder.setNegativeButton(this.getString(R.string.moreapps_no), null);
			otherGamesDialog = builder.create();
		}
		otherGamesDialog.show();
	}
    
	/**
	 * Loop flag for QuakeThread; onDestroy clears it, and the thread sets it back to true when it
	 * starts.
	 */
	private boolean running = true;
	
	@Override
	protected void onDestroy() {

		// Mirrors onResume, which starts the thread only under the same API check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			running = false;
			if (quakeThread != null) {
				// Wakes the thread from its sleep; the exception is swallowed, the loop sees
				// running is false, and the thread exits.
				quakeThread.interrupt();
				quakeThread = null;
			}
		}

		super.onDestroy();
	}

	public void onInfoDialog(View view) {
	
		AlertDialog dialog;

		LayoutInflater layoutInflater = LayoutInflater.from(DetectorActivity.this);
		View closeDialogView = layoutInflater.inflate(R.layout.info_layout, null);

		dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_info_title).setIcon(R.mipmap.ic_launcher_round).setView(closeDialogView)
				.setPositiveButton(R.string.dialog_info_button_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops promo shakes while paused; the thread itself keeps running until onDestroy.
		resumed = false;
		if (magneticSensor != null) {
			sensorManager.unregisterListener(this, magneticSensor);
		}
	}

	/**
	 * Set in onResume; the rating prompt needs more than 20 s since then.
	 */
	long lastResumeTime;
	// Event handlers
	public void onResetValues(View view) {
		
		// Passing true for both flags rewrites the min and max labels; because the sentinels map
		// to 0, both read 0 until new samples arrive.
		resetMinMax();
		updateViews(true, true);
		
		// Prompts only when not yet rated, more than 20,000 ms after resume, and more than
		// 3,600,000 ms (one hour) after the last prompt; with lastRateTime at 0 the hour check
		// passes at once.
		if(!rated && System.currentTimeMillis() - lastResumeTime > 20000 
				&& System.currentTimeMillis() - lastRateTime > 3600000) 
		{
			lastRateTime = System.currentTimeMillis();
			settings.putLong(LAST_RATE_TIME_KEY, System.currentTimeMillis());
			showRateDialog();
		}
	}
	
	private SensorManager sensorManager;
	private Sensor magneticSensor;

	@SuppressLint({ "Wakelock", "NewApi" })
	@Override
	protected void onResume() {
        super.onResume();

		resumed = true;

		OtherApps.showRotatingApps(this);

		lastResumeTime = System.currentTimeMillis();
		// Reloaded on each resume, so a rating stored earlier suppresses the prompt.
		rated = settings.getBoolean(IS_RATED_KEY, false);
		lastRateTime = settings.getLong(LAST_RATE_TIME_KEY, 0L);

		if (magneticSensor != null) {
			sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		// Only the chart is cleared on resume; min, max and the average history stay.
		chartView.reset();

		if(settings.getBoolean(FIRST_TIME, true)) {
			onInfoDialog(null);
			settings.putBoolean(FIRST_TIME, false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// quakeThread survives pause/resume, so at most one is started until onDestroy clears
			// it.
			if (quakeThread == null) {
				quakeThread = new QuakeThread();
				quakeThread.start();
			}
		}
}

	QuakeThread quakeThread;
	
	// Every 5 seconds shakes one of the visible promo views
	public class QuakeThread extends Thread {
        @SuppressLint("NewApi")
		@Override
		public void run() {
			running = true;
			while (running) {
				try {
					Thread.sleep(5000);
                    handler.post(new Runnable() {
						@Override
						public void run() {
							if(resumed) {
								Random random = new Random();
								int index = random.nextInt(animatedViewIds.length);

								View v = findViewById(animatedViewIds[index]);
								if (v != null && v.getVisibility() == View.VISIBLE) {
									v.startAnimation(AnimationUtils.loadAnimation(DetectorActivity.this, R.anim.earthquake));
								}
							}
						}
                    });
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// *** Update views ***
		boolean isMinUpdated = false;
		boolean isMaxUpdated = false;
		
		// Casting truncates toward zero, e.g. (30.7, -20.2, 10.9) becomes 30, -20, 10, so
		// magnitude = (int) sqrt(900 + 400 + 100) = (int) 37.4 = 37.
		fieldValueX = (int) event.values[0];
		fieldValueY = (int) event.values[1];
		fieldValueZ = (int) event.values[2];

		magnitude = (int) Math.sqrt(fieldValueX * fieldValueX + fieldValueY * fieldValueY + fieldValueZ * fieldValueZ);
		
		// Update min / max
		if (magnitude < minMagnitude) {
			minMagnitude = magnitude;
			isMinUpdated = true;
		}
		if (magnitude > maxMagnitude) {
			maxMagnitude = magnitude;
			isMaxUpdated = true;
		}

		// Update chart
		chartView.addValue(magnitude, System.currentTimeMillis());

		// Calculate average magnitude
		if(magnitudeHistory.size() >= 10) {
			magnitudeHistory.removeElementAt(0);
		}
		magnitudeHistory.add(magnitude);
		int average = 0;
		for(int i = 0; i < magnitudeHistory.size(); i++) {
			average += magnitudeHistory.elementAt(i);
		}
		averageVal = String.valueOf(average/magnitudeHistory.size());

		// Update the rest
		updateViews(isMinUpdated, isMaxUpdated);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	private void resetState() {
		this.magnitudeHistory = new Vector<Integer>();
		averageVal = "";
		
		magnitude = 0;

		fieldValueX 	= 0;
		fieldValueY 	= 0;
		fieldValueZ 	= 0;

		// Reset min / max
		resetMinMax();
	}
	
	private void resetMinMax() {
		// Sentinels make the first sample become both min and max.
		minMagnitude = Integer.MAX_VALUE;
		maxMagnitude = Integer.MIN_VALUE;
		chartView.reset();
	}

	private void updateViews(boolean isMinUpdated, boolean isMaxUpdated) {	
		chartView.update();
		
		// Non-chart props
		barView.setValue(magnitude);

		labelValueX.setText(String.valueOf(fieldValueX));
		labelValueY.setText(String.valueOf(fieldValueY));
		labelValueZ.setText(String.valueOf(fieldValueZ));

		// Min / max labels
		if (isMinUpdated) {
			// The sentinel is shown as 0 rather than as the extreme integer.
			minView.setText(buildValueText(minMagnitude == Integer.MAX_VALUE ? 0 : minMagnitude));
			minView.postInvalidate();
		}
		if (isMaxUpdated) {
			maxView.setText(buildValueText(maxMagnitude == Integer.MIN_VALUE ? 0 : maxMagnitude));
			maxView.postInvalidate();
		}
		// The large label shows the running average, not the latest magnitude.
		labelCurrentValue.setText(averageVal);

		// *** Update the rest of screen ***
		// Draw the painting
		chartView.postInvalidate();

		barView.postInvalidate();

		labelValueX.postInvalidate();
		labelValueY.postInvalidate();
		labelValueZ.postInvalidate();
		labelCurrentValue.postInvalidate();
	}

	// Value followed by the styled unit text
	private SpannableStringBuilder buildValueText(int value) {
		builder.clear();
		builder.append(String.valueOf(value));

		int fpos = builder.length();
		int lpos = fpos + magFieldUnitStr.length();
		builder.append(magFieldUnitStr);
		
		builder.setSpan(colorUnits, fpos, lpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(sizeUnits, fpos, lpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return builder;
	}

}
