/*
 * Downloads a JSON object by HTTP GET and either returns it to the caller or, from a new thread,
 * hands it to one of the TaMeteredPaywall singleton's handlers, chosen by the callback type given
 * at construction. Both paths share getJSONFromUrl, which makes a fresh client per call and turns
 * any failure into null.
 */
package com.quadevia.paywall;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

class TaMeteredPaywallHttpRequest {
	
	/**
	 * The same context object is passed to every request this instance makes, while the client is
	 * rebuilt for each call.
	 */
	private BasicHttpContext httpContext;
	private int callback;		// tipo di callback
	
	/**
	 * Values for callback; any other value makes the thread fetch the JSON and then discard it.
	 */
	static final int CALLBACK_TYPE_RXCONFIG = 0;
	static final int CALLBACK_TYPE_VALIDATION = 1;
	static final int CALLBACK_TYPE_VALIDATION_JSON =2;
	static final int CALLBACK_TYPE_LOGOUT = 3;
	
	TaMeteredPaywallHttpRequest (int callbackType) {
		httpContext = new BasicHttpContext();
		callback = callbackType;
	}
	
	JSONObject getJSONSynchronouslyFromUrl(String url) {
		return getJSONFromUrl(url);
	}
	
	// fetches the JSON on a background thread and passes it to the paywall callback
	void getJSONAsynchronouslyFromUrl(final String url) {
		Thread t = new Thread() {			
			@Override
			public void run() {
				JSONObject result = getJSONFromUrl(url);
				// result may be null after any failure and is passed on unchanged; a JSONException
				// from a handler is only printed, so the thread simply ends.
				switch (callback) {
				case CALLBACK_TYPE_RXCONFIG:					
					TaMeteredPaywall.getInstance().ta_receiveConfigJSON(result);
					break;
				case CALLBACK_TYPE_VALIDATION:					
					try {
						TaMeteredPaywall.getInstance().ta_receiveValidation(result,null, null);
					} catch (JSONException e) {						
						e.printStackTrace();
					}
					break;
				case CALLBACK_TYPE_VALIDATION_JSON:
					TaMeteredPaywall.getInstance().ta_receiveUserValidationJSON(result);
					break;
				case CALLBACK_TYPE_LOGOUT:					
					try {
						TaMeteredPaywall.getInstance().ta_receiveLogoutConfirmation(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				default:
					break;
				}
			}
		};
		t.start();
	}
	
	private JSONObject getJSONFromUrl(String url) {
		JSONObject json = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet, httpContext);
			inputStream = httpResponse.getEntity().getContent();
			final int bufferSize = 1024*16; // 16 KB
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream),bufferSize);
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so a multi-line body is joined into one line, which
			// JSON allows between tokens.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStream.close();
			httpResponse.getEntity().consumeContent();
			
			String result = stringBuilder.toString();
			// A body that is not a JSON object throws here, which is caught below and gives null.
			json = new JSONObject(result);
			
		} catch (Exception e) {
			json = null;
			e.printStackTrace();
		} finally {
			// Closes the stream when an exception came before the normal close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, releasing the per-call client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		
		return json;
	}
}
