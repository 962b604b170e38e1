/*
 * Opens PackageDetail on parcels put into Db by MyPacakgesTest.store and checks the shown fields,
 * deletion, the refresh toast and the screen closing on an unknown id. The refresh tests run
 * AsyncTasks inline and then idle the main looper, so both the background fetch and the
 * post-execute step are done before the assertions.
 */
package cz.valvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.providers.PPLPackage;
import cz.valvodex.android.providers.PackageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Db db = new Db(app);

	private static PackageDetail open(int id) {
		// data_id is the one extra the screen reads to find its package.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageDetail.class).putExtra("data_id", id);
		return Robolectric.buildActivity(PackageDetail.class, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> states(Activity screen) {
		LinearLayout layStates = screen.findViewById(R.id.layStates);
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < layStates.getChildCount(); i++) {
			states.add(((TextView) layStates.getChildAt(i)).getText().toString());
		}
		return states;
	}

	@Test
	public void showsTheParcelAndDeletesIt() {
		PackageProvider boty = MyPacakgesTest.store(db, new PPLPackage("AB-1"), "Boty", "Převzato", "Doručeno");
		PackageDetail detail = open(boty.getId());
		assertEquals("[PPL] Boty", text(detail, R.id.tvName));
		// The shipper line is the package's toString, PPL for this provider, and the states appear
		// as one TextView each, in stored order.
		assertEquals("PPL", text(detail, R.id.tvShipper));
		assertEquals("AB-1", text(detail, R.id.tvTracking));
		assertEquals(Arrays.asList("Převzato", "Doručeno"), states(detail));

		detail.findViewById(R.id.btnDelete).performClick();
		assertTrue(detail.isFinishing());
		// Deleting removes the package from Db and sets RESULT_OK before finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertNull(db.getPackage(boty.getId()));
		assertEquals(0, db.getAllPackages().size());
	}

	@Test
	public void refreshStoresWhatWasFetchedAndTellsHowManyAreNew() {
		// Without an inline executor, the refresh task would stay queued, and neither Db nor the
		// screen would change.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PackageProvider boty = MyPacakgesTest.store(db, new PPLPackage("AB-1"), "Boty");
		PackageDetail detail = open(boty.getId());
		assertEquals(0, states(detail).size());

		detail.findViewById(R.id.btnRefresh).performClick();
		// Stored with no states, the parcel gains only the placeholder, so the toast counts 1 and
		// the screen redraws with that state.
		shadowOf(Looper.getMainLooper()).idle();
		// The site can't be reached here: PPL's placeholder is the one new state.
		List<String> fetched = Arrays.asList("Nejsou dostupné žádné informace o zásilce.");
		assertEquals(fetched, db.getPackage(boty.getId()).getStates());
		assertEquals("Nové stavy: 1", ShadowToast.getTextOfLatestToast());
		assertEquals(fetched, states(detail));
	}

	@Test
	public void refreshOfAParcelDeletedOnAnotherScreenStillStoresAndCounts() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PackageProvider boty = MyPacakgesTest.store(db, new PPLPackage("AB-1"), "Boty");
		PackageDetail fromList = open(boty.getId());
		// A second screen deletes the parcel while the first still holds it in memory. The first
		// screen's refresh then runs on that held object, and its toast still counts 1.
		open(boty.getId()).findViewById(R.id.btnDelete).performClick();
		fromList.findViewById(R.id.btnRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nové stavy: 1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownParcelClosesTheScreen() {
		// Id 42 was never stored, so getPackage gives null and onCreate finishes before setting
		// any layout.
		assertTrue(open(42).isFinishing());
	}
}
