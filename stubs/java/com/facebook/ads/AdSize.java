package com.facebook.ads;

/**
 * Stand-in for the Audience Network ads SDK (see AdView): banner sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
