package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PlayTest extends AppTest {

	/** Play as the start screen's grid position 3 (delete) or 4 (open) starts it. */
	protected Play openPlay(int position) {
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, position, position);
		return follow(screen, Play.class);
	}

	@Test
	public void listsOnlyTheH264FilesAndDeletesATappedOne() throws Exception {
		File video = new File(download, "clip.h264");
		video.createNewFile();
		new File(download, "photo.jpg").createNewFile();
		new File(download, "folder").mkdirs();
		Play play = openPlay(3);
		ListView list = play.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("clip.h264", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		assertFalse(video.exists());
		assertEquals("delete file successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}
}
