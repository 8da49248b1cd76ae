// Stand-in for the Google Mobile Ads SDK (stubs/ads, see README): the status handed to an
// initialization listener.
package com.google.android.gms.ads.initialization;

/**
 * No adapter status map, unlike the SDK's.
 */
public interface InitializationStatus {
}
