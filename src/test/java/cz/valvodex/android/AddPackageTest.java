/*
 * Drives the add-parcel form through Robolectric and checks what reaches Db, the preferences and
 * the screen. Each test opens a fresh AddPackage, types into its fields, clicks its buttons and
 * then reads toasts, dialogs, stored packages and started intents. Before every test, AsyncTasks
 * are set to run on the calling thread, so a submit's background work is done when the click
 * returns and only its posted results wait on the main looper.
 */
package cz.valvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.providers.PackageProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPackageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void runTasksInline() {
		// Any AsyncTask the form starts runs its background step inline on the test thread instead
		// of waiting in an executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static AddPackage open() {
		// setup() takes the activity through create, start and resume, so the form's listeners and
		// its stored defaults are in place before a test acts.
		return Robolectric.buildActivity(AddPackage.class).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void emptyTrackingOrNameIsRefused() {
		AddPackage add = open();
		// With both fields empty, the tracking number is checked first, so its error is the toast.
		// Once it is filled, the name's error follows, and the screen stays open with nothing
		// stored.
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.err_tracking_missing), ShadowToast.getTextOfLatestToast());
		type(add, R.id.editTracking, "RR123");
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.err_package_name_missing), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, new Db(app).getAllPackages().size());
	}

	@Test
	public void filledFormSavesTheParcelAndRemembersTheShipper() {
		AddPackage add = open();
		((Spinner) add.findViewById(R.id.spShipper)).setSelection(7); // PPL
		// A chunk with a character other than a letter, digit, '/' or '-' is dropped whole.
		type(add, R.id.editTracking, "AB 12");
		assertEquals("", ((EditText) add.findViewById(R.id.editTracking)).getText().toString());
		// A chunk made only of letters, digits, '-' and '/' passes through unchanged.
		type(add, R.id.editTracking, "AB-12/3");
		type(add, R.id.editName, "Boty");
		add.findViewById(R.id.btnSubmit).performClick();
		// Runs what the submit posted to the main looper, which finishes the screen and shows the
		// confirmation toast.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(add.isFinishing());
		List<PackageProvider> stored = new Db(app).getAllPackages();
		assertEquals(1, stored.size());
		// Spinner position 7 is stored as provider id 2, the same id that last_provider holds
		// below.
		assertEquals(2, stored.get(0).getProviderId());
		assertEquals("AB-12/3", stored.get(0).getPackageId());
		assertEquals("Boty", stored.get(0).getName());
		// The shipper's site can't be reached here: PPL's placeholder state is what was fetched.
		assertEquals(Arrays.asList("Nejsou dostupné žádné informace o zásilce."), stored.get(0).getStates());
		assertEquals("Zásilka \"Boty\" byla přidána.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("last_provider", 0));
		// A new form reads last_provider back and preselects position 7 again.
		assertEquals(7, ((Spinner) open().findViewById(R.id.spShipper)).getSelectedItemPosition());
	}

	@Test
	public void scanUsesTheScannerAppOrOffersIt() {
		AddPackage add = open();
		// No scanner app is installed yet, so the click asks whether to get one instead of
		// starting a scan.
		add.findViewById(R.id.btnScan).performClick();
		assertEquals(app.getString(R.string.barcode_scanner_question),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		// Once the scanner's package is known to the package manager, the click starts its SCAN
		// intent for a result.
		shadowOf(app.getPackageManager()).installPackage(scanner);
		add.findViewById(R.id.btnScan).performClick();
		IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// A successful result's SCAN_RESULT extra becomes the tracking number.
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "RR123456789CZ"));
		assertEquals("RR123456789CZ", ((EditText) add.findViewById(R.id.editTracking)).getText().toString());

		add.findViewById(R.id.btnScan).performClick();
		// A canceled scan with no data brings up a dialog titled with the read-failure text.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.barcode_read_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("scanShow", false).commit();
		// With scanShow false, a newly opened form hides the scan button.
		assertEquals(View.GONE, open().findViewById(R.id.btnScan).getVisibility());
	}
}
