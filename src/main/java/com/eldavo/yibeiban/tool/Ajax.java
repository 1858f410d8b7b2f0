/*
 * Sends blocking HTTP requests and returns the response body as a string, using a new Apache
 * HttpClient for each call. Both methods fill the result only on a 200 status. Any other status,
 * or an exception caught around the request, yields an empty string, so callers treat empty as
 * failure. Each call shuts its own connection manager down before returning, so no client is
 * shared between calls.
 */
package com.eldavo.yibeiban.tool;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Ajax {
	public String post(String url, String data) throws Exception {
		String result = "";
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpReqs = new HttpPost(url);
        // The entity is built outside the try block, so an encoding failure here reaches the
        // caller as the declared exception instead of becoming an empty result.
        httpReqs.setEntity(new StringEntity(data));

        try {
        	// Check Action
        	Log.i("ACTION", url);
        	// Check Output
        	Log.i("POST-O", data.length() + " chars");
            HttpResponse response = httpClient.execute(httpReqs);
            // Only a 200 fills result; the body of a 404 or 500 is dropped and the empty string
            // comes back.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        	// Check Input
            Log.i("POST-I", result.length() + " chars");
        } catch (Exception e){
	        Log.e("Ajax", "Ajax:" + e.getLocalizedMessage());
        }
        // Reached after both success and a swallowed exception, so the connections of this
        // per-call client are released in either case.
        httpClient.getConnectionManager().shutdown();
        return result;
	}
	public String get(String url) {
		String result = "";
        HttpClient httpClient = new DefaultHttpClient();

        // The log line below drops everything from the first question mark, so query parameters
        // such as the code and secret sent by WXEntryActivity are not logged.
        HttpGet httpReqs = new HttpGet(url);

        try {
        	// Check Action
        	Log.i("ACTION", url.replaceAll("\\?.*", ""));
            HttpResponse response = httpClient.execute(httpReqs);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        	// Check Input
            Log.i("POST-I", result.length() + " chars");
        } catch (Exception e){
	        Log.e("Ajax", "Ajax:" + e.getLocalizedMessage());
        }
        httpClient.getConnectionManager().shutdown();
        return result;
	}
}
