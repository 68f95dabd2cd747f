/*
 * Settings screen that loads the application_preference XML and registers itself for preference
 * changes. It also titles the "app_version" entry with the app's version name.
 */
package net.ralvavan.noe.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import net.ralvavan.noe.R;
import net.ralvavan.noe.utils.Utils;

@SuppressWarnings("deprecation")
public class CastPreference extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener{


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		addPreferencesFromResource(R.xml.application_preference );

		SharedPreferences prefs = this.getPreferenceScreen()
				.getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener( this );
		// The cast assumes the XML declares app_version as an EditTextPreference; if the key is
		// absent, findPreference gives null and the next line throws.
		final EditTextPreference appVersionPref = (EditTextPreference) findPreference( "app_version" );
		appVersionPref.setTitle(this.getString(R.string.version,Utils.getAppVersionName( this ) ) );
	}

	/**
	 * Changes are received but cause no action here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	}
}
