/*
 * Start screen of the app. On creation it starts or stops DownloaderService according to the
 * "enable_watch" preference, starts an analytics tracker session, records the display density, and
 * wires three buttons that open the package list, the add-package screen and the settings. The
 * first back press asks once for a store rating before closing, and later back presses close the
 * screen directly.
 */
package cz.valvodex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import cz.valvodex.android.core.DownloaderService;

public class HomeScreen extends GoogleAnalyticsActivity implements View.OnClickListener {
	private Button btnAddPackage, btnMyPackages, btnSettings;
	private ImageButton btnHome;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Display density factor set in onCreate. It is public and static, so it can be read without a
	 * HomeScreen instance, and it holds 0 until onCreate has run.
	 */
	public static float scale;
	private static final String TAG = "HomeScreen";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homescreen);
        // Watching defaults to on, so the service starts on first launch unless the user has
        // turned it off in ConfigScreen.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_watch", true)) {
        	startService(new Intent(this, DownloaderService.class));
        } else {
        	stopService(new Intent(this, DownloaderService.class));
        }
        // GoogleAnalitics
		tracker = GoogleAnalyticsTracker.getInstance();
		// The session uses the key from the ga_api_key string resource.
		tracker.startNewSession(getText(R.string.ga_api_key).toString(), getApplication());
		scale = getResources().getDisplayMetrics().density;
        // Buttons
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		// The home button and the divider are both hidden on this screen.
		btnHome.setEnabled(false);
		btnHome.setVisibility(View.GONE);
		LinearLayout llDiv = (LinearLayout) findViewById(R.id.llDiv);
		llDiv.setVisibility(View.GONE);

		btnAddPackage = (Button) findViewById(R.id.btnAddPackage);
		btnAddPackage.setOnClickListener(this);
        
        btnMyPackages = (Button) findViewById(R.id.btnMyPackages);
        btnMyPackages.setOnClickListener(this);
        
        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
        
        remoteInit();
    }
    
    protected void remoteInit() {
	}
   
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if(vid == R.id.btnMyPackages) {
			Intent intMyPackage = new Intent(this, MyPacakges.class);
			// REORDER_TO_FRONT brings an existing instance of the target activity to the top
			// instead of creating another, and NO_ANIMATION skips the transition. All three
			// buttons use the same flags.
			intMyPackage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intMyPackage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intMyPackage);
			Log.i(TAG, "Starting MyPackages activity");
		} else if (vid == R.id.btnAddPackage) {
			Intent intAddPackage = new Intent(this, AddPackage.class);
			intAddPackage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intAddPackage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intAddPackage);
			Log.i(TAG, "Starting AddPackage activity");
		} else if(vid == R.id.btnSettings) {
			Intent intSettings = new Intent(this, ConfigScreen.class);
			intSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intSettings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intSettings);
			Log.i(TAG, "Starting ConfigScreen activity");
		}
	}

	@Override
	public void onBackPressed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Once the flag is set, back simply finishes the screen.
		if (prefs.getBoolean(PREF_RATE_ASKED, false)) {
			finish();
		} else {
			// Ask for a rating only once
			prefs.edit().putBoolean(PREF_RATE_ASKED, true).commit();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the only ways out are its two buttons. Both
			// finish the screen, and the positive one first opens the app's store listing.
			builder.setTitle("Líbí se vám aplikace?")
			       .setMessage("Udělejte autorovi aplikace radost a oznémkujte aplikaci v Android Marketu :)")
				   .setCancelable(false)
				   .setPositiveButton("Ano, rád/a", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(final DialogInterface dialog, final int id) {
						   	Intent intMarket = new Intent(Intent.ACTION_VIEW,
						   			Uri.parse("market://details?id=cz.valvodex.android"));
						   	startActivity(intMarket);
						   	HomeScreen.this.finish();
						   }
				   		})
				   .setNegativeButton("Nemám zájem", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(final DialogInterface dialog, final int id) {
						   HomeScreen.this.finish();
					   }
				   });
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Opens WelcomeScreen with the same no-animation and reorder flags used by the main buttons.
	 */
	private void firstRun() {
		Intent intWelcome = new Intent(this, WelcomeScreen.class);
		intWelcome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intWelcome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intWelcome);
		Log.i(TAG, "Starting WelcomeScreen activity");
	}
}
