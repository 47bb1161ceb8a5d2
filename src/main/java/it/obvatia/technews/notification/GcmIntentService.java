/*
 * Turns incoming push messages into one status-bar notification that opens MainActivity. The
 * broadcast receiver passes each intent to enqueue, which queues it under one job id. onHandleWork
 * then reads the on/off preference, classifies the message with GoogleCloudMessaging and calls
 * showNotification. showNotification builds the launch intent from the message's news id and
 * comments flag. Every notification is posted with the same notification id and PendingIntent
 * request code, so a new message replaces the previous notification and its extras.
 */
package it.obvatia.technews.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.obvatia.technews.MainActivity;
import it.obvatia.technews.R;

import unnamed.AdTracker;

/**
 * Handle delle notifiche push
 */
public class GcmIntentService extends JobIntentService {
    String logTag = "GcmIntentService";
	/**
	 * Enqueue gestione notifica
	 * @param context
	 * @param work
     */
    static void enqueue(Context context, Intent work) {
        // JobIntentService expects one fixed job id per service class; 1000 places every enqueued
        // push in this service's work queue.
        enqueueWork(context, GcmIntentService.class, 1000, work);
    }

    private NotificationManager notificationManager;


    /**
     * Genera rotifica per l'utente
     * @param message
     * @param news_id
     * @param commenti
     */
    private void showNotification(String message,String news_id,String commenti){
		notificationManager = (NotificationManager)
		     this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(GcmIntentService.this, MainActivity.class);
		intent.putExtra("notification", true);
        // This static flag is set while the notification is being built, before the user has
        // tapped it.
        AdTracker.openedFromNotification = true;

		try {
			// A news id that is not an integer makes Integer.valueOf throw, and the catch below
			// leaves the idNews extra out instead of failing the notification. This includes the
			// "" passed by the error branches of onHandleWork.
			if(news_id!=null){
				intent.putExtra("idNews",Integer.valueOf(news_id));
			}
		} catch(NumberFormatException e) {
	       e.printStackTrace();
        }

		try {
			// Boolean.valueOf yields true only for "true", in any letter case; values such as ""
			// or "1" add the extra as false.
			if(commenti!=null){
				intent.putExtra("commenti",Boolean.valueOf(commenti));
			}
		} catch(NumberFormatException e) {
	       e.printStackTrace();
        }

		// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
		// activities above it are closed, instead of another copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 is reused for every message, and FLAG_UPDATE_CURRENT makes the existing
		// PendingIntent take this intent's extras, so the posted notification always opens the
		// newest news id.
		PendingIntent pendingIntent = PendingIntent.getActivity(GcmIntentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(GcmIntentService.this, "channel")
            .setSmallIcon(R.drawable.ic_icon_notification)
            .setContentTitle(getString(R.string.nome_app))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
            .setAutoCancel(true);

        try {
            Uri baseUri = Uri.parse("android.resource://" + getPackageName() + "/raw/sound");

		    builder.setSound(baseUri);
        } catch (Exception e){
        	e.printStackTrace();
        }


		builder.setContentIntent(pendingIntent);

		// Notification channels only exist from Android O, and the builder above already targets
		// the "channel" id, so the channel is created before posting. Creating a channel id that
		// already exists leaves the importance the user has set unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel("channel", getString(R.string.nome_app), NotificationManager.IMPORTANCE_DEFAULT));
		// Fixed id 1, so each new notification replaces the one already on screen.
		notificationManager.notify(1, builder.build());

	}

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d("notifica","notifica");
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        // Defaults to true, so notifications are shown unless the preference was explicitly
        // switched off.
        boolean attivo = prefs.getBoolean("attivo", true);

        if(attivo){
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(GcmIntentService.this);
            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            String message = "";
            String news_id = "";
            String commenti = "";

            try{
                // getString returns null for a missing key, so these can end up null rather than
                // ""; showNotification checks news_id and commenti for null before using them.
                message = extras.getString("message");
                news_id = extras.getString("news_id");
				commenti = extras.getString("commenti");
            } catch (Exception e){
            	e.printStackTrace();
            }

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                // Only MESSAGE_TYPE_MESSAGE carries the payload. The send-error and deleted types
                // post the raw extras as text, with an empty news id and comments flag.
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    showNotification("Send error: " + extras.toString(),"","");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    showNotification("Deleted messages on server: " + extras.toString(),"","");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.i(logTag, "Completed work @ " + SystemClock.elapsedRealtime());
                    showNotification(message,news_id,commenti);
                    Log.i(logTag, "Received: " + extras.toString());
                }
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }


}
