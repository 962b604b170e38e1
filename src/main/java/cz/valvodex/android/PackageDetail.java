package cz.valvodex.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.providers.PackageProvider;

/**
 * Detail of one stored package, opened with the int extra "data_id" from the list or from a
 * notification. It shows every state and can refresh or delete the package.
 */
public class PackageDetail
	extends GoogleAnalyticsActivity
	implements View.OnClickListener {
	private Db db;
	private PackageProvider pckg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new Db(getApplicationContext());
		pckg = db.getPackage(getIntent().getIntExtra("data_id", 0));
		// An unknown or removed package, e.g. from an old notification, has nothing to show.
		if (pckg == null) {
			finish();
			return;
		}
		setContentView(R.layout.package_detail);
		findViewById(R.id.btnHome).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		showPackage();
	}

	private void showPackage() {
		((TextView) findViewById(R.id.tvName)).setText("[" + pckg.getProviderShort() + "] " + pckg.getName());
		((TextView) findViewById(R.id.tvShipper)).setText(pckg.toString());
		((TextView) findViewById(R.id.tvTracking)).setText(pckg.getPackageId());
		LinearLayout layStates = (LinearLayout) findViewById(R.id.layStates);
		layStates.removeAllViews();
		for (String state : pckg.getStates()) {
			TextView tvState = new TextView(this);
			tvState.setText(state);
			tvState.setPadding(0, 5, 0, 5);
			layStates.addView(tvState);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnHome:
				finish();
				overridePendingTransition(0, 0);
			break;
			case R.id.btnRefresh:
				new StateLoader().execute();
			break;
			case R.id.btnDelete:
				db.removePackage(pckg);
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			break;
		}
	}

	/**
	 * Fetches the states in the background, stores them and tells how many are new.
	 */
	class StateLoader extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			pckg.getData(null);
			return db.updatePackageWithDiffCount(pckg);
		}

		@Override
		protected void onPostExecute(Integer newStates) {
			Toast.makeText(PackageDetail.this, getString(R.string.msg_new_states, newStates), Toast.LENGTH_SHORT).show();
			showPackage();
		}
	}
}
