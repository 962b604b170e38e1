/*
 * Checks, through Robolectric, the home screen's navigation, its control of the watch service and
 * its back-button behaviour. Opening the screen starts or stops DownloaderService according to the
 * enable_watch preference. The first back press stores a flag, so the rating prompt is shown once
 * and later back presses close the screen.
 */
package cz.valvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import cz.valvodex.android.core.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachButtonOpensItsScreen() {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		int[] buttons = { R.id.btnAddPackage, R.id.btnMyPackages, R.id.btnSettings };
		Class<?>[] screens = { AddPackage.class, MyPacakges.class, ConfigScreen.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each click queues one started intent, and getNextStartedActivity takes it off the
			// queue, so index i pairs each button with its screen.
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void watchServiceFollowsThePreference() {
		Robolectric.buildActivity(HomeScreen.class).setup();
		// With enable_watch unset, opening the screen starts the service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloaderService.class.getName(), started.getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_watch", false).commit();
		Robolectric.buildActivity(HomeScreen.class).setup();
		// With enable_watch false, a new home screen starts nothing and stops the service instead.
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void firstBackAsksForRatingThenBackFinishes() {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(home.isFinishing());
		// The first back press shows the rating dialog, keeps the screen open and records
		// stars_asked.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("stars_asked", false));

		home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// A new screen finds stars_asked already stored, so back finishes it straight away.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
