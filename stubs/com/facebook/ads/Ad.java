/*
 * Stand-in for the Audience Network SDK's Ad (com.facebook.ads), which is not served here.
 */
package com.facebook.ads;

public interface Ad {
}
