/*
 * Creates or edits one biorhythm entry, made of a name, a birth date and a favorite flag. With a
 * "biorhythmID" extra it loads that entry from BioPreferences and shows delete, except in LITE.
 * Without that extra it prepares a new favorite entry whose order is the current number of stored
 * entries. Saving stores the picked date as GMT midnight, adds or updates the entry, and returns
 * to ActivityMain with showBioRhythm set, clearing the screens above it. setView builds the whole
 * screen and runs again after a configuration change.
 */
package com.belbenex.moonworx.biorhythm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.belbenex.moonworx.Constants;
import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.LanguageHelper;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class AddBiorhythm extends AppCompatActivity implements View.OnClickListener {
	/**
	 * -1 means a new entry; an id from the intent puts the screen in edit mode.
	 */
	private int biorhythmID = -1;
	private EditText bioName;
	private DatePicker bioDate;
	private Context context;
	private int background = R.mipmap.backwater;
	private BioPreferences bioPreferences;
	private Calendar calendar = Calendar.getInstance();
	private BiorhythmObject biorhythmObject;
	private ImageView imgFavorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		bioPreferences = new BioPreferences();
		if (getIntent().hasExtra("background")) {
			background = getIntent().getIntExtra("background",0);
		}
		setView();
	}

	private void setView(){
		setContentView(R.layout.activity_add_biorhythm);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		findViewById(R.id.elementBackground).setBackgroundResource(background);
		/**
		 * If the intent carries a biorhythmID,
		 * load that biorhythm for the edit action
		 */
		if (getIntent().hasExtra("biorhythmID")) {
			biorhythmID = getIntent().getIntExtra("biorhythmID", -1);
			// The birth date is stored as GMT midnight, so the picker reads it in GMT.
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			biorhythmObject = bioPreferences.getBiorhythmObject(this, biorhythmID);
			calendar.setTime(biorhythmObject.getDate());
		} else {
			// New entries go after the stored ones: with three entries stored, the new one gets
			// order 3. Its date starts at the current time.
			biorhythmObject = new BiorhythmObject("", calendar.getTimeInMillis(), true, bioPreferences.getAllBiorhyms(this).size());
		}
		bioName = (EditText) findViewById(R.id.bioName);
		bioName.setText(biorhythmObject.getName());
		imgFavorite = (ImageView) findViewById(R.id.is_favorite);
		imgFavorite.setOnClickListener(this);
		setFavorite();

		bioDate = (DatePicker) findViewById(R.id.bioDate);
		bioDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		bioDate.setMinDate(new DateTime(1900, 1, 5, 0, 0).getMillis());
		bioDate.setMaxDate(new DateTime(2049, 12, 31, 0, 0).getMillis());

		if(biorhythmID>-1){
			getSupportActionBar().setTitle(R.string.editBiorhythm);
			findViewById(R.id.btn_delete).setOnClickListener(this);
			// In LITE the button is hidden; its listener is set either way.
			if(Constants.VERSION == Constants.TYPE.LITE) findViewById(R.id.btn_delete).setVisibility(View.GONE);
		} else {
			getSupportActionBar().setTitle(R.string.addBiorhythm);
		}
		findViewById(R.id.btn_saveBiorhythm).setOnClickListener(this);
	}

	private void setFavorite(){
		if(biorhythmObject.isFavorite()){
			imgFavorite.setImageResource(R.drawable.btn_tinted_favorite);
		} else {
			imgFavorite.setImageResource(R.drawable.btn_tinted_unfavorite);
		}
	}

	@Override
	public void onClick(View v) {
		// The return intent is built on every click but started only by save and delete.
		Intent intent = new Intent(this, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showBioRhythm", true);
		switch (v.getId()) {
			case R.id.is_favorite:
					biorhythmObject.setFavorite(!biorhythmObject.isFavorite());
					setFavorite();
				break;
			case R.id.btn_saveBiorhythm:
				Calendar roundDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// The picker's month is zero-based like Calendar's, so it passes straight through;
				// setting the hour, minute and second, and then MILLISECOND, to zero gives GMT
				// midnight of the picked day.
				roundDate.set(bioDate.getYear(), bioDate.getMonth(), bioDate.getDayOfMonth(),0,0,0);
				roundDate.set(Calendar.MILLISECOND, 0);
				// The favorite flag and order keep the values the object already holds.
				biorhythmObject.setValues(bioName.getText().toString(), roundDate.getTimeInMillis(), biorhythmObject.isFavorite(), biorhythmObject.getOrder());
				if (biorhythmID > -1) {
					bioPreferences.updateBiorhythm(context, biorhythmObject);
				} else {
					bioPreferences.addNewBiorhythm(context, biorhythmObject);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.btn_delete:
				bioPreferences.removeBiorhythm(context, biorhythmObject);
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The app's language from LanguageHelper is applied before the layout is rebuilt, so the
		// rebuilt screen loads its resources in that language.
		Configuration configuration = new LanguageHelper().setLanguage(getApplicationContext());
		getResources().updateConfiguration(configuration, null);
		// setView reloads the entry from storage in edit mode, or makes a fresh object for a new
		// one, so unsaved name, date and favorite changes are reset after a configuration change.
		setView();
	}
}
