/*
 * Base activity that adds usage tracking. onCreate increments and onDestroy decrements an activity
 * count in GoogleAnalyticsSessionManager, and each resume records a page view named after the
 * concrete class, such as "/App/Android/AddPackage", then dispatches it.
 */
package cz.valvodex.android;

import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import cz.valvodex.android.base.BaseActivity;

public abstract class GoogleAnalyticsActivity
	extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first call passes the Application, and onDestroy fetches the same manager with no
		// argument.
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsTracker.getInstance().trackPageView("/App/Android/" + getClass().getSimpleName());
		GoogleAnalyticsTracker.getInstance().dispatch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
}
