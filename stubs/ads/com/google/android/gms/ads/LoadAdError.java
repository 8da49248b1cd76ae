// Stand-in for the Google Mobile Ads SDK (stubs/ads, see README): a load error. The stand-in's loads never fail.
package com.google.android.gms.ads;

/**
 * No response info, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
}
