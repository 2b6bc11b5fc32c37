package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.InternetConnectionManager;
import com.bradanor.velocityweather.Utilities.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SignatureException;

/**
 * The SDK's entry to the service. It holds the {@link Session} (the HTTP layer with the API and
 * map host lists), the subscription credentials and the settings (SSL, measurement system).
 *
 * No caller hands the SDK a context or credentials, so the client sets itself up on first use:
 * the context is the running application, and the credentials are the app's string resources
 * "baron_key" (the app key) and "baron_secret" (the open shared secret). The Session exchanges
 * them for the subscription key and secret (POST .../sharedkey, cached in preferences); requests
 * wait until that exchange has succeeded. The optional bool resource "baron_use_ssl" (default
 * true) selects https or http for API and map requests. Without context or credentials every
 * request fails with an error.
 */
public class APIClient {
    private static final String TAG = "APIClient";

    public static final int MEASUREMENT_SYSTEM_METRIC = 0;
    public static final int MEASUREMENT_SYSTEM_IMPERIAL = 1;

    private static APIClient instance;
    private static Method currentApplicationMethod;

    private final Context context;
    private final Session session;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String subscriptionKey;
    private volatile String subscriptionSecret;
    private volatile boolean useSSL = true;
    private volatile int measurementSystem = MEASUREMENT_SYSTEM_IMPERIAL;

    /**
     * The client of the running application; a new application (as between test runs in one
     * process) gets a new client.
     */
    public static synchronized APIClient getInstance() {
        Context application = currentApplication();
        if (instance == null || (application != null && application != instance.context)) {
            instance = new APIClient(application);
        }
        return instance;
    }

    private APIClient(Context context) {
        this.context = context;
        Session newSession = null;
        if (context != null) {
            android.content.res.Resources res = context.getResources();
            String packageName = context.getPackageName();
            int keyId = res.getIdentifier("baron_key", "string", packageName);
            int secretId = res.getIdentifier("baron_secret", "string", packageName);
            int sslId = res.getIdentifier("baron_use_ssl", "bool", packageName);
            if (sslId != 0) {
                useSSL = res.getBoolean(sslId);
            }
            if (keyId != 0 && secretId != 0) {
                newSession = new Session(context, res.getString(keyId), res.getString(secretId), new Session.RequestKeyAndSecretCallback() {
                    @Override
                    public void onResponse(Pair<String, String> keyAndSecret) {
                        subscriptionKey = keyAndSecret.first;
                        subscriptionSecret = keyAndSecret.second;
                    }
                });
            } else {
                Log.e(TAG, "No baron_key/baron_secret string resources: weather requests will fail");
            }
        } else {
            Log.e(TAG, "No application context: weather requests will fail");
        }
        session = newSession;
    }

    /**
     * The running application, read from the platform's activity thread.
     */
    private static Context currentApplication() {
        try {
            if (currentApplicationMethod == null) {
                currentApplicationMethod = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            Object application = currentApplicationMethod.invoke(null);
            return application instanceof Context ? ((Context) application).getApplicationContext() : null;
        } catch (Exception e) {
            Log.e(TAG, "Cannot find the application: " + e);
            return null;
        }
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    /**
     * @param measurementSystem {@link #MEASUREMENT_SYSTEM_METRIC} or {@link #MEASUREMENT_SYSTEM_IMPERIAL}
     */
    public void setMeasurementSystem(int measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    public int getMeasurementSystem() {
        return measurementSystem;
    }

    /**
     * The next map tile host of the rotation, e.g. "a.maps.velocityweather.com/v1/".
     */
    public String getMapHost() {
        if (session == null) {
            throw new IllegalStateException("The weather client is not configured");
        }
        return session.getMapHost();
    }

    /**
     * Signed GET of "scheme://host + key/ + path" (plus "?" + params), blocking the calling
     * thread. Returns the body of a 200 answer, or null when there are no credentials yet, no
     * network, or any other status.
     */
    public byte[] performSyncRequest(String host, String path, RequestParams params) throws IOException {
        String key = subscriptionKey;
        String secret = subscriptionSecret;
        if (key == null || secret == null) {
            return null;
        }
        if (context != null && !InternetConnectionManager.isNetworkConnected(context)) {
            return null;
        }
        String url = (useSSL ? "https://" : "http://") + host + key + "/" + path;
        if (params != null && !params.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + params.toString();
        }
        try {
            url = Signature.signRequest(url, key, secret);
        } catch (SignatureException e) {
            throw new IOException("Cannot sign request: " + e.getMessage());
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Session.TIMEOUT_CONNECT);
        connection.setReadTimeout(Session.TIMEOUT_READ);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + path);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Signed GET of an API path on the API hosts, blocking the calling thread; null on failure.
     */
    byte[] performSyncRequest(String path) {
        if (session == null) {
            return null;
        }
        return session.performSyncRequest(new Request(Request.RequestMethod.GET, path, null));
    }

    /**
     * Signed GET of an API path on the API hosts. The callback runs on the main thread with the
     * body, or with an error.
     */
    RequestTextProduct performTextRequest(String path, final Session.RequestTextCallback callback) {
        if (session == null) {
            Runnable failure = new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(null, new Throwable("The weather client is not configured"));
                }
            };
            mainHandler.post(failure);
            return new RequestTextProduct(mainHandler, failure);
        }
        AsyncTask task = session.performTextRequest(new Request(Request.RequestMethod.GET, path, null), callback);
        return new RequestTextProduct(session, task);
    }
}
