package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package provider: Slovenská pošta
 */
final public class SPostPackage extends PackageProvider {

	/**
	 * Provider ID.
	 */
	static final public int PROVIDER_ID = 11;

	/**
	 * Provider short name.
	 */
	static final public String PROVIDER_SHORT = "SP";

	/**
	 * Provider name.
	 */
	static final protected String PROVIDER_NAME = "Slovenská pošta";

	protected String URL_BASE = "http://tandt.posta.sk/?q=";
	protected String URL_SUFIX = "";

	public SPostPackage(int id) {
		super(id);
	}

	public SPostPackage(String packageID) {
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
		return URL_BASE + Uri.encode(packageID) + URL_SUFIX;
	}

	/**
	 * Load data for package from Slovenská pošta web site.
	 * 
	 * @param url
	 *            URL used for data retrieval.
	 * @return SPostPackage
	 */
	public PackageProvider getData(String url, Db db) {
		String data = super.getStringData(url);
		// Line breaks are removed so the .* below can span the rest of the page.
		data = data.replaceAll("[\n\t\r]", "");
		PackageProvider result = this;
		Pattern p, p2;
		Matcher m;

		// States are reset before parsing, so a failure leaves an empty list rather than stale
		// states.
		if (!(states instanceof ArrayList<?>)) {
			states = new ArrayList<String>();
		}
		states.clear();

		Log.d("data",data);
		// Greedy: keeps everything from the results div to the end of the page.
		p = Pattern.compile("<div class=\"results\">.*");
		m = p.matcher(data);
		if (m.find()) {
			data = m.group();
			Log.d("prematched data", data);
			Log.d("matched data",data);

			// The groups are day, time, event name and note; the match ends at the tag after the
			// note. For day 12.05.2014 and time 10:30, the entry reads "12.05.2014 10:30", a line
			// break, then the name and note run together with no separator.
			p2 = Pattern.compile("<span class=\"event-day\">([^<]*)<br />[ ]*<span>([^<]*)</span>[ ]*</span>[ ]*<span class=\"event-name\">([^<]*)<span class=\"event-note\">([^<]*)<");
			m = p2.matcher(data);
			ArrayList<String> tmp_states = new ArrayList<String>();
			while (m.find()) {
				Log.d("find",m.group(0));
				tmp_states.add(Html.fromHtml(
						m.group(1).toString() + " " +
								m.group(2).toString() + "<br>" +
								m.group(3).toString() +
								m.group(4).toString()

				).toString());
			}

			// Page order is kept here, whereas InTime and UPS reverse it.
			for (int i = 0; i < tmp_states.size();i++) {
				this.states.add(tmp_states.get(i));
			}
		} else {
			// No placeholder is added on failure; getLastState supplies one for the empty list.
			result = null;
		}

		return result;
	}

	/**
	 * Get provider ID.
	 *
	 * @return Provider ID.
	 */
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
