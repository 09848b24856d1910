/*
 * Checks the language screen under Robolectric. On a fresh app only the row at position 0 is drawn
 * bold, and a recycled row view loses the bold style. Clicking row 1 stores "el", writes it to
 * Settings.dat and starts the settings screen, and the choice still holds after a restart. An
 * empty Settings.dat makes the app fall back to the device locale.
 */
package com.miravel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.miravel.AppDriver;
import com.miravel.MobApplication;
import com.miravel.R;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest {

	/**
	 * A null typeface counts as not bold; otherwise the BOLD bit is tested, so BOLD_ITALIC (3 & 1
	 * = 1) also counts as bold.
	 */
	private static boolean bold(TextView a_name) {
		return a_name.getTypeface() != null && (a_name.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	@Test
	public void aChoiceIsSavedAndRestoredAtTheNextStart() throws Exception {
		AppDriver.freshApp();
		LanguageScreen l_screen = Robolectric.buildActivity(LanguageScreen.class).setup().get();
		ListView l_list = l_screen.findViewById(R.id.ListViewLanguageList);
		// Only row 0 may be bold on a fresh app, so the current language must sit at position 0.
		for (int i = 0; i < 5; i++) {
			TextView l_name = l_list.getAdapter().getView(i, null, l_list).findViewById(R.id.TextlanguageName);
			assertEquals(i == 0, bold(l_name));
		}
		// Row 0's bold view is passed as convertView for row 1, so the adapter must clear the bold
		// style on reuse, not only set it.
		TextView l_recycled = l_list.getAdapter().getView(1, l_list.getAdapter().getView(0, null, l_list), l_list).findViewById(R.id.TextlanguageName);
		assertFalse(bold(l_recycled));

		shadowOf(l_list).performItemClick(1);
		assertEquals("el", MobApplication.Instance().getLanguage());
		assertEquals("el", AppDriver.sailingFile("Settings.dat"));
		assertEquals(SettingsScreen.class.getName(), shadowOf(l_screen).getNextStartedActivity().getComponent().getClassName());

		// Reading "el" back after the restart shows the choice is loaded from storage and not just
		// kept in memory.
		AppDriver.restartApp();
		assertEquals("el", MobApplication.Instance().getLanguage());
	}

	@Test
	public void anEmptySettingsFileFallsBackToTheDeviceLanguage() throws Exception {
		// Settings.dat exists but holds nothing, so after the restart no code can be read and the
		// device language must be used.
		new File(RuntimeEnvironment.getApplication().getDir("Sailing", 0), "Settings.dat").createNewFile();
		AppDriver.restartApp();
		assertEquals(Locale.getDefault().getLanguage(), MobApplication.Instance().getLanguage());
	}
}
