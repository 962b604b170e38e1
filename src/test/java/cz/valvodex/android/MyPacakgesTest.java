/*
 * Fills Db with four parcels from different shippers, opens the package list the way the home
 * screen does and reads each row back as text. The test then taps a row, checks the detail intent
 * the list starts, deletes a parcel behind the list's back and returns a result for request code
 * 1, so the list rebuilds. The store helper is shared with the other tests as the way to put a
 * parcel with chosen states into Db.
 */
package cz.valvodex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.providers.CPostPackage;
import cz.valvodex.android.providers.DPDPackage;
import cz.valvodex.android.providers.PPLPackage;
import cz.valvodex.android.providers.PackageProvider;
import cz.valvodex.android.providers.UPSPackage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MyPacakgesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	static PackageProvider store(Db db, PackageProvider pckg, String name, String... states) {
		// States are set only after the add and are then written with updatePackage. When no
		// states are passed, the list given is empty.
		pckg.setName(name);
		db.addPackage(pckg);
		pckg.setStates(new ArrayList<String>(Arrays.asList(states)));
		db.updatePackage(pckg);
		return pckg;
	}

	/** A row as it reads: number, "[short] name" and the last state. */
	private static String row(LinearLayout rows, int i) {
		LinearLayout item = (LinearLayout) rows.getChildAt(i);
		// A row holds its number as child 0 and, as child 1, a group with the "[short] name" text
		// first and the last state second.
		LinearLayout text = (LinearLayout) item.getChildAt(1);
		return ((TextView) item.getChildAt(0)).getText() + " " + ((TextView) text.getChildAt(0)).getText()
				+ " | " + ((TextView) text.getChildAt(1)).getText();
	}

	@Test
	public void listsEveryParcelNumberedFromOneAndOpensItsDetail() {
		Db db = new Db(app);
		PackageProvider boty = store(db, new PPLPackage("AB-1"), "Boty", "Převzato", "Doručeno");
		store(db, new CPostPackage("RR1"), "Kniha");
		PackageProvider auto = store(db, new DPDPackage("D1"), "Auto", "Na cestě");
		store(db, new UPSPackage("1Z"), "Zámek", "Doručeno");

		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btnMyPackages).performClick();
		MyPacakges list = Robolectric.buildActivity(MyPacakges.class, shadowOf(home).getNextStartedActivity()).setup().get();
		LinearLayout rows = list.findViewById(R.id.layPackages);
		assertEquals(4, rows.getChildCount());
		// Rows come in name order (Auto, Boty, Kniha, Zámek), not in the order the parcels were
		// stored, and a parcel with no states shows an empty last state.
		assertEquals("1 [DPD] Auto | Na cestě", row(rows, 0));
		assertEquals("2 [PPL] Boty | Doručeno", row(rows, 1));
		assertEquals("3 [ČP] Kniha | ", row(rows, 2));
		assertEquals("4 [UPS] Zámek | Doručeno", row(rows, 3));

		// Row 1 is Boty, so the detail intent carries Boty's id under data_id.
		rows.getChildAt(1).performClick();
		IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1, detail.requestCode);
		assertEquals(PackageDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(boty.getId(), detail.intent.getIntExtra("data_id", 0));

		// Back from the detail, which deleted a parcel: the list is built again from 1.
		db.removePackage(auto);
		// The result is matched to request code 1 through its intent, which makes the list reload
		// from Db and number its rows again from 1.
		shadowOf(list).receiveResult(detail.intent, Activity.RESULT_OK, null);
		assertEquals(3, rows.getChildCount());
		assertEquals("1 [PPL] Boty | Doručeno", row(rows, 0));
		assertEquals("2 [ČP] Kniha | ", row(rows, 1));
	}
}
