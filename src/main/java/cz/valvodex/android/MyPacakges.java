package cz.valvodex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cz.valvodex.android.components.PackageItem;
import cz.valvodex.android.core.Db;
import cz.valvodex.android.providers.PackageProvider;

/**
 * List of every stored package, one PackageItem row each. A tap on a row opens PackageDetail
 * with request code 1; the list is built again when that screen returns.
 */
public class MyPacakges
	extends GoogleAnalyticsActivity
	implements View.OnClickListener {
	private LinearLayout layPackages;
	private Db db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_packages);
		db = new Db(getApplicationContext());
		findViewById(R.id.btnHome).setOnClickListener(this);
		layPackages = (LinearLayout) findViewById(R.id.layPackages);
		showPackages();
	}

	private void showPackages() {
		layPackages.removeAllViews();
		// PackageItem numbers its rows from this shared counter, so each showing starts at 1.
		PackageItem.count = 0;
		for (PackageProvider pckg : db.getAllPackages()) {
			layPackages.addView(new PackageItem(this, pckg));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			showPackages();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnHome) {
			finish();
			overridePendingTransition(0, 0);
		}
	}
}
