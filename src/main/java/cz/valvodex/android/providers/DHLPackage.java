package cz.valvodex.android.providers;

import android.net.Uri;
import android.util.Log;

import cz.valvodex.android.core.Db;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHLPackage extends PackageProvider {

    protected static final String PROVIDER_NAME = "DHL";
    public static final int PROVIDER_ID        = 8;
    public static final String PROVIDER_SHORT = "DHL";
    public static final String TAG            = PROVIDER_SHORT;

    protected String URL_BASE = "http://www.dhl.cz/shipmentTracking?countryCode=cz&languageCode=cs&AWB=";
    protected String URL_SUFIX = "";

    public DHLPackage(int packID) {
        super(packID);
    }

    public DHLPackage(String packID) {
        super(packID);
    }

    // Vraci nazev providera
    public String toString() {
        return DHLPackage.PROVIDER_NAME;
    }

    public PackageProvider getData(Db localdb) {
        return this.getData(this.getUrl(), localdb);
    }

    // getData stahne a vyparsuje data pro tohoto providera.
    // Vraci null pokud nejsou dostupna data, nebo se nepodari vyparsovat
    // Zaroven nastavi array stavu baliku - states.

    public PackageProvider getData(String urlString, Db localdb) {
        Log.i(TAG, "Getting DHL data");
        // Stahni JSON data
        String data = this.getStringData(urlString, "UTF-8");
        // Zpracuj JSON data pomoci JSONObject
        JSONObject obj;
        try {
            // If parsing fails, a placeholder is added only when states is empty, so states kept
            // from before survive. Null is returned.
            obj = new JSONObject(data);
        } catch(JSONException e) {
            e.printStackTrace();
            // Pokud uz existuje pole stavu (zpravidla z lokalni cache), tak se zachovaji
            if ((states.size() < 1))
                states.add("Nejsou dostupné žádné informace o zásilce.");
            return null;
        }

        // vynuluju si pole states
        if (this.states instanceof ArrayList<?>) {
            this.states.clear();
        } else {
            // pokud states neni (jeste neexistuje) vytvori se.
            this.states = new ArrayList<String>();
        }

        // Nastav si array states s informacemi ze sledovanych balicku
        ArrayList<String> tmp_states = new ArrayList<String>();
        // A JSONException part way through keeps the checkpoints read so far, and the method still
        // returns this.
        try {
            // Expects a "results" array whose entries each hold a "checkpoints" array. Checkpoints
            // from all results are joined in one list.
            JSONArray sList = obj.getJSONArray("results");
            int sListSize = sList.length();
            for(int i=0; i<sListSize; i++) {
                // Ziskej seznam checkpointu
                JSONArray checkpoints = sList.getJSONObject(i).getJSONArray("checkpoints");
                int checkpointsSize = checkpoints.length();
                for(int j=0; j<checkpointsSize; j++) {
                    JSONObject cp = checkpoints.getJSONObject(j);
                    // Date and time are joined with no separator. Values "X", "Y", "D", "L" give
                    // "XY - D (L)".
                    tmp_states.add(cp.getString("date") + cp.getString("time") + " - " + cp.getString("description") + " (" + cp.getString("location") + ")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Otocime poradi stavu
        this.states.clear();
        // Reversed so the last checkpoint in the JSON comes first.
        for(int i=tmp_states.size()-1; i>=0; i--)
            this.states.add(tmp_states.get(i));

        Log.d(TAG,"Size of states: " + String.valueOf(this.states.size()));
        // A JSON reply with no checkpoints still returns this, not null, with a single placeholder
        // entry.
        if (this.states.size() == 0) {
            this.states.add("Nejsou dostupné žádné informace o zásilce.");
        }

        return this;
    }

    // vraci PROVIDER_URL + PackageID + PROVIDER_URL_SUFIX
    protected String getUrl() {
        return this.URL_BASE + Uri.encode(this.packageID) + this.URL_SUFIX;
    }

    public int getProviderId() {
        return PROVIDER_ID;
    }

    public String getProviderShort() {
        return PROVIDER_SHORT;
    }
}
