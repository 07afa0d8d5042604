/*
 * Exercises the shared utility classes against the local test server and the shadowed platform:
 * the HTTP get and post helpers, the push-key submission whose endpoint comes from a preference,
 * the Google account lookup and filename sorting. Each HTTP test registers a response body under a
 * path in served, calls the helper, then checks the recorded request line made of method, path and
 * form body.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.miletor.utils.AccountUtils;
import com.miletor.utils.FilenameComparator;
import com.miletor.utils.HttpUtils;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LibraryTest extends AppTestCase {

	@Test
	public void httpUtilsGetsAndPostsToTheServer() throws Exception {
		final String base = startServer();
		served.put("/hello", "hallo".getBytes("UTF-8"));
		assertEquals("hallo", HttpUtils.getHttpResponseString(base + "/hello"));
		assertEquals("hallo", new String(HttpUtils.getHttpResponse(base + "/hello"), "UTF-8"));
		// ö is sent as its two UTF-8 bytes, C3 B6, so the form body must read J%C3%B6rg.
		final List<NameValuePair> form = Collections.<NameValuePair> singletonList(new BasicNameValuePair("name", "Jörg"));
		HttpUtils.executeHttpPostAsString(base + "/form", form);
		assertEquals("POST /form name=J%C3%B6rg", requests.get(requests.size() - 1));
	}

	@Test
	public void submitPushKeyPostsTheDeviceInfoToTheEndpointSetting() throws Exception {
		start("EN", "DE");
		final String base = startServer();
		served.put("/sp.php", "ok".getBytes("UTF-8"));
		// The submission URL is read from this preference, so it must be set before submitPushKey
		// runs.
		prefs().edit().putString("PROCEDURE_PAGE", base + "/sp.php").commit();
		final JSONObject device = new JSONObject().put("os", "15").put("brand", "b").put("manufacturer", "m").put("device", "d").put("build", "x").put("model", "y");
		assertEquals("ok", HttpUtils.submitPushKey("key1", "00:11", device));
		final String body = requests.get(0);
		assertTrue(body.startsWith("POST /sp.php data="));
		// The body is a single url-encoded data field holding JSON; dropping the prefix and
		// decoding it yields the message object.
		final JSONObject message = new JSONObject(URLDecoder.decode(body.substring("POST /sp.php data=".length()), "UTF-8"));
		assertEquals("submit_push_info", message.getString("pn"));
		final JSONArray params = message.getJSONArray("params");
		// Eight parameters are expected: the second argument first, then the key, then the six
		// device fields, the last with o equal to its index 7 and holding the model.
		assertEquals(8, params.length());
		assertEquals("00:11", params.getJSONObject(0).getString("v"));
		assertEquals("key1", params.getJSONObject(1).getString("v"));
		assertEquals(7, params.getJSONObject(7).getInt("o"));
		assertEquals("y", params.getJSONObject(7).getString("v"));
	}

	@Test
	public void googleAccountIsTheFirstOneOrNull() {
		start("EN", "DE");
		// With no accounts the lookup returns null; with an account of another type added before a
		// com.google one, it must skip the first and return the second's name.
		assertNull(AccountUtils.getGoogleAccount(activity));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("other@example.com", "com.example"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@example.com", "com.google"));
		assertEquals("me@example.com", AccountUtils.getGoogleAccount(activity));
	}

	@Test
	public void filenamesSortIgnoringCase() {
		final List<String> names = Arrays.asList("b.mp3", "A.mp3", "a2.mp3");
		// A.mp3 comes before a2.mp3 because case is ignored and '.' sorts below '2'.
		Collections.sort(names, new FilenameComparator());
		assertEquals(Arrays.asList("A.mp3", "a2.mp3", "b.mp3"), names);
	}
}
