/*
 * Tests the Video live view against a camera that streams H.264 and sends commands, and against a
 * JPG device chosen by the mrkv8.jpgdevice system property. Tests watch the decodedFrames counter
 * and recordedFrames to show that the stream is flowing, paused or stopped, and use waitForPhoto
 * for captures. They sleep where only elapsed time can show that nothing happened.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;

import camera.Camera;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

public class VideoTest extends LiveViewTest {

	/**
	 * Reads the last six bytes of a saved photo. After the capture command these are four fixed
	 * bytes followed by its two values.
	 */
	private static byte[] trailer(File photo) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(photo, "r")) {
			byte[] trailer = new byte[6];
			file.seek(file.length() - 6);
			file.readFully(trailer);
			return trailer;
		}
	}

	@Test
	public void liveViewFramesReachTheDecoder() throws Exception {
		openLiveView();
		waitForFrames(10);
	}

	@Test
	public void captureSavesTheNextKeyFrameAsAListedPhoto() throws Exception {
		Video video = openLiveView();
		click(video, R.id.face_capturebtn);
		File photo = waitForPhoto(video);
		Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(1280, bitmap.getWidth());
		assertEquals(720, bitmap.getHeight());
		Set<Integer> colors = new HashSet<Integer>();
		// Samples 16 pixels along row 200, every 80 px, and keeps only the top four bits of each
		// channel so that small noise counts as one colour. More than four distinct colours rule
		// out a blank frame.
		for (int x = 0; x < 1280; x += 80)
			colors.add(bitmap.getPixel(x, 200) & 0xF0F0F0);
		assertTrue("a blank photo", colors.size() > 4);
		assertEquals(1, ((android.widget.ListView) video.findViewById(R.id.ListView_catalog)).getAdapter().getCount());
		waitForFrames(5);
	}

	@Test
	public void theCamerasCaptureCommandSavesItsValuesAndResumeGoesOn() throws Exception {
		Video video = openLiveView();
		// Capture command with the values 30 and 12.
		Camera.sendCommand("127.0.0.1", true, 30, 12);
		File photo = waitForPhoto(video);
		assertArrayEquals(new byte[] { 0x11, 0x12, 0x13, 0x14, 30, 12 }, trailer(photo));
		// After the capture the live view must stay paused: the count read after 200 ms must not
		// change over the next 400 ms.
		Thread.sleep(200);
		int paused = decodedFrames.get();
		Thread.sleep(400);
		assertEquals("the live view waits for the resume command", paused, decodedFrames.get());

		// The resume command has byte 8 set to 0.
		Camera.sendCommand("127.0.0.1", false, 0, 0);
		waitForFrames(5);
	}

	@Test
	public void recordWritesTheStreamToAnMp4WhileTheSignShows() throws Exception {
		Video video = openLiveView();
		click(video, R.id.face_recordtbtn);
		assertEquals(View.VISIBLE, video.findViewById(R.id.alarmrec).getVisibility());
		// About 2.5 s of recording must yield at least 25 frames in the MP4. The alarmrec sign
		// shows only while recording.
		Thread.sleep(2500);
		click(video, R.id.face_recordtbtn);
		assertEquals(View.INVISIBLE, video.findViewById(R.id.alarmrec).getVisibility());
		assertTrue(recordedFrames() >= 25);
	}

	/** Selects the JPG device, whose frame is a red 320x240 picture; returns the frame's file. */
	private File jpgDevice() throws Exception {
		// The red colour lets the pixel check prove the photo came from this file, and the 320
		// width tells it apart from the 1280x720 stream.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 40));
		File frame = saveJpeg(bitmap, new File(download, "frame.jpg"));
		System.setProperty("mrkv8.jpgdevice", frame.getPath());
		return frame;
	}

	@Test
	public void theJpgDeviceCapturesRecordsAndTakesAPhotoOnItsKey() throws Exception {
		File frame = jpgDevice();
		Video video = openLiveView();
		// deviceType 3 shows that the property selected the JPG device.
		assertEquals(3, video.deviceType);

		click(video, R.id.face_capturebtn);
		File photo = waitForPhoto(video);
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(320, saved.getWidth());
		assertTrue(Color.red(saved.getPixel(100, 100)) > 150);

		click(video, R.id.face_recordtbtn);
		Thread.sleep(600);
		click(video, R.id.face_recordtbtn);
		assertTrue(recordedFrames() > 3);

		Thread.sleep(1000);
		// Creating frame.jpg.key next to the frame acts as the device's key and must produce
		// another photo.
		new File(frame.getPath() + ".key").createNewFile();
		waitForPhoto(video);
	}

	@Test
	public void theJpgDeviceGoesOnWhenItsFoldersCannotBeWritten() throws Exception {
		jpgDevice();
		Video video = openLiveView();
		// dcim becomes a plain file and the user folder is removed, so neither recording nor
		// capture can write. The test passes if the clicks and idle() run without throwing.
		assertTrue(dcim.delete() && dcim.createNewFile() && userDir.delete());
		click(video, R.id.face_recordtbtn);
		Thread.sleep(300);
		click(video, R.id.face_recordtbtn);
		click(video, R.id.face_capturebtn);
		Thread.sleep(300);
		idle();
	}

	@Test
	public void leavingWhileRecordingCompletesTheMp4() throws Exception {
		Video video = openLiveView();
		click(video, R.id.face_recordtbtn);
		Thread.sleep(2500);
		// Back during recording must still complete the MP4. The files are removed before the
		// JPG-device round so the second check sees only its own recording.
		back(video);
		assertTrue(recordedFrames() > 3);
		for (File mp4 : dcim.listFiles())
			mp4.delete();

		jpgDevice();
		video = openLiveView();
		click(video, R.id.face_recordtbtn);
		Thread.sleep(600);
		back(video);
		assertTrue(recordedFrames() > 3);
	}

	@Test
	public void backStopsTheStreamAndReturnsToTheStartScreen() throws Exception {
		Video video = openLiveView();
		back(video);
		// Back must set g_stream_process to 0 and stop decoding, so the counter may not move over
		// 300 ms.
		assertEquals(0, video.g_stream_process);
		started(video, FacedetectActivity.class);
		int stopped = decodedFrames.get();
		Thread.sleep(300);
		assertEquals(stopped, decodedFrames.get());

		// Back before the stream has started leaves none to start later.
		back(enterLiveView());
		// The 1 s wait gives a stream that started late time to show up in the counter.
		Thread.sleep(1000);
		assertEquals(stopped, decodedFrames.get());
	}
}
