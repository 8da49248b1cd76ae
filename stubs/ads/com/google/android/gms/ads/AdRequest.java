// Stand-in for the Google Mobile Ads SDK (stubs/ads, see README): an ad request, which carries nothing.
package com.google.android.gms.ads;

/**
 * The builder takes no keywords or extras, unlike the SDK's.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
