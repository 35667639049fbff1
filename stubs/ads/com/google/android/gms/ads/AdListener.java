// Stand-in for the ad service's listener (not rebuilt): no ad calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}
}
