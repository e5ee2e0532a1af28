package com.belbenex.moonworx.biorhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.DataBase;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Moon;
import com.belbenex.moonworx.settings.Keys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

/**
 * BioRhythm Graphic View
 * Can be inflated from XML or instantiated programmatically.
 */
public class BioRhythm extends AppCompatImageView {
	// constant wave lengths
	private final float bodyWaveLng = 23, soulWaveLng = 28, spiritWaveLng = 33, mentalWaveLng = 53, intuitionWaveLng = 38, awarenessWaveLng = 48, estheticWaveLng = 43;
	protected ActivityBiorhythmDetail.SwipeCallback swipeCallback;
	private long birth, birth2;
	private Enums.BioMode mode = Enums.BioMode.sine;
	private TouchHelper.DIRECTION DIR = TouchHelper.DIRECTION.none;
	private TextView txtBody, txtSpirit, txtSoul, lastBiodate, todayBiodate, nextBiodate;
	// additional fields for detail dialog
	private TextView txtBody2, txtSpirit2, txtSoul2, txtMental2, txtIntuition2, txtAwareness2, txtEsthetic2, txtAverage2;
	private TextView txtMental, txtIntuition, txtAwareness, txtEsthetic, txtAverage;

	// default throughout application, changes only temporarily as button press
	private int flagDateBio = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;

	private int bioBody, bioSpirit, bioSoul, bioMental, bioIntuition, bioAwareness, bioEsthetic, bioAverage; // current
	private int bioBody2, bioSpirit2, bioSoul2, bioMental2, bioIntuition2, bioAwareness2, bioEsthetic2, bioAverage2; // for second person
	private String descBody, descSoul, descSpirit; // save values so we don't need to load them at each touch
	// no of pixels per column in x direction, used also as touch tolerance
	private int raster, width, height;
	private int mLastTouchX = -1, mLastTouchY = -1;
	private Calendar today;
	private int[] colorsHex;
	private Context context;
	private int background; // moon background image
	private boolean detailMode; // detail view on/off
	private boolean saveAsFile = false;//Save image as file
	private long days, days2;
	private boolean drawSecond, drawAverage, drawAdditional; //flags if additional graphs are drawn

	//create empty arrays for waves, filled in calculateCycles
	// no of data items per period: 5.75 * 48
	int steps = 48 * 5 + 36;
	float[] bodyWave = new float[steps], soulWave = new float[steps], spiritWave = new float[steps], averageWave = new float[steps];
	float[] mentalWave = new float[steps], intuitionWave = new float[steps], awarenessWave = new float[steps], estheticWave = new float[steps];
	float[] bodyWave2 = new float[steps], soulWave2 = new float[steps], spiritWave2 = new float[steps], averageWave2 = new float[steps];
	float[] mentalWave2 = new float[steps], intuitionWave2 = new float[steps], awarenessWave2 = new float[steps], estheticWave2 = new float[steps];

	public BioRhythm(Context context, long currentDateInMillis) {
		super(context, null);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored integer is an index into BioMode.values(); an index outside that range throws
		// when the view is created.
		mode = Enums.BioMode.values()[prefs.getInt("bio_mode", 0)];
		setColors(context);
		drawSecond = false;
		drawAverage = false;
		drawAdditional = false;
		detailMode = false;
	}

	public BioRhythm(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored integer is an index into BioMode.values(); an index outside that range throws
		// when the view is inflated.
		mode = Enums.BioMode.values()[prefs.getInt("bio_mode", 0)];
		setColors(context);
		//always start with the main waves only, second, average and additional ones can be switched on/off
		drawSecond = false;
		drawAverage = false;
		drawAdditional = false;
		detailMode = false;
	}

	/**
	 * Loads 16 user colours, falling back to the colour resource of the same name. Entry j comes
	 * from COLOR_KEY value j + 3, so 0..3 are body, spirit, soul and average, 4..7 the additional
	 * waves, and 8..15 the same order for the second person. More than 19 COLOR_KEY values would
	 * overflow the array.
	 */
	private void setColors(Context context) {
		SharedPreferences prefsColor = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
		colorsHex = new int[16];
		int j = 0;
		for (int i = 3; i < Keys.COLOR_KEY.values().length; i++) {
			int id = Functions.getResource(context, Keys.COLOR_KEY.values()[i].toString(), "color");
			colorsHex[j] = Color.parseColor(prefsColor.getString("color_" + Keys.COLOR_KEY.values()[i].toString(), context.getString(id)));
			j++;
		}
	}

	/**
	 * Set values for current BioRhythm view
	 *
	 * @param context          Context
	 * @param birth            Birthdate in milliseconds
	 * @param todayOrNull      Date for calculating
	 * @param background       Moon background image
	 * @param loadDescriptions also load the descriptions from the database
	 */
	public void setBioRhythmValues(Context context, long birth, Calendar todayOrNull, int background, boolean loadDescriptions) {
		// The calendar is kept by reference, not copied; touch navigation later moves this same
		// object a day at a time.
		this.context = context;
		this.today = todayOrNull;
		this.birth = birth;
		this.background = background;
		// A null calendar throws here, even though the parameter name allows one.
		days = getDaysFromBirth(birth, today.getTimeInMillis());
		// days2 keeps its last value, so the second person's waves stay correct only if setSecond
		// has run for the current day.
		calculateCycles(days, days2);

	    	/* to receive db values for current day */
		if (loadDescriptions) {
			// The values are shifted by 100 so the lookup key runs from 0 to 200 instead of -100
			// to 100.
			descBody = getBioTxt(bioBody + 100, "body");
			descSoul = getBioTxt(bioSoul + 100, "soul");
			descSpirit = getBioTxt(bioSpirit + 100, "mind");
		}
	}

	/**
	 * Second birth date and recalculation
	 *
	 * @param birth2 new birth date in ms
	 */
	public void setSecond(long birth2) {
		this.birth2 = birth2;
		// Uses the day stored by setBioRhythmValues, which therefore has to be called first.
		days2 = getDaysFromBirth(birth2, today.getTimeInMillis());
		// Recalculates both people, because the two share one sampling loop.
		calculateCycles(days, days2);
	}

	/**
	 * Set fields of parent activity
	 *
	 * @param txtBody
	 * @param txtSpirit
	 * @param txtSoul
	 * @param lastBiodate
	 * @param todayBiodate
	 * @param nextBiodate
	 */
	public void setTextFields(TextView txtBody, TextView txtSpirit, TextView txtSoul, TextView lastBiodate, TextView todayBiodate, TextView nextBiodate) {
		this.txtSoul = txtSoul;
		this.txtSpirit = txtSpirit;
		this.txtBody = txtBody;
		this.lastBiodate = lastBiodate;
		this.todayBiodate = todayBiodate;
		this.nextBiodate = nextBiodate;
		// colorsHex is filled in the constructor, so it is always ready when these colours are
		// set.
		this.txtBody.setBackgroundColor(colorsHex[0]);
		this.txtSpirit.setBackgroundColor(colorsHex[1]);
		this.txtSoul.setBackgroundColor(colorsHex[2]);
		setTextFieldValues();
	}

	/**
	 * Get colors for detail mode
	 *
	 * @param txtBody
	 * @param txtSpirit
	 * @param txtSoul
	 */
	public void setTextFieldColors(TextView txtBody, TextView txtSpirit, TextView txtSoul) {
		txtBody.setBackgroundColor(colorsHex[0]);
		txtSpirit.setBackgroundColor(colorsHex[1]);
		txtSoul.setBackgroundColor(colorsHex[2]);
	}

	public void setDetailViewTextFields(TextView txtMental, TextView txtIntuition, TextView txtAwareness, TextView txtEsthetic, TextView txtAverage, TextView txtAverage2, TextView txtBody2, TextView txtSpirit2, TextView txtSoul2, TextView txtMental2, TextView txtIntuition2, TextView txtAwareness2, TextView txtEsthetic2) {
		this.txtBody2 = txtBody2;
		this.txtSpirit2 = txtSpirit2;
		this.txtSoul2 = txtSoul2;
		this.txtMental2 = txtMental2;
		this.txtIntuition2 = txtIntuition2;
		this.txtAwareness2 = txtAwareness2;
		this.txtEsthetic2 = txtEsthetic2;
		this.txtAverage2 = txtAverage2;
		this.txtMental = txtMental;
		this.txtIntuition = txtIntuition;
		this.txtAwareness = txtAwareness;
		this.txtEsthetic = txtEsthetic;
		this.txtAverage = txtAverage;
		setDetailViewTextFieldValues();
	}

	public void setDetailViewTextFieldValues() {
		this.txtSoul.setText(String.valueOf(bioSoul));
		this.txtSpirit.setText(String.valueOf(bioSpirit));
		this.txtBody.setText(String.valueOf(bioBody));
		// The average and additional fields are only touched when shown, so they may be null while
		// their flag is off.
		if (drawAverage) this.txtAverage.setText(String.valueOf(bioAverage));
		if (drawAdditional) {
			this.txtMental.setText(String.valueOf(bioMental));
			this.txtIntuition.setText(String.valueOf(bioIntuition));
			this.txtAwareness.setText(String.valueOf(bioAwareness));
			this.txtEsthetic.setText(String.valueOf(bioEsthetic));
		}
		// Second-person fields are only written when drawSecond is on; before that they may still
		// be unset.
		if (drawSecond) {
			this.txtSoul2.setText(String.valueOf(bioSoul2));
			this.txtSpirit2.setText(String.valueOf(bioSpirit2));
			this.txtBody2.setText(String.valueOf(bioBody2));
			if (drawAverage) this.txtAverage2.setText(String.valueOf(bioAverage2));
			if (drawAdditional) {
				this.txtMental2.setText(String.valueOf(bioMental2));
				this.txtIntuition2.setText(String.valueOf(bioIntuition2));
				this.txtAwareness2.setText(String.valueOf(bioAwareness2));
				this.txtEsthetic2.setText(String.valueOf(bioEsthetic2));
			}
		}
	}

	public void setTextFieldValues() {
		this.txtSoul.setText(getBioSoul() + " " + context.getString(R.string.soul));
		this.txtSpirit.setText(getBioSpirit() + " " + context.getString(R.string.mind));
		this.txtBody.setText(getBioBody() + " " + context.getString(R.string.body));
		// get three dates out of present day
		if (lastBiodate != null) {//not available in dialog
			Calendar previous = Calendar.getInstance();
			previous.setTimeInMillis(today.getTimeInMillis());
			// The left label shows 15 days before the chosen day.
			previous.add(Calendar.DATE, -15);
			this.lastBiodate.setText(DateUtils.formatDateTime(context, previous.getTimeInMillis(), flagDateBio));
			// Going back +15 returns to the chosen day for the middle label.
			previous.add(Calendar.DATE, 15);
			this.todayBiodate.setText(DateUtils.formatDateTime(context, previous.getTimeInMillis(), flagDateBio));
			// The right label is 16 days after the chosen day, so the three labels are not
			// symmetric around it.
			previous.add(Calendar.DATE, 16);
			this.nextBiodate.setText(DateUtils.formatDateTime(context, previous.getTimeInMillis(), flagDateBio));
		}
	}

	/**
	 * Let query the database to receive description for bio value
	 *
	 * @param bioVal bio value
	 * @param bioCat category(body, soul, mind)
	 * @return description
	 */
	private String getBioTxt(int bioVal, String bioCat) {
		// Returns null when no row covers the value for this language and category.
		String description = null;
		String sql = "SELECT * FROM BioRhythm"
		+ " WHERE minval <= " + bioVal 
		+ " AND maxval >= " + bioVal 
		+ " AND lang = '" + ActivityMain.LANG.getAbbrev() + "'"
		+ " AND cat = '" + bioCat + "' LIMIT 1";
		
		DataBase dataSource = DataBase.getInstance(getContext());
		SQLiteDatabase db = dataSource.getReadableDatabase();
		Cursor result = db.rawQuery(sql, null);
		// Database, cursor and data source are closed on both branches, so every lookup opens a
		// fresh connection.
		if (result.moveToFirst()) {
			description = result.getString(result.getColumnIndex("desc"));
			dataSource.close();
			result.close();
			db.close();
		} else {
			result.close();
			db.close();
			dataSource.close();
		}
		return description;
	}

	/**
	 * Get days from given birthday to today
	 *
	 * @param birth   birthday in ms
	 * @param present today in millis
	 * @return days as long
	 */
	private long getDaysFromBirth(long birth, long present) {
		// Birth is truncated to midnight UTC, and the present day's local date is taken at
		// midnight UTC too, so both ends are whole calendar days.
		DateTimeZone zone = DateTimeZone.UTC;
		DateTime start = new DateTime(birth, zone).withTime(0, 0, 0, 0);// ignore time portion!
		DateTime end = new DateTime(present).withZoneRetainFields(zone).withTime(0, 0, 0, 0);

		Duration duration = new Duration(start, end);
		// Whole days only; a present day before the birth day gives a negative count.
		return duration.getStandardDays();
	}

	/**
	 * Calculate all cycles for either standard sine method or asymmetrical alternative
	 *
	 * @param days  no of days to add for standard -17 days starting point
	 * @param days2 same for second
	 */
	private void calculateCycles(long days, long days2) {
		if (this.mode == Enums.BioMode.sine)
			calculateSineCycles(days, days2);
		else
			calculateAsymmetricCycles(days, days2);
	}

	/**
	 * Calculate for asymmetrical model
	 *
	 * @param days  no of days to add for standard -17 days starting point
	 * @param days2 same for second
	 */
	private void calculateAsymmetricCycles(long days, long days2) {
		// Asymmetric curves are sampled from 17 days before the chosen day, in quarter-day steps,
		// so index 68 (d == 0) is the chosen day itself.
		float startDay = days - 17;//start 17 days before the given day
		float startDay2 = days2 - 17;//start 17 days before the given day
		float d;
		int i;
		// call the equation functions for every quarter of a day (starting from -17)
		for (d = -17.0f, i = 0; d < 17.5f; d += 0.25, i++) {
			bodyWave[i] = calcAsymmetricBodyValue(startDay);
			soulWave[i] = calcAsymmetricSoulValue(startDay);
			spiritWave[i] = calcAsymmetricSpiritValue(startDay);
			// Three-wave average; it is replaced below by the seven-wave average only when the
			// additional waves are shown.
			averageWave[i] = (bodyWave[i] + soulWave[i] + spiritWave[i]) / 3;
			mentalWave[i] = calcAsymmetricMentalValue(startDay);
			intuitionWave[i] = calcAsymmetricIntuitionValue(startDay);
			awarenessWave[i] = calcAsymmetricAwarenessValue(startDay);
			estheticWave[i] = calcAsymmetricEstheticValue(startDay);
			// calculate average when there are 7 graphs shown
			if (drawAdditional)
				averageWave[i] = (bodyWave[i] + soulWave[i] + spiritWave[i] + mentalWave[i] + intuitionWave[i] + awarenessWave[i] + estheticWave[i]) / 7;

			// receive current values straight away for first call
			if (d == 0) {
				this.bioBody = Math.round(this.bodyWave[i]);
				this.bioSoul = Math.round(this.soulWave[i]);
				this.bioSpirit = Math.round(this.spiritWave[i]);
				this.bioAverage = Math.round(this.averageWave[i]);
				this.bioMental = Math.round(this.mentalWave[i]);
				this.bioIntuition = Math.round(this.intuitionWave[i]);
				this.bioAwareness = Math.round(this.awarenessWave[i]);
				this.bioEsthetic = Math.round(this.estheticWave[i]);
				// Repeats the assignment above with the same sample, so bioAverage always equals
				// the average that was stored in the array.
				if (drawAdditional) this.bioAverage = Math.round(this.averageWave[i]);
			}

			// try to read out second person values if available
			if (drawSecond) {
				bodyWave2[i] = calcAsymmetricBodyValue(startDay2);
				soulWave2[i] = calcAsymmetricSoulValue(startDay2);
				spiritWave2[i] = calcAsymmetricSpiritValue(startDay2);
				averageWave2[i] = (bodyWave2[i] + soulWave2[i] + spiritWave2[i]) / 3;
				mentalWave2[i] = calcAsymmetricMentalValue(startDay2);
				intuitionWave2[i] = calcAsymmetricIntuitionValue(startDay2);
				awarenessWave2[i] = calcAsymmetricAwarenessValue(startDay2);
				estheticWave2[i] = calcAsymmetricEstheticValue(startDay2);
				// calculate average when there are 7 graphs shown
				if (drawAdditional)
					averageWave2[i] = (bodyWave2[i] + soulWave2[i] + spiritWave2[i] + mentalWave2[i] + intuitionWave2[i] + awarenessWave2[i] + estheticWave2[i]) / 7;
				// receive current values straight away for first call
				if (d == 0) {
					this.bioBody2 = Math.round(this.bodyWave2[i]);
					this.bioSoul2 = Math.round(this.soulWave2[i]);
					this.bioSpirit2 = Math.round(this.spiritWave2[i]);
					this.bioAverage2 = Math.round(this.averageWave2[i]);
					this.bioMental2 = Math.round(this.mentalWave2[i]);
					this.bioIntuition2 = Math.round(this.intuitionWave2[i]);
					this.bioAwareness2 = Math.round(this.awarenessWave2[i]);
					this.bioEsthetic2 = Math.round(this.estheticWave2[i]);
					if (drawAdditional) this.bioAverage2 = Math.round(this.averageWave2[i]);
				}
			}

			// Both start days advance together with d, so sample i is always day (days - 17 + i /
			// 4).
			startDay += 0.25;
			startDay2 += 0.25;
		}
	}

	/**
	 * Calculate sine values for different waves at every quarter of day
	 *
	 * @param days  no of days to add to start of wave
	 * @param days2 no of days for second person
	 */
	private void calculateSineCycles(long days, long days2) {
		// Sine curves are sampled from 17 days before the chosen day. Day 0 of a person is the
		// birth day, so every wave starts there at 0 and rises.
		float startDay = days - 17;//start 17 days before the given day
		float startDay2 = days2 - 17;//second start day
		float d;
		int i;
		// call the equation functions for every quarter of a day (starting from -17)
		for (d = -17.0f, i = 0; d < 17.5f; d += 0.25, i++) {
			// Values lie in -100..100. Example: 5.75 days into the 23-day body wave gives 100 *
			// sin(pi / 2) = 100.
			this.bodyWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / bodyWaveLng)));
			this.soulWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / soulWaveLng)));
			this.spiritWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / spiritWaveLng)));
			this.averageWave[i] = (this.bodyWave[i] + this.soulWave[i] + this.spiritWave[i]) / 3;
			this.mentalWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / mentalWaveLng)));
			this.intuitionWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / intuitionWaveLng)));
			this.awarenessWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / awarenessWaveLng)));
			this.estheticWave[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay / estheticWaveLng)));
			// calculate average when there are 7 graphs shown
			if (drawAdditional)
				this.averageWave[i] = (this.bodyWave[i] + this.soulWave[i] + this.spiritWave[i] + this.mentalWave[i] + this.intuitionWave[i] + this.awarenessWave[i] + this.estheticWave[i]) / 7;

			// receive current values straight away for first call
			if (d == 0) {
				// The cast truncates toward zero, so 99.9 shows as 99 and -0.5 shows as 0.
				this.bioBody = (int) this.bodyWave[i];
				this.bioSoul = (int) this.soulWave[i];
				this.bioSpirit = (int) this.spiritWave[i];
				this.bioAverage = (int) this.averageWave[i];
				this.bioMental = (int) this.mentalWave[i];
				this.bioIntuition = (int) this.intuitionWave[i];
				this.bioAwareness = (int) this.awarenessWave[i];
				this.bioEsthetic = (int) this.estheticWave[i];
				if (drawAdditional) this.bioAverage = (int) this.averageWave[i];
			}

			// try to read out second person values if available
			if (drawSecond) {
				this.bodyWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / bodyWaveLng)));
				this.soulWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / soulWaveLng)));
				this.spiritWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / spiritWaveLng)));
				this.averageWave2[i] = (this.bodyWave2[i] + this.soulWave2[i] + this.spiritWave2[i]) / 3;
				this.mentalWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / mentalWaveLng)));
				this.intuitionWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / intuitionWaveLng)));
				this.awarenessWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / awarenessWaveLng)));
				this.estheticWave2[i] = (float) (100 * (Math.sin(2 * Math.PI * startDay2 / estheticWaveLng)));
				// calculate average when there are 7 graphs shown
				if (drawAdditional)
					this.averageWave2[i] = (this.bodyWave2[i] + this.soulWave2[i] + this.spiritWave2[i] + this.mentalWave2[i] + this.intuitionWave2[i] + this.awarenessWave2[i] + this.estheticWave2[i]) / 7;

				// receive current values straight away for first call
				if (d == 0) {
					this.bioBody2 = (int) this.bodyWave2[i];
					this.bioSoul2 = (int) this.soulWave2[i];
					this.bioSpirit2 = (int) this.spiritWave2[i];
					this.bioAverage2 = (int) this.averageWave2[i];
					this.bioMental2 = (int) this.mentalWave2[i];
					this.bioIntuition2 = (int) this.intuitionWave2[i];
					this.bioAwareness2 = (int) this.awarenessWave2[i];
					this.bioEsthetic2 = (int) this.estheticWave2[i];
					if (drawAdditional) this.bioAverage2 = (int) this.averageWave2[i];
				}
			}

			startDay += 0.25;
			startDay2 += 0.25;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int fillColor = Color.parseColor("#00000000");
		int gridColor = Color.parseColor("#44ffffff");
		int axisColor = Color.parseColor("#ddffffff");
		if (this.saveAsFile) {
			fillColor = Color.parseColor("#ffffff");
			gridColor = Color.parseColor("#dedede");
			axisColor = Color.parseColor("#4d4d4d");
		}
		if (canvas == null) canvas = new Canvas();
		// Integer division: the view is split into 32 columns and 12 rows of whole pixels, and the
		// leftover pixels on the right and bottom are left empty.
		float columnWidth = width / 32;
		float rowHeight = height / 12;
		// raster doubles as the horizontal distance a finger must move before the day changes.
		raster = (int) columnWidth;
		// zero line on y axis in the middle of the screen
		float yAxis = rowHeight * 6;
		float xAxis = columnWidth * 16;
		// recalculate the no of pixels per result
		float resultHeight = (height - rowHeight * 2) / 200;
		// Column 17 matches the sample at d == 0 in drawWaves (17 * columnWidth), so the value
		// circles sit on the current day.
		float posValuePixelPos = columnWidth * 17;


		// create image for outputting bitmap
		Bitmap outBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(outBmp, width, height, null);
		// create basic fill brush
		Paint fillBrush = new Paint(Paint.FILTER_BITMAP_FLAG);
		fillBrush.setAntiAlias(true);
		fillBrush.setFilterBitmap(true);
		fillBrush.setDither(true);
		fillBrush.setStyle(Paint.Style.FILL);
		fillBrush.setColor(fillColor);
		Canvas c = canvas;
		// When saving, everything is drawn into the off-screen bitmap on a white fill instead of
		// onto the view, which is then written to a JPEG at the end.
		if (this.saveAsFile) {
			c = new Canvas(outBmp);
			c.drawColor(Color.WHITE);
		}
		// Normally a fully transparent fill, so the moon background set on the view shows through
		// the grid.
		c.drawRect(0, 0, width, height, fillBrush);

		/* Draw raster lines
		   */
		// one path for vertical and horizontal lines
		Path gridPath = new Path();
		// The compound += casts back to int, so a fractional columnWidth would be truncated each
		// step.
		for (int i = raster; i < width; i += columnWidth) {
			gridPath.moveTo(i, 0);
			gridPath.lineTo(i, height);
		}
		// Now add horizontal lines
		for (int i = (int) rowHeight; i < height; i += rowHeight) {
			gridPath.moveTo(0, i);
			gridPath.lineTo(width, i);
		}

		fillBrush.setStyle(Paint.Style.STROKE);
		fillBrush.setColor(gridColor);
		fillBrush.setStrokeWidth(1);
		c.drawPath(gridPath, fillBrush);

		// Draw axis to emphasize
		Path axisPath = new Path();
		// The vertical axis sits at column 17, the current day, one column right of xAxis.
		axisPath.moveTo(xAxis + columnWidth, 0);
		axisPath.lineTo(xAxis + columnWidth, height);
		axisPath.moveTo(0, yAxis);
		axisPath.lineTo(width, yAxis);

		//darker color for axis
		fillBrush.setStyle(Paint.Style.STROKE);
		fillBrush.setColor(axisColor);

		fillBrush.setStrokeWidth(1);
		c.drawPath(axisPath, fillBrush);


// draw wave paths
		fillBrush.setStyle(Paint.Style.STROKE);
		if (this.saveAsFile) {
			fillBrush.setStrokeWidth(2);
		} else {
			// Thinner strokes for the saved file than on screen.
			fillBrush.setStrokeWidth(4);
		}

		/* DRAW SECOND waves and points
		 */
		if (drawSecond) {
			fillBrush.setPathEffect(new DashPathEffect(new float[]{columnWidth / 2, rowHeight / 2}, 0));
			if (drawAdditional) {
				drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[12], mentalWave2);
				drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[13], intuitionWave2);
				drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[14], awarenessWave2);
				drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[15], estheticWave2);
			}
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[8], bodyWave2);
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[9], spiritWave2);
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[10], soulWave2);
			//also do the following waves
			if (drawAverage) drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[11], averageWave2);

			// draw circles for the current values
			if (drawAdditional) {
				drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[12], yAxis + -bioMental2 * resultHeight);
				drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[13], yAxis + -bioIntuition2 * resultHeight);
				drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[14], yAxis + -bioAwareness2 * resultHeight);
				drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[15], yAxis + -bioEsthetic2 * resultHeight);
			}
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[8], yAxis + -bioBody2 * resultHeight);
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[9], yAxis + -bioSpirit2 * resultHeight);
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[10], yAxis + -bioSoul2 * resultHeight);
			//also do the following waves
			if (drawAverage) drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[11], yAxis + -bioAverage2 * resultHeight);
		}

		/* DRAW FIRST WAVES
		   */
		// reset stroke
		fillBrush.setPathEffect(new CornerPathEffect(2));
		// first draw additional 4 waves in case
		if (drawAdditional) {
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[4], mentalWave);
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[5], intuitionWave);
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[6], awarenessWave);
			drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[7], estheticWave);
		}
		// then draw the main 3 waves
		drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[0], bodyWave);
		drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[1], spiritWave);
		drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[2], soulWave);
		//also do the following waves
		if (drawAverage) drawWaves(c, columnWidth, yAxis, fillBrush, this.colorsHex[3], averageWave);
		// draw circles for the current values
		if (drawAdditional) {
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[4], yAxis + -bioMental * resultHeight);
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[5], yAxis + -bioIntuition * resultHeight);
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[6], yAxis + -bioAwareness * resultHeight);
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[7], yAxis + -bioEsthetic * resultHeight);
		}
		drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[0], yAxis + -bioBody * resultHeight);
		drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[1], yAxis + -bioSpirit * resultHeight);
		drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[2], yAxis + -bioSoul * resultHeight);
		//also do the following waves
		if (drawAverage)
			drawPoint(posValuePixelPos, fillBrush, rowHeight / 2, c, this.colorsHex[3], yAxis + resultHeight * -bioAverage);

		if (this.saveAsFile) toJPEGFile(outBmp);
	}

	/**
	 * Draw circle at (x|y)
	 *
	 * @param posValuePixelPos x
	 * @param fillBrush        Paint
	 * @param radius           Circle radius
	 * @param c                Canvas
	 * @param color            Color of line
	 * @param y                Center y
	 */
	private void drawPoint(float posValuePixelPos, Paint fillBrush, float radius, Canvas c, int color, float y) {
		// A white filled disc first hides the curves behind the circle, then the coloured ring is
		// drawn over it. The brush is left in STROKE style for the next wave.
		fillBrush.setStyle(Paint.Style.FILL);
		fillBrush.setColor(Color.WHITE);
		c.drawCircle(posValuePixelPos, y, radius, fillBrush);
		fillBrush.setStyle(Paint.Style.STROKE);
		fillBrush.setColor(color);
		c.drawCircle(posValuePixelPos, y, radius, fillBrush);
	}

	public void toJPEGFile(Bitmap bitmap) {
		File file;
		// Always the same file name in app storage, so each save replaces the previous image.
		file = new File(this.getContext().getFilesDir(), "biorhythm.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100; any failure to open or write the file is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.v("BioRhythm", "bioImage not saved (FileNotFoundException)");
		} catch (IOException e) {
			Log.v("BioRhythm", "bioImage not saved (IOException)");
		}
	}

	/**
	 * Draw our waves onto rastered canvas
	 *
	 * @param c           Canvas
	 * @param columnWidth Width of one tile
	 * @param yAxis       y position of the zero line
	 * @param fillBrush   Paint
	 * @param color       Color of Wave
	 * @param waveArray   Height values of wave
	 */
	private void drawWaves(Canvas c, float columnWidth, float yAxis, Paint fillBrush, int color, float[] waveArray) {
		// recalculate the no of pixels per result
		float rowHeight = height / 12;
		float resultHeight = (height - rowHeight * 2) / 200;
		float d;
		float column;
		int i;
		// declare the Path for drawing the wave
		Path wavePath = new Path();

		//one point per quarter of a day, starting at -17 days
		//result values are from 100 to -100 (height of 200), this is divided by number of pixels available
		for (d = -17.0f, column = 0, i = 0; d < 17.5f; d += 0.25, column += 0.25, i++) {
			// The first sample starts the path; every later sample joins it with a straight
			// segment.
			if (d == -17) wavePath.moveTo(column * columnWidth, yAxis + -waveArray[i] * resultHeight);
			else wavePath.lineTo(column * columnWidth, yAxis + -waveArray[i] * resultHeight);
		}
		fillBrush.setColor(color);
		c.drawPath(wavePath, fillBrush);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// width of available screen
		this.width = w;
		this.height = h;
	}

	public int getBioBody() {
		return this.bioBody;
	}

	public int getBioSoul() {
		return this.bioSoul;
	}

	public int getBioSpirit() {
		return this.bioSpirit;
	}

	public int getBioMental() {
		return this.bioMental;
	}

	public int getBioIntuition() {
		return this.bioIntuition;
	}

	public int getBioAwareness() {
		return this.bioAwareness;
	}

	public int getBioEsthetic() {
		return this.bioEsthetic;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		// The mask drops the pointer index so multi-touch events match the plain action constants.
		switch (action & MotionEvent.ACTION_MASK) {
			// if not touched yet
			case MotionEvent.ACTION_DOWN: {
				mLastTouchX = x;
				mLastTouchY = y;
				break;
			}
			// if released
			case MotionEvent.ACTION_UP: {
				// The descriptions are reloaded only when the finger is lifted, not on every day
				// step during a move.
				descBody = this.getBioTxt(bioBody + 100, "body");
				descSoul = this.getBioTxt(bioSoul + 100, "soul");
				descSpirit = this.getBioTxt(bioSpirit + 100, "mind");
				// In detail mode the moon background is refreshed for the new day and
				// swipeCallback must have been set.
				if (isDetailMode()) {
					Moon moon = new Moon(context);
					DateTime dt = new DateTime(today);
					background = moon.getBackroundImg(dt);
					// Listeners
					swipeCallback.onBiorhythmSwipe();
				}
				break;
			}
			// if touch point is moving
			case MotionEvent.ACTION_MOVE: {
				// Calculate the distance moved
				final int dx = Math.abs(mLastTouchX - x);
				// The day changes only after the finger moves more than one column horizontally;
				// the reference point is then reset, so a long drag steps several days.
				if (dx > raster) {
					// Calculate next day
					DIR = TouchHelper.getSlope(mLastTouchX, mLastTouchY, x, y);
					mLastTouchX = x;
					mLastTouchY = y;
					// Swiping right goes back in time, swiping left goes forward.
					if (DIR == TouchHelper.DIRECTION.right) {
						// simply subtract one day (won't show result per quarter)
						today.add(Calendar.DATE, -1);
						// Descriptions are skipped here to avoid a database lookup on every step
						// of the move.
						this.setBioRhythmValues(context,this.birth, today, background, false);
						if (isDrawSecond()) this.setSecond(birth2);
					}
					if (DIR == TouchHelper.DIRECTION.left) {
						today.add(Calendar.DATE, +1);
						this.setBioRhythmValues(context,this.birth, today, background, false);
						if (isDrawSecond()) this.setSecond(birth2);
					}
					// update view
					this.setTextFieldValues();
					// Trigger update of other BioRhythm-Views in the detail dialog
					if (isDetailMode()) setDetailViewTextFieldValues();
					invalidate();
				}
				break;
			}
		}
		// The event is always consumed, so parent views never receive these touches.
		return true;
	}

	public String getTxtSoul() {
		return descSoul;
	}

	public String getTxtSpirit() {
		return descSpirit;
	}

	public String getTxtBody() {
		return descBody;
	}

	public void setDrawAverage(boolean drawAverage) {
		this.drawAverage = drawAverage;
	}

	public void setDrawSecond(boolean drawSecond) {
		this.drawSecond = drawSecond;
	}

	public void setDrawAdditional(boolean drawAdditional) {
		this.drawAdditional = drawAdditional;
		// The average changes between three and seven waves with this flag, so the cycles have to
		// be recalculated at once.
		calculateCycles(days, days2);
	}

	public boolean isDrawAdditional() {
		return drawAdditional;
	}

	public boolean isDrawAverage() {
		return drawAverage;
	}

	public void switchMode() {
		//toggle mode
		this.mode = this.mode == Enums.BioMode.sine ? Enums.BioMode.asymmetrical : Enums.BioMode.sine;
		//recalc values
		this.setBioRhythmValues(context,birth, today, background, true);
		if (isDrawSecond()) this.setSecond(birth2);
		//update UI
		setTextFieldValues();
		// Fills every text field set for the detail view, so setDetailViewTextFields has to have
		// run before a mode switch.
		setDetailViewTextFieldValues();
	}

	public Enums.BioMode getMode() {
		return mode;
	}

	public int[] getColorsHex() {
		return colorsHex;
	}

	public int getBioAverage() {
		return bioAverage;
	}

	public boolean isDrawSecond() {
		return drawSecond;
	}

	public int getBioBody2() {
		return bioBody2;
	}

	public int getBioSpirit2() {
		return bioSpirit2;
	}

	public int getBioSoul2() {
		return bioSoul2;
	}

	public int getBioMental2() {
		return bioMental2;
	}

	public int getBioIntuition2() {
		return bioIntuition2;
	}

	public int getBioAwareness2() {
		return bioAwareness2;
	}

	public int getBioEsthetic2() {
		return bioEsthetic2;
	}

	public int getBioAverage2() {
		return bioAverage2;
	}

	public int getMoonBackground() {
		return background;
	}

	/**
	 * Check if we're in detail View mode
	 *
	 * @return boolean
	 */
	public boolean isDetailMode() {
		return detailMode;
	}

	/**
	 * Set detail View mode (on/off)
	 *
	 * @param detailMode boolean
	 */
	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
	}

	/**
	 * Asymmetric body wave with a period of 22 days, one less than the sine period. Each half is a
	 * parabola that ends in a steep quadratic run down to 0 at the middle and at the end of the
	 * period.
	 */
	private float calcAsymmetricBodyValue(float intDay) {
		float value;
		float d = 22;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		// A floor-based remainder, so negative days map into 0..d too. Example: day -5 gives
		// quotient -0.227, floor -1, remainder 0.773 * 22 = 17.
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 0.9)// rising part up to the peak
			value = (float) ((-0.96 * Math.pow(startDay, 2)) + (19.6 * startDay));
		else if (startDay > (d / 2) && startDay < d - 0.9)// negative half
			value = (float) ((0.96 * Math.pow(startDay, 2)) - (40.72 * startDay) + 331.76);
		else if (startDay >= (d / 2) - 1 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 1170.799 * startDay - 5550.228571);
		else if (startDay >= d - 1 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 2503.371 * startDay + 25758.171);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Same piecewise shape as the body wave with a 32-day period.
	 */
	private float calcAsymmetricSpiritValue(float intDay) {
		float value;
		float d = 32;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 0.9)// rising part up to the peak
			value = (float) ((-0.4267 * Math.pow(startDay, 2)) + (13.067 * startDay));
		else if (startDay > (d / 2) && startDay < d - 0.9)// negative half
			value = (float) ((0.4267 * Math.pow(startDay, 2)) - (26.72 * startDay) + 318.293);
		else if (startDay >= (d / 2) - 1 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 1776.51 * startDay - 12918.51);
		else if (startDay >= d - 1 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 3714.799 * startDay + 56849.028571);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Same piecewise shape as the body wave with a 27-day period.
	 */
	private float calcAsymmetricSoulValue(float intDay) {
		float value;
		float d = 27;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 0.9)// rising part up to the peak
			value = (float) ((-0.6144 * Math.pow(startDay, 2)) + (15.68 * startDay));
		else if (startDay > (d / 2) && startDay < d - 0.9)// negative half
			value = (float) ((0.6144 * Math.pow(startDay, 2)) - (32.2688 * startDay) + 323.6544);
		else if (startDay >= (d / 2) - 1 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 1473.6571 * startDay - 8855.799);
		else if (startDay >= d - 1 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 3109.08571 * startDay + 39789.31);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Same piecewise shape as the body wave with a 37-day period.
	 */
	private float calcAsymmetricIntuitionValue(float intDay) {
		float value;
		float d = 37;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 0.9)// rising part up to the peak
			value = (float) ((-0.31 * Math.pow(startDay, 2)) + (11.2 * startDay));
		else if (startDay > (d / 2) && startDay < d - 0.9)// negative half
			value = (float) ((0.31 * Math.pow(startDay, 2)) - (22.7983 * startDay) + 314.4849);
		else if (startDay >= (d / 2) - 1 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 2079.371 * startDay - 17738.371);
		else if (startDay >= d - 1 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 4320.51 * startDay + 76937.31);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Same shape with a 42-day period, but with wider steep segments of 1.25 days and peak
	 * cut-offs at 1.1 days.
	 */
	private float calcAsymmetricEstheticValue(float intDay) {
		float value;
		float d = 42;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 1.1)// rising part up to the peak
			value = (float) ((-0.24 * Math.pow(startDay, 2)) + (9.8 * startDay));
		else if (startDay > (d / 2) && startDay < d - 1.1)// negative half
			value = (float) ((0.24 * Math.pow(startDay, 2)) - (19.88 * startDay) + 311.64);
		else if (startDay >= (d / 2) - 1.25 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 2382.22857 * startDay - 23315.37);
		else if (startDay >= d - 1.25 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 4926.22857 * startDay + 100054.17);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Same piecewise shape as the body wave with a 47-day period.
	 */
	private float calcAsymmetricAwarenessValue(float intDay) {
		float value;
		float d = 47;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 0.9)// rising part up to the peak
			value = (float) ((-0.18963 * Math.pow(startDay, 2)) + (8.711 * startDay));
		else if (startDay > (d / 2) && startDay < d - 0.9)// negative half
			value = (float) ((0.18963 * Math.pow(startDay, 2)) - (17.6237 * startDay) + 309.434);
		else if (startDay >= (d / 2) - 1 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 2685.08571 * startDay - 29649.51);
		else if (startDay >= d - 1 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 5531.943 * startDay + 126199.599);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Same piecewise shape as the body wave with a 52-day period.
	 */
	private float calcAsymmetricMentalValue(float intDay) {
		float value;
		float d = 52;//determines no of days for the asymmetric wave
		double quotient = intDay / d;
		float startDay = (float) (quotient - Math.floor(quotient)) * d;//position within the period, 0 up to d
		//create all the parts of wave separately
		if (startDay > 0 && startDay < (d / 2) - 0.9)// rising part up to the peak
			value = (float) ((-0.1536 * Math.pow(startDay, 2)) + (7.84 * startDay));
		else if (startDay > (d / 2) && startDay < d - 0.9)// negative half
			value = (float) ((0.1536 * Math.pow(startDay, 2)) - (15.8272 * startDay) + 307.6736);
		else if (startDay >= (d / 2) - 1 && startDay < d / 2)// steep drop to zero before the middle
			value = (float) (-60.571 * Math.pow(startDay, 2) + 2987.943 * startDay - 36740.799);
		else if (startDay >= d - 1 && startDay < d)// steep rise to zero before the end
			value = (float) (60.571 * Math.pow(startDay, 2) - 6137.6571 * startDay + 155373.599);
		else // zero crossings
			value = 0;
		// keep range in limits of our graphic
		return normalize(value);
	}

	/**
	 * Returns the live calendar, which touch navigation changes in place.
	 */
	public Calendar getToday() {
		return today;
	}

	public int getBodyColor() {
		return this.colorsHex[0];
	}

	public int getSpiritColor() {
		return this.colorsHex[1];
	}

	public int getSoulColor() {
		return this.colorsHex[2];
	}

	/**
	 * Limits a value to -100..100, the range the vertical scale in onDraw is sized for.
	 */
	private float normalize(float value) {
		if (value > 100)
			value = 100;
		else if (value < -100)
			value = -100;
		return value;
	}
}
