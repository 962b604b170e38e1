package cz.valvodex.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import cz.valvodex.android.base.BaseActivity;

/**
 * The web login screen: takes the account's API key and stores it under PREF_API_KEY. The result
 * is RESULT_OK when a key is then set, RESULT_CANCELED when not.
 */
public class WelcomeScreen
	extends BaseActivity
	implements View.OnClickListener {
	private EditText editApiKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		findViewById(R.id.btnHome).setOnClickListener(this);
		findViewById(R.id.btnSaveKey).setOnClickListener(this);
		editApiKey = (EditText) findViewById(R.id.editApiKey);
		editApiKey.setText(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_API_KEY, ""));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSaveKey) {
			// An empty field stores the empty string, which hasApiKey() counts as no key.
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			edit.putString(PREF_API_KEY, editApiKey.getText().toString());
			edit.commit();
			setResult(hasApiKey() ? RESULT_OK : RESULT_CANCELED);
		}
		finish();
		overridePendingTransition(0, 0);
	}
}
