/*
 * Tests FavoritesScreen over three favourites, groups 0, 2 and 4 of the loaded list, added after
 * freshApp has cleared them: a tap opens the tapped group's weather, change-and-save removes the
 * marked rows, and the long-press menu deletes one row, each save writing the remaining group IDs
 * to Favorites.dat.
 */
package com.miravel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;

import com.miravel.AppDriver;
import com.miravel.MobApplication;
import com.miravel.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesScreenTest {
	private List<?> m_favorites;
	private FavoritesScreen m_screen;
	private ListView m_list;

	@Before
	public void setUp() {
		AppDriver.freshApp();
		MobApplication.Instance().getContent().getFavoriteLocationGroups().add(AppDriver.group(0));
		MobApplication.Instance().getContent().getFavoriteLocationGroups().add(AppDriver.group(2));
		MobApplication.Instance().getContent().getFavoriteLocationGroups().add(AppDriver.group(4));
		m_favorites = MobApplication.Instance().getContent().getFavoriteLocationGroups();
		m_screen = Robolectric.buildActivity(FavoritesScreen.class).setup().get();
		m_list = m_screen.findViewById(R.id.ListViewLocationGroupList);
	}

	@Test
	public void aTapOpensTheFavouritesWeather() {
		// Row 1 is the second favourite, group 2, which must become the active group.
		shadowOf(m_list).performItemClick(1);
		assertEquals(WeatherScreen.class.getName(), shadowOf(m_screen).getNextStartedActivity().getComponent().getClassName());
		assertSame(AppDriver.group(2), MobApplication.Instance().getActiveLocationGroup());
	}

	@Test
	public void changeMarkAndSaveDeletesTheMarkedOnes() throws Exception {
		Button l_change = m_screen.findViewById(R.id.ButtonChangeFavorites);
		l_change.performClick();
		assertEquals(m_screen.getString(R.string.str_save), l_change.getText().toString());
		// Row 0 is marked once and row 2 twice, which unmarks it, so saving removes only the first
		// favourite and the file holds 3;5, the IDs of groups 2 and 4.
		for (int l_row : new int[] {0, 2, 2}) {
			m_list.getAdapter().getView(l_row, null, m_list).findViewById(R.id.ButtonRemoveFavorite).performClick();
		}
		// While the list is being changed, a tap starts no activity.
		shadowOf(m_list).performItemClick(1);
		assertEquals(null, shadowOf(m_screen).getNextStartedActivity());

		l_change.performClick();
		assertEquals(m_screen.getString(R.string.str_change), l_change.getText().toString());
		assertEquals(2, m_favorites.size());
		assertSame(AppDriver.group(2), m_favorites.get(0));
		assertEquals("3;5", AppDriver.sailingFile("Favorites.dat"));
	}

	@Test
	public void longPressDeletesOneAndSaves() throws Exception {
		// Deleting row 1 drops group 2, leaving the IDs 1 and 5 in the file.
		m_screen.onContextItemSelected(AppDriver.contextItem(FavoritesScreen.CONTEXTMENU_DELETEITEM, 1));
		assertEquals(2, m_favorites.size());
		assertEquals("1;5", AppDriver.sailingFile("Favorites.dat"));
	}
}
