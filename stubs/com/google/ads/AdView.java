// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is an empty view group
// that a layout can hold; it loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	/**
	 * Ignores size and unit ID, which the SDK uses.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
	}

	public void setAdListener(AdListener listener)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public void stopLoading()
	{
	}

	public void destroy()
	{
	}
}
