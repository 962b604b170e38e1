/*
 * Settings screen that reads and writes default shared preferences: whether background checking is
 * on, how often it checks, when it stops checking, and whether analytics are sent. Each control
 * writes its preference as soon as it changes. Turning watching on or off starts or stops
 * DownloaderService. A new interval restarts the service when watching is on. The sync checkbox
 * opens WelcomeScreen for a result.
 */
package cz.valvodex.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cz.valvodex.android.base.BaseActivity;
import cz.valvodex.android.components.KeyVal;
import cz.valvodex.android.core.DownloaderService;

public class ConfigScreen
	extends BaseActivity
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	ImageButton btnHome;
	/**
	 * Container for the interval and timeout controls. It is visible only while watching is
	 * enabled.
	 */
	LinearLayout layWatch;
	Spinner spWatchCancelTimeout;
	Spinner spWatchInterval;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		layWatch = (LinearLayout) findViewById(R.id.layWatch);		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean enable_watch;
		long interval, cancel_timeout;
		enable_watch = pref.getBoolean("enable_watch", true);
		// Interval and timeout are stored in milliseconds. The defaults, 28800000 and 345600000,
		// match the 8-hour interval entry and the 4-day timeout entry, so the spinners find a
		// match when nothing is saved yet.
		interval = pref.getLong("check_interval", 28800000L);
		cancel_timeout = pref.getLong("check_timeout", 345600000L);
		// Only hiding is done here. The layout's own visibility is relied on when watching is
		// enabled.
		if (!enable_watch) {
			layWatch.setVisibility(View.GONE);
		}
		CheckBox cbSendAnalyticsInfo = (CheckBox) findViewById(R.id.cbSendAnalyticsInfo);
		cbSendAnalyticsInfo.setChecked(pref.getBoolean("send_analytics", true));
		cbSendAnalyticsInfo.setOnCheckedChangeListener(this);
		CheckBox cbWatchEnable = (CheckBox) findViewById(R.id.cbWatchEnable);
		cbWatchEnable.setChecked(enable_watch);
		cbWatchEnable.setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.cbSync)).setOnCheckedChangeListener(this);
		spWatchInterval = (Spinner) findViewById(R.id.spWatchInterval);
		// Each key is the interval in milliseconds, and its label comes from a string resource.
		// For example, 1800000 ms is 30 minutes. The spinner shows each entry through the default
		// ArrayAdapter rendering.
		KeyVal[] valuesWatchInterval = {
			new KeyVal(1800000L, getText(R.string.interval_30m).toString()),
			new KeyVal(3600000L, getText(R.string.interval_1h).toString()),
			new KeyVal(7200000L, getText(R.string.interval_2h).toString()),
			new KeyVal(14400000L, getText(R.string.interval_4h).toString()),
			new KeyVal(28800000L, getText(R.string.interval_8h).toString()),
			new KeyVal(43200000L, getText(R.string.interval_12h).toString()),
		};
		ArrayAdapter<KeyVal> adapterWatchInterval = new ArrayAdapter<KeyVal>(this,
			    android.R.layout.simple_spinner_item, valuesWatchInterval);
		adapterWatchInterval.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spWatchInterval.setAdapter(adapterWatchInterval);
		// Selects the entry whose key equals the stored interval. Example: a stored 28800000
		// selects index 4. A stored value matching no entry leaves the spinner at index 0.
		for (int i=0; i<valuesWatchInterval.length; i++) {
	    	KeyVal kv = valuesWatchInterval[i];
	    	if (kv.getKey() == interval) {
	    		spWatchInterval.setSelection(i);
	    	}
		}
		// The listener is attached after the initial setSelection.
		spWatchInterval.setOnItemSelectedListener(this);
	    spWatchCancelTimeout = (Spinner) findViewById(R.id.spWatchCancelTimeout);
		// Durations after which checking stops, from 2 hours up to 28 days in milliseconds. The
		// last two keys exceed the int range, so they need long literals.
		KeyVal[] valuesWatchCancelTimeout = {
			new KeyVal(7200000L, getText(R.string.stopint_2h).toString()),
			new KeyVal(14400000L, getText(R.string.stopint_4h).toString()),
			new KeyVal(21600000L, getText(R.string.stopint_6h).toString()),
			new KeyVal(43200000L, getText(R.string.stopint_12h).toString()),
			new KeyVal(86400000L, getText(R.string.stopint_1d).toString()),
			new KeyVal(172800000L, getText(R.string.stopint_2d).toString()),
			new KeyVal(345600000L, getText(R.string.stopint_4d).toString()),
			new KeyVal(604800000L, getText(R.string.stopint_7d).toString()),
			new KeyVal(1209600000L, getText(R.string.stopint_14d).toString()),
			new KeyVal(1814400000L, getText(R.string.stopint_21d).toString()),
			new KeyVal(2419200000L, getText(R.string.stopint_28d).toString())
		};
		ArrayAdapter<KeyVal> adapterWatchCancelTimeout = new ArrayAdapter<KeyVal>(this,
			    android.R.layout.simple_spinner_item, valuesWatchCancelTimeout);
		adapterWatchCancelTimeout.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spWatchCancelTimeout.setAdapter(adapterWatchCancelTimeout);
		// Same matching rule as the interval loop. The default 345600000 selects index 6, the
		// 4-day entry.
		for (int i=0; i<valuesWatchCancelTimeout.length; i++) {
	    	KeyVal kv = valuesWatchCancelTimeout[i];
	    	if (kv.getKey() == cancel_timeout) {
	    		spWatchCancelTimeout.setSelection(i);
	    	}
		}
		spWatchCancelTimeout.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnHome:
				finish();
				overridePendingTransition(0, 0);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The preference is written before the service starts or stops. The service is addressed
		// by an explicit intent naming its class.
		if (buttonView.getId() == R.id.cbWatchEnable) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			edit.putBoolean("enable_watch", isChecked);
			edit.commit();
			if (isChecked) {
				layWatch.setVisibility(View.VISIBLE);
				startService(new Intent(this, DownloaderService.class));
			} else {
				layWatch.setVisibility(View.GONE);
				stopService(new Intent(this, DownloaderService.class));
			}
		}
		// The analytics choice is only stored here.
		if (buttonView.getId() == R.id.cbSendAnalyticsInfo) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("send_analytics", isChecked).commit();
		}
		// Opens WelcomeScreen with request code REQUEST_CONFIG_WEB_LOGIN.
		if (buttonView.getId() == R.id.cbSync) {
			Intent intWelcomeIntent = new Intent(this, WelcomeScreen.class);
			startActivityForResult(intWelcomeIntent, REQUEST_CONFIG_WEB_LOGIN);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The two spinners share this listener and are told apart by view id. Each writes the key
		// of the chosen KeyVal as a long.
		if (parent.getId() == R.id.spWatchInterval) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			edit.putLong("check_interval", ((KeyVal)parent.getItemAtPosition(position)).getKey());
			edit.commit();
			// Restart the service so the new interval takes effect
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_watch", true)) {
				Intent service = new Intent(this, DownloaderService.class);
				stopService(service);
				startService(service);
			}
		} else if (parent.getId() == R.id.spWatchCancelTimeout) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			edit.putLong("check_timeout", ((KeyVal)parent.getItemAtPosition(position)).getKey());
			edit.commit();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
