/*
 * Checks the settings screen against the default SharedPreferences and the DownloaderService it
 * controls. Each test opens ConfigScreen, discards the service start and stop events caused by
 * opening it, changes one control and then reads the stored preference, a layout's visibility and
 * the service queues. Reopening the screen shows whether a stored choice is read back. The last
 * test follows the sync box into WelcomeScreen and saves an API key there.
 */
package cz.valvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cz.valvodex.android.base.BaseActivityIface;
import cz.valvodex.android.core.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private ConfigScreen open() {
		ConfigScreen config = Robolectric.buildActivity(ConfigScreen.class).setup().get();
		// Runs whatever the screen posted to the main looper while opening, so those effects are
		// done before the test acts and can't be mistaken for its own.
		shadowOf(Looper.getMainLooper()).idle();
		return config;
	}

	/** Tells whether the service was stopped and started again since the last call. */
	private boolean serviceRestarted() {
		// Both queues are drained to empty, so each call reports only what happened since the
		// previous one. A stop alone or a start alone gives false.
		boolean started = false, stopped = false;
		while (shadowOf(app).getNextStartedService() != null) started = true;
		while (shadowOf(app).getNextStoppedService() != null) stopped = true;
		return started && stopped;
	}

	@Test
	public void watchBoxStoresItAndStartsOrStopsTheService() {
		ConfigScreen config = open();
		// Called only for its draining, to throw away the start and stop events from opening the
		// screen.
		serviceRestarted();
		config.findViewById(R.id.cbWatchEnable).performClick();
		// One click on the checked box turns watching off: the preference becomes false, the watch
		// settings are hidden, and the service is stopped without being started.
		assertEquals(false, prefs.getBoolean("enable_watch", true));
		assertEquals(View.GONE, config.findViewById(R.id.layWatch).getVisibility());
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		config.findViewById(R.id.cbWatchEnable).performClick();
		assertEquals(true, prefs.getBoolean("enable_watch", false));
		assertEquals(View.VISIBLE, config.findViewById(R.id.layWatch).getVisibility());
		assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void intervalAndTimeoutChoicesAreStored() {
		ConfigScreen config = open();
		serviceRestarted();
		((Spinner) config.findViewById(R.id.spWatchInterval)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Interval position 0 stores 1800000 under check_interval and restarts the service,
		// stopping it and then starting it again.
		assertEquals(1800000L, prefs.getLong("check_interval", 0));
		assertTrue(serviceRestarted());
		((Spinner) config.findViewById(R.id.spWatchCancelTimeout)).setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2419200000L, prefs.getLong("check_timeout", 0));
		// Timeout position 10 stores 2419200000, but the running service is left alone.
		assertFalse(serviceRestarted());

		config = open();
		// A reopened screen selects the positions that match the stored values.
		assertEquals(0, ((Spinner) config.findViewById(R.id.spWatchInterval)).getSelectedItemPosition());
		assertEquals(10, ((Spinner) config.findViewById(R.id.spWatchCancelTimeout)).getSelectedItemPosition());
	}

	@Test
	public void analyticsChoiceIsStoredAndShownAgain() {
		CheckBox analytics = open().findViewById(R.id.cbSendAnalyticsInfo);
		// With nothing stored, the analytics box shows checked. A click stores false, and a new
		// screen shows the box unchecked.
		assertTrue(analytics.isChecked());
		analytics.performClick();
		assertFalse(prefs.getBoolean("send_analytics", true));
		assertFalse(((CheckBox) open().findViewById(R.id.cbSendAnalyticsInfo)).isChecked());
	}

	@Test
	public void syncOpensTheWebLoginWhichStoresTheApiKey() {
		ConfigScreen config = open();
		config.findViewById(R.id.cbSync).performClick();
		IntentForResult login = shadowOf(config).getNextStartedActivityForResult();
		// The sync box opens WelcomeScreen for a result under REQUEST_CONFIG_WEB_LOGIN.
		assertEquals(BaseActivityIface.REQUEST_CONFIG_WEB_LOGIN, login.requestCode);
		assertEquals(WelcomeScreen.class.getName(), login.intent.getComponent().getClassName());

		// The login screen is built from the same intent the settings screen started, as the
		// system would do.
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, login.intent).setup().get();
		((EditText) welcome.findViewById(R.id.editApiKey)).setText("k3y");
		welcome.findViewById(R.id.btnSaveKey).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		assertEquals("k3y", prefs.getString(BaseActivityIface.PREF_API_KEY, null));

		welcome = Robolectric.buildActivity(WelcomeScreen.class, login.intent).setup().get();
		EditText key = welcome.findViewById(R.id.editApiKey);
		// Reopened, the login field shows the stored key. Clearing it and saving stores the empty
		// string and reports RESULT_CANCELED.
		assertEquals("k3y", key.getText().toString());
		key.setText("");
		welcome.findViewById(R.id.btnSaveKey).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).getResultCode());
		assertEquals("", prefs.getString(BaseActivityIface.PREF_API_KEY, null));
	}
}
