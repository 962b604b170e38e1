/*
 * Downloads the Geis tracking detail page for one package as UTF-8 and cuts out the first run of
 * table rows that have five plain-text cells. Each row becomes one state string. getData(Db)
 * builds the address with getUrl and passes it to getData(String, Db), which refills the inherited
 * states list. It returns this, or null when no such rows exist.
 */
package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralParcelPackage extends PackageProvider {

    protected static final String PROVIDER_NAME = "Geis Parcel";
    public static final int PROVIDER_ID        = 7;
    public static final String PROVIDER_SHORT = "GP";
    public static final String TAG            = "GeneralParcel";

    protected String URL_BASE = "http://tt.geis.cz/TrackAndTrace/ZasilkaDetail.aspx?id=";
    protected String URL_SUFIX = "";

    public GeneralParcelPackage(int packID) {
        super(packID);
    }

    public GeneralParcelPackage(String packID) {
        super(packID);
    }

    // Vraci nazev providera
    public String toString() {
        return GeneralParcelPackage.PROVIDER_NAME;
    }

    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    public PackageProvider getData(String urlString, Db localdb) {
        Log.i(TAG, "Getting GP data");
        String data = this.getStringData(urlString, "UTF-8");
        data = data.replaceAll("[\n\t\r]", "").replaceAll("> +<", "><");
        // A row counts only if it is centred and has exactly five cells with no nested tags;
        // m.group() keeps only the first consecutive run of such rows.
        Pattern p = Pattern.compile("(<tr align=\"center\">(<td[^>]*>[^<]*</td>){5,5}</tr>)+");
        Matcher m = p.matcher(data);

        if (m.find()) {
            // Je nactena stranka se sledovanym balickem
            data = m.group();
            // Vypis vyrezana data do zaznamu
            Log.i(TAG, data);

            // Captures cells 1 to 4 and skips the fifth, so a row a|b|c|d|e becomes "d, c" on the
            // first line and "a b" on the second.
            p = Pattern.compile("<td[^>]*>([^>]*)</td><td[^>]*>([^>]*)</td><td[^>]*>([^>]*)</td><td[^>]*>([^>]*)</td><td[^>]*>[^>]*</td>");
            m = p.matcher(data);

            // vynuluju si pole states
            if (this.states instanceof ArrayList<?>) {
                this.states.clear();
            } else {    // Pokud states neni (jeste neexistuje) vytvor
                this.states = new ArrayList<String>();
            }

            // States are added in page order; this loop does not reverse them.
            while (m.find()) {
                // Udelame retezec z vysledku
                String rawData = m.group(4).toString() +", "+m.group(3).toString()+ "<br>" + m.group(1).toString() + " " + m.group(2).toString();
                Log.d(TAG,"adding:"+rawData.toString());
                // Upravime html entity na cisty zapis unicode
                states.add(Html.fromHtml(rawData).toString());
            }

            Log.d(TAG,"Size of states: " + String.valueOf(this.states.size()));

            // Rows that match the block but not this pattern still leave one placeholder state,
            // and the method returns this.
            if (this.states.size() == 0) {
                this.states.add("Nejsou dostupné žádné informace o zásilce.");
            }
        } else { // V tomto h/m není dostupný balíček
            // With no rows found, existing states such as cached ones are kept, and only an empty
            // list gets the placeholder before null is returned.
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
        return GeneralParcelPackage.PROVIDER_ID;
    }

    public String getProviderShort() {
        return GeneralParcelPackage.PROVIDER_SHORT;
    }
}
