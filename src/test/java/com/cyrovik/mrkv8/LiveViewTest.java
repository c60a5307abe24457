/*
 * Base for tests of the screens behind the live view. Before each test it registers an H.264
 * decoder whose callback only counts frames, starts camera.Camera with SAMPLE and 25, logs in USER
 * and points netip at 127.0.0.1. After each test it backs out of every Video it opened, stops the
 * camera and fails on any exception caught from other threads. The helpers wait on the main looper
 * for streams, frames, photos and recordings, and save JPEG photos in the user's folder under
 * Download.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.GridView;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaCodec;

import camera.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A logged-in user, the camera stand-in serving the sample stream on this machine, the app's
 * setting pointed at it, and the phone's H.264 decoder, which counts the frames it is given. An
 * exception left uncaught on any thread, which would end the app on a phone, fails the test.
 */
public abstract class LiveViewTest extends AppTest {
	protected static final String USER = "13900000001";
	protected static final String SAMPLE = "stubs/sample.h264";
	protected final AtomicInteger decodedFrames = new AtomicInteger();
	protected Camera camera;
	protected File userDir;
	/**
	 * Every Video passed to opened() is kept here so teardown can leave it with Back.
	 */
	private final List<Video> opened = new ArrayList<Video>();
	/**
	 * A CopyOnWriteArrayList, because the handler may add from any thread while the test thread
	 * reads the list.
	 */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startCamera() throws IOException {
		// Each buffer given to the decoder increments decodedFrames, the count the waits below
		// compare against.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(800000, 64,
				(in, out) -> decodedFrames.incrementAndGet()));
		camera = new Camera(SAMPLE, 25);
		logIn(USER);
		prefs("MLGwifi0").edit().putString("netip", "127.0.0.1").commit();
		userDir = new File(download, USER);
		userDir.mkdirs();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void stopCamera() throws IOException {
		try {
			for (Video video : opened)
				if (!video.isFinishing())
					back(video);
		} finally {
			// Inside finally, so the camera stops, the property clears and the handler resets even
			// when leaving a screen throws.
			camera.stop();
			System.clearProperty("mrkv8.jpgdevice");
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		// Checked last, so exceptions raised while the screens were closing are included.
		assertTrue("uncaught: " + crashes, crashes.isEmpty());
	}

	/** The live view as the start screen's Enter opens it, once its stream runs. */
	protected Video openLiveView() throws InterruptedException {
		return opened(enterLiveView());
	}

	/** The live view as the start screen's Enter opens it, before its stream starts. */
	protected Video enterLiveView() {
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, 2, 2);
		return follow(screen, Video.class);
	}

	/** Waits until the screen's stream runs: the JPG device is found, or frames are decoded. */
	protected Video opened(Video video) throws InterruptedException {
		opened.add(video);
		// Frames decoded before this point are ignored, so frames from an earlier screen cannot
		// end the wait.
		int before = decodedFrames.get();
		waitFor("the stream", 10000, () -> video.deviceType == 3 || decodedFrames.get() > before);
		return video;
	}

	protected static void back(Video video) {
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected void waitForFrames(int count) throws InterruptedException {
		int target = decodedFrames.get() + count;
		waitFor("decoded frames", 10000, () -> decodedFrames.get() >= target);
	}

	protected File[] photos() {
		File[] photos = userDir.listFiles();
		// Names are 14-digit timestamps, so sorting by name puts the newest photo last.
		Arrays.sort(photos);
		return photos;
	}

	/** Waits for the photo list to show one more photo, and returns the newest file. */
	protected File waitForPhoto(Video video) throws InterruptedException {
		// totalFiles is read before waiting, so only a photo added afterwards ends the wait.
		int before = video.totalFiles;
		waitFor("a photo", 10000, () -> video.totalFiles > before);
		File[] photos = photos();
		assertTrue(photos[photos.length - 1].getName().matches("\\d{14}\\.jpg"));
		return photos[photos.length - 1];
	}

	/** Waits for a finished .mp4 in DCIM and returns its number of video frames. */
	protected int recordedFrames() throws InterruptedException {
		// A one-element array lets the lambda hand the frame count back.
		int[] frames = { 0 };
		waitFor("a finished .mp4", 15000, () -> {
			File[] files = dcim.listFiles((dir, name) -> name.matches("\\d{14}\\.mp4"));
			try {
				// Only files[0] is read. Until a file exists, or while it is still being written,
				// indexing or parsing throws, and that counts as not finished yet.
				frames[0] = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(files[0])).getVideoTrack().getMeta().getTotalFrames();
				return frames[0] > 0;
			} catch (Exception notYet) {
				return false;
			}
		});
		return frames[0];
	}

	/** A photo of the given size, saved as Video saves its captures. */
	protected File photo(String name, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return saveJpeg(bitmap, new File(userDir, name));
	}

	protected static File saveJpeg(Bitmap bitmap, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** Each channel within 16 of the expected colour's, as JPEG and scaling leave it. */
	protected static void assertColor(int expected, int actual) {
		// Alpha is not compared, and each channel must differ by less than 16: 200 against 214
		// passes, 200 against 216 fails.
		assertTrue(String.format("%08x is not %08x", actual, expected), Math.abs(Color.red(expected) - Color.red(actual)) < 16
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 16 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
	}
}
