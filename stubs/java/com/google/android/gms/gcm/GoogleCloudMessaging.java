// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm, a retired Play services
// library that can't be had here): a small working replacement that reads the message type from
// the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the kind of a received GCM intent.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    /**
     * The intent's "message_type" extra; a plain message (MESSAGE_TYPE_MESSAGE) when it has none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
