// Stand-in for the Google Mobile Ads SDK (stubs/ads, see README): an ad error. Nothing here makes one.
package com.google.android.gms.ads;

/**
 * No code or message, unlike the SDK's AdError.
 */
public class AdError {
}
