package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GLSPackage extends PackageProvider {

    protected static final String PROVIDER_NAME = "GLS ČR";
    public static final int PROVIDER_ID        = 6;
    public static final String PROVIDER_SHORT = "GLS";
    public static final String TAG            = "GLSPackage";

    protected String URL_BASE = "http://online.gls-czech.com/tt_page.php?lng=cz&tt_value=";
    protected String URL_SUFIX = "";

    public GLSPackage(int packID) {
        super(packID);
    }

    public GLSPackage(String packID) {
        super(packID);
    }

    // Vraci nazev providera
    public String toString() {
        return GLSPackage.PROVIDER_NAME;
    }

    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    public PackageProvider getData(String urlString, Db localdb) {
        Log.i(TAG, "Getting GLS data");
        String data = this.getStringData(urlString, "UTF-8");
        data = data.replaceAll("[\n\t\r]", "").replaceAll("> +<", "><");
        // ".*" inside the cell group is greedy, so the slice can run from the first row with a
        // cell to a much later "</td></tr>".
        Pattern p = Pattern.compile("(<tr[^>]*>(<td[^>]*>.*</td>){4,4}</tr>)+");
        Matcher m = p.matcher(data);

        if (m.find()) {
            // Je nactena stranka se sledovanym balickem
            data = m.group();
            // Vypis vyrezana data do zaznamu
            Log.i(TAG, data);

            // Matches any four consecutive cells and keeps the first three. The fourth is skipped.
            p = Pattern.compile("<td[^>]*>([^>]*)</td><td[^>]*>([^>]*)</td><td[^>]*>([^>]*)</td><td[^>]*>[^>]*</td>");
            m = p.matcher(data);

            // Nastav si array states s informacema ze sledovanych balicku
            ArrayList<String> tmp_states = new ArrayList<String>();
            // vynuluju si pole states
            if (this.states instanceof ArrayList<?>) {
                this.states.clear();
            } else {    // Pokud states neni (jeste neexistuje) vytvor
                this.states = new ArrayList<String>();
            }

            // Entries go to a temporary list and are added in reverse, so the last row on the page
            // comes first.
            while (m.find()) {
                // Udelame retezec z vysledku
                String rawData = m.group(1).toString() + "<br>" + m.group(2).toString() + " " + m.group(3).toString();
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
        } else { // V tomto h/m není dostupný balíček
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
        return GLSPackage.PROVIDER_ID;
    }

    public String getProviderShort() {
        return GLSPackage.PROVIDER_SHORT;
    }
}
