package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML-scraping DHL provider. It uses the same PROVIDER_ID 8 and short name as DHLPackage.
 */
public class DHLPackageOld extends PackageProvider {

    protected static final String PROVIDER_NAME = "DHL";
    public static final int PROVIDER_ID        = 8;
    public static final String PROVIDER_SHORT = "DHL";
    public static final String TAG            = PROVIDER_SHORT;

    protected String URL_BASE = "http://www.dhl.cz/content/cz/cs/express/sledovani_zasilek.shtml?brand=DHL&AWB=";
    protected String URL_SUFIX = "";

    public DHLPackageOld(int packID) {
        super(packID);
    }

    public DHLPackageOld(String packID) {
        super(packID);
    }

    // Vraci nazev providera
    public String toString() {
        return DHLPackageOld.PROVIDER_NAME;
    }

    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    // getData stahne a vyparsuje data pro tohoto providera.
    // Vraci null pokud nejsou dostupna data, nebo se nepodari vyparsovat
    // Zaroven nastavi array stavu baliku - states.
    public PackageProvider getData(String urlString, Db localdb) {
        Log.i(TAG, "Getting DHL data");
        String data = this.getStringData(urlString, "UTF-8");
        // Removes line breaks, spaces between tags and HTML comments (up to their first '>'), so
        // the single-line patterns below can match.
        data = data.replaceAll("[\n\t\r]", "").replaceAll("> +<", "><").replaceAll("<!--[^>]*>","");
        // The greedy ".*" runs from the first summary table to the last </table> on the page.
        Pattern p = Pattern.compile("<table border=\"0\" summary=\"Summary of table content\">.*</table>");
        Matcher m = p.matcher(data);

        if (m.find()) {
            // Je nactena stranka se sledovanim balickem
            data = m.group();
            // Vypis vyrezana data do zaznamu
            Log.i(TAG, data);

            // Vynuluj si pole states
            if (this.states instanceof ArrayList<?>) {
                this.states.clear();
            } else {    // Pokud states neni (jeste neexistuje) vytvor.
                this.states = new ArrayList<String>();
            }

            // Nastav si array states s informacemi ze sledovanych balicku
            p = Pattern.compile("<tbody><tr[^>]*><td[^>]*>[^<]*</td>(<td[^>]*>[^<]*</td>)<td[^>]*>[^<]*</td>(<td[^>]*>[^<]*</td>)<td[^>]*>((<div[^>]*>)*[^<]*(</div>)*)*+</td></tr></tbody>");
            m = p.matcher(data);
            ArrayList<String> tmp_states = new ArrayList<String>();
            this.states.clear();
            // Rows go to a temporary list and are added in reverse, so the last row on the page
            // comes first.
            while (m.find()) {
                // Udelame retezec z vysledku
                String rawData = m.group(1) + "<br>" + m.group(2);
                Log.d(TAG,"adding:"+rawData.toString());
                // Upravime html entity na cisty zapis unicode
                tmp_states.add(Html.fromHtml(rawData).toString());
            }
            // Otocime poradi stavu
            for(int i=tmp_states.size()-1; i>=0; i--)
                this.states.add(tmp_states.get(i));

            Log.d(TAG,"Size of states: " + String.valueOf(this.states.size()));
            // A matched page with no rows still returns this, with a single placeholder entry.
            if (this.states.size() == 0) {
                this.states.add("Nejsou dostupné žádné informace o zásilce.");
            }
        } else { // V tomto h/m nebyl zasilek nalezen
            // On no match, a placeholder is added only when states is empty, and null is returned.
            if ((states.size() < 1))    // Pokud uz existuje pole stavu (zpravidla z lokalni cache), tak se zachovaji
                this.states.add("Nejsou dostupné žádné informace o zásilce.");
            return null;
        }

        return this;
    }
    // vraci PROVIDER_URL + PackageID + PROVIDER_URL_SUFIX
    protected String getUrl() {
        return this.URL_BASE + Uri.encode(this.packageID) + this.URL_SUFIX;
    }

    public int getProviderId() {
        // Reads DHLPackage's constants, which hold the same values as this class's own.
        return DHLPackage.PROVIDER_ID;
    }

    public String getProviderShort() {
        return DHLPackage.PROVIDER_SHORT;
    }
}
