/*
 * Runs one scripted session against a local WeatherImageServer on a free port, passed to the app
 * through the sailing.remoteBaseUrl property, printing a line per screen and saving each screen as
 * a PNG under target.
 */
package com.miravel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miravel.entities.LocationGroup;
import com.miravel.screens.MapScreen;
import com.miravel.screens.MapView;
import com.miravel.screens.WeatherScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import weatherimages.WeatherImageServer;

/**
 * The README's start: Robolectric hosts the app, which starts at Sailing and goes on by itself to
 * the map; then a tap on the first area opens its weather, loaded from the image server's stand-in.
 * Not part of the default test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WeatherImageServer l_server = WeatherImageServer.start(0);
		System.setProperty("sailing.remoteBaseUrl", "http://127.0.0.1:" + l_server.getPort() + "/sailing/");
		// Fine location is granted before any activity starts, so the screens run as if the user
		// had already allowed it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The driver must exist before Sailing is built so Sailing's background load lands on its
		// paused executor; runBackground runs that load and the 500 ms idle then lets Sailing
		// start the map.
		AppDriver l_driver = new AppDriver();

		Sailing l_sailing = Robolectric.buildActivity(Sailing.class).setup().get();
		l_driver.runBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MapScreen l_map = AppDriver.follow(l_sailing, MapScreen.class);
		// The MapView is the container's first child; tapGroup needs it to turn the group's
		// position into screen coordinates.
		MapView l_mapView = (MapView) ((LinearLayout) l_map.findViewById(R.id.MapContainer)).getChildAt(0);
		System.out.println("Screen: " + l_map.getClass().getSimpleName() + ", location groups drawn: "
				+ MobApplication.Instance().getContent().getLocationGroups().size());
		AppDriver.savePicture(l_map, "target/mapscreen.png");
		System.out.println("Picture: target/mapscreen.png");

		LocationGroup l_group = MobApplication.Instance().getContent().getLocationGroups().get(0);
		// The tap lands on the centre of the group's bounding box; running background work again
		// loads its weather from the server before the progress and time texts are read.
		AppDriver.tapGroup(l_mapView, l_group);
		WeatherScreen l_weather = AppDriver.follow(l_map, WeatherScreen.class);
		l_driver.runBackground();
		System.out.println("Screen: " + l_weather.getClass().getSimpleName() + " for " + l_group.getLocName()
				+ ", loaded " + ((TextView) l_weather.findViewById(R.id.ProgressTextWeather)).getText()
				+ ", time " + ((TextView) l_weather.findViewById(R.id.TextViewSeekBar)).getText());
		AppDriver.savePicture(l_weather, "target/weatherscreen.png");
		System.out.println("Picture: target/weatherscreen.png");
		l_server.stop();
	}
}
