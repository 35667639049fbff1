// Stand-in for the StartApp ad service's set-up (not rebuilt): it does nothing.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
	public static void init(Activity activity, String devId, String appId, boolean returnAds) {}
}
