/*
 * Builds, in code, one list row for a tracked package: a running number on the left, then a header
 * with the provider short name and the package name, and the latest state text under it. A static
 * counter shared by all rows numbers each new row and picks alternating dark backgrounds, so
 * numbers follow construction order. Tapping the row opens the package detail screen for a result,
 * keyed by the package's database id.
 */
package cz.valvodex.android.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.valvodex.android.HomeScreen;
import cz.valvodex.android.PackageDetail;
import cz.valvodex.android.providers.PackageProvider;

public class PackageItem extends LinearLayout implements OnClickListener {
	
	LinearLayout layText;
	TextView tvName; 		// nazev balíku
	TextView tvState;		// posledni stav
	
	Activity parentActivity;
	
	/**
	 * Incremented once per constructed row; its value at that moment becomes the row's shown
	 * number and decides its background parity.
	 */
	public static int count = 0;
	
	// baliky
	PackageProvider pckg;

	public PackageItem(Activity parent, PackageProvider pckg) {
		super(parent); 
		
		parentActivity = parent;
		
		// inkrementace poctu
		count++;
		
		// samotne zobrazeni
		TextView tvNum;
		
		// pozadi celeho layoutu
		switch(count%2) {
			// Odd counts get dark grey and even counts get black, so the first row built (count 1)
			// is grey and the second is black.
			case 1: // odd
				setBackgroundColor(Color.rgb(40, 40, 40));
				break;
			case 0: // even
				setBackgroundColor(Color.rgb(0, 0, 0));
				break;
		}
		
		// orientace layoutu a paddingy kolem
		setPadding((int) (5 * HomeScreen.scale + 0.5f), (int) (15 * HomeScreen.scale + 0.5f), (int) (20 * HomeScreen.scale + 0.5f), (int) (15 * HomeScreen.scale + 0.5f));
		setOrientation(LinearLayout.HORIZONTAL);
		
		// balik
		this.pckg = pckg;
		
		// inicializace clicku
		setOnClickListener(this);
		
		// vnitrni textovy layout
		layText = new LinearLayout(getContext());
		layText.setOrientation(LinearLayout.VERTICAL);
		
		// populate data		
		Log.d("PackageItem","in constructor");

		tvNum = new TextView(getContext());
		tvNum.setText(String.valueOf(count));
		tvNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,34);
		tvNum.setBackgroundColor(Color.TRANSPARENT);
		// Sizes are dp values turned into pixels with HomeScreen.scale plus 0.5 before truncation,
		// which rounds to the nearest pixel, e.g. 50 dp at scale 1.5 gives (int) 75.5 = 75 px.
		tvNum.setWidth((int) (50 * HomeScreen.scale + 0.5f));
		tvNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvNum.setPadding(0, (int) (2 * HomeScreen.scale + 0.5f), (int) (10 * HomeScreen.scale + 0.5f), 0);
		
		tvName = new TextView(getContext());
		tvName.setText("[" + pckg.getProviderShort() + "] " + pckg.getName().toString());
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		tvName.setBackgroundColor(Color.TRANSPARENT);
		tvName.setTextColor(Color.WHITE);
		
		tvState = new TextView(getContext());
		tvState.setBackgroundColor(Color.TRANSPARENT);
		tvState.setText("");
		tvState.setTextColor(Color.rgb(200, 200, 200));
		tvState.setPadding((int) (3 * HomeScreen.scale + 0.5f), (int) (5 * HomeScreen.scale + 0.5f), 0, 0);
		
		// Only the last entry of the states list is shown; with no states the text stays empty.
		if (pckg.getStates().size() > 0) tvState.setText(pckg.getStates().get(pckg.getStates().size() - 1));
		
		layText.addView(tvName);
		layText.addView(tvState);
	
		// vlozeni do layoutu		
		addView(tvNum);
		addView(layText);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public PackageProvider getPackage() {
		return pckg;
	}

	public void onClick(View v) {
		// Only clicks on the row itself start the detail screen.
		if (v == this) {
			// package detail intent
			Intent intDetail = new Intent(parentActivity, PackageDetail.class);

			intDetail.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intDetail.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The row id travels under the extra key data_id, the same key the update notification
			// uses to open this screen.
			intDetail.putExtra("data_id", pckg.getId());
			parentActivity.startActivityForResult(intDetail, 1);
		}
	}

}
