// Stand-in for Google's ads SDK (not served, and an ad service is not rebuilt): an ad request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
