/*
 * Checks three HTTP helpers against a local PageServer: the core Downloader's static DownloadText,
 * the web Downloader that carries cookies and a form, and SimpleDownloader. Each test serves
 * windows-1250 bytes, so the result shows which charset decoded them. Each test also uses deadUrl
 * to see what a helper gives when the request fails: an empty string from the core helper, null
 * from the other two.
 */
package cz.valvodex.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.valvodex.android.PageServer;

import java.nio.charset.Charset;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTTP helpers against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadersTest {
	/**
	 * Every accented letter here exists in windows-1250, and the same bytes read as ISO-8859-1
	 * give other characters, so a wrong charset shows in the result.
	 */
	private static final String TEXT = "Příliš žluťoučký kůň";
	private static final byte[] CP1250 = TEXT.getBytes(Charset.forName("windows-1250"));
	private PageServer server;
	private String deadUrl;

	@Before
	public void setUp() throws Exception {
		// Try-with-resources closes this server before any request is made, leaving a URL that
		// fails to connect.
		try (PageServer closed = new PageServer()) {
			deadUrl = closed.serveHtml("");
		}
		server = new PageServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void coreDownloaderDecodesWithTheGivenEncodingAndGivesNothingOnFailure() {
		String url = server.serve("text/html", CP1250);
		// No charset in the answer and none given: ISO-8859-1.
		assertEquals(new String(CP1250, Charset.forName("ISO-8859-1")), cz.valvodex.android.core.Downloader.DownloadText(url));
		assertEquals(TEXT, cz.valvodex.android.core.Downloader.DownloadText(url, "windows-1250"));
		// A failed request gives an empty page, not the exception's message.
		assertEquals("", cz.valvodex.android.core.Downloader.DownloadText(deadUrl));
	}

	@Test
	public void getAndPostSendCookiesAndFormAndDecodeTheResult() {
		String url = server.serve("text/html", CP1250);
		Downloader downloader = new Downloader(url);
		BasicClientCookie cookie = new BasicClientCookie("session", "abc");
		// Domain and path must match the served URL for the cookie to be sent; the check on
		// server.cookie shows that it was.
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		downloader.addCookie(cookie);
		downloader.setResultEncoding("windows-1250");
		assertEquals(TEXT, downloader.getData());
		assertEquals("session=abc", server.cookie);

		downloader.addPostParam(new BasicNameValuePair("q", "žluť a kůň"));
		assertEquals(TEXT, downloader.postData());
		assertEquals("session=abc", server.cookie);
		// The form is encoded as UTF-8, so ž becomes %C5%BE and each space becomes +.
		assertEquals("q=%C5%BElu%C5%A5+a+k%C5%AF%C5%88", server.requestBody);

		downloader.setUrl(deadUrl);
		// On failure both the GET and the POST of this Downloader give null.
		assertNull(downloader.getData());
		assertNull(downloader.postData());
	}

	@Test
	public void simpleDownloaderGivesThePageOrNull() {
		assertEquals(TEXT, SimpleDownloader.DownloadText(server.serve("text/plain; charset=windows-1250", CP1250)));
		assertNull(SimpleDownloader.DownloadText(deadUrl));
	}
}
