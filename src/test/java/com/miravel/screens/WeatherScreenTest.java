/*
 * Tests the weather screen against a local WeatherImageServer. setUp starts the server on a free
 * port, points the app at it through the sailing.remoteBaseUrl system property, makes group 0
 * active and takes the app's slot list. The server paints each image in one colour set by layer
 * type and slot hour, so the shown and cached images are compared by single pixels. The tests
 * cover loading and caching, the layer buttons and slider, the no-data picture past the 48-hour
 * forecast, slot timing, and an unreachable server.
 */
package com.miravel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravel.AppDriver;
import com.miravel.MobApplication;
import com.miravel.R;
import com.miravel.WeatherDisplayType;
import com.miravel.entities.WeatherResultSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import weatherimages.WeatherImageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherScreenTest {
	private Application m_app;
	private WeatherImageServer m_server;
	private AppDriver m_driver;
	private List<WeatherResultSet> m_slots;

	@Before
	public void setUp() throws Exception {
		m_app = AppDriver.freshApp();
		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Port 0 takes a free port. tearDown stops the server and clears the property, so a later
		// test never reaches a stopped server.
		m_server = WeatherImageServer.start(0);
		System.setProperty("sailing.remoteBaseUrl", "http://127.0.0.1:" + m_server.getPort() + "/sailing/");
		// The active group is set before any screen is built; cache lookups for it use the group
		// id "1".
		MobApplication.Instance().setActiveLocationGroup(AppDriver.group(0));
		m_slots = MobApplication.Instance().getContent().GetWeatherResultSets();
		m_driver = new AppDriver();
	}

	@After
	public void tearDown() {
		m_server.stop();
		System.clearProperty("sailing.remoteBaseUrl");
	}

	/**
	 * Background work is run through the driver before returning, so downloads and progress
	 * updates are done before any assertion.
	 */
	private WeatherScreen open() {
		WeatherScreen l_screen = Robolectric.buildActivity(WeatherScreen.class).setup().get();
		m_driver.runBackground();
		return l_screen;
	}

	private static Bitmap picture(WeatherScreen a_screen) {
		return AppDriver.picture(((LinearLayout) a_screen.findViewById(R.id.WeatherContainer)).getChildAt(0));
	}

	/**
	 * The centre is sampled because the map need not fill the whole view; on a tall screen it
	 * starts below the top.
	 */
	private static int shownPixel(WeatherScreen a_screen) {
		Bitmap l_picture = picture(a_screen);
		return l_picture.getPixel(l_picture.getWidth() / 2, l_picture.getHeight() / 2);
	}

	/**
	 * Server images are a single colour, so pixel (0, 0) of the cached image stands for the whole
	 * image.
	 */
	private int cachedPixel(int a_slot, WeatherDisplayType a_type) {
		return MobApplication.Instance().loadMapImage(m_app, "1", m_slots.get(a_slot).getID(), a_type).getPixel(0, 0);
	}

	/**
	 * The bar is read vertically with 5% of its height per slot, and the touch lands 2% into the
	 * slot's band. For slot 5, y = height × 27 / 100. Pressing and releasing at the same point 10
	 * ms apart selects that slot.
	 */
	private static void dragTo(WeatherScreen a_screen, int a_slot) {
		View l_bar = a_screen.findViewById(R.id.seekBarTime);
		float l_y = l_bar.getHeight() * (5 * a_slot + 2) / 100f;
		l_bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, l_y, 0));
		l_bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, l_y, 0));
	}

	private int legend(WeatherScreen a_screen) {
		return shadowOf(a_screen.findViewById(R.id.ImageLegend).getBackground()).getCreatedFromResId();
	}

	@Test
	public void mapsLoadAndFollowTheLayerAndTheSlider() {
		WeatherScreen l_screen = open();
		// "20/20" means all 20 slots have been processed, and the progress bar must be GONE
		// afterwards.
		assertEquals("20/20", ((TextView) l_screen.findViewById(R.id.ProgressTextWeather)).getText().toString());
		assertEquals(View.GONE, l_screen.findViewById(R.id.ProgressBarWeather).getVisibility());
		for (int i = 0; i < 20; i++) {
			// Only slots 0–16 get cached. The server serves offsets from 0 to 48 hours inclusive,
			// and 16 × 3 = 48, so slots 17–19 receive "noimage".
			assertEquals("slot " + i, i <= 16, MobApplication.Instance().checkMapImageExists(m_app, "1", m_slots.get(i).getID(), WeatherDisplayType.WDT_WIND));
		}
		assertEquals(R.drawable.windlegend, legend(l_screen));
		assertEquals(cachedPixel(0, WeatherDisplayType.WDT_WIND), shownPixel(l_screen));

		l_screen.findViewById(R.id.ButtonTemperature).performClick();
		m_driver.runBackground();
		assertEquals(R.drawable.temperaturelegend, legend(l_screen));
		assertEquals(cachedPixel(0, WeatherDisplayType.WDT_TEMPERATURE), shownPixel(l_screen));
		// Wind and temperature colours differ, so matching the cached temperature pixel proves
		// that the layer really switched.
		assertFalse(cachedPixel(0, WeatherDisplayType.WDT_TEMPERATURE) == cachedPixel(0, WeatherDisplayType.WDT_WIND));

		dragTo(l_screen, 5);
		assertEquals(m_slots.get(5).getDescription(), ((TextView) l_screen.findViewById(R.id.TextViewSeekBar)).getText().toString());
		assertEquals(cachedPixel(5, WeatherDisplayType.WDT_TEMPERATURE), shownPixel(l_screen));

		// Changing the layer keeps the slider at slot 5, so the pressure image shown is slot 5's.
		l_screen.findViewById(R.id.ButtonPressure).performClick();
		m_driver.runBackground();
		assertEquals(R.drawable.pressurelegend, legend(l_screen));
		assertEquals(cachedPixel(5, WeatherDisplayType.WDT_PRESSURE), shownPixel(l_screen));
	}

	/**
	 * The qualifiers give a narrow, tall, dense screen, where the map does not start at the top of
	 * the container.
	 */
	@Test
	@Config(qualifiers = "w320dp-h800dp-xhdpi")
	public void onATallDenseScreenTheSliderStartsWhereTheMapDoes() {
		WeatherScreen l_screen = open();
		Bitmap l_picture = picture(l_screen);
		// The scan walks down the centre column until it meets slot 0's wind colour, and that row
		// counts as the map top. If the colour never appears, y runs past the bitmap and getPixel
		// throws.
		int l_mapTop = 0;
		while (l_picture.getPixel(l_picture.getWidth() / 2, l_mapTop) != cachedPixel(0, WeatherDisplayType.WDT_WIND)) l_mapTop++;
		// A top above zero keeps the slider check from passing trivially at 0.
		assertTrue(l_mapTop > 0);
		assertEquals(l_mapTop, l_screen.getSeekBar().getTop());
	}

	@Test
	public void slotsPastTheForecastShowTheNoDataPicture() {
		WeatherScreen l_screen = open();
		// Slot 16 is 48 hours after the start and still has an image. Slot 17 is 51 hours after,
		// so the server returns nothing and the English no-data picture is shown.
		dragTo(l_screen, 16);
		assertEquals(cachedPixel(16, WeatherDisplayType.WDT_WIND), shownPixel(l_screen));
		dragTo(l_screen, 17);
		int l_noData = ((BitmapDrawable) m_app.getResources().getDrawable(R.drawable.nodata_en)).getBitmap().getPixel(0, 0);
		assertEquals(l_noData, shownPixel(l_screen));

		// After switching to Greek a new screen is opened, and a slot past the forecast must show
		// the Greek no-data picture.
		MobApplication.Instance().setLanguage(m_app, "el");
		l_screen = open();
		dragTo(l_screen, 19);
		assertEquals(((BitmapDrawable) m_app.getResources().getDrawable(R.drawable.nodata_gr)).getBitmap().getPixel(0, 0), shownPixel(l_screen));
	}

	@Test
	public void slotsAreThreeHoursApartAndShownTwoHoursLater() throws Exception {
		open();
		SimpleDateFormat l_id = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat l_text = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		long l_first = l_id.parse(m_slots.get(0).getID()).getTime();
		// The first slot must begin within the last three hours and, per the next check, on a
		// whole hour.
		assertTrue(l_first <= System.currentTimeMillis() && System.currentTimeMillis() - l_first < 3 * 3600000L);
		assertEquals(0, l_first % (3600000L));
		assertEquals(20, m_slots.size());
		for (int i = 0; i < 20; i++) {
			long l_slot = l_id.parse(m_slots.get(i).getID()).getTime();
			assertEquals(l_first + i * 3 * 3600000L, l_slot);
			// Characters 8–10 of a yyyyMMddHHmmss id are HH, which must be a multiple of 3; an id
			// with HH 15 passes.
			assertEquals(0, Integer.parseInt(m_slots.get(i).getID().substring(8, 10)) % 3);
			// The description shows the slot time plus two hours, so a 15:00 slot reads 17:00.
			assertEquals(l_slot + 2 * 3600000L, l_text.parse(m_slots.get(i).getDescription()).getTime());
		}
	}

	@Test
	public void anUnreachableServerShowsTheToastAndTheStarSavesTheFavourite() throws Exception {
		// The server is stopped before the screen opens, so every request fails. The
		// no-connectivity toast must appear and the progress bar must be hidden.
		m_server.stop();
		WeatherScreen l_screen = open();
		assertEquals(m_app.getString(R.string.str_noconnectivity), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, l_screen.findViewById(R.id.ProgressBarWeather).getVisibility());

		// The star adds group 0 even without maps, saves its id "1" and changes the button to the
		// added-favourite icon.
		l_screen.findViewById(R.id.ButtonAddToFavorites).performClick();
		assertEquals(AppDriver.group(0), MobApplication.Instance().getContent().getFavoriteLocationGroups().get(0));
		assertEquals("1", AppDriver.sailingFile("Favorites.dat"));
		assertEquals(R.drawable.icon_addedfavorite, shadowOf(l_screen.findViewById(R.id.ButtonAddToFavorites).getBackground()).getCreatedFromResId());
	}
}
