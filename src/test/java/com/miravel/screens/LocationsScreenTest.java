/*
 * Tests the list of six location groups with the app set to Greek. Each row shows the group's
 * local name, and the favourite icon is visible only for group 1, which setUp adds before the
 * screen is built. A tap opens the weather screen for that group. The context-menu actions add and
 * remove favourites, update the in-memory list and rewrite Favorites.dat, whose ids appear in
 * insertion order joined by ';'.
 */
package com.miravel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miravel.AppDriver;
import com.miravel.MobApplication;
import com.miravel.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationsScreenTest {
	/**
	 * A new app, screen and list are built for every test in setUp, so the tests share no state.
	 */
	private Application m_app;
	private LocationsScreen m_screen;
	private ListView m_list;

	@Before
	public void setUp() {
		m_app = AppDriver.freshApp();
		// Group 1 becomes a favourite before the screen exists, so row 1 shows the icon from the
		// start and its id is first in Favorites.dat later.
		MobApplication.Instance().getContent().getFavoriteLocationGroups().add(AppDriver.group(1));
		// The language is set before the screen is created, so rows use the local names, such as
		// "Κυκλάδες" for group 1.
		MobApplication.Instance().setLanguage(m_app, "el");
		m_screen = Robolectric.buildActivity(LocationsScreen.class).setup().get();
		m_list = m_screen.findViewById(R.id.ListViewLocationGroupList);
	}

	@Test
	public void rowsShowLocalNamesAndMarkFavourites() {
		assertEquals(6, m_list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View l_row = m_list.getAdapter().getView(i, null, m_list);
			assertEquals(AppDriver.group(i).getLocName(), ((TextView) l_row.findViewById(R.id.TextLocationGroupName)).getText().toString());
			// Rows that are not favourites hide the icon with INVISIBLE, not GONE.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, l_row.findViewById(R.id.ImageIsFavorite).getVisibility());
		}
		assertEquals("Κυκλάδες", AppDriver.group(1).getLocName());
	}

	@Test
	public void aTapOpensTheGroupsWeather() {
		shadowOf(m_list).performItemClick(2);
		assertEquals(WeatherScreen.class.getName(), shadowOf(m_screen).getNextStartedActivity().getComponent().getClassName());
		assertSame(AppDriver.group(2), MobApplication.Instance().getActiveLocationGroup());
	}

	@Test
	public void longPressAddsAndRemovesFavouritesAndSavesThem() throws Exception {
		List<?> l_favorites = MobApplication.Instance().getContent().getFavoriteLocationGroups();
		// Adding position 3 after group 1 gives "2;4": the saved ids are one above the list
		// positions here (1→2, 3→4).
		m_screen.onContextItemSelected(AppDriver.contextItem(LocationsScreen.CONTEXTMENU_ADDITEM, 3));
		assertEquals(m_app.getString(R.string.str_favoriteadded), ShadowToast.getTextOfLatestToast());
		assertEquals("2;4", AppDriver.sailingFile("Favorites.dat"));

		// Adding the same group again only shows the "already exists" toast, and the list stays at
		// two entries.
		m_screen.onContextItemSelected(AppDriver.contextItem(LocationsScreen.CONTEXTMENU_ADDITEM, 3));
		assertEquals(m_app.getString(R.string.str_favoritealreadyexists), ShadowToast.getTextOfLatestToast());
		assertEquals(2, l_favorites.size());

		// The delete position counts in the full group list, so 1 removes group 1 (id 2) and
		// leaves only "4".
		m_screen.onContextItemSelected(AppDriver.contextItem(LocationsScreen.CONTEXTMENU_DELETEITEM, 1));
		assertEquals(1, l_favorites.size());
		assertEquals("4", AppDriver.sailingFile("Favorites.dat"));
	}
}
