// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is an empty view
// of the banner's size that the screens add to their Advertisement layout; loadAd shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize m_adSize;

	public AdView(Activity a_activity, AdSize a_adSize, String a_publisherId) {
		super(a_activity);
		m_adSize = a_adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float l_density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(m_adSize.getWidth() * l_density), widthMeasureSpec),
				resolveSize(Math.round(m_adSize.getHeight() * l_density), heightMeasureSpec));
	}

	public void loadAd(AdRequest a_request) {
	}
}
