/*
 * Tests the map screen with native graphics, so rendered pixels can be read. A tap outside every
 * group starts nothing, while a tap on a group opens its weather screen and makes it the active
 * group. A simulated GPS fix must draw the pin at the fix's map point. Each bottom button must
 * open its screen, and the title-bar drawable must follow the current language.
 */
package com.miravel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miravel.AppDriver;
import com.miravel.MobApplication;
import com.miravel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {
	private Application m_app;

	@Before
	public void setUp() {
		m_app = AppDriver.freshApp();
	}

	/**
	 * The MapView is taken as the first child of the MapContainer layout; the cast fails if
	 * anything else is placed there first.
	 */
	private static MapView mapView(MapScreen a_screen) {
		return (MapView) ((LinearLayout) a_screen.findViewById(R.id.MapContainer)).getChildAt(0);
	}

	@Test
	public void aTapInsideAGroupOpensItsWeatherAndOutsideOpensNothing() {
		MapScreen l_screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		// Longitude 20.0, latitude 35.2 is used as a point inside no group, so no activity may be
		// started.
		AppDriver.tapMap(mapView(l_screen), 20.0, 35.2);
		assertNull(shadowOf(l_screen).getNextStartedActivity());

		AppDriver.tapGroup(mapView(l_screen), AppDriver.group(1));
		assertEquals(WeatherScreen.class.getName(), shadowOf(l_screen).getNextStartedActivity().getComponent().getClassName());
		assertSame(AppDriver.group(1), MobApplication.Instance().getActiveLocationGroup());
	}

	@Test
	public void aGpsFixMovesThePin() {
		// The location permission is granted before the screen is set up, so it is already in
		// place when the screen is created.
		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MapScreen l_screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		MapView l_view = mapView(l_screen);
		Location l_fix = new Location(LocationManager.GPS_PROVIDER);
		l_fix.setLongitude(24.0);
		l_fix.setLatitude(38.5);
		shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l_fix);
		// Idling the main looper delivers the simulated fix and any pending work before the view
		// is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap l_picture = AppDriver.picture(l_view);
		// mapPoint turns longitude 24.0, latitude 38.5 into view pixels. The sample lies a
		// twentieth of the map height above that point, for example 40 px above it on an 800 px
		// map. 0xFFE53935 is the expected opaque ARGB colour there.
		float[] l_point = AppDriver.mapPoint(l_view, 24.0, 38.5);
		// the pin stands on the point: sample the middle of its height, above it
		assertEquals(0xFFE53935, l_picture.getPixel((int) l_point[0], (int) l_point[1] - l_view.getMapViewHeight() / 20));
	}

	@Test
	public void eachTabAndTheInfoButtonOpenTheirScreens() {
		// Buttons and expected screens are parallel arrays: button i must open screen i, and both
		// arrays must stay the same length because the loop runs over the buttons.
		int[] l_buttons = {R.id.ButtonLocations, R.id.ButtonFavorites, R.id.ButtonSettings, R.id.ButtonInfo};
		Class<?>[] l_screens = {LocationsScreen.class, FavoritesScreen.class, SettingsScreen.class, InfoScreen.class};
		for (int i = 0; i < l_buttons.length; i++) {
			// A new screen is built for each button, so getNextStartedActivity sees only the
			// intent from this click.
			MapScreen l_screen = Robolectric.buildActivity(MapScreen.class).setup().get();
			l_screen.findViewById(l_buttons[i]).performClick();
			assertEquals(l_screens[i].getName(), shadowOf(l_screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aSavedGreekChoiceKeepsTheGreekTitleBar() {
		// Writing and then reading the settings checks that a saved Greek choice survives the
		// round trip before the screen reads it. The assertion only rules out the English title,
		// not a particular Greek drawable.
		MobApplication.Instance().setLanguage(m_app, "el");
		MobApplication.Instance().writeSettings(m_app);
		MobApplication.Instance().readSettings(m_app);
		MapScreen l_screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		ImageView l_title = l_screen.findViewById(R.id.MainTitleBar);
		assertNotEquals(R.drawable.titlebar_en, shadowOf(l_title.getBackground()).getCreatedFromResId());

		// Switching to "en" without saving and building a new screen shows that the title is
		// chosen each time a screen is created.
		MobApplication.Instance().setLanguage(m_app, "en");
		l_screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		l_title = l_screen.findViewById(R.id.MainTitleBar);
		assertEquals(R.drawable.titlebar_en, shadowOf(l_title.getBackground()).getCreatedFromResId());
	}
}
