// Stand-in for Google Play services (no Play services on this device, and the library can't be
// had here): thrown when Play services is missing.
package com.google.android.gms.common;

/**
 * Google Play services is missing or cannot be used.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
