/*
 * Lets the user register a new parcel to track by choosing a shipper, entering or scanning a
 * tracking number and giving the parcel a name. The spinner holds one provider object per shipper;
 * on submit the selected object itself is filled with the name and tracking number, kept in the
 * pckg field, and handed to the StateLoader task. That task stores it through Db, calls
 * getData(null) on it and updates the stored record, then shows a toast. The activity finishes
 * straight after starting the task, so the saving carries on in the background after the screen
 * has closed.
 */
package cz.valvodex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.providers.CPostPackage;
import cz.valvodex.android.providers.DHLPackage;
import cz.valvodex.android.providers.DPDPackage;
import cz.valvodex.android.providers.FedexPackage;
import cz.valvodex.android.providers.GLSPackage;
import cz.valvodex.android.providers.GeneralParcelPackage;
import cz.valvodex.android.providers.InTimePackage;
import cz.valvodex.android.providers.PPLPackage;
import cz.valvodex.android.providers.PackageProvider;
import cz.valvodex.android.providers.SPostPackage;
import cz.valvodex.android.providers.TopTransPackage;

public class AddPackage
	extends GoogleAnalyticsActivity
	implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Provider chosen at submit; written on the UI thread before StateLoader starts and read by
	 * its background and post-execute steps.
	 */
	private Spinner spShipper;
	private EditText editTracking, editName;
	private ImageButton btnHome, btnScan;
	private Button btnSubmit;
	private Db db;
	private SharedPreferences preferences;
	private PackageProvider pckg;

	@Override
	protected void onResume() {
		super.onResume();
		// The database helper is rebuilt on every resume, so StateLoader uses whichever instance
		// was created last.
		db = new Db(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    // The scan button shows by default and is hidden only when the "scanShow" preference is
	    // false; btnScan is already bound because onCreate runs before onResume.
	    if (preferences.getBoolean("scanShow", true)) {
	    	btnScan.setVisibility(View.VISIBLE);
	    } else {
	    	btnScan.setVisibility(View.GONE);
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_package);
		db = new Db(getApplicationContext());
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		// spShipper
		spShipper = (Spinner) findViewById(R.id.spShipper);
		// Each shipper is one provider instance built with a null argument, and the spinner shows
		// each entry as text through the default ArrayAdapter rendering.
		ArrayAdapter<PackageProvider> adShipper = new ArrayAdapter<PackageProvider>( this, android.R.layout.simple_spinner_item );
		adShipper.add(new CPostPackage(null));
		adShipper.add(new DHLPackage(null));
		adShipper.add(new DPDPackage(null));
		adShipper.add(new FedexPackage(null));
		adShipper.add(new GeneralParcelPackage(null));
		adShipper.add(new GLSPackage(null));
		adShipper.add(new InTimePackage(null));
		adShipper.add(new PPLPackage(null));
		adShipper.add(new SPostPackage(null));
		adShipper.add(new TopTransPackage(null));
		// Preselects the last shipper used. The loop keeps the last index whose provider id equals
		// the saved "last_provider" value; if none matches, or nothing is saved (default 0 with no
		// provider of that id), position 0 stays selected. Example: if the saved id belongs to
		// DPDPackage, sel_pos becomes 2.
		int default_provider_id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("last_provider", 0);
		int sel_pos = 0;
		for (int i=0; i<adShipper.getCount(); i++) {
			if (adShipper.getItem(i).getProviderId() == default_provider_id) {
				sel_pos = i;
			}
		}
		adShipper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spShipper.setAdapter(adShipper);
		spShipper.setSelection(sel_pos);
		spShipper.setOnItemSelectedListener(this);
		
		// editTracking
		editTracking = (EditText) findViewById(R.id.editTracking);
		// Accepts only letters, digits, '/' and '-'. Returning "" drops the whole inserted chunk,
		// not just the bad characters, so pasting "AB 12" inserts nothing because of the space.
		// Returning null keeps the input unchanged.
		InputFilter tracking_filter = new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '/' && source.charAt(i) != '-') { 
						return ""; 
					}
				}
				return null;
			}
		};
		// TextView.setText also passes through this filter, so a scanned value containing a
		// disallowed character is dropped in the same way.
		editTracking.setFilters(new InputFilter[] { tracking_filter });
		// editName
		editName = (EditText) findViewById(R.id.editName);
		
		// btnSubmit
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		// btnScan
		btnScan = (ImageButton) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(this);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when no package with that name is installed, so
	 * the result is true only when the lookup succeeds.
	 */
	private boolean appInstalledOrNot(String uri) {
		    PackageManager packageManager = getPackageManager();
		    boolean app_installed = false;
		    try {
		        packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		        app_installed = true;
		    }
		    catch (PackageManager.NameNotFoundException e) {
		        app_installed = false;
		    }
		    return app_installed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnHome:
				finish();
				overridePendingTransition(0, 0);
			break;
			case R.id.btnSubmit:
				// The tracking number is checked before the name, so only one error toast appears
				// per tap. A name made only of spaces is not empty and passes this check.
				if (editTracking.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(this, getString(R.string.err_tracking_missing), Toast.LENGTH_LONG ).show();
				} else if (editName.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(this, getString(R.string.err_package_name_missing), Toast.LENGTH_LONG ).show();
				} else {
					// The selected spinner item is changed in place. Its name and tracking number
					// are set on the same instance that the adapter holds.
					pckg = (PackageProvider) spShipper.getSelectedItem();
					pckg.setName(editName.getText().toString());
					pckg.setPackageId(editTracking.getText().toString());
					Log.d("name:", pckg.getName());
					Log.d("AddPackage", "compl");
					// Saving the provider id makes onCreate preselect this shipper the next time
					// the screen opens.
					SharedPreferences.Editor prefs_edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					prefs_edit.putInt("last_provider", ((PackageProvider) spShipper.getSelectedItem()).getProviderId());
					prefs_edit.commit();
					// The task is started before finish(), and it keeps a reference to this
					// activity, so the add, fetch and update still run and the toast still appears
					// after the screen closes.
					new StateLoader().execute();
					finish(); //back
					overridePendingTransition(0, 0);
				}
			break;
			case R.id.btnScan:
				// The explicit package restricts the scan intent to that scanner app. Request code
				// 0 is the value onActivityResult checks.
				Intent intScan = new Intent("com.google.zxing.client.android.SCAN");
				intScan.setPackage("com.google.zxing.client.android");
				if (appInstalledOrNot("com.google.zxing.client.android")) {
					startActivityForResult(intScan, 0);
				} else {
					// If the scanner is missing, a dialog offers to open its store listing.
					// Choosing no just closes the dialog.
					new AlertDialog.Builder(this)
						.setTitle(R.string.barcode_scanner_dialog)
						.setMessage(R.string.barcode_scanner_question)
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) { }
						})
						.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								Intent intBarcodeAppInstall = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.google.zxing.client.android"));
								startActivity(intBarcodeAppInstall);
							}

						})
						.show();
				}
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	// Receive data
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent intent) {
		switch (requestCode) {
			case 0:
				if (resultCode==RESULT_OK) {
				   // The scanned text replaces whatever tracking number was typed. The format is
				   // only logged.
				   String contents = intent.getStringExtra("SCAN_RESULT");
				   String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				   editTracking.setText(contents);
				   // Handle successful scan
				   Log.d("BarcodeScan", "contents: " + contents);
				   Log.d("BarcodeScan", "format: " + format);
				   } else if (resultCode == RESULT_CANCELED) {
					    // Handle cancel
				       new AlertDialog.Builder(this).setTitle(R.string.barcode_read_fail)
				       		.setNeutralButton("OK", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) { }
				       			})
				       		.show();
					    }
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Runs on a background thread. Db.addPackage stores the new entry, getData(null) is called on
	 * the same object, and updatePackage writes it back. An exception from the update is logged
	 * and swallowed, so onPostExecute still shows the success toast.
	 */
	class StateLoader extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.d("New Package - StateLoader", "preExecute");
			}
			
			@Override
			protected Void doInBackground(Void... params) {

				if (pckg != null) {
					// Adds the new Package
					db.addPackage(pckg);
					Log.d("New Package - StateLoader", "Adding package");
					pckg.getData(null);
					// Updates the package
					try {
						db.updatePackage(pckg);
					} catch (Exception e ) {
						Log.d("exc", e.toString());
					}
					
					if ((pckg == null) || (db == null)) {
						Log.d("A", "SHIT");
					}
					
				}
			 
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread after doInBackground and builds the message from the
				// prefix resource, the quoted parcel name and the suffix resource.
				Toast.makeText(AddPackage.this, getString(R.string.msg_package_add_prefix)+" \"" +
						pckg.getName()+"\""+getString(R.string.msg_package_add_suffix), Toast.LENGTH_SHORT).show();
			}
		}
}
