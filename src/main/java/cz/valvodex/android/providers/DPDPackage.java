package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DPDPackage extends PackageProvider {

    protected static final String PROVIDER_NAME = "DPD";
    public static final int PROVIDER_ID        = 3;
    public static final String PROVIDER_SHORT = "DPD";
    private static final String TAG            = "DPDPackage";

    protected String URL_BASE = "http://tracking.dpd.de/cgi-bin/delistrack?pknr=";
    protected String URL_SUFIX = "&typ=1&lang=cz";

    public DPDPackage(int packID) {
        super(packID);
    }

    public DPDPackage(String packID) {
        super(packID);
    }

    // Vraci nazev providera
    public String toString() {
        return DPDPackage.PROVIDER_NAME;
    }

    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    public PackageProvider getData(String urlString, Db localdb) {
        String data = this.getStringData(urlString);
        Log.i(TAG, "Getting DPD data:"+urlString);
        // smazeme newlines a tabulatory
        data = data.replaceAll("[\n\t\r]", "").replaceAll("> +<", "><");
        Log.i(TAG, data);
        // The block ends at the last "</table></div><br><div" on the page, because ".*" is greedy.
        Pattern p = Pattern.compile("<table class=\"alternatingTable\".*</table></div><br><div");
        Matcher m = p.matcher(data);

        if (m.find()) {
            // Je nactena stranka se sledovanim balickem
            data = m.group();
            // Uprav data
            data = data.replaceAll("<([ta][rd]*)[^>]*>","<$1>").replaceAll("<img[^>]+>","").replaceAll("<[/]{0,1}[abi]r{0,1}>","");
            // Each six-cell row becomes "<data>c1~~c2 c3</data>". Cells A, B, C, x, D, E give
            // "<data>A~~B C</data>", so the fourth to sixth cells are not kept.
            data = data.replaceAll("<tr><td>([^<]*)</td><td>([^<]*)</td><td>([^<]*)</td><td>[^<]*</td><td>([^<]*)</td><td>([^<]*)</td></tr>","<data>$1~~$2 $3</data>");
            // Done after the row rewrite, so runs of spaces inside cells collapse to one.
            data = data.replaceAll("&nbsp;"," ").replaceAll(" +", " ");
            // Vypis vyrezana data do zaznamu
            Log.d(TAG, data);
            p = Pattern.compile("<data>([^<]+)</data>");
            m = p.matcher(data);

            // vynuluju si pole states
            if (this.states instanceof ArrayList<?>) {
                this.states.clear();
            } else {    // Pokud states neni (jeste neexistuje) vytvor.
                this.states = new ArrayList<String>();
            }

            // nastavim si array states s informacema ze sledovanych zasilek
            this.states.clear();
            // DPD rows are kept in page order, with no reversal.
            while (m.find()) {
                // Udelame retezec z vysledku
                String rawData = m.group(1).toString().replaceAll("~~", "<br>");
                Log.d(TAG,"adding:"+m.group(1).toString());
                // Upravime html entity na cisty zapis unicode
                this.states.add(Html.fromHtml(rawData).toString());
            }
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
        return DPDPackage.PROVIDER_ID;
    }

    public String getProviderShort() {
        return DPDPackage.PROVIDER_SHORT;
    }

}
