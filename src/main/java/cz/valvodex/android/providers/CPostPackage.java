package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CPostPackage.java
 * 
 * Implementuje sledovani zasilek od Ceske posty.
 */
final public class CPostPackage extends PackageProvider {

    protected static final String PROVIDER_NAME = "Česká pošta";
    public static final int PROVIDER_ID        = 1;
    public static final String PROVIDER_SHORT = "ČP";

    protected String URL_BASE = "http://www.postaonline.cz/trackandtrace?p_p_id=tnt_WAR_cporttnt&_tnt_WAR_cporttnt_page=details&parcelNumbers=";
    protected String URL_SUFIX = "";

    public CPostPackage(int packID) {
        super(packID);
    }

    public CPostPackage(String packID) {
        super(packID);
    }

    // Vraci nazev providera
    public String toString() {
        return CPostPackage.PROVIDER_NAME;
    }

    // getData stahne a vyparsuje data pro tohoto providera.
    // Vraci null pokud nejsou dostupna data, nebo se nepodari vyparsovat
    // Zaroven nastavi array stavu baliku - states.
    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    /**
     * Returns this when the detail block is found, even if no row matched and states ends up
     * empty. Returns null when the block is missing, and states is then left unchanged.
     */
    public PackageProvider getData(String url, Db localdb) {
        String data = this.getStringData(url);
        // smazeme newlines a tabulatory
        data = data.replaceAll("[\n\t\r]", "");
        // The greedy ".*" runs from the first detail block to the footer div, so every row in
        // between is kept. This only works because line breaks were stripped first, since "." does
        // not match them by default.
        Pattern p = Pattern
                .compile("<div class=\"item-detail-content\">.*<div class=\"patickaTaT\">");
        Matcher m = p.matcher(data);
        if (m.find()) {
            data = m.group();
            // Zbytecne tagy, pryc s nima
            data = data.replace("<strong>", "");
            data = data.replace("</strong>", "");
            // vyrizneme zbytecne odkazy ve stavu
            data = data.replaceAll("<\\/{0,1}a[^>]*>", "");
            // vypiseme co jsme vyrizli na ladici logcat
            Log.d("data", data);
            // vyparsovane a upravene data merime podle regex
            p = Pattern
                    .compile("<tr>[^<]*<td[^>]*>([^<]+)</td>[^<]*<td[^>]*>([^<]+)</td>[^<]*<td[^>]*>([^<]*)</td>[^<]*<td[^>]*>([^<]*)</td>");
            // Rows are collected in page order and reversed afterwards, so the last row on the
            // page comes first.
            m = p.matcher(data);

            // vynuluju si pole states
            if (states instanceof ArrayList<?>) {
                // Clearing keeps the same list object. It happens only after the page matched, so
                // a failed fetch does not erase states kept from before.
                states.clear();
            } else {
                // pokud states neni (jeste neexistuje) vytvori se.
                states = new ArrayList<String>();
            }

            // nastavim si array states s informacema ze sledovanych
            // zasilek
            while (m.find()) {
                // udelame retezec z vysledku
                String rawData = m.group(1) + "<br>";
                // Groups 3 and 4 may be empty. When group 4 is empty, group 3 is dropped too.
                if (!m.group(4).equals("")) {
                    // Cells "A", "B", "C", "D" give "A<br>D (C)<br>B", and Html.fromHtml turns
                    // each <br> into a line break.
                    rawData += m.group(4) + " (" + m.group(3) + ")<br>";
                }
                rawData += m.group(2);
                // upravime html entity na cisty zapis unicode
                states.add(Html.fromHtml(rawData).toString());
            }
            // zvratime poradi stavu
            Collections.reverse(states);

        } else {
            // Pokud nelze data vyparsovat, nebo jsou prazdna, vraci se null
            return null;
        }

        return this;
    }

    // vraci PROVIDER_URL + PackageID + PROVIDER_URL_SUFIX
    protected String getUrl() {
        // The package ID is URL-encoded so spaces or '&' cannot break the query. URL_SUFIX is
        // appended as is.
        return this.URL_BASE + Uri.encode(this.packageID) + this.URL_SUFIX;
    }

    public int getProviderId() {
        return CPostPackage.PROVIDER_ID;
    }

    public String getProviderShort() {
        return CPostPackage.PROVIDER_SHORT;
    }
}
