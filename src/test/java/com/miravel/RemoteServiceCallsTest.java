/*
 * Tests RemoteServiceCalls.loadWeatherData against a local WeatherImageServer whose address
 * reaches the app through the sailing.remoteBaseUrl system property, set in setUp and cleared in
 * tearDown. The tests expect 0 after a load or a skipped load, 2 when the server has no image, -1
 * when it can't be reached, and no cached file left after a failed download.
 */
package com.miravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherimages.WeatherImageServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceCallsTest {
	private Application m_app;
	private WeatherImageServer m_server;
	private String m_base;
	private RemoteServiceCalls m_calls = new RemoteServiceCalls();

	@Before
	public void setUp() throws Exception {
		m_app = AppDriver.freshApp();
		// Port 0 lets the server pick a free port, read back with getPort.
		m_server = WeatherImageServer.start(0);
		m_base = "http://127.0.0.1:" + m_server.getPort() + "/sailing/";
		System.setProperty("sailing.remoteBaseUrl", m_base);
	}

	@After
	public void tearDown() {
		m_server.stop();
		System.clearProperty("sailing.remoteBaseUrl");
	}

	/**
	 * Steps back to the last hour that is a multiple of three, then adds the given hours; at
	 * 14:20, slot(6) moves 6 minus 2 hours to 18:20 and formats as that day, hour 18, followed by
	 * 0000.
	 */
	private static String slot(int a_hoursAhead) {
		Calendar l_calendar = Calendar.getInstance();
		l_calendar.add(Calendar.HOUR_OF_DAY, a_hoursAhead - l_calendar.get(Calendar.HOUR_OF_DAY) % 3);
		return new SimpleDateFormat("yyyyMMddHH").format(l_calendar.getTime()) + "0000";
	}

	private File cached(String a_slot) {
		return new File(MobApplication.Instance().getMapImageFilePath(m_app, "2", a_slot, WeatherDisplayType.WDT_WIND));
	}

	private int load(String a_slot) {
		return m_calls.loadWeatherData(m_app, 2, a_slot, WeatherDisplayType.WDT_WIND);
	}

	@Test
	public void downloadsOnlyWhatIsNotCurrent() throws Exception {
		String l_slot = slot(6);
		assertEquals(0, load(l_slot));
		byte[] l_image = Files.readAllBytes(cached(l_slot).toPath());
		byte[] l_served;
		// Fetches the same image straight from the server to compare it with the cached file.
		try (java.io.InputStream l_in = new URL(m_base + "getimage.php?locationgroupid=2&datetime=" + l_slot + "&type=1").openStream()) {
			l_served = l_in.readAllBytes();
		}
		assertArrayEquals(l_served, l_image);

		// A backdated file keeps its time after the next load, so a current file is not fetched
		// again.
		cached(l_slot).setLastModified(1000000L);
		assertEquals(0, load(l_slot));
		assertEquals(1000000L, cached(l_slot).lastModified());

		// A file cut to one byte no longer matches, and the next load restores the served image.
		try (FileOutputStream l_out = new FileOutputStream(cached(l_slot))) {
			l_out.write(1);
		}
		assertEquals(0, load(l_slot));
		assertArrayEquals(l_image, Files.readAllBytes(cached(l_slot).toPath()));
	}

	@Test
	public void noImageAndUnreachableServerHaveTheirCodes() {
		// The server has no image 54 hours ahead, so the load returns 2 and caches nothing.
		assertEquals(2, load(slot(54)));
		assertFalse(cached(slot(54)).exists());
		m_server.stop();
		assertEquals(-1, load(slot(0)));
	}

	@Test
	public void aFailedDownloadDeletesTheCachedFile() throws Exception {
		// This server answers yes to shouldgetimage.php and 500 with no body to every other path,
		// so the app is told to fetch and the fetch fails.
		HttpServer l_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		l_server.createContext("/", a_exchange -> {
			boolean l_ask = a_exchange.getRequestURI().getPath().endsWith("shouldgetimage.php");
			a_exchange.sendResponseHeaders(l_ask ? 200 : 500, l_ask ? 3 : -1);
			if (l_ask) a_exchange.getResponseBody().write("yes".getBytes());
			a_exchange.close();
		});
		l_server.start();
		System.setProperty("sailing.remoteBaseUrl", "http://127.0.0.1:" + l_server.getAddress().getPort() + "/");
		// A one-byte file is cached first so the test can see the failed download remove it.
		try (FileOutputStream l_out = new FileOutputStream(cached(slot(0)))) {
			l_out.write(1);
		}
		assertEquals(0, load(slot(0)));
		assertFalse(cached(slot(0)).exists());
		l_server.stop(0);
	}
}
