package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package provider: UPS
 */
public class UPSPackage extends PackageProvider {

	/**
	 * Provider ID.
	 */
	static final public int PROVIDER_ID = 9;

	/**
	 * Provider short name.
	 */
	static final public String PROVIDER_SHORT = "UPS";

	/**
	 * Provider name.
	 */
	static final protected String PROVIDER_NAME = "UPS";

	/**
	 * Log tag.
	 */
	static final public String TAG = "UPSPackage";

	/**
	 * The tracking number is appended after trackNums= at the very end of the query.
	 */
	protected String URL_BASE = "http://wwwapps.ups.com/WebTracking/detail?loc=cs_CZ&USER_HISTORY_LIST=&progressIsLoaded=N&refresh_sii=&showSpPkgProg1=true&datakey=line1&HIDDEN_FIELD_SESSION=SESSION_PLACEHOLDER&descValue1ZW79F476899941139=&trackNums=";
	protected String URL_SUFIX = "";

	public UPSPackage(int id) {
		super(id);
	}

	public UPSPackage(String packageID) {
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
	 * Load data for package from UPS web site.
	 * 
	 * @param url
	 *            URL used for data retrieval.
	 * @return UPSPackage
	 */
	public PackageProvider getData(String url, Db db) {
		Log.i(TAG, "Getting UPS data");
		// The page is read as UTF-8; the other providers here use the default getStringData.
		String data = super.getStringData(url, "UTF-8");
		data = data.replaceAll("[\n\t\r]", "");
		data = data.replaceAll("> +<", "><");
		// Comments are removed up to their first >, so they cannot break the [^<]* cell patterns
		// below.
		data = data.replaceAll("<!--[^>]*>", "");
		PackageProvider result = this;

		Pattern p;
		Matcher m;

		// Greedy: keeps everything from the summary table to the last </table> on the page.
		p = Pattern.compile("<table border=\"0\" summary=\"Summary of table content\">.*</table>");

		m = p.matcher(data);
		if (m.find()) {
			data = m.group();
			Log.i(TAG,data);

			if (!(states instanceof ArrayList<?>)) {
				states = new ArrayList<String>();
			}

			// Each row: second cell (date and time) and fourth cell (state) are captured.
			p = Pattern.compile("<tbody><tr[^>]*><td[^>]*>[^<]*</td>(<td[^>]*>[^<]*</td>)<td[^>]*>[^<]*</td>(<td[^>]*>[^<]*</td>)<td[^>]*>((<div[^>]*>)*[^<]*(</div>)*)*+</td></tr></tbody>");
			// Each row must sit in its own tbody and have five cells; rows of any other shape are
			// skipped without notice.
			m = p.matcher(data);
			ArrayList<String> tmp_states = new ArrayList<String>();
			states.clear();
			while (m.find()) {
				// The captured groups still include their td tags. Html.fromHtml keeps only their
				// text plus the line break, so "<td>5.3.2014</td><br><td>Doručeno</td>" yields two
				// lines of text.
				String line = m.group(1) + "<br>" + m.group(2);
				Log.d(TAG,"adding:" + line
						.toString());
				tmp_states.add(Html.fromHtml(line).toString());
			}
			
			// Reversed so the first row on the page becomes the last state, which getLastState
			// returns.
			for (int i = tmp_states.size()-1; i >= 0; i--)
			{
				states.add(tmp_states.get(i));
			}
						
			Log.d(TAG, "Size of states: " + String.valueOf(states.size()));
			if (states.size() == 0) {
				states.add("Nejsou dostupné žádné informace o zásilce.");
			}
		} else {
			// On failure the earlier states are kept, and the placeholder is added only to an
			// empty list.
			if (states.size() < 1) {
				states.add("Nejsou dostupné žádné informace o zásilce.");
			}
			result = null;
		}

		return result;
	}

	/**
	 * Get url of source document.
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
