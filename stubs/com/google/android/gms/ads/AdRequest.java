/*
 * Stand-in for the ad SDK's AdRequest: ad services are not rebuilt here, so a request carries
 * nothing and the builder only chains the calls that QuestionActivity makes.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		/**
		 * The id is ignored here; the SDK's builder records it as a test device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
