// Stand-in for the Google Mobile Ads SDK (stubs/ads, see README): a banner that stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View, where the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** There is no ad server: nothing is loaded. */
	public void loadAd(AdRequest request) {
	}
}
