// Stand-in for Amazon Device Messaging: com.amazon.device.messaging.ADM. Plain push stand-in: startRegister makes
// a registration id from the app id (package name), keeps it, and hands it to the app's ADM receiver as a
// REGISTRATION intent (ADMMessageReceiver, then the handler's onRegistered).
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;
import java.util.UUID;

public class ADM {

    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "com.amazon.device.messaging";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration." + UUID.nameUUIDFromBytes(
                context.getPackageName().getBytes(Charset.forName("UTF-8")));
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, id).apply();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }
}
