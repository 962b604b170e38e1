/*
 * Base activity that turns off the transition when leaving with Back and reports whether a
 * non-empty API key is stored in the default preferences.
 */
package cz.valvodex.android.base;

import android.app.Activity;
import android.preference.PreferenceManager;

public class BaseActivity extends Activity implements BaseActivityIface {
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
	
	protected boolean hasApiKey() {
		String api_key = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_API_KEY, "");
		return ! api_key.equals("");
	}

}
