// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

/**
 * An ad that can be loaded: the object passed back to the listeners.
 */
public interface Ad {
    void loadAd();
}
