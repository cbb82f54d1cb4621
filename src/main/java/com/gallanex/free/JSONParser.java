/*
 * Each call makes one blocking GET with a new DefaultHttpClient, decodes the body as UTF-8 and
 * parses it only on status 200. Every exception is logged under the tag JSONParser and becomes
 * null.
 */
package com.gallanex.free;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP GET.
 */
public class JSONParser {

	/**
	 * @return the parsed object, or null when the request fails, the answer is not 200 or its body
	 * is not a JSON object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// The body is read before the status is checked, so even a non-200 answer is read to
			// the end.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return new JSONObject(body);
		} catch (Exception e) {
			Log.e("JSONParser", "No JSON from " + url + ": " + e);
			return null;
		}
	}
}
