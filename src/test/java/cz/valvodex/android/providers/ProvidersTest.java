/*
 * Runs each shipper's PackageProvider against a page served by a local PageServer and checks the
 * list of states it parses. Each test gets a fresh server in setUp, and tearDown closes it.
 * getData is called through reflection with a null Db. assertStates expects getData to return the
 * same provider and then compares getStates. withStates seeds earlier states, so the tests can
 * tell whether an unmatched or empty page keeps those states, clears them or replaces them with
 * NO_INFO.
 */
package cz.valvodex.android.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cz.valvodex.android.PageServer;
import cz.valvodex.android.core.Db;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each shipper's parser on a small page served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	/**
	 * The single state a provider puts in its list when the page matches but holds no rows; some
	 * providers also put it into an empty list when the page does not match.
	 */
	private static final String NO_INFO = "Nejsou dostupné žádné informace o zásilce.";
	private PageServer server;

	@Before
	public void setUp() throws Exception {
		server = new PageServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static PackageProvider getData(PackageProvider pckg, String url) throws Exception {
		// Looks up the public getData(String, Db) on the concrete class and calls it with a null
		// Db; an exception thrown inside arrives wrapped in InvocationTargetException.
		return (PackageProvider) pckg.getClass().getMethod("getData", String.class, Db.class).invoke(pckg, url, null);
	}

	private void assertStates(PackageProvider pckg, String url, String... states) throws Exception {
		// A parsed page returns the provider itself, so assertSame ties the states checked next to
		// the call just made.
		assertSame(pckg, getData(pckg, url));
		assertEquals(Arrays.asList(states), pckg.getStates());
	}

	private static PackageProvider withStates(PackageProvider pckg, String... states) {
		// Copies into an ArrayList because the list from Arrays.asList is fixed-size, and a parser
		// that clears it would throw UnsupportedOperationException.
		pckg.setStates(new ArrayList<String>(Arrays.asList(states)));
		return pckg;
	}

	@Test
	public void eachShipperPageGivesItsStates() throws Exception {
		// Reversed: the last row of the page comes first.
		assertStates(new CPostPackage("X"), server.serveHtml(
				"<div class=\"item-detail-content\"><table>\n"
				+ "<tr><td>1.3.2024</td><td>Podání zásilky</td><td>Praha</td><td>11000</td></tr>\n"
				+ "<tr><td>2.3.2024</td><td><a href=\"#\">Doručení</a></td><td></td><td></td></tr>\n"
				+ "</table></div><div class=\"patickaTaT\">"),
				"2.3.2024\nDoručení", "1.3.2024\n11000 (Praha)\nPodání zásilky");
		// The date carries a trailing space, so date plus time gives 2.3.2024 12:30. Each
		// checkpoint becomes "date time - description (location)", with the last checkpoint first.
		assertStates(new DHLPackage("X"), server.serveHtml(
				"{\"results\":[{\"checkpoints\":[{\"date\":\"1.3.2024 \",\"time\":\"10:00\",\"description\":\"Odesláno\",\"location\":\"Praha\"},"
				+ "{\"date\":\"2.3.2024 \",\"time\":\"12:30\",\"description\":\"Doručeno\",\"location\":\"Brno\"}]}]}"),
				"2.3.2024 12:30 - Doručeno (Brno)", "1.3.2024 10:00 - Odesláno (Praha)");
		// Fields in order are status, an optional comments fragment, location, time and date. Only
		// the second scan has comments, so both layouts are parsed. The expected times show the
		// 12-hour conversion: 12:30 AM gives 0:30 and 1:05 PM gives 13:05, and dates are rewritten
		// as day.month.year.
		String scan = "\"scanStatus\":\"%s\",%s\"scanLocation\":\"%s\",\"scanTime\":\"%s\",\"GMTOffset\":\"+01:00\",\"showReturnToShipper\":false,\"scanDate\":\"%s\"";
		assertStates(new FedexPackage("X"), server.serveHtml(
				"var detailInfoObject = {\"scans\":[{" + String.format(scan, "Picked up", "", "PRAHA", "12:30 AM", "Feb 9, 2024")
				+ "},{" + String.format(scan, "Delivered", "\"scanComments\":\"ok\",", "BRNO", "1:05 PM", "Dec 10, 2024")
				+ "}]};\nvar associatedShipmentsTab"),
				"10.12.2024 13:05 \nDelivered BRNO", "9.2.2024 0:30 \nPicked up PRAHA");
		// Each row becomes the date, then on the next line the place and the state, with the last
		// row first.
		assertStates(new GLSPackage("X"), server.serveHtml(
				"<table><tr class=\"a\"><td>1.3.2024</td><td>Praha</td><td>Převzato</td><td>-</td></tr>\n"
				+ "<tr class=\"b\"><td>2.3.2024</td><td>Brno</td><td>Doručeno</td><td>-</td></tr></table>"),
				"2.3.2024\nBrno Doručeno", "1.3.2024\nPraha Převzato");
		// The state cell holds date, time and text together. Inner tags such as <b> and <br/> are
		// dropped, and a line break separates the timestamp from the text.
		assertStates(new InTimePackage("X"), server.serveHtml(
				"<div class=\"package\"><table><tr><td>1</td><td class=\"state\">1.3.2024 10:00 Převzato</td></tr>"
				+ "<tr><td>2</td><td class=\"state\">02.03.2024 12:30 <b>Doručeno</b><br/></td></tr></table></div>"),
				"02.03.2024 12:30\nDoručeno", "1.3.2024 10:00\nPřevzato");
		// Page order.
		assertStates(new DPDPackage("X"), server.serveHtml(
				"<table class=\"alternatingTable\"><tr><th>Datum</th></tr>\n"
				+ "<tr><td>01.03.2024</td><td>Praha</td><td>Převzato</td><td>x</td><td>d</td><td>e</td></tr>\n"
				+ "<tr><td>02.03.2024</td><td><b>Brno</b></td><td>Doručeno&nbsp;&nbsp;adresátovi</td><td>x</td><td>d</td><td>e</td></tr>\n"
				+ "</table></div> <br><div>"),
				"01.03.2024\nPraha Převzato", "02.03.2024\nBrno Doručeno adresátovi");
		// Here status and place come first, then date and time on the second line, still in page
		// order.
		assertStates(new GeneralParcelPackage("X"), server.serveHtml(
				"<table><tr align=\"center\"><td>1.3.2024</td><td>10:00</td><td>Praha</td><td>Převzato</td><td>-</td></tr>\n"
				+ "<tr align=\"center\"><td>2.3.2024</td><td>12:30</td><td>Brno</td><td>Doručeno</td><td>-</td></tr></table>"),
				"Převzato, Praha\n1.3.2024 10:00", "Doručeno, Brno\n2.3.2024 12:30");
		// Rows are read after the Status heading; the spaces around the cells of the first row
		// must not reach the states.
		assertStates(new PPLPackage("X"), server.serveHtml(
				"<h2>Status </h2><table><tr class=\"odd\"> <td>1.3.2024</td> <td>Převzato</td> </tr>\n"
				+ "<tr class=\"even\"><td>2.3.2024</td><td>Doručeno</td></tr></table>"),
				"1.3.2024\nPřevzato", "2.3.2024\nDoručeno");
		// Fields in order are day, time, event name and note.
		String event = "<span class=\"event-day\">%s<br /> <span>%s</span> </span> <span class=\"event-name\">%s<span class=\"event-note\">%s</span></span>";
		// The note is appended to the name as written, so the second event, with an empty note,
		// yields the bare name.
		assertStates(new SPostPackage("X"), server.serveHtml(
				"<div class=\"results\">" + String.format(event, "01.03.2024", "10:00", "Podanie", " (Bratislava)")
				+ String.format(event, "02.03.2024", "12:30", "Doručenie", "") + "</div>"),
				"01.03.2024 10:00\nPodanie (Bratislava)", "02.03.2024 12:30\nDoručenie");
		// The page is windows-1250 sent as UTF-8, so its "á" decodes to U+FFFD as the pattern expects.
		assertStates(withStates(new TopTransPackage("X"), "earlier"), server.serve("text/html; charset=UTF-8",
				"<table><tr> <th>Stav zásilky</th> <td>Doruceno &amp; podepsano</td></tr></table>".getBytes(Charset.forName("windows-1250"))),
				"Doruceno & podepsano");
	}

	@Test
	public void unmatchedPageKeepsEarlierStatesAndMarksAnEmptyList() throws Exception {
		String url = server.serveHtml("<html><body>Zásilka nenalezena</body></html>");
		// On an unmatched page each of these seven returns null and puts NO_INFO into an empty
		// list.
		List<PackageProvider> marking = Arrays.asList(new DHLPackage("X"), new DPDPackage("X"), new FedexPackage("X"),
				new GLSPackage("X"), new GeneralParcelPackage("X"), new PPLPackage("X"), new TopTransPackage("X"));
		for (PackageProvider pckg : marking) {
			// The provider's toString labels the assertion, so a failure shows which parser broke.
			assertNull(pckg.toString(), getData(pckg, url));
			assertEquals(pckg.toString(), Arrays.asList(NO_INFO), pckg.getStates());
			// Replacing the placeholder shows that a second unmatched page leaves a non-empty list
			// alone rather than marking it again.
			pckg.getStates().set(0, "earlier");
			assertNull(getData(pckg, url));
			assertEquals(pckg.toString(), Arrays.asList("earlier"), pckg.getStates());
		}
		// Česká pošta marks nothing: an empty list stays empty.
		PackageProvider cpost = new CPostPackage("X");
		assertNull(getData(cpost, url));
		assertEquals(0, cpost.getStates().size());
		assertNull(getData(withStates(cpost, "earlier"), url));
		assertEquals(Arrays.asList("earlier"), cpost.getStates());
	}

	@Test
	public void inTimeAndSlovakPostClearStatesOnAnUnmatchedPage() throws Exception {
		// Unlike the providers in the previous test, these two empty a seeded list on a page they
		// do not match.
		String url = server.serveHtml("<html>nic</html>");
		for (PackageProvider pckg : new PackageProvider[] { new InTimePackage("X"), new SPostPackage("X") }) {
			assertNull(getData(withStates(pckg, "earlier"), url));
			assertEquals(pckg.toString(), 0, pckg.getStates().size());
		}
		// InTime's block found, but no row with a state cell.
		PackageProvider inTime = withStates(new InTimePackage("X"), "earlier");
		// Finding the package block is not enough: with no state cell the list is still emptied
		// and null returned.
		assertNull(getData(inTime, server.serveHtml("<div class=\"package\"><p>Zásilka nenalezena</p></div>")));
		assertEquals(0, inTime.getStates().size());
	}

	@Test
	public void matchedPageWithoutRowsReplacesStatesWithThePlaceholder() throws Exception {
		// Here the page matches, so getData returns the provider and the seeded state gives way to
		// NO_INFO alone.
		assertStates(withStates(new DHLPackage("X"), "earlier"), server.serveHtml("{\"results\":[]}"), NO_INFO);
		assertStates(withStates(new DPDPackage("X"), "earlier"),
				server.serveHtml("<table class=\"alternatingTable\"><tr><th>-</th></tr></table></div><br><div>"), NO_INFO);
		assertStates(withStates(new FedexPackage("X"), "earlier"),
				server.serveHtml("var detailInfoObject = {};var associatedShipmentsTab"), NO_INFO);
		assertStates(withStates(new PPLPackage("X"), "earlier"), server.serveHtml("Status <table></table>"), NO_INFO);
	}
}
