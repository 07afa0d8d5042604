/*
 * Provides HTTP helpers that share one lazily created Apache HttpClient with 30-second connect,
 * read and connection-pool wait timeouts. getHttpResponse returns raw body bytes and throws for
 * any non-2xx status; the string helpers return the body whatever the status. submitPushKey builds
 * a JSON message made of a procedure name and an ordered params array of {o: position, v: value}
 * pairs. It sends the message as a single form-encoded "data" field through the POST helper.
 */
package com.miletor.utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
	
	private static final boolean DEBUG_ENABLED = false;
	public static final boolean LOG_ENABLED = false;
	public static final String LOG_FORMAT = "%s (%d) %s";
	public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * Stays null until the first request, then is reused by every helper, so all calls share its
	 * settings.
	 */
	private static HttpClient mHttpClient = null;
	
	/**
	 * Thirty seconds, in milliseconds.
	 */
	private static final int HTTP_TIMEOUT = 30*1000;

	public static final byte[] getHttpResponse(final String url) throws IOException {
		final HttpResponse response = getHttpClient().execute(new HttpGet(url));
		final int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			// Releases the connection; an error page is never taken for the file.
			EntityUtils.consume(response.getEntity());
			throw new IOException(response.getStatusLine() + ": " + url);
		}
		return EntityUtils.toByteArray(response.getEntity());
	}
	
	/**
	 * Decodes the body as UTF-8 without checking the status code, so an error page comes back as
	 * an ordinary string.
	 */
	public static final String getHttpResponseString(final String url) throws IOException {
		return EntityUtils.toString(getHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8");
	}
	
	/**
	 * The timeouts are set once, at creation, and apply to every later request made through this
	 * client.
	 */
	private static HttpClient getHttpClient() {
        if (mHttpClient == null) {
        	mHttpClient = new DefaultHttpClient();
            HttpParams params = mHttpClient.getParams();
            
        	HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        	HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
        	// Limits how long a request waits to obtain a connection from the connection manager,
        	// separate from the connect and read timeouts.
        	ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
        }
        return mHttpClient;
    }
	
	/**
	 * Reads six keys from deviceInfo with getString, which throws JSONException if any key is
	 * missing, so nothing is sent in that case. The "o" numbers 0 to 7 fix the position of each
	 * value: MAC address, push key, os, brand, manufacturer, device, build, model.
	 */
	public static final String submitPushKey(final String pushKey, final String macAddress, final JSONObject deviceInfo) throws Exception{
    	JSONObject message = new JSONObject();
    	JSONArray params = new JSONArray();
    	// "pn" carries the name of the server procedure being called.
    	message.put("pn", "submit_push_info");
    	
		JSONObject param = new JSONObject();
		param.put("o", 0);
		param.put("v", macAddress);
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 1);
		param.put("v", pushKey);
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 2);
		param.put("v", deviceInfo.getString("os"));
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 3);
		param.put("v", deviceInfo.getString("brand"));
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 4);
		param.put("v", deviceInfo.getString("manufacturer"));
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 5);
		param.put("v", deviceInfo.getString("device"));
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 6);
		param.put("v", deviceInfo.getString("build"));
		params.put(param);
		
		param = new JSONObject();
		param.put("o", 7);
		param.put("v", deviceInfo.getString("model"));
		params.put(param);

    	
    	message.put("params", params);
    	// The endpoint is a setting whose default is the public server.
    	return executeHttpPostAsString(Utils.getSharedPreferences().getString("PROCEDURE_PAGE", PROCEDURE_PAGE), message);
    }
	
	
	/**
	 * The whole JSON message becomes one form field named "data", as its string form.
	 */
	private static final String executeHttpPostAsString(final String url, final JSONObject data) throws Exception{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("data", data.toString()));
		return executeHttpPostAsString(url, nameValuePairs);
	}
	
	private static final String PROCEDURE_PAGE = "https://app-server.example/api/sp.php";

	
	
	/**
	 * With no charset given, EntityUtils decodes with the charset from the response's content
	 * type, falling back to ISO-8859-1.
	 */
	public static String executeHttpPostAsString(final String url, List<NameValuePair> nameValuePairs) throws Exception{
			HttpClient client = getHttpClient();
	        HttpPost httpPost = new HttpPost(url);
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	        HttpResponse httpResponse = client.execute(httpPost);
	        return EntityUtils.toString(httpResponse.getEntity());
	}
}
