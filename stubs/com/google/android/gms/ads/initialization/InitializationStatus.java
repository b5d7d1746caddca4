// Stand-in for Google Mobile Ads: the state after set-up.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; in Google Mobile Ads this is an interface that reports each adapter's state.
 */
public class InitializationStatus {
}
