/*
 * Tests the Sailing start activity and the map it leads to: the start loads six groups numbered 1
 * to 6 and then moves to MapScreen and finishes, MapScreen puts a MapView first in its container,
 * and a start whose assets are missing shows the no-connectivity alert instead of the map.
 */
package com.miravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.miravel.entities.LocationGroup;
import com.miravel.screens.MapScreen;
import com.miravel.screens.MapView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SailingTest {

	@Test
	public void startUpLoadsTheGroupsAndOpensTheMap() {
		// The paused executor holds AsyncTask work until runAll, so the load runs at a known point
		// and idling the main looper then delivers its results.
		PausedExecutorService l_executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(l_executor);
		ActivityController<Sailing> l_controller = Robolectric.buildActivity(Sailing.class).setup();
		l_executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Right after loading nothing has started yet; only letting 500 ms pass on the main looper
		// brings the move to the map.
		assertNull(shadowOf(l_controller.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		List<LocationGroup> l_groups = MobApplication.Instance().getContent().getLocationGroups();
		assertEquals(6, l_groups.size());
		for (int i = 0; i < l_groups.size(); i++) {
			assertEquals(i + 1, l_groups.get(i).getID());
		}
		Intent l_next = shadowOf(l_controller.get()).getNextStartedActivity();
		assertEquals(MapScreen.class.getName(), l_next.getComponent().getClassName());
		assertTrue(l_controller.get().isFinishing());
	}

	@Test
	public void mapScreenBuildsItsMapView() {
		// The groups are loaded first, with an unstarted Sailing as the context.
		MobApplication.Instance().loadAllLocationGroups(Robolectric.buildActivity(Sailing.class).get());
		MapScreen l_screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		assertNull(shadowOf(l_screen).getNextStartedActivity());
		LinearLayout l_container = l_screen.findViewById(R.id.MapContainer);
		assertTrue(l_container.getChildAt(0) instanceof MapView);
	}

	/** Sailing whose asset is missing, so loading the location groups fails. */
	public static class NoAssetSailing extends Sailing {
		@Override
		public AssetManager getAssets() {
			return new AssetManager();
		}
	}

	@Test
	public void aFailedLoadShowsTheNoConnectivityAlert() {
		// The driver is made first so its paused executor catches the load Sailing queues during
		// setup.
		AppDriver l_driver = new AppDriver();
		NoAssetSailing l_sailing = Robolectric.buildActivity(NoAssetSailing.class).setup().get();
		l_driver.runBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		AlertDialog l_alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(l_alert.isShowing());
		assertEquals(l_sailing.getString(R.string.str_noconnectivity), shadowOf(l_alert).getMessage().toString());
		// After the failure no MapScreen is started.
		assertNull(shadowOf(l_sailing).getNextStartedActivity());
	}
}
