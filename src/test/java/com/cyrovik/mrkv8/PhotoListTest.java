/*
 * Drives the live view's photo catalog list under Robolectric. Each test seeds photos, opens the
 * live view, then ticks row checkboxes or taps rows and presses a button. It then asserts on
 * visibility, the remaining photo files, toasts or the extras of the activity started next.
 * Assertions rely on list position i matching Video.imagePaths.get(i) when they name the expected
 * file.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class PhotoListTest extends LiveViewTest {

	private static ListView list(Video video) {
		return video.findViewById(R.id.ListView_catalog);
	}

	/**
	 * getChildAt indexes the list's laid-out row views, not adapter positions, so this reaches
	 * only rows that are currently laid out.
	 */
	private static void check(Video video, int position, boolean checked) {
		((CheckBox) list(video).getChildAt(position).findViewById(R.id.cb)).setChecked(checked);
	}

	/**
	 * Names differ only in the last digit, e.g. 202601010000000.jpg for i 0, and the red channel
	 * 40*i gives each photo its own colour, from 0 up to 160 for five photos.
	 */
	private void photos(int count) throws Exception {
		for (int i = 0; i < count; i++)
			photo("2026010100000" + i + ".jpg", 1280, 720, Color.rgb(40 * i, 100, 200));
	}

	@Test
	public void aTappedPhotoShowsInPlaceOfTheLiveViewAndATouchHidesTheControls() throws Exception {
		photos(1);
		Video video = openLiveView();
		// The view argument is null. The tapped photo must replace the live view, whose surface is
		// shrunk to width 1.
		list(video).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, video.image_show.getVisibility());
		assertEquals(1, video.surfaceView.getLayoutParams().width);
		// Tapping the shown photo hides it and gives the surface back its full viewWidth.
		video.image_show.performClick();
		assertEquals(View.INVISIBLE, video.image_show.getVisibility());
		assertEquals(video.viewWidth, video.surfaceView.getLayoutParams().width);

		// The same ACTION_UP is sent twice to show that each touch toggles the capture button and
		// the list between hidden and shown.
		MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0);
		video.onTouchEvent(up);
		assertEquals(View.INVISIBLE, video.findViewById(R.id.face_capturebtn).getVisibility());
		assertEquals(View.INVISIBLE, list(video).getVisibility());
		video.onTouchEvent(up);
		assertEquals(View.VISIBLE, video.findViewById(R.id.face_capturebtn).getVisibility());
		assertEquals(View.VISIBLE, list(video).getVisibility());
	}

	@Test
	public void deleteRemovesTheCheckedPhotosAfterYes() throws Exception {
		photos(3);
		Video video = openLiveView();
		// Read before deleting, because row 1 is the only unchecked row and must be the file that
		// survives.
		String kept = Video.imagePaths.get(1);
		check(video, 0, true);
		check(video, 2, true);
		click(video, R.id.face_delbtn);
		// Nothing is removed until the confirmation is answered with yes. Afterwards both the
		// files and the adapter hold one photo.
		yes();
		assertEquals(1, photos().length);
		assertEquals(kept, photos()[0].getPath());
		assertEquals(1, list(video).getAdapter().getCount());
	}

	@Test
	public void compareTakesOneToFourCheckedPhotos() throws Exception {
		photos(5);
		Video video = openLiveView();
		click(video, R.id.face_Comparebtn);
		// With nothing checked the toast appears. With all five checked, one above the limit of
		// four, it appears again.
		assertEquals("please select 1-4 pictures!", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 5; i++)
			check(video, i, true);
		// Cleared so the second assertion cannot pass on the first toast.
		ShadowToast.reset();
		click(video, R.id.face_Comparebtn);
		assertEquals("please select 1-4 pictures!", ShadowToast.getTextOfLatestToast());

		// Leaves rows 1 and 3 checked, so filenum is 2 and file1 and file2 are those paths in list
		// order. Starting Compare also stops the stream, since g_stream_process is then 0.
		check(video, 0, false);
		check(video, 2, false);
		check(video, 4, false);
		click(video, R.id.face_Comparebtn);
		Bundle extras = started(video, Compare.class).getExtras();
		assertEquals(2, extras.getInt("filenum"));
		assertEquals(Video.imagePaths.get(1), extras.getString("file1"));
		assertEquals(Video.imagePaths.get(3), extras.getString("file2"));
		assertEquals(0, video.g_stream_process);
	}

	@Test
	public void analysisInWorkMode2TakesTheSelectedPhoto() throws Exception {
		// Work mode 2 must be stored before the screen opens for the button to read Analysis.
		prefs("MLGwifi0").edit().putInt("workmode", 2).commit();
		photos(2);
		Video video = openLiveView();
		assertEquals("Analysis", text(video, R.id.face_analysisbtn));
		click(video, R.id.face_analysisbtn);
		assertEquals("please select one picture!", ShadowToast.getTextOfLatestToast());

		// Row 1 is both tapped and checked. The extras then carry that photo's path and addp 1.
		list(video).performItemClick(null, 1, 1);
		check(video, 1, true);
		click(video, R.id.face_analysisbtn);
		Bundle extras = started(video, Analysis.class).getExtras();
		assertEquals(Video.imagePaths.get(1), extras.getString("file1"));
		assertEquals(1, extras.getInt("addp"));
	}

	@Test
	public void analysisInOtherWorkModesReturnsToTheStartScreen() throws Exception {
		// With no work mode stored, the button is labelled Return and goes straight back to the
		// start screen without any toast.
		Video video = openLiveView();
		assertEquals("Return", text(video, R.id.face_analysisbtn));
		click(video, R.id.face_analysisbtn);
		started(video, FacedetectActivity.class);
		assertNull(ShadowToast.getLatestToast());
	}
}
