package com.miravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.miravel.entities.LocationGroup;
import com.miravel.screens.MapView;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user does, for the tests and the README's start. */
public class AppDriver {
	private final PausedExecutorService m_executor = new PausedExecutorService();

	public AppDriver() {
		ShadowPausedAsyncTask.overrideExecutor(m_executor);
	}

	/** The app as it is after a start in English with no favourites. */
	public static Application freshApp() {
		Application l_app = RuntimeEnvironment.getApplication();
		MobApplication.Instance().initialize(l_app);
		MobApplication.Instance().loadAllLocationGroups(l_app);
		MobApplication.Instance().getContent().getFavoriteLocationGroups().clear();
		MobApplication.Instance().setLanguage(l_app, "en");
		return l_app;
	}

	/** The app as the next start of its process finds it: a new MobApplication, initialized. */
	public static void restartApp() throws Exception {
		Field l_instance = MobApplication.class.getDeclaredField("m_instance");
		l_instance.setAccessible(true);
		l_instance.set(null, null);
		MobApplication.Instance().initialize(RuntimeEnvironment.getApplication());
	}

	public static LocationGroup group(int a_index) {
		return MobApplication.Instance().getContent().getLocationGroups().get(a_index);
	}

	/** A file in the app's Sailing folder, or "" where there is none. */
	public static String sailingFile(String a_name) throws Exception {
		File l_file = new File(RuntimeEnvironment.getApplication().getDir("Sailing", 0), a_name);
		return l_file.exists() ? new String(Files.readAllBytes(l_file.toPath()), "UTF-8") : "";
	}

	/** The item of a list's long-press menu, as chosen on the row at the given position. */
	public static MenuItem contextItem(int a_id, final int a_position) {
		return new RoboMenuItem(a_id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, a_position, 0);
			}
		};
	}

	/** Runs the queued background work, then what it posted to the main thread. */
	public void runBackground() {
		while (m_executor.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Builds, starts and shows the activity the given one started last. */
	public static <T extends Activity> T follow(Activity a_from, Class<T> a_expected) {
		Intent l_intent = shadowOf(a_from).getNextStartedActivity();
		if (l_intent == null || !l_intent.getComponent().getClassName().equals(a_expected.getName())) {
			throw new AssertionError("expected " + a_expected.getSimpleName() + ", started " + l_intent);
		}
		return Robolectric.buildActivity(a_expected, l_intent).setup().get();
	}

	/** Where MapView puts the given position on the screen. */
	public static float[] mapPoint(MapView a_view, double a_longitude, double a_latitude) {
		DisplayMetrics l_dm = a_view.getResources().getDisplayMetrics();
		int l_availableHeight = (int) ((l_dm.heightPixels / l_dm.density - 84 - 128) * l_dm.density + 0.5f);
		MobApplication l_app = MobApplication.Instance();
		return new float[] {
				(l_dm.widthPixels - a_view.getMapViewWidth()) / 2
						+ (float) ((a_longitude - l_app.getMapTopLeftLongitude()) / l_app.getMapWidthInDeg() * a_view.getMapViewWidth()),
				(l_availableHeight - a_view.getMapViewHeight()) / 2
						+ (float) ((l_app.getMapTopLeftLatitude() - a_latitude) / l_app.getMapHeightInDeg() * a_view.getMapViewHeight())};
	}

	/** A tap on the map at the given position. */
	public static void tapMap(MapView a_view, double a_longitude, double a_latitude) {
		float[] l_point = mapPoint(a_view, a_longitude, a_latitude);
		a_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l_point[0], l_point[1], 0));
		a_view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, l_point[0], l_point[1], 0));
	}

	public static void tapGroup(MapView a_view, LocationGroup a_group) {
		tapMap(a_view, (a_group.getLon_TopLeft() + a_group.getLon_BottomRight()) / 2,
				(a_group.getLat_TopLeft() + a_group.getLat_BottomRight()) / 2);
	}

	/** What the view draws, at its size. */
	public static Bitmap picture(View a_view) {
		Bitmap l_bitmap = Bitmap.createBitmap(a_view.getWidth(), a_view.getHeight(), Bitmap.Config.ARGB_8888);
		a_view.draw(new Canvas(l_bitmap));
		return l_bitmap;
	}

	/** Draws the activity's window into a PNG file. */
	public static void savePicture(Activity a_activity, String a_path) throws Exception {
		Bitmap l_bitmap = picture(a_activity.getWindow().getDecorView());
		FileOutputStream l_out = new FileOutputStream(a_path);
		l_bitmap.compress(Bitmap.CompressFormat.PNG, 100, l_out);
		l_out.close();
	}
}
