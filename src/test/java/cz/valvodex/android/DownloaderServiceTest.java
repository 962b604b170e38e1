/*
 * Runs the watch service's timed update directly, checks what it stores and notifies, then follows
 * a notification into PackageDetail. Parcels are put in through MyPacakgesTest.store, the
 * check_timeout preference decides which of them get fetched, and the NotificationManager shadow
 * shows what was posted. A second test calls the widget service's onStartCommand with no intent.
 */
package cz.valvodex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.core.DownloaderService;
import cz.valvodex.android.core.UpdateWidgetService;
import cz.valvodex.android.providers.CPostPackage;
import cz.valvodex.android.providers.PPLPackage;
import cz.valvodex.android.providers.PackageProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service's timed task once, now. */
	private static void runTask() throws Exception {
		// Creating the service makes its updateTask. The test reads that private field and runs it
		// on this thread, so one update happens without waiting on a timer; then the service is
		// destroyed.
		ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class).create();
		Field task = DownloaderService.class.getDeclaredField("updateTask");
		task.setAccessible(true);
		((TimerTask) task.get(service.get())).run();
		service.destroy();
	}

	@Test
	public void grownStatesAreStoredAndNotifiedWithTheDetail() throws Exception {
		Db db = new Db(app);
		PackageProvider boty = MyPacakgesTest.store(db, new PPLPackage("AB-1"), "Boty");
		// Česká pošta adds nothing when its site can't be reached: no growth, no notification.
		MyPacakgesTest.store(db, new CPostPackage("RR1"), "Kniha");
		NotificationManager notifications = app.getSystemService(NotificationManager.class);

		// Nothing was updated within a zero window, so nothing is fetched.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("check_timeout", 0).commit();
		runTask();
		assertEquals(0, shadowOf(notifications).size());

		// Removing the key makes the service use its own default window, so the PPL parcel is
		// fetched and grows by its placeholder state.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("check_timeout").commit();
		runTask();
		assertEquals(Arrays.asList("Nejsou dostupné žádné informace o zásilce."), db.getPackage(boty.getId()).getStates());
		assertEquals(1, shadowOf(notifications).size());
		// The notification is posted under the package's id, and its ticker carries the shipper's
		// short name and the parcel's name.
		Notification notification = shadowOf(notifications).getNotification(boty.getId());
		assertEquals("Nový stav zásilky [PPL] Boty", notification.tickerText.toString());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's saved intent opens PackageDetail on that same package.
		PackageDetail detail = Robolectric.buildActivity(PackageDetail.class, open).setup().get();
		assertEquals("[PPL] Boty", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void widgetServiceRestartedWithoutAnIntentKeepsRunning() {
		UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
		// Given a null intent, as on a restart by the system, the service still returns
		// START_STICKY, so it asks to be kept running rather than stopped.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
	}
}
