// Stand-in for the ad SDK's Ad type: the ad service is not rebuilt here, and this stand-in serves no ads.
package com.google.ads;

public interface Ad
{
}
