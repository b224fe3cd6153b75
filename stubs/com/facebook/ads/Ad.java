/*
 * Stand-in for Facebook Audience Network's Ad (com.facebook.ads), which no registry serves: the
 * type the SDK hands to its listeners.
 */
package com.facebook.ads;

public interface Ad {
}
