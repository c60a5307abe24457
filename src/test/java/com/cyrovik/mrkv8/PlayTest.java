/*
 * Tests the Play file list that the start screen's toolbar grid opens, with position 3 for
 * deleting and position 4 for opening. openPlay clicks the grid item and follows the started
 * intent into a Play activity. Tests then tap list rows and check that the file is deleted, that
 * the live view is launched to play it, or that the list is empty when storage is unmounted.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PlayTest extends LiveViewTest {

	/** Play as the start screen's grid position 3 (delete) or 4 (open) starts it. */
	protected Play openPlay(int position) {
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, position, position);
		return follow(screen, Play.class);
	}

	@Test
	public void listsOnlyTheH264FilesAndDeletesATappedOne() throws Exception {
		// Only clip.h264 may be listed. The jpg file and the folder show that other names and
		// directories are filtered out.
		File video = new File(download, "clip.h264");
		video.createNewFile();
		new File(download, "photo.jpg").createNewFile();
		new File(download, "folder").mkdirs();
		Play play = openPlay(3);
		ListView list = play.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("clip.h264", list.getAdapter().getItem(0));

		// In delete mode a tap removes the file at once, as shown by the toast and the emptied
		// adapter.
		list.performItemClick(null, 0, 0);
		assertFalse(video.exists());
		assertEquals("delete file successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aTappedFileIsPlayedInTheLiveView() throws Exception {
		File video = new File(download, "sample.h264");
		// The sample stream is copied in so real frames can be decoded. The extras type 0 and file
		// select file playback in Video.
		Files.copy(Paths.get(SAMPLE), video.toPath());
		Play play = openPlay(4);
		play.getListView().performItemClick(null, 0, 0);
		Video live = opened(follow(play, Video.class));
		Intent intent = live.getIntent();
		assertEquals(0, intent.getIntExtra("type", -1));
		assertEquals(video.getPath(), intent.getStringExtra("file"));
		// The file's NAL units from its second SPS on (Video skips the first unit and then waits for an SPS).
		waitFor("the file's frames", 10000, () -> decodedFrames.get() >= 50);
		// g_stream_process dropping to 0 shows that playback ends at the file's end instead of
		// looping.
		waitFor("the stream's end at the file's end", 10000, () -> live.g_stream_process == 0);
	}

	@Test
	public void aFileGoneBeforeItPlaysEndsTheStreamAndBackLeaves() throws Exception {
		File video = new File(download, "gone.h264");
		video.createNewFile();
		Play play = openPlay(4);
		// Deleted after the list was built, so the row is still there but opening the file fails.
		// The decode thread must end on its own, and back must still reach the start screen.
		video.delete();
		play.getListView().performItemClick(null, 0, 0);
		Video live = follow(play, Video.class);
		waitFor("the stream thread's end", 10000, () -> live.decodeThread != null && !live.decodeThread.isAlive());
		back(live);
		started(live, FacedetectActivity.class);
	}

	@Test
	public void withoutStorageTheListIsEmpty() {
		// Started with an empty Bundle rather than through the grid. Unmounted storage must give
		// an empty list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(0, start(Play.class, new Bundle()).getListView().getCount());
	}
}
