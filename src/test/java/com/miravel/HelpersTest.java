/*
 * Tests the app's helper code under Robolectric: the XML error log, hull and territory grouping of
 * points, Bezier control points, grouping of map squares, a closable null output stream, the
 * cached map image files, name normalisation and the counted waiting dialog. Each test starts from
 * AppDriver.freshApp, so the groups are loaded, favourites are empty and the language is English.
 */
package com.miravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.miravel.entities.MapSquare;
import com.miravel.entities.Square;
import com.miravel.io.NullOutputStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode gives the bitmaps real pixels, which the image cache test saves, loads and
 * reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
	private Application m_app;

	@Before
	public void setUp() {
		m_app = AppDriver.freshApp();
	}

	/**
	 * Takes coordinates as flat x, y pairs, so the argument count must be even; points(0, 0, 2, 3)
	 * gives (0,0) and (2,3).
	 */
	private static ArrayList<Point> points(int... a_xy) {
		ArrayList<Point> l_points = new ArrayList<Point>();
		for (int i = 0; i < a_xy.length; i += 2) l_points.add(new Point(a_xy[i], a_xy[i + 1]));
		return l_points;
	}

	/**
	 * Builds a unit square with corners (x,y), (x+1,y), (x,y+1) and (x+1,y+1), so square(0,0) and
	 * square(1,1) share the corner (1,1).
	 */
	private static MapSquare square(int a_x, int a_y, int a_value) {
		return new MapSquare(new Square(new Point(a_x, a_y), new Point(a_x + 1, a_y), new Point(a_x, a_y + 1), new Point(a_x + 1, a_y + 1)), a_value);
	}

	@Test
	public void anErrorIsLoggedAsOneXmlEntry() throws Exception {
		Logger.Instance().error("Loading failed", new IllegalStateException("no file"), m_app);
		String l_log = AppDriver.sailingFile("sailing.log");
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of Log entries; one error must make exactly one.
		assertEquals(1, l_log.split("<Log>", -1).length - 1);
		assertTrue(l_log.contains("<LogType>error</LogType>"));
		assertTrue(l_log.contains("<Message>Loading failed</Message>"));
		assertTrue(l_log.contains("<Exception>no file</Exception>"));

		// A NullPointerException built this way has a null message, and the error must still be
		// logged with its text.
		Logger.Instance().error("Drawing failed", new NullPointerException(), m_app);
		assertTrue(AppDriver.sailingFile("sailing.log").contains("<Message>Drawing failed</Message>"));
	}

	@Test
	public void hullKeepsTheOuterPointsInPathOrder() {
		ArrayList<Point> l_points = points(0, 0, 2, 3, 2, 1, 3, -2, 5, 0);
		// The point (2,1) lies inside the others and is dropped; the hull keeps the remaining four
		// in the order (0,0), (2,3), (5,0), (3,-2).
		assertEquals(points(0, 0, 2, 3, 5, 0, 3, -2), cHull.getcHull(l_points));
		// A single point gives null rather than a one-point hull.
		assertEquals(null, cHull.getcHull(points(1, 1)));
	}

	@Test
	public void territoriesGroupChainsOfNeighbours() {
		// At distance 1, the points (0,0) to (3,0) chain into one territory of four and (10,10),
		// (11,10) form a second, even though the input interleaves them.
		ArrayList<ArrayList<Point>> l_territories = cHull.getTerritories(points(0, 0, 10, 10, 1, 0, 11, 10, 2, 0, 3, 0), 1);
		assertEquals(2, l_territories.size());
		assertEquals(4, l_territories.get(0).size());
		assertTrue(l_territories.get(1).containsAll(points(10, 10, 11, 10)));

		// Squares at (0,0), (1,1) and (2,2) touch corner to corner and form the first group of
		// three; (5,5) and the value-2 square at (1,0) stand alone, giving three groups, and the
		// input list ends up empty.
		ArrayList<MapSquare> l_squares = new ArrayList<MapSquare>(Arrays.asList(square(0, 0, 1), square(5, 5, 1), square(1, 1, 1), square(2, 2, 1), square(1, 0, 2)));
		ArrayList<ArrayList<MapSquare>> l_groups = cHull.getSquareTerritories(l_squares);
		assertEquals(3, l_groups.size());
		assertEquals(3, l_groups.get(0).size());
		assertTrue(l_squares.isEmpty());
	}

	@Test
	public void bezierControlPointsSurroundEachAnchor() {
		ArrayList<Point> l_anchors = points(0, 0, 100, 0, 100, 100, 0, 100);
		ArrayList<Point> l_controls = Bezier.getBezierControlPoints(l_anchors, 50);
		// A closed square of four anchors gives 13 points: each anchor is followed by two
		// controls, and index 12 repeats the first anchor.
		assertEquals(13, l_controls.size());
		for (int i = 0; i < 4; i++) assertSame(l_anchors.get(i), l_controls.get(3 * i));
		assertSame(l_anchors.get(0), l_controls.get(12));
		// With 50 as the second argument, the controls along the edge from (0,0) to (100,0) are
		// (25,-12) and (75,-12), and the first after (100,0) is (112,25).
		assertEquals(new Point(75, -12), l_controls.get(2));
		assertEquals(new Point(112, 25), l_controls.get(4));
		assertEquals(new Point(25, -12), l_controls.get(1));
	}

	@Test
	public void squaresGroupByValueAndNeighbourOnSharedCornersOfTheSameValue() {
		// Values 3, 1, 3 split into two lists: the value-1 square on its own first, then the two
		// value-3 squares together.
		ArrayList<ArrayList<MapSquare>> l_lists = MapSquare.getListsByValue(new ArrayList<MapSquare>(Arrays.asList(square(0, 0, 3), square(1, 0, 1), square(2, 0, 3))));
		assertEquals(2, l_lists.size());
		assertEquals(1, l_lists.get(0).get(0).getValue());
		assertEquals(2, l_lists.get(1).size());
		assertTrue(MapSquare.getListsByValue(new ArrayList<MapSquare>()).isEmpty());

		// Diagonal squares share the corner (1,1) and count as neighbours only when their values
		// match; squares three apart share no corner.
		assertTrue(MapSquare.AreNeightbours(square(0, 0, 4), square(1, 1, 4)));
		assertFalse(MapSquare.AreNeightbours(square(0, 0, 4), square(1, 1, 5)));
		assertFalse(MapSquare.AreNeightbours(square(0, 0, 4), square(3, 3, 4)));
	}

	@Test
	public void nullOutputStreamRefusesWritesAfterClose() throws Exception {
		NullOutputStream l_out = new NullOutputStream();
		l_out.write(new byte[] {1, 2});
		l_out.flush();
		// Closing twice is allowed; only a write after close throws, and with this exact message.
		l_out.close();
		l_out.close();
		try {
			l_out.write(1);
			fail();
		} catch (IOException e) {
			assertEquals("This OutputStream has been closed", e.getMessage());
		}
	}

	@Test
	public void mapImagesAreCachedPerGroupSlotAndType() {
		MobApplication l_mob = MobApplication.Instance();
		Bitmap l_image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		l_image.eraseColor(Color.RED);
		// Wind and pressure images are saved for the same group and slot, so two files exist until
		// the deletes below.
		assertTrue(l_mob.saveMapImage(m_app, "5", "3", WeatherDisplayType.WDT_WIND, l_image));
		assertTrue(l_mob.saveMapImage(m_app, "5", "3", WeatherDisplayType.WDT_PRESSURE, l_image));
		assertTrue(l_mob.getMapImageFilePath(m_app, "5", "3", WeatherDisplayType.WDT_WIND).equals(new File(m_app.getDir("Sailing", 0), "meteosail_5_3_2.png").getPath()));
		assertTrue(l_mob.checkMapImageExists(m_app, "5", "3", WeatherDisplayType.WDT_WIND));
		assertFalse(l_mob.checkMapImageExists(m_app, "5", "3", WeatherDisplayType.WDT_TEMPERATURE));
		assertEquals(Color.RED, l_mob.loadMapImage(m_app, "5", "3", WeatherDisplayType.WDT_WIND).getPixel(2, 2));
		// A slot that was never saved loads as null.
		assertEquals(null, l_mob.loadMapImage(m_app, "5", "4", WeatherDisplayType.WDT_WIND));

		l_mob.deleteMapImage(m_app, "5", "3", WeatherDisplayType.WDT_WIND);
		assertFalse(l_mob.checkMapImageExists(m_app, "5", "3", WeatherDisplayType.WDT_WIND));
		// After the wind image is deleted only the pressure image is left, so deleting all local
		// images reports one.
		assertEquals(1, l_mob.deleteLocalMapImages(m_app));
		assertFalse(l_mob.checkMapImageExists(m_app, "5", "3", WeatherDisplayType.WDT_PRESSURE));
	}

	@Test
	public void namesAreUpperCasedWithoutAccents() {
		// Accents are stripped from Greek vowels and the letters upper-cased, so Κέρκυρα becomes
		// ΚΕΡΚΥΡΑ.
		assertEquals("ΑΕΟΩΗΙΥ ΚΕΡΚΥΡΑ", MobApplication.Instance().NormalizeNames("άέόώήίύ Κέρκυρα"));
	}

	@Test
	public void theWaitingDialogClosesWhenEveryShowIsHidden() {
		Activity l_activity = Robolectric.buildActivity(Activity.class).setup().get();
		MobApplication.Instance().ShowWaitingMessage(l_activity);
		Dialog l_first = ShadowDialog.getLatestDialog();
		MobApplication.Instance().ShowWaitingMessage(l_activity, "Loading maps");
		Dialog l_dialog = ShadowDialog.getLatestDialog();
		// Two shows need two hides: after the first the latest dialog still shows, after the
		// second neither it nor the first one does.
		MobApplication.Instance().HideWaitingMessage();
		assertTrue(l_dialog.isShowing());
		MobApplication.Instance().HideWaitingMessage();
		assertFalse(l_dialog.isShowing());
		assertFalse(l_first.isShowing());
	}
}
