package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package provider: TOPTRANS
 */
public class TopTransPackage extends PackageProvider {

	/**
	 * Provider ID.
	 */
	static final public int PROVIDER_ID = 4;

	/**
	 * Provider short name.
	 */
	static final public String PROVIDER_SHORT = "TOP";

	/**
	 * Provider name.
	 */
	static final protected String PROVIDER_NAME = "TOPTRANS";

	/**
	 * Log tag.
	 */
	static private final String TAG = "TopTransPackage";

	protected String URL_BASE = "http://www.toptrans.cz/itoptrans/new_zas_cis_obj_12?xcis_obj=";
	protected String URL_SUFIX = "";

	public TopTransPackage(int id) {
		super(id);
	}

	public TopTransPackage(String packageID) {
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
	 * Load data for package from TopTrans web site.
	 * 
	 * @param url
	 *            URL used for data retrieval.
	 * @return TopTransPackage
	 */
	public PackageProvider getData(String url, Db db) {
		Log.i(TAG, "Getting TopTrans data");
		String data = super.getStringData(url);
		data = data.replaceAll("[\n\t\r]", "");
		// Whitespace between tags is removed so the adjacent "</th><td>" in the pattern below can
		// match.
		data = data.replaceAll("> +<", "><");
		Log.d(TAG, data);
		PackageProvider result = this;

		Pattern p;
		Matcher m;

		p = Pattern.compile("<th>Stav z\ufffdsilky</th><td>[^<]+</td>");

		m = p.matcher(data);
		if (m.find()) {
			data = m.group();

			// The matched fragment holds a single cell, so a successful parse yields exactly one
			// state.
			p = Pattern.compile("<td>([^<]+)</td>");
			m = p.matcher(data);

			if (!(states instanceof ArrayList<?>)) {
				states = new ArrayList<String>();
			}
			states.clear();
			while (m.find()) {
				String line = m.group(1).toString();
				Log.d(TAG,"adding:" + m.group(1).toString());
				states.add(Html.fromHtml(line).toString());
			}

			Log.d(TAG, "Size of states: " + String.valueOf(states.size()));
			if (states.size() == 0) {
				states.add("Nejsou dostupné žádné informace o zásilce.");
			}
		} else {
			// States are not cleared on failure, so the previous states survive. The placeholder
			// is added only to an empty list.
			if (states.size() < 1) {
				states.add("Nejsou dostupné žádné informace o zásilce.");
			}
			result = null;
		}

		return result;
	}

	/**
	 * Get URL of source document.
	 *
	 * @return URL.
	 */
	@Override
	protected String getUrl() {
		return URL_BASE + Uri.encode(packageID) + URL_SUFIX;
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
