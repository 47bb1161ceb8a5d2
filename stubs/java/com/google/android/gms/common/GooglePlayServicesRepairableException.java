// Stand-in for Google Play services (no Play services on this device, and the library can't be
// had here): never thrown here, declared by AdvertisingIdClient.
package com.google.android.gms.common;

/**
 * Google Play services needs an action by the user (an update, say).
 */
public class GooglePlayServicesRepairableException extends Exception {
}
