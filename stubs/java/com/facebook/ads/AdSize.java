// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

/**
 * Banner sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
