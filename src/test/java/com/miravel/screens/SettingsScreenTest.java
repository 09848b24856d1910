/*
 * Tests the settings screen. The clear button must delete the cached map images in the Sailing
 * directory, keep Favorites.dat and show the cache-cleared toast. The language button must open
 * the language screen, and the email line must start a chooser that wraps an ACTION_SEND mail to
 * the support address.
 */
package com.miravel.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miravel.AppDriver;
import com.miravel.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private Application m_app;
	private SettingsScreen m_screen;

	@Before
	public void setUp() {
		m_app = AppDriver.freshApp();
		m_screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
	}

	@Test
	public void clearingDeletesOnlyTheCachedMaps() throws Exception {
		File l_dir = m_app.getDir("Sailing", 0);
		// The two .png names follow the cached-map naming the clear action targets; the digits in
		// them are not checked. Favorites.dat must survive.
		for (String l_name : new String[] {"meteosail_1_2026121600000_2.png", "meteosail_3_2026121603000_1.png", "Favorites.dat"}) {
			new File(l_dir, l_name).createNewFile();
		}
		m_screen.findViewById(R.id.ButtonClearLocalData).performClick();
		// File.list() gives no fixed order, so the names are sorted before being compared.
		String[] l_left = l_dir.list();
		Arrays.sort(l_left);
		assertArrayEquals(new String[] {"Favorites.dat"}, l_left);
		assertEquals(m_app.getString(R.string.str_cachecleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLanguageButtonOpensTheLanguageScreen() {
		m_screen.findViewById(R.id.ButtonSelectLanguage).performClick();
		assertEquals(LanguageScreen.class.getName(), shadowOf(m_screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEmailLineOffersAMailToSupport() {
		m_screen.findViewById(R.id.SendEmail).performClick();
		// The chooser is the started intent, and the real mail intent travels inside it as
		// EXTRA_INTENT.
		Intent l_chooser = shadowOf(m_screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, l_chooser.getAction());
		Intent l_mail = l_chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, l_mail.getAction());
		assertArrayEquals(new String[] {"support@mailhost.example"}, l_mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
