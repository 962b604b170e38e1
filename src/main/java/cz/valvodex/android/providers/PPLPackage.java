package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package provider: PPL
 */
final public class PPLPackage extends PackageProvider {

	/**
	 * Provider ID.
	 */
	static final public int PROVIDER_ID = 2;

	/**
	 * Provider short name.
	 */
	static final public String PROVIDER_SHORT = "PPL";

	/**
	 * Provider name.
	 */
	static final protected String PROVIDER_NAME = "PPL";

	/**
	 * Log tag.
	 */
	static private final String TAG = "PPLPackage";

	protected String URL_BASE = "http://ppl.cz/main2.aspx?cls=Package&idSearch=";
	protected String URL_SUFIX = "";

	public PPLPackage(int id) {
		super(id);
	}

	public PPLPackage(String packageID) {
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
	protected String getUrl() {
		return URL_BASE + Uri.encode(packageID) + URL_SUFIX;
	}

	/**
	 * Load data for package from PPL web site.
	 * 
	 * @param url
	 *            URL used for data retrieval.
	 * @return PPLPackage
	 */
	public PackageProvider getData(String url, Db db) {
		Log.i(TAG, "Getting PPL data");
		String data = super.getStringData(url);
		// Line breaks are removed so the .+ below can span the rest of the page.
		data = data.replaceAll("[\n\t\r]", "");
		Log.i(TAG, data);
		PackageProvider result = this;

		Pattern p;
		Matcher m;

		// Greedy: takes everything from the first Status label to the last </table> on the page.
		p = Pattern.compile("Status *<.+</table>");

		m = p.matcher(data);
		if (m.find()) {
			data = m.group();

			// The row class may use only the letters o, d, e, v and n, as in odd and even. Each
			// row must hold exactly two plain-text cells.
			p = Pattern.compile("<tr class=\"[odevn]+\"> *<td>([^<]*)</td> *<td>([^<]*)</td> *</tr>");
			m = p.matcher(data);

			if (!(states instanceof ArrayList<?>)) {
				states = new ArrayList<String>();
			}
			states.clear();
			// Rows keep page order: first cell, a line break, then the second cell.
			while (m.find()) {
				Log.d(TAG,"adding:" + m.group(1).toString() + " " + m.group(2).toString());
				states.add(Html.fromHtml(
					m.group(1).toString() 
					+ "<br> " 
					+ m.group(2).toString()
				).toString());
			}

			Log.d(TAG, "Size of states: " + String.valueOf(states.size()));
			// A successful parse never leaves the list empty; the placeholder text is added
			// instead.
			if (states.size() == 0) {
				states.add("Nejsou dostupné žádné informace o zásilce.");
			}
		} else {
			// States were not cleared on this path, so earlier states survive a failed parse. The
			// placeholder is added only when the list is empty.
			if (states.size() < 1) {
				states.add("Nejsou dostupné žádné informace o zásilce.");
			}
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
