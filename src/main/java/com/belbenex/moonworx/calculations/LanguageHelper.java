/*
 * Chooses the app language from the stored "language" preference, or from the system locale when
 * none is stored, and applies it to the default Locale, the context's resources and the static
 * ActivityMain.CONTEXT and LANG fields.
 */
package com.belbenex.moonworx.calculations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.belbenex.moonworx.activities.ActivityMain;

import java.util.Locale;

public class LanguageHelper {
	
	/** Applies the stored language, or the system language if none is stored, to the resources. */
	public Configuration setLanguage(final Context cx){

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cx);

		Enums.Language language = null;
		//no language stored yet: use the system locale
        if(!preferences.contains("language"))
        {
        	String lang = Locale.getDefault().getLanguage();
        	language = Functions.getLanguageByString(lang);
        }
        else
        {
    		// Stored as the enum's index; an unknown value falls back to EN.
    		int val = preferences.getInt("language", 0);
    		language = Functions.getLanguageByValue(val);
        }
		Locale locale = new Locale(language.getLang().getLanguage(), language.getCountry().getCountry());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		cx.getResources().updateConfiguration(config, null);
		// Later resource lookups through this context use the chosen locale.
		ActivityMain.CONTEXT = cx.createConfigurationContext(config);
		ActivityMain.LANG = language;
		return config;
	}
}
