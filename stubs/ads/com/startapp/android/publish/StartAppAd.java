// Stand-in for the StartApp ad service (not rebuilt): it shows and loads nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {}

	public void showAd() {}

	public void loadAd() {}

	public void onResume() {}

	public void onPause() {}
}
