/*
 * Fetches a URL with an HTTP GET and returns the response body as text, or an empty string when an
 * IOException occurs. An empty encoding lets the response entity's own charset decide; any other
 * value is used as the charset name. Each request uses a fresh client whose connection manager is
 * shut down afterwards, even when the request throws.
 */
package cz.valvodex.android.core;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Downloader {

	/**
	 * On IOException the empty string is returned, which no provider's pattern matches.
	 */
	public static String DownloadText(String URL, String encoding) {
		String result = "";
		try {
			result = getInputStreamFromUrl(URL, encoding);
		} catch (IOException e) {
				result = "";
		}
		return result; 
	}
	
	public static String DownloadText(String URL) {
		return DownloadText(URL, "");
	}
	
	/**
	 * Returns the whole body as a String; the HTTP status is not checked, so an error page comes
	 * back like any other body.
	 */
	public static String getInputStreamFromUrl(String url, String encoding) throws ClientProtocolException, IOException {    
	    HttpGet httpGet = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
	    try {
		    HttpResponse response = httpclient.execute(httpGet);

		    String value;
		    if("".equals(encoding)) {
		    	value = EntityUtils.toString(response.getEntity());
		    } else {
		    	value = EntityUtils.toString(response.getEntity(), encoding);
		    }
	    
		    return value;
	    } finally {
	    	httpclient.getConnectionManager().shutdown();
	    }
	}
	
	
	
}
