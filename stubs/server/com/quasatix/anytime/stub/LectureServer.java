// Stand-in for the lecture web service (android_webservice_2.php and its image and media hosts), which can't be had here.
package com.quasatix.anytime.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the web service actions over HTTPS on 127.0.0.1:443 (the keystore android-build.sh makes
 * for every host in stubs/hosts), and placeholder images and a short tone for media paths over
 * both HTTPS and HTTP on 127.0.0.1:80. Paths are relative to the project folder.
 */
public class LectureServer {

	static final String KEYSTORE = "target/stub-keystore.jks";
	static final String CATALOGUE = "stubs/catalogue.json";

	private static boolean started;
	private static LectureService service;

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		// Servers started from a daemon thread get daemon dispatcher threads, so they never keep a
		// finished JVM alive.
		final Exception[] failure = new Exception[1];
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					startServers();
				} catch (BindException e) {
					// another class loader of this JVM (or another process) already serves the ports
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "lecture-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null)
			throw new IllegalStateException("lecture stand-in did not start", failure[0]);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Lecture stand-in on https://127.0.0.1:443 and http://127.0.0.1:80");
		Thread.currentThread().join();
	}

	private static void startServers() throws Exception {
		service = new LectureService(CATALOGUE);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		// the JDK's own TLS, also where Robolectric puts Conscrypt first
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));

		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (IOException e) {
			https.stop(0);
			throw e;
		}
		https.createContext("/", LectureServer::handle);
		http.createContext("/", LectureServer::handle);
		https.setExecutor(Executors.newCachedThreadPool(LectureServer::daemon));
		http.setExecutor(Executors.newCachedThreadPool(LectureServer::daemon));
		https.start();
		http.start();
	}

	private static Thread daemon(Runnable task) {
		Thread thread = new Thread(task, "lecture-stand-in");
		thread.setDaemon(true);
		return thread;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().toLowerCase();
			byte[] body = readAll(exchange.getRequestBody());
			if (path.endsWith("/android_webservice_2.php")) {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				String answer = service.answer(query.get("action"), query, new String(body, StandardCharsets.UTF_8));
				send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.matches(".*\\.(jpe?g|png|gif|bmp|webp)") || path.matches(".*/(images|thumbs?|thumbnails?)/.*")) {
				send(exchange, 200, "image/png", placeholderPng(path));
			} else if (path.matches(".*\\.(mp3|mp4|m4a|m4v|wav|3gp|aac|ogg|flv|m3u8)")) {
				send(exchange, 200, "audio/wav", toneWav());
			} else if (path.startsWith("/live/")) {
				// A live event's page: a plain page playing the event's stream.
				send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>Live lecture</h1><video controls autoplay src=\""
						+ path.replace("/live/", "/media/live-") + ".mp4\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Media comes 16 KB at a time as over a network, so that a download takes a moment. */
	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : data.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < data.length; i += 16384) {
					out.write(data, i, Math.min(16384, data.length - i));
					out.flush();
					if (type.startsWith("audio/"))
						pause(40);
				}
			}
		}
		exchange.close();
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null)
			return params;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** A 320x180 PNG (a 320x50 strip for a banner) of one colour, picked from the path so different images look different. */
	static byte[] placeholderPng(String path) {
		int width = 320, height = path.contains("/banners/") ? 50 : 180;
		int hash = path.hashCode();
		byte r = (byte) (64 + ((hash >> 16) & 0x7f)), g = (byte) (64 + ((hash >> 8) & 0x7f)), b = (byte) (64 + (hash & 0x7f));
		byte[] raw = new byte[height * (1 + width * 3)];
		int i = 0;
		for (int y = 0; y < height; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				raw[i++] = r;
				raw[i++] = g;
				raw[i++] = b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			compressed.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();

		ByteBuffer header = ByteBuffer.allocate(13);
		header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		pngChunk(png, "IHDR", header.array());
		pngChunk(png, "IDAT", compressed.toByteArray());
		pngChunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		png.writeBytes(typeBytes);
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Ten seconds of a 440 Hz tone, 160 KB: 8 kHz, 16-bit mono PCM in a WAV file. */
	static byte[] toneWav() {
		int rate = 8000, samples = rate * 10;
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
				.putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++)
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		return wav.array();
	}
}
