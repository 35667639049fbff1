// Stand-in for the ad service's request (not rebuilt): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		/**
		 * Ignores deviceId, unlike the library.
		 */
		public Builder addTestDevice(String deviceId) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
