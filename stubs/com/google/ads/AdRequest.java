// Stand-in for the ad SDK's ad request: it asks for nothing, whether testing or not.
package com.google.ads;

public class AdRequest {
	public void setTesting(boolean a_testing) {
	}
}
