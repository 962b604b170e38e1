/*
 * Downloads the FedEx tracking page for one package and cuts out the embedded detailInfoObject
 * script block. Each scan record in that block becomes a two-line state: a Czech-style date and
 * time, then status and location. getData(Db) builds the address with getUrl and hands it to
 * getData(String, Db), which refills the inherited states list. It returns this, or null when the
 * page has no tracking block. date2CZ formats the date and time of each scan.
 */
package cz.valvodex.android.providers;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FedexPackage extends PackageProvider {

    protected static final String PROVIDER_NAME = "FedEx";
    public static final String PROVIDER_SHORT = "FEx";
    public static final int PROVIDER_ID        = 5;
    public static final String TAG             = "FedexPackage";

    protected String URL_BASE = "http://www.fedex.com/Tracking?cntry_code=cz&action=track&tracknumbers=";
    protected String URL_SUFIX = "";

    public FedexPackage(int packageID) {
        super(packageID);
    }

    public FedexPackage(String packageID) {
        super(packageID);
    }

    // Vraci nazev providera
    public String toString() {
        return FedexPackage.PROVIDER_NAME;
    }

    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    public PackageProvider getData(String urlString, Db localdb) {
        Log.i(TAG, "Getting FedEx data");
        String data = this.getStringData(urlString);
        // Line breaks are removed because '.' in the patterns below does not match them by
        // default; spaces between tags are dropped too.
        data = data.replaceAll("[\n\t\r]", "").replaceAll("> +<", "><");
        // The '.*' is greedy, so the block runs from the first detailInfoObject to the last
        // associatedShipmentsTab on the page.
        Pattern p = Pattern.compile("var detailInfoObject = .*var associatedShipmentsTab");
        Matcher m = p.matcher(data);

        if (m.find()) {
            // Je nactena stranka se sledovanym balickem
            data = m.group();
            // Vypis vyrezana data do zaznamu
            Log.d(TAG, data);

            // Groups are 1 status, 2 optional comments (not used), 3 location, 4 time and 5 date.
            // The keys must appear in exactly this order with GMTOffset and showReturnToShipper
            // between them, or the record is not matched.
            p = Pattern.compile("\"scanStatus\":\"([^\"]*)\",(\"scanComments\":\"[^\"]*\",){0,1}\"scanLocation\":\"([^\"]*)\",\"scanTime\":\"([^\"]*)\",\"GMTOffset\":\"[^\"]*\",\"showReturnToShipper\":[^,]*,\"scanDate\":\"([^\"]*)\"");
            m = p.matcher(data);

            // Nastav si array states s informacema ze sledovanych balicku
            ArrayList<String> tmp_states = new ArrayList<String>();
            // vynuluju si pole states
            if (this.states instanceof ArrayList<?>) {
                this.states.clear();
            } else {    // Pokud states neni (jeste neexistuje) vytvor
                this.states = new ArrayList<String>();
            }

            // Html.fromHtml turns the <br> into a line break and decodes entities, so each state
            // reads as date and time on one line and status plus location on the next.
            while (m.find()) {
                // Udelame retezec z vysledku
                String rawData = date2CZ(m.group(5).toString(),m.group(4).toString()) + "<br>" + m.group(1).toString() + " " + m.group(3).toString();
                Log.d(TAG,"adding:"+rawData.toString());
                // Upravime html entity na cisty zapis unicode
                tmp_states.add(Html.fromHtml(rawData).toString());
            }
            // Otocime poradi stavu
            for(int i=tmp_states.size()-1; i>=0; i--)
                this.states.add(tmp_states.get(i));

            Log.d(TAG,"Size of states: " + String.valueOf(this.states.size()));

            // A block with no matching scans still yields one placeholder state, and the method
            // returns this rather than null.
            if (this.states.size() == 0) {
                this.states.add("Nejsou dostupné žádné informace o zásilce.");
            }
        } else { // V tomto h/m není dostupný balíček
            // Without the block, existing states such as cached ones are kept, and only an empty
            // list gets the placeholder; null tells the caller that nothing new was parsed.
            if ((states.size() < 1))    // Pokud uz existuje pole stavu (zpravidla z lokalni cache), tak se zachovaji
                this.states.add("Nejsou dostupné žádné informace o zásilce.");
            return null;
        }

        return this;
    }

    // Prevede datum "Mon d, yyyy" a cas "h:mm AM/PM" na cesky zapis
    private String date2CZ(String date, String time) {

        String dateString = "";
        int hour = 0;
        String min = "00";
        int day = 1;
        int month = 1;
        int year = 1;

        // Converts 12-hour time to 24-hour: 12 first becomes 0 and then PM adds 12, so 12:30 AM
        // gives 0, 12:30 PM gives 12 and 3:05 PM gives 15.
        Pattern p = Pattern.compile("([12]{0,1}[0-9]):([0-5][0-9]) ([AP])M");
        Matcher m = p.matcher(time);
        if (m.find()) {
            hour = Integer.valueOf(m.group(1).toString());
            min = m.group(2).toString();
            if (hour == 12) {
                hour = 0;
            }
            if (m.group(3).toString().equals("P")) {
                hour += 12;
            }
        }

        // Jan has no branch because month already defaults to 1; a date that does not match leaves
        // day 1, month 1, year 1.
        p = Pattern.compile("([ADFJMNOS][aceopu][bcglnprtvy]) ([1-3]{0,1}[0-9]), ([0-9]{4})");
        m = p.matcher(date);
        if (m.find()) {
            day = Integer.valueOf(m.group(2).toString());
            String tmp_month = m.group(1).toString();
            if (tmp_month.equals("Feb")) {
                month = 2;
            } else if (tmp_month.equals("Mar")) {
                month = 3;
            } else if (tmp_month.equals("Apr")) {
                month = 4;
            } else if (tmp_month.equals("May")) {
                month = 5;
            } else if (tmp_month.equals("Jun")) {
                month = 6;
            } else if (tmp_month.equals("Jul")) {
                month = 7;
            } else if (tmp_month.equals("Aug")) {
                month = 8;
            } else if (tmp_month.equals("Sep")) {
                month = 9;
            } else if (tmp_month.equals("Oct")) {
                month = 10;
            } else if (tmp_month.equals("Nov")) {
                month = 11;
            } else if (tmp_month.equals("Dec")) {
                month = 12;
            }
            year = Integer.valueOf(m.group(3).toString());
        }
        // Day, month and hour are not zero-padded while minutes keep two digits, so day 5, month 3
        // and 3:05 PM give "5.3.<year> 15:05 ", trailing space included.
        dateString = day+"."+month+"."+year+" "+hour+":"+min+" ";

        return dateString;
    }

    // vraci PROVIDER_URL + PackageID + PROVIDER_URL_SUFIX
    protected String getUrl() {
        return this.URL_BASE + Uri.encode(this.packageID) + this.URL_SUFIX;
    }

    public int getProviderId() {
        return FedexPackage.PROVIDER_ID;
    }

    public String getProviderShort() {
        return FedexPackage.PROVIDER_SHORT;
    }
}
