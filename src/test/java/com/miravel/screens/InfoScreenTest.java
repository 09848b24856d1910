/*
 * Checks that both the home button and the back key take InfoScreen to MapScreen.
 */
package com.miravel.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.miravel.AppDriver;
import com.miravel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

	@Test
	public void homeAndBackOpenTheMap() {
		AppDriver.freshApp();
		InfoScreen l_screen = Robolectric.buildActivity(InfoScreen.class).setup().get();
		l_screen.findViewById(R.id.ButtonHome).performClick();
		assertEquals(MapScreen.class.getName(), shadowOf(l_screen).getNextStartedActivity().getComponent().getClassName());

		// A new screen is built so the intent the home button started isn't read again as the back
		// key's.
		l_screen = Robolectric.buildActivity(InfoScreen.class).setup().get();
		l_screen.onBackPressed();
		assertEquals(MapScreen.class.getName(), shadowOf(l_screen).getNextStartedActivity().getComponent().getClassName());
	}
}
