// Stand-in for Google Play services (no Play services on this device, and the library can't be
// had here): the advertising id lookup always fails as it does without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Looks up the device's advertising id.
 */
public class AdvertisingIdClient {

    /** An advertising id. */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Throws GooglePlayServicesNotAvailableException: Play services is missing here.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(1);
    }
}
