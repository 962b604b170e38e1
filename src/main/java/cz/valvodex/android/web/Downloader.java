/*
 * Fetches text from a URL over HTTP with Apache HttpClient, either by GET (getData) or by form
 * POST (postData). Setters store the URL, timeout, request and result encodings, cookies and POST
 * parameters on the instance. Each request method reads them, builds a fresh client with that
 * timeout and charset, loads the cookies, sends the request and decodes the response body. Set
 * these values before calling a request method. Any exception makes the method log and return null
 * rather than throw, and cookies the server sends back are never written into the instance's list.
 */
package cz.valvodex.android.web;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 *  Třída s metodami pro Http komunikaci
 */

public class Downloader {
	
    public static final String TAG = "Downloader";
    /**
     * Used as both the connect timeout and the socket read timeout, so one slow request can wait
     * about twice this long.
     */
    private static final int DEFAULT_TIMEOUT = 10000; // v ms
    private static final String DEFAULT_ENCODING = "UTF-8";
    
    private int timeout = DEFAULT_TIMEOUT;
    /**
     * Charset for the HTTP protocol parameters and, in postData, for URL-encoding the form
     * parameters.
     */
    private String request_encoding = DEFAULT_ENCODING;
    /**
     * Null means the body is decoded with the charset the response declares, or the library's
     * default when it declares none.
     */
    private String result_encoding = null;
    private String url = "";
    private List<Cookie> cookies;
    private List<NameValuePair> post_params;
    
    /** Konstruktor, nastaví výchozí hodnoty */
    public Downloader() {
        this.cookies = new ArrayList<Cookie>();
        this.post_params = new ArrayList<NameValuePair>();
    }
    /** Konstruktor, nastaví výchozí hodnoty, vč. url*/
    public Downloader(String url) {
        this.url = url;
        this.cookies = new ArrayList<Cookie>();
        this.post_params = new ArrayList<NameValuePair>();
    }
    /** Nastaví url pro připojení */
    public void setUrl(String url) {
        this.url = url;
    }
    
    /** Nastaví timeout pro připojení */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    /** Vrátí nastavený timeout */
    public int getTimeout() {
        return this.timeout;
    }
    
    /** Nastaví kódování požadavku */
    public void setRequestEncoding(String request_encoding) {
        this.request_encoding = request_encoding;
    }
    /** Vrátí nastavené kódování požadavku */
    public String getRequestEncoding() {
        return this.request_encoding;
    }
    /** Nastaví kódování výsledku */
    public void setResultEncoding(String encoding) {
       this.result_encoding = encoding;
    }
    /** Vrátí nastavené kódování výsledku */
    public String getResultEncoding() {
        return this.result_encoding;
    }
    /** Přidá cookie */
    public void addCookie(Cookie cookie) {
        this.cookies.add(cookie);
    }
    /** Smaže cookies */
    public void clearCookies() {
        this.cookies.clear();
    }
    /** Nastaví cookies */
    public void setCookies(List<Cookie> cookies) {
        // Keeps the given list itself, so later addCookie or clearCookies calls change the
        // caller's list. Passing null makes both request methods send no cookies.
        this.cookies = cookies;
    }
    /** Přidá posílaný parametr */
    public void addPostParam(NameValuePair param) {
        this.post_params.add(param);
    }
    /** Smaže posílané parametry */
    public void clearPostParam() {
        this.post_params.clear();
    }
    /** Nastaví posílané parametry */
    public void setPostParam(List<NameValuePair> post_params) {
        // Keeps the given list itself, so later addPostParam or clearPostParam calls change the
        // caller's list.
        this.post_params = post_params;
    }
    
    /** Vrátí získaná data z url */
    public String getData() {
        Log.d("url",this.url);
        HttpGet httpGet = new HttpGet(this.url);
        String result;
        HttpParams httpParams = new BasicHttpParams();
        // 10000 ms unless setTimeout gave another, both to connect and for each wait on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParams, this.timeout);
        HttpConnectionParams.setSoTimeout(httpParams, this.timeout);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams,this.request_encoding);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        
        // The cookies are copied into a new store for this one client. Cookies the server sets are
        // lost when the client is shut down.
        if(this.cookies != null) {
            Log.d("have","cookies");
            BasicCookieStore cookie_store = new BasicCookieStore();
            for(Cookie c: cookies) {
                cookie_store.addCookie(c);
            }
            httpclient.setCookieStore(cookie_store);
        }
        
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // The same decoding rule is used in postData.
            if(this.result_encoding == null)
                result = EntityUtils.toString(response.getEntity());
            else
                result = EntityUtils.toString(response.getEntity(),this.result_encoding);
        } catch (Exception e) {
            Log.d(Downloader.TAG,"getData Err: " + e.getMessage());
            // Null is the only failure signal, for a bad URL, a timeout, an I/O error or a
            // decoding error alike.
            result = null;
        }
        // Each call builds its own client, so it is shut down here to release its connections.
        // Nothing is reused between calls.
        httpclient.getConnectionManager().shutdown();
        
        return result;
    }
    
    /** Odešle post data a vrátí výsledek */
    public String postData() {
        // The cookie store is also handed to execute through this context, not only set on the
        // client.
        BasicHttpContext mHttpContext = new BasicHttpContext();
        String result;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, this.timeout);
        HttpConnectionParams.setSoTimeout(params, this.timeout);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params,this.request_encoding);
        DefaultHttpClient httpclient = new DefaultHttpClient(params);

        if(this.cookies != null) {
            Log.d("have","cookies");
            for(Cookie c: this.cookies) {
                Log.d("cookie",c.getName());
                // Adds into the client's own default store. The instance's list is never updated
                // from responses.
                httpclient.getCookieStore().addCookie(c);
            }
            mHttpContext.setAttribute(ClientContext.COOKIE_STORE, httpclient.getCookieStore());
        }

        HttpPost httppost = new HttpPost(this.url);
        UrlEncodedFormEntity formEntity;
        try {
            // For example, the pairs (a,1) and (b,x y) become the body "a=1&b=x+y". An empty list
            // sends an empty body, and an unsupported encoding name falls into the catch and
            // returns null.
            formEntity = new UrlEncodedFormEntity(this.post_params, this.request_encoding);
            httppost.setEntity(formEntity);
            HttpResponse response = httpclient.execute(httppost,mHttpContext);
            if(this.result_encoding == null)
                result = EntityUtils.toString(response.getEntity());
            else
                result = EntityUtils.toString(response.getEntity(),this.result_encoding);
        } catch (Exception e) {
            Log.d(Downloader.TAG, "postData: " + e.getMessage());
            result = null;
        }
        // Runs after both success and failure because the catch swallows every Exception.
        httpclient.getConnectionManager().shutdown();
        
        return result;
    }
}
