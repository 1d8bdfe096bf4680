// Stand-in for the ad SDK's banner size: the ad service is not rebuilt here, and this stand-in serves no ads.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
