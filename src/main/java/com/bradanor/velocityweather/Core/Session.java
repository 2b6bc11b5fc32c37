/*
 * Wraps a pooled Apache HTTP client that sends signed GET requests to a rotating set of API hosts
 * and returns results through callbacks. Credentials are passed in directly or, in the second
 * constructor, read from preferences or fetched with a one-off POST that trades an app key and
 * shared secret for them. Requests run on a pausable executor that stays paused until init() has
 * stored the key and built the client, so calls queued earlier wait instead of running without
 * credentials. Each async request is kept in asyncTasks so onDestroy() can cancel it, and the host
 * indexes are static, so all instances share one rotation.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.InternetConnectionManager;
import com.bradanor.velocityweather.Utilities.PausableThreadPoolExecutor;
import com.bradanor.velocityweather.Utilities.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@Deprecated
public class Session {

    /**
     * Preferences file that caches fetched keys and secrets, stored under the app key and
     * shared-secret strings given to the second constructor.
     */
    private static final String PREFERENCES_FILE = "VELOCITYWEATHER_PREFERENCES";
    private static final String TAG = "Session";

    /**
     * Pool limits for the connection manager built in init(); both are 200, so a single host may
     * use the whole pool.
     */
    public static final int MAX_TOTAL_CONNECTIONS = 200;
    public static final int MAX_CONNECTIONS_PER_ROUTE = 200;
    /**
     * Both timeouts are in milliseconds (30 s). They are set on the client in init() and again on
     * each HttpGet.
     */
    public static final int TIMEOUT_READ = 30 * 1000;
    public static final int TIMEOUT_CONNECT = 30 * 1000;

    /**
     * Null until init() runs, and only init() assigns it.
     */
    private DefaultHttpClient httpClient;
    /**
     * Static, so every Session advances the same round-robin position; it holds the index last
     * returned, not the next one.
     */
    private static int apiHostIndex = 0;
    private static int mapHostIndex = 0;

    /**
     * Mutable base URLs without a scheme, each ending in a slash; makeMetaURL adds the scheme in
     * front and the key and path after. List order sets the rotation order.
     */
    private final List<String> apiHosts = new ArrayList<String>() {{
        add("api.velocityweather.com/v1/");
        add("api1.velocityweather.com/v1/");
        add("api2.velocityweather.com/v1/");
        add("api3.velocityweather.com/v1/");
        add("api4.velocityweather.com/v1/");
        add("api5.velocityweather.com/v1/");
    }};

    private final List<String> mapHosts = new ArrayList<String>() {{
        add("maps.velocityweather.com/v1/");
        add("a.maps.velocityweather.com/v1/");
        add("b.maps.velocityweather.com/v1/");
        add("c.maps.velocityweather.com/v1/");
        add("d.maps.velocityweather.com/v1/");
    }};

    /**
     * Set only by init(); performRequest returns null while it is null.
     */
    private Context context;
    private String subscriptionKey;
    private String subscriptionSecret;
    /**
     * Copy-on-write so onPostExecute and onCancelled can remove tasks while onDestroy() iterates,
     * with no ConcurrentModificationException.
     */
    private List<AsyncTask> asyncTasks = new CopyOnWriteArrayList<>();
    /**
     * Requests submitted here wait while the executor is paused; init(), or a failed credential
     * fetch, resumes it.
     */
    private PausableThreadPoolExecutor pausableThreadPoolExecutor = new PausableThreadPoolExecutor();

    /**
     * Uses the given key and secret at once; the executor is never paused on this path.
     */
    public Session(Context context, String key, String secret) {
        init(context, key, secret);
    }

    /**
     * Looks up cached credentials under the appKey and openSharedSecret strings. If both are found
     * it initialises synchronously and calls back before returning; otherwise it fetches them in
     * the background. The callback is only called on success.
     */
    public Session(final Context context, String appKey, final String openSharedSecret, final RequestKeyAndSecretCallback callback) {
        // Paused until the key and secret are known. If the fetch below yields null, init() is not
        // called and the executor is resumed so queued requests fail instead of waiting.
        pausableThreadPoolExecutor.pause();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final String accessKey = sharedPreferences.getString(appKey, null);
        final String sharedAccessKeySecret = sharedPreferences.getString(openSharedSecret, null);

        // Both values must be cached; if either is missing, both are fetched again.
        if (accessKey == null || sharedAccessKeySecret == null) {
            final String finalAppKey = appKey;
            AsyncTask<Object, Void, Pair<String, String>> asyncTask = new AsyncTask<Object, Void, Pair<String, String>>() {
                @Override
                protected void onPostExecute(Pair<String, String> result) {
                    super.onPostExecute(result);

                    if (result != null) {
                        // Caches under the same preference names read above, so the next
                        // construction takes the synchronous branch.
                        editor.putString(finalAppKey, result.first);
                        editor.putString(openSharedSecret, result.second);
                        editor.apply();

                        // init() resumes the executor, which releases the requests queued while
                        // the fetch ran.
                        init(context, result.first, result.second);
                        if (callback != null) callback.onResponse(result);
                    } else {
                        pausableThreadPoolExecutor.resume();
                    }
                }

                @Override
                protected Pair<String, String> doInBackground(Object... params) {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    String response = null;
                    URL url = null;
                    String urlError = "ApiClient auth";

                    try {
                        // The app key goes in the path; the shared secret goes in the JSON body
                        // below.
                        url = new URL(String.format("https://secure.velocityweather.com/v1/%s/sharedkey", finalAppKey));
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);

                        byte[] outputInBytes = String.format("{\"open_shared_key_secret\":\"%s\"}", openSharedSecret).getBytes();
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Content-Length", String.valueOf(outputInBytes.length));
                        conn.setDoOutput(true);

                        OutputStream os = conn.getOutputStream();
                        os.write(outputInBytes);

                        conn.connect();
                        // Any other status logs the code and ends in null, which resumes the
                        // executor with no credentials set.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();

                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            // Reads in 16 KB chunks until read returns -1, so the whole body is
                            // collected before parsing.
                            byte[] byteBuffer = new byte[16384];
                            int nRead;
                            while ((nRead = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                                buffer.write(byteBuffer, 0, nRead);
                            }
                            buffer.flush();
                            response = new String(buffer.toByteArray());

                            // If the response lacks "key" or "secret", getString throws; the catch
                            // below handles it and the method returns null.
                            JSONObject jsonObject = new JSONObject(response);
                            String key = jsonObject.getString("key");
                            String secret = jsonObject.getString("secret");

                            if (key != null && secret != null) {
                                return new Pair<>(key, secret);
                            } else {
                                Log.e(urlError, "Invalid key and secret");
                            }
                        } else {
                            Log.e(urlError, String.format("Connection error. Response code - %d", conn.getResponseCode()));
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Log.e(urlError, "OutOfMemoryError: " + e.toString() + " url - " + url);
                    } catch (Error | Exception error) {
                        error.printStackTrace();
                        Log.e(urlError, "Exception: " + error.toString() + " url - " + url);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) conn.disconnect();
                    }
                    return null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    asyncTasks.remove(this);
                }
            };
            // Runs on the shared pool rather than pausableThreadPoolExecutor, which is paused at
            // this point and would hold this task until the task itself resumed it.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            init(context, accessKey, sharedAccessKeySecret);
            if (callback != null) callback.onResponse(new Pair<>(accessKey, sharedAccessKeySecret));
        }
    }

    /**
     * Stores the credentials and builds a thread-safe client shared by all worker threads. It
     * resumes the executor only after that, so queued requests find a ready client.
     */
    private void init(Context context, String key, String secret) {
        this.context = context;
        subscriptionKey = key;
        subscriptionSecret = secret;

        // Registers plain and TLS sockets on their default ports; each request uses the one
        // matching the scheme makeMetaURL picks.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));


        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);
        HttpConnectionParams.setTcpNoDelay(params, true);


        // The thread-safe manager lets requests on several executor threads share this one client.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        this.httpClient = new DefaultHttpClient(connectionManager, params);
        pausableThreadPoolExecutor.resume();
    }

    /**
     * Cancels every tracked task with interruption and empties the list; the executor and the HTTP
     * client are left as they are.
     */
    public void onDestroy() {
        for (AsyncTask task : asyncTasks) {
            task.cancel(true);
        }
        asyncTasks.clear();
    }

    /**
     * Stops tracking the task even if cancel() returns false, and returns what cancel() reports.
     */
    public boolean cancelAsyncTask(AsyncTask task) {
        asyncTasks.remove(task);
        return task.cancel(true);
    }

    public String getKey() {
        return this.subscriptionKey;
    }

    /**
     * Only swaps the credentials used by later makeMetaURL calls. It does not set the context,
     * build the client or resume the executor, which only init() does.
     */
    public void setKeyAndSecret(String key, String secret) {
        subscriptionKey = key;
        subscriptionSecret = secret;
    }

    public synchronized String makeMetaURL(String urlRest) {
        String result = null;
        if (subscriptionKey != null && subscriptionSecret != null) {
            String host = APIClient.getInstance().isUseSSL() ? "https://" : "http://";
            String url = String.format( "%s%s%s/%s", host, getApiHost(), subscriptionKey, urlRest);
            try {
                result = Signature.signRequest(url, subscriptionKey, subscriptionSecret);
            } catch (SignatureException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Api key or secret is null. Try Engine.getInstance().setKeyAndSecret(baron_key, baron_secret); before using SDK.");
        }
        return result;
    }

    /**
     * Round-robin that advances before reading, so the first call returns the second entry. With
     * six hosts the index runs 1,2,3,4,5,0,1…. If removals leave the stored index past the end,
     * index+1 >= size restarts at 0 (index 5 with three hosts gives 0). Throws when the list is
     * empty.
     */
    public synchronized String getApiHost() {
        if (apiHosts.size() > 0) {
            int index = apiHostIndex + 1;

            if (index >= apiHosts.size()) {
                index = 0;
            }
            apiHostIndex = index;

            return apiHosts.get(index);
        } else {
            throw new RuntimeException("Api hosts list is empty");
        }
    }

    /**
     * Same rotation over mapHosts with its own static index; with five hosts it runs 1,2,3,4,0,1….
     */
    public synchronized String getMapHost() {
        if (mapHosts.size() > 0) {
            int index = mapHostIndex + 1;

            if (index >= mapHosts.size()) {
                index = 0;
            }
            mapHostIndex = index;

            return mapHosts.get(index);
        } else {
            throw new RuntimeException("Map hosts list is empty");
        }
    }

    /**
     * Changes apply from the next getApiHost call; because both methods lock this, rotation never
     * sees the list mid-change.
     */
    public synchronized boolean addApiHost(String apiHost) {
        return apiHosts.add(apiHost);
    }

    public synchronized boolean addMapHost(String mapHost) {
        return mapHosts.add(mapHost);
    }

    /**
     * remove(Object) drops only the first equal entry and returns false when none matches.
     */
    public synchronized boolean removeApiHost(String apiHost) {
        return apiHosts.remove(apiHost);
    }

    public synchronized boolean removeMapHost(String mapHost) {
        return mapHosts.remove(mapHost);
    }

    /**
     * Once the list is cleared, getApiHost throws until a host is added again. Requests then end
     * with a null result, because their outer catch takes the exception.
     */
    public synchronized void clearApiHosts() {
        apiHosts.clear();
    }

    public synchronized void clearMapHosts() {
        mapHosts.clear();
    }

    /**
     * Resolves a signed request on the pausable executor and passes the body to the callback as
     * text: (body, null) on success, (null, Throwable) on a null result. The returned task can be
     * passed to cancelAsyncTask().
     */
    public AsyncTask performTextRequest(final Request request, final RequestTextCallback requestTextCallback) {
        AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Untracked before the callback runs, so onDestroy() does not try to cancel a
                // finished task.
                asyncTasks.remove(this);

                if (requestTextCallback != null) {
                    if (result != null) {
                        requestTextCallback.onResponse(result, null);
                    } else {
                        requestTextCallback.onResponse(null, new Throwable("Response = null"));
                    }
                }
            }

            @Override
            protected String doInBackground(Object... params) {
                try {
                    // performRequest returns null for no context, no network, a non-200 status or
                    // a caught error; all of these reach the callback as "Response = null".
                    HttpEntity entity = performRequest(request);

                    if (entity != null) {
                        return EntityUtils.toString(entity);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + request.path);
                } catch (Error | Exception error) {
                    error.printStackTrace();
                    Log.e(TAG, "Exception: " + error.toString() + " url - " + request.path);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                asyncTasks.remove(this);
            }
        };
        asyncTask.executeOnExecutor(pausableThreadPoolExecutor);
        // Tracking lets onDestroy() and cancelAsyncTask() reach the task.
        asyncTasks.add(asyncTask);

        return asyncTask;
    }

    /**
     * Same flow as performTextRequest, but the 200 body is read as raw bytes.
     */
    public AsyncTask performAsyncRequest(final Request request, final RequestBinaryCallback requestBinaryCallback) {
        AsyncTask<Object, Void, byte[]> asyncTask = new AsyncTask<Object, Void, byte[]>() {
            @Override
            protected void onPostExecute(byte[] result) {
                super.onPostExecute(result);
                asyncTasks.remove(this);

                if (requestBinaryCallback != null) {
                    if (result != null) {
                        requestBinaryCallback.onResponse(result, null);
                    } else {
                        requestBinaryCallback.onResponse(null, new Throwable("ERROR - performAsyncRequest"));
                    }
                }
            }

            @Override
            protected byte[] doInBackground(Object... params) {
                try {
                    HttpEntity entity = performRequest(request);
                    if (entity != null) {
                        return EntityUtils.toByteArray(entity);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + request.path);
                } catch (Error | Exception error) {
                    error.printStackTrace();
                    Log.e(TAG, "Exception: " + error.toString() + " url - " + request.path);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                asyncTasks.remove(this);
            }
        };
        asyncTask.executeOnExecutor(pausableThreadPoolExecutor);
        asyncTasks.add(asyncTask);
        return asyncTask;
    }

    /**
     * Runs performRequest on the calling thread, bypassing the executor, so it neither waits for
     * init() nor is tracked. Before init() the null context makes it return null at once, and any
     * failure also gives null.
     */
    public byte[] performSyncRequest(Request request) {
        try {
            HttpEntity entity = performRequest(request);
            if (entity != null) {
                return EntityUtils.toByteArray(entity);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + request.path);
        } catch (Error | Exception error) {
            error.printStackTrace();
            Log.e(TAG, "Exception: " + error.toString() + " url - " + request.path);
        }
        return null;
    }

    /**
     * Signs the path, appends parameters and issues a GET through the shared client, returning the
     * entity only for a 200. Returns null with no context, no network, a non-200 status or a
     * caught error. Exceptions from building the URL happen before the try, so they reach the
     * caller.
     */
    private HttpEntity performRequest(Request request) {
        HttpEntity result = null;
        if (context != null) {
            if (InternetConnectionManager.isNetworkConnected(context)) {
                String url = makeMetaURL(request.path);
                // A URL u becomes u + "&" + the parameters' string form; a URL already ending in
                // "&" does not get a second one.
                if (request.parameters != null) {
                    String langStr = request.parameters.toString();
                    if (!url.endsWith("&")) {
                        url += "&";
                    }
                    url += langStr;
                }

                // Per-request params repeat the client timeouts: 30 s to connect and 30 s between
                // reads.
                HttpGet getRequest = new HttpGet(url);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = TIMEOUT_CONNECT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = TIMEOUT_READ;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                getRequest.setParams(httpParameters);
                try {
                    HttpResponse mResponse = httpClient.execute(getRequest);
                    StatusLine status = mResponse.getStatusLine();
                    int resultCode = status.getStatusCode();
                    switch (resultCode) {
                        case 200:
                            // Only a 200 keeps the entity; other statuses consume the body and
                            // return null.
                            result = mResponse.getEntity();
                            break;
                        default:
                            // Consuming the body lets the thread-safe manager reuse the pooled
                            // connection.
                            if (mResponse.getEntity() != null) mResponse.getEntity().consumeContent();
                            break;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + url);
                } catch (InterruptedIOException timeoutException) {
                    // API hasn't responded in time
                } catch (Error | Exception error) {
                    error.printStackTrace();
                    Log.e(TAG, "Exception: " + error.toString() + " url - " + url);
                }
            }
        }
        return result;
    }

    /**
     * Fetches an absolute URL exactly as given, with no signing, host rotation, context or network
     * check, and passes the body text to the callback. It still runs on the pausable executor and
     * uses the client from init(). If the credential fetch failed, the client is null and execute
     * throws; the catch below handles it and the callback gets an error.
     */
    public AsyncTask performRequestByUrl(final String url, final RequestTextCallback requestTextCallback) {
        AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                asyncTasks.remove(this);

                if (requestTextCallback != null) {
                    if (result != null) {
                        requestTextCallback.onResponse(result, null);
                    } else {
                        requestTextCallback.onResponse(null, new Throwable("ERROR - performRequestByUrl"));
                    }
                }
            }

            @Override
            protected String doInBackground(Object... params) {
                HttpGet getRequest = new HttpGet(url);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = TIMEOUT_CONNECT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = TIMEOUT_READ;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                getRequest.setParams(httpParameters);
                try {
                    HttpResponse response = httpClient.execute(getRequest);

                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();

                    // Non-200 bodies are consumed so the pooled connection can be reused, then
                    // null is returned.
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        return EntityUtils.toString(entity);
                    } else {
                        if (response.getEntity() != null) response.getEntity().consumeContent();
                        Log.e(TAG, "Failed to download file");
                        return null;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + url);
                } catch (Error | Exception error) {
                    error.printStackTrace();
                    Log.e(TAG, "Exception: " + error.toString() + " url - " + url);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                asyncTasks.remove(this);
            }
        };
        asyncTask.executeOnExecutor(pausableThreadPoolExecutor);
        asyncTasks.add(asyncTask);
        return asyncTask;
    }

    @Deprecated
    public interface RequestKeyAndSecretCallback {
        void onResponse(Pair<String, String> keyAndSecret);
    }

    @Deprecated
    public interface RequestTextCallback {
        void onResponse(String string, Throwable throwable);
    }

    @Deprecated
    public interface RequestBinaryCallback {
        void onResponse(byte[] bytes, Throwable throwable);
    }
}
