package cz.valvodex.android;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Keeps one tracker session open while any tracked activity is alive: the first live activity
 * starts it, the last one to be destroyed stops it.
 */
public class GoogleAnalyticsSessionManager {
	private static GoogleAnalyticsSessionManager instance;

	private final Application application;
	private int activityCount = 0;

	private GoogleAnalyticsSessionManager(Application application) {
		this.application = application;
	}

	public static GoogleAnalyticsSessionManager getInstance(Application application) {
		if (instance == null) {
			instance = new GoogleAnalyticsSessionManager(application);
		}
		return instance;
	}

	/**
	 * Only valid after getInstance(Application) has run, which every tracked activity's onCreate
	 * does.
	 */
	public static GoogleAnalyticsSessionManager getInstance() {
		return instance;
	}

	public synchronized void incrementActivityCount() {
		if (activityCount == 0) {
			GoogleAnalyticsTracker.getInstance().startNewSession(
					application.getText(R.string.ga_api_key).toString(), application);
		}
		activityCount++;
	}

	public synchronized void decrementActivityCount() {
		activityCount--;
		if (activityCount == 0) {
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}
}
