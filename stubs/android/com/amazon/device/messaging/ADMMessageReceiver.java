// Stand-in for Amazon Device Messaging: com.amazon.device.messaging.ADMMessageReceiver, a BroadcastReceiver that
// hands each ADM intent on to the app's handler service (an ADMMessageHandlerBase).
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent work = new Intent(intent);
        work.setClass(context, handlerClass);
        context.startService(work);
    }
}
