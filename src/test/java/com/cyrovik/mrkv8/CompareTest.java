/*
 * Opens Compare the way Video's Compare button does and checks which picture fills each of the
 * four places. Each test photo is one plain colour, chosen by the digit before .jpg in its name.
 * listed() maps a position in Video's list back to the colour expected there, whatever order Video
 * lists the files in. Places without a photo should show the splash colour.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class CompareTest extends LiveViewTest {
	private static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW };
	private static final int SPLASH = Color.rgb(120, 120, 130);

	/** Compare as Video's Compare button starts it with the first count photos checked. */
	private Compare openCompare(int count) throws Exception {
		// count may be at most 4, the number of colours, so names end in the digits 0 to 3.
		for (int i = 0; i < count; i++)
			photo("2026010100000" + i + ".jpg", 1280, 720, COLORS[i]);
		Video video = openLiveView();
		ListView list = video.findViewById(R.id.ListView_catalog);
		for (int i = 0; i < count; i++)
			((CheckBox) list.getChildAt(i).findViewById(R.id.cb)).setChecked(true);
		click(video, R.id.face_Comparebtn);
		return follow(video, Compare.class);
	}

	/** The colour of the photo that Video listed at the position. */
	private static int listed(int position) {
		String path = Video.imagePaths.get(position);
		// The character five from the end is the digit before ".jpg": "20260101000002.jpg" gives
		// '2' and so GREEN.
		return COLORS[path.charAt(path.length() - 5) - '0'];
	}

	private static void assertShows(int color, ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertColor(color, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}

	private static void tap(ImageView view) {
		// A single ACTION_UP at (5, 5) is the event these tests use as a tap on a picture.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void twoPhotosShowSideBySideAndWorkMode0OpensNoReference() throws Exception {
		Compare compare = openCompare(2);
		assertShows(listed(0), compare.leftTopImg);
		assertShows(listed(1), compare.rightTopImg);
		tap(compare.leftTopImg);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theSplashPictureFillsAFreePlace() throws Exception {
		Compare compare = openCompare(1);
		assertShows(listed(0), compare.leftTopImg);
		assertShows(SPLASH, compare.rightTopImg);

		// A second Compare, from a new live view with three photos, leaves the fourth place free.
		compare = openCompare(3);
		assertShows(listed(2), compare.leftBottomImg);
		assertShows(SPLASH, compare.rightBottomImg);
	}

	@Test
	public void inScalpModeATappedPhotoTakesTheChosenReference() throws Exception {
		// Work mode 1 makes a tapped picture offer the reference list; with no mode stored, as in
		// the first test, no dialog appears.
		prefs("MLGwifi0").edit().putInt("workmode", 1).commit();
		Compare compare = openCompare(2);
		tap(compare.rightTopImg);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reference picture", shadowOf(dialog).getTitle());
		// Item 2 is expected to be the sample3 drawable, so its centre pixel is what the right
		// place must show.
		shadowOf(dialog).clickOnItem(2);
		Bitmap sample = BitmapFactory.decodeResource(compare.getResources(), R.drawable.sample3);
		assertShows(sample.getPixel(sample.getWidth() / 2, sample.getHeight() / 2), compare.rightTopImg);
		assertShows(listed(0), compare.leftTopImg);
	}

	@Test
	public void aPhotoThatCannotBeDecodedLeavesItsPlaceEmpty() throws Exception {
		File broken = new File(userDir, "20260101000000.jpg");
		Files.write(broken.toPath(), "not a photo".getBytes());
		Bundle extras = new Bundle();
		// Compare is started directly with the "file1" and "filenum" extras rather than through
		// Video's list.
		extras.putString("file1", broken.getPath());
		extras.putInt("filenum", 1);
		Compare compare = start(Compare.class, extras);
		assertNull(((BitmapDrawable) compare.leftTopImg.getDrawable()).getBitmap());
		assertShows(SPLASH, compare.rightTopImg);
	}

	@Test
	public void backStartsTheLiveViewWithTheStoredSettings() throws Exception {
		// videotype 1 is expected back as the live view's "type". IP, PORT and CHANNEL come from
		// the stored netip and from the user's id, as text and as a number.
		prefs("MLGwifi0").edit().putInt("videotype", 1).commit();
		Compare compare = openCompare(1);
		compare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Bundle extras = started(compare, Video.class).getExtras();
		assertEquals(1, extras.getInt("type"));
		assertEquals("127.0.0.1", extras.getString("IP"));
		assertEquals(USER, extras.getString("PORT"));
		assertEquals(Long.parseLong(USER), extras.getLong("CHANNEL"));
		assertEquals(1, extras.getInt("CHANNELS"));
	}
}
