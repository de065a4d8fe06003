package com.facebook.ads;

/**
 * Stand-in for the Audience Network ads SDK (see AdView): an ad unit handed to the listeners.
 */
public interface Ad {
}
