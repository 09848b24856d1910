// Stand-in for the weather image server that RemoteServiceCalls talks to, which can't be had here.
// It answers shouldgetimage.php and getimage.php on loopback. Its forecast covers the slots from the
// start of its clock's current three-hour slot up to 48 hours later; each image is a plain PNG
// computed from the request (colour by type, shade by the slot's hour), standing in for a renderer.
package weatherimages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class WeatherImageServer {
	private static final int FORECAST_HOURS = 48;
	private final HttpServer m_server;

	public static void main(String[] args) throws IOException {
		WeatherImageServer l_server = start(Integer.parseInt(args[0]));
		System.out.println("Weather image server on port " + l_server.getPort());
	}

	/** Starts on the given loopback port; 0 takes a free one. */
	public static WeatherImageServer start(int a_port) throws IOException {
		return new WeatherImageServer(a_port);
	}

	private WeatherImageServer(int a_port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), a_port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange a_exchange) throws IOException {
		try {
			String l_path = a_exchange.getRequestURI().getPath();
			Map<String, String> l_query = parseQuery(a_exchange.getRequestURI().getRawQuery());
			byte[] l_image = image(l_query.get("datetime"), l_query.get("type"));
			if (l_path.endsWith("/shouldgetimage.php")) {
				String l_answer = l_image == null ? "noimage"
						: md5Hex(l_image).equalsIgnoreCase(String.valueOf(l_query.get("md5"))) ? "no" : "yes";
				send(a_exchange, 200, "text/plain", l_answer.getBytes(StandardCharsets.UTF_8));
			} else if (l_path.endsWith("/getimage.php") && l_image != null) {
				send(a_exchange, 200, "image/png", l_image);
			} else {
				send(a_exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			a_exchange.close();
		}
	}

	private static void send(HttpExchange a_exchange, int a_status, String a_type, byte[] a_body) throws IOException {
		a_exchange.getResponseHeaders().set("Content-Type", a_type);
		a_exchange.sendResponseHeaders(a_status, a_body.length);
		OutputStream l_out = a_exchange.getResponseBody();
		l_out.write(a_body);
		l_out.close();
	}

	private static Map<String, String> parseQuery(String a_rawQuery) {
		Map<String, String> l_result = new HashMap<String, String>();
		if (a_rawQuery == null) return l_result;
		for (String l_pair : a_rawQuery.split("&")) {
			int l_eq = l_pair.indexOf('=');
			if (l_eq > 0) {
				l_result.put(l_pair.substring(0, l_eq), URLDecoder.decode(l_pair.substring(l_eq + 1), StandardCharsets.UTF_8));
			}
		}
		return l_result;
	}

	/** The slot's image, or null where the forecast has none. */
	private static byte[] image(String a_datetime, String a_type) throws IOException {
		Color l_base;
		if ("1".equals(a_type)) l_base = new Color(0, 137, 123);        // wind
		else if ("2".equals(a_type)) l_base = new Color(142, 36, 170);  // pressure
		else if ("3".equals(a_type)) l_base = new Color(239, 108, 0);   // temperature
		else return null;

		Date l_slot;
		try {
			SimpleDateFormat l_format = new SimpleDateFormat("yyyyMMddHHmmss");
			l_format.setLenient(false);
			l_slot = l_format.parse(a_datetime);
		} catch (Exception e) {
			return null;
		}
		Calendar l_start = Calendar.getInstance();
		l_start.set(Calendar.MINUTE, 0);
		l_start.set(Calendar.SECOND, 0);
		l_start.set(Calendar.MILLISECOND, 0);
		l_start.add(Calendar.HOUR_OF_DAY, -(l_start.get(Calendar.HOUR_OF_DAY) % 3));
		long l_offset = l_slot.getTime() - l_start.getTimeInMillis();
		if (l_offset < 0 || l_offset > FORECAST_HOURS * 3600000L) return null;

		Calendar l_slotCalendar = Calendar.getInstance();
		l_slotCalendar.setTime(l_slot);
		float l_shade = 0.4f + 0.6f * l_slotCalendar.get(Calendar.HOUR_OF_DAY) / 23f;
		Color l_color = new Color(Math.round(l_base.getRed() * l_shade), Math.round(l_base.getGreen() * l_shade),
				Math.round(l_base.getBlue() * l_shade));
		BufferedImage l_image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				l_image.setRGB(x, y, l_color.getRGB());
			}
		}
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		ImageIO.write(l_image, "png", l_out);
		return l_out.toByteArray();
	}

	private static String md5Hex(byte[] a_data) {
		try {
			StringBuilder l_hex = new StringBuilder();
			for (byte l_byte : MessageDigest.getInstance("MD5").digest(a_data)) {
				l_hex.append(String.format("%02x", l_byte & 0xff));
			}
			return l_hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
