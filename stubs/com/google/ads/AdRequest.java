// Stand-in for the ad SDK's request: the ad service is not rebuilt here, and this stand-in serves no ads.
package com.google.ads;

public class AdRequest
{
	/**
	 * No constants here, unlike the SDK's error codes.
	 */
	public enum ErrorCode
	{
	}
}
