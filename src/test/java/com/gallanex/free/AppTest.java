/*
 * Base class of the activity tests. Before each test it resets the microphone to silence, starts
 * an HTTP server on a free loopback port and points the static ExternalAdJSON.URL at it; after the
 * test it stops the server. The static helpers build test audio, check the WAV files the app
 * writes, wait for background threads and AsyncTasks while running the main looper, and read
 * Robolectric's captured log. adJson is written by the test thread and read by the server's
 * handler thread, hence volatile.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a microphone, a house-ad server on this machine that ExternalAdJSON.URL
 * points at, and WAV files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by the fake microphone, tone and both WAV helpers; it equals the recorder's 44100 Hz.
	 */
	static final int RATE = 44100;

	HttpServer server;
	/** What the house-ad server answers; null gives 404. */
	volatile String adJson;

	@Before
	public void startServer() throws IOException {
		feedMicrophone(new short[0]);
		// Port 0 lets the system choose a free port; url() reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Any path ending in .png is answered with the drawable file, so an ad's icon URL
			// loads; every other path gets the adJson text.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png")
					? Files.readAllBytes(Paths.get("res/drawable/play_record.png"))
					: adJson == null ? new byte[0] : adJson.getBytes("UTF-8");
			// An empty body answers 404, and -1 tells HttpServer that no body follows.
			exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Reset before every test, because the field is static and a server from an earlier test
		// is already stopped.
		ExternalAdJSON.URL = url("/appad.php");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The microphone hands out the samples, then silence, in real time as a device does. */
	static void feedMicrophone(short[] samples) {
		// Each source the provider creates keeps its own position and so begins again at the first
		// sample.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			int next;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				try {
					// Sleeping size / RATE seconds paces reads like a device does: 4410 samples
					// take 100 ms.
					Thread.sleep(size * 1000L / RATE);
				} catch (InterruptedException e) {
					// An interrupted read reports 0 samples, which ExtAudioRecorder's read > 0
					// check skips.
					return 0;
				}
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = next < samples.length ? samples[next++] : 0;
				}
				return size;
			}
		});
	}

	static short[] tone(int length) {
		short[] samples = new short[length];
		for (int i = 0; i < length; i++) {
			// This is a 441 Hz sine of amplitude 8000, which is exactly 100 samples per period,
			// plus i % 7 (0 to 6); the sum repeats only every 700 samples.
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 441 * i / RATE) + i % 7);
		}
		return samples;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 1000 rounds of 10 ms, about 10 s, and returns silently even if the
		// condition never held. Each round also runs the tasks pending on the main looper.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the AsyncTasks queued so far have run, then runs their results on the main thread. */
	static void finishAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The await result is ignored, so after 20 s the test goes on regardless.
		done.await(20, TimeUnit.SECONDS);
		// AsyncTask results are posted to the main looper, which is why it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void writeWav(String path, short[] samples) throws IOException {
		// Builds the same 44-byte header that ExtAudioRecorder writes, followed by the samples;
		// 44100 samples make an 88244-byte file.
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2);
		b.putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		b.asShortBuffer().put(samples);
		Files.write(Paths.get(path), b.array());
	}

	/** Checks the header of a 16-bit mono 44100 Hz WAV file and returns its samples. */
	static short[] readWav(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4));
		// Both size fields must match the file length, which shows that the recorder's stop
		// rewrote the header.
		assertEquals(bytes.length - 8, b.getInt(4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8));
		assertEquals(1, b.getShort(20));
		assertEquals(1, b.getShort(22));
		assertEquals(RATE, b.getInt(24));
		assertEquals(RATE * 2, b.getInt(28));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(bytes, 36, 4));
		assertEquals(bytes.length - 44, b.getInt(40));
		// Takes every sample after the 44-byte header; an odd trailing byte is dropped.
		short[] samples = new short[(bytes.length - 44) / 2];
		b.position(44);
		b.asShortBuffer().get(samples);
		return samples;
	}
}
