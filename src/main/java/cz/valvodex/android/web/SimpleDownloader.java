package cz.valvodex.android.web;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Třída pro stahování textu z URL
 * 
 */

public class SimpleDownloader {
	
	public static final String TAG = "SimpleDownloader";
	
	/**
	 * Stáhne obsah z adresy dané v prvním parametru do textového řetězce. 
	 * Pokud nastane výjimka, vrátí null a vypíše to do logu.
	 * V druhém parametru je zadané kódování výsledného textu, pokud je tam zadaný
	 * prázdný řetězec, tak se bere výchozí kódování.
	 */
	
	public static String DownloadText(String URL, String encoding)
	{
		String txt = "";
		try {
			// Only IOException is caught, which covers ClientProtocolException. Runtime
			// exceptions, such as one from a malformed URL, reach the caller.
			txt = getInputStreamFromUrl(URL, encoding);
		}
		catch (IOException e) {
			Log.d("text", "txt:"+txt);
			Log.e(TAG, "Problem with loading address: " + URL + " Exception: " + e.toString());
			return null;
		}
		return txt;

	}
	
	public static String DownloadText(String URL)
	{
        Log.e("url",URL);
		// The empty string selects the default decoding.
		return DownloadText(URL, "");
	}
	
	public static String getInputStreamFromUrl(String url, String encoding) throws ClientProtocolException, IOException {
        HttpGet httpGet = new HttpGet(url);
        // A new client for each call, with no timeouts set here.
        HttpClient httpclient = new DefaultHttpClient();

        HttpResponse response;
        String result;

        try {
            response = httpclient.execute(httpGet);
            // An empty string uses the response's declared charset. Any other value is passed on
            // as the charset name.
            if ("".equals(encoding))
            	result = EntityUtils.toString(response.getEntity());
            else
            	result = EntityUtils.toString(response.getEntity(),encoding);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;

    }
}
