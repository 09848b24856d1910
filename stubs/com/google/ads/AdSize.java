// Stand-in for the ad SDK's banner sizes: only the size the screens ask for, in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int m_width;
	private final int m_height;

	private AdSize(int a_width, int a_height) {
		m_width = a_width;
		m_height = a_height;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}
}
