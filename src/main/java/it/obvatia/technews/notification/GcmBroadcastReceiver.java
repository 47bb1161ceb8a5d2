package it.obvatia.technews.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * WakefulBroadcastReceiver del servizio di gestione delle notifiche
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service, keeping the device awake while it is launching.
        GcmIntentService.enqueue(context, intent);
        // RESULT_OK tells the ordered GCM broadcast the message was accepted. The actual handling
        // runs later in GcmIntentService.
        setResultCode(Activity.RESULT_OK);
    } 
}
