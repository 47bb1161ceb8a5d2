// Stand-in for Google Play services (no Play services on this device, and the library can't be
// had here): never thrown here, declared by AdvertisingIdClient.
package com.google.android.gms.common;

import android.content.Intent;

/**
 * Google Play services needs an action by the user (an update, say) that the intent starts.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return intent;
    }
}
