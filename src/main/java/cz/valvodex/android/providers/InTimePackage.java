/*
 * Tracks an In-Time package by downloading its tracking page and scraping the state rows into the
 * inherited states list. getData(Db) builds the address with getUrl and passes it to the
 * two-argument getData. That method flattens the HTML, narrows it to the package block and then to
 * the state table, and extracts one entry per state cell. It returns null when the page lacks
 * either block.
 */
package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package provider: In-Time
 */
final public class InTimePackage extends PackageProvider {

	static final public int PROVIDER_ID = 10;
	/**
	 * Provider short name.
	 */
	static final public String PROVIDER_SHORT = "IT";

	/**
	 * Provider name.
	 */
	static final protected String PROVIDER_NAME = "In-Time";

	protected String URL_BASE = "http://www.intime.cz/trace/index.php?orderNumber=";
	protected String URL_SUFIX = "";

	public InTimePackage(int id) {
		super(id);
	}

	public InTimePackage(String packageID) {
		super(packageID);
	}

	/**
	 * @see cz.valvodex.android.providers.PackageProvider#toString()
	 */
	@Override
	public String toString() {
		return PROVIDER_NAME;
	}

	/**
	 * @see cz.valvodex.android.providers.PackageProvider#getData(cz.valvodex.android.core.Db)
	 */
	@Override
	public PackageProvider getData(Db db) {
		return getData(getUrl(), db);
	}

	/**
	 * Get URL of package source document.
	 *
	 * @return URL.
	 */
	@Override
	protected String getUrl() {
		// Uri.encode percent-escapes the number, so a space becomes "%20".
		return URL_BASE + Uri.encode(packageID) + URL_SUFIX;
	}

	/**
	 * Load data for package from InTime web site.
	 * 
	 * @param url
	 *            URL used for data retrieval.
	 * @return InTimePackage
	 */
	public PackageProvider getData(String url, Db db) {
		String data = super.getStringData(url);
		// Without line breaks, the ".*" patterns below reach to the end of the page, because "."
		// does not match line terminators by default.
		data = data.replaceAll("[\n\t\r]", "");
		PackageProvider result = this;
		Pattern p, p2;
		Matcher m;

		if (!(states instanceof ArrayList<?>)) {
			states = new ArrayList<String>();
		}
		// Clearing first means a failed parse leaves an empty list rather than stale states.
		states.clear();

		// Inline tags are stripped so that cell text contains no "<" and the "[^<]*" cells can
		// match.
		data = data.replaceAll("<[/]*(br|b|i|span)[^>]*>", "");

		p = Pattern.compile("<div class=\"package\">.*");
		m = p.matcher(data);
		if (m.find()) {
			data = m.group();
			Log.d("prematched data", data);
			// Only the first run of consecutive rows containing a state cell is kept.
			p2 = Pattern.compile("(<tr>(<td[^>]*>[^<]*</td>)*<td class=\"state\">[^<]*</td>(<td[^>]*>[^<]*</td>)*</tr>)+");
			m = p2.matcher(data);
			if (m.find()) {

				data = m.group();

				Log.d("matched data",data);

				// Group 1 is the date with HH:MM time, and group 2 is the text after any spaces.
				// The two are joined with a line break before Html.fromHtml decodes entities.
				p2 = Pattern.compile("<td class=\"state\">([0-9]{1,2}[.][0-9]{1,2}[.]20[0-9]{2} [0-9]{2}:[0-9]{2})[ ]*([^<]+)</td>");
				m = p2.matcher(data);
				ArrayList<String> tmp_states = new ArrayList<String>();
				while (m.find()) {
					tmp_states.add(Html.fromHtml(
							m.group(1).toString() + "<br>" +
									m.group(2).toString()
					).toString());
				}

				// Copying backwards stores rows in reverse page order, so getLastState returns the
				// page's first row.
				for (int i = tmp_states.size()-1; i >= 0; i--) {
					this.states.add(tmp_states.get(i));
				}
			} else {
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	@Override
	public int getProviderId() {
		return PROVIDER_ID;
	}

	/**
	 * Get short name of provider.
	 *
	 * @return Short name.
	 */
	@Override
	public String getProviderShort() {
		return PROVIDER_SHORT;
	}
}
