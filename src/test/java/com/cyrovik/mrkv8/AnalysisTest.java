/*
 * Runs Analysis over photos of known brightness and checks each pass's result line and the colour
 * that pass paints into the shown picture. Each test saves a photo in the user's folder and opens
 * Analysis for it through the live view. It then presses a pass's button and polls until that line
 * shows a percentage.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AnalysisTest extends LiveViewTest {

	/** Rows 0-359 grey 200, 360-539 grey 140, 540-719 grey 60. */
	private File bands() throws Exception {
		// The grey fills give each band a brightness of about its grey value. 360 of 720 rows is
		// half the photo and 180 rows a quarter, the shares the oil and moisture lines expect.
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		int[] greys = { 200, 140, 60 };
		int[] tops = { 0, 360, 540, 720 };
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(greys[i], greys[i], greys[i]));
			canvas.drawRect(0, tops[i], 1280, tops[i + 1], paint);
		}
		return saveJpeg(bitmap, new File(userDir, "20260101000000.jpg"));
	}

	/** Analysis as Video's Analysis button starts it in work mode 2 for the listed photo. */
	private Analysis openAnalysis(boolean checked) throws Exception {
		prefs("MLGwifi0").edit().putInt("workmode", 2).commit();
		Video video = openLiveView();
		ListView list = video.findViewById(R.id.ListView_catalog);
		// Selects the first listed photo. Its checkbox then picks which set of thresholds Analysis
		// uses, as the last test shows.
		list.performItemClick(null, 0, 0);
		((CheckBox) list.getChildAt(0).findViewById(R.id.cb)).setChecked(checked);
		click(video, R.id.face_analysisbtn);
		return follow(video, Analysis.class);
	}

	/** Presses a pass's button and runs it to its end; returns its line. */
	private String run(Analysis analysis, int button, int line) throws Exception {
		click(analysis, button);
		// The line gains a '%' only once the pass has written its result, so polling for it waits
		// the pass out, for up to 30 seconds.
		waitFor("the pass's result", 30000, () -> text(analysis, line).contains("%"));
		return text(analysis, line);
	}

	private static int resultPixel(Analysis analysis, int photoRow) {
		Bitmap result = ((BitmapDrawable) ((ImageView) analysis.findViewById(R.id.mypicture2)).getDrawable()).getBitmap();
		// The photo row is scaled onto the shown bitmap's height, which may differ from the
		// photo's 720: row 450 on a 360-high bitmap reads row 225. Alpha is forced opaque.
		return result.getPixel(result.getWidth() / 2, photoRow * result.getHeight() / 720) | 0xFF000000;
	}

	@Test
	public void eachPassShowsItsShareAndItsMarkedPicture() throws Exception {
		bands();
		Analysis analysis = openAnalysis(false);
		assertEquals("Oil:  50%    (7-15)%", run(analysis, R.id.analysis_btn, R.id.analysis_oil));
		assertColor(Color.YELLOW, resultPixel(analysis, 100));
		assertColor(Color.rgb(140, 140, 140), resultPixel(analysis, 450));

		assertEquals("Moisture:  25%    (10-15)%", run(analysis, R.id.water_btn, R.id.analysis_water));
		assertColor(0xFF00A0FF, resultPixel(analysis, 450));

		assertEquals("Pigment: 50%    (20-30)%", run(analysis, R.id.pigment_btn, R.id.analysis_color));
		assertColor(Color.RED, resultPixel(analysis, 650));
		assertColor(Color.rgb(200, 200, 200), resultPixel(analysis, 100));

		assertEquals("elasticity:  25%    (50-70)%", run(analysis, R.id.elasticity_btn, R.id.analysis_tanxin));
		assertColor(Color.MAGENTA, resultPixel(analysis, 450));
	}

	@Test
	public void thePhotosTrailerGivesOilAndMoisture() throws Exception {
		File photo = bands();
		// Opened in append mode, so these bytes follow the JPEG data. The test expects the oil and
		// moisture lines to report 33 and 21 from them instead of the band shares.
		try (FileOutputStream out = new FileOutputStream(photo, true)) {
			out.write(new byte[] { 0x11, 0x12, 0x13, 0x14, 33, 21 });
		}
		Analysis analysis = openAnalysis(false);
		assertEquals("Oil:  33%    (7-15)%", run(analysis, R.id.analysis_btn, R.id.analysis_oil));
		assertEquals("Moisture:  21%    (10-15)%", run(analysis, R.id.water_btn, R.id.analysis_water));
	}

	@Test
	public void aPhotoOf1080RowsReachesItsResult() throws Exception {
		photo("20260101000000.jpg", 1920, 1080, Color.rgb(220, 220, 220));
		assertEquals("Oil:  100%    (7-15)%", run(openAnalysis(false), R.id.analysis_btn, R.id.analysis_oil));
	}

	@Test
	public void aCheckedPhotoIsMeasuredWithTheOtherThresholds() throws Exception {
		photo("20260101000000.jpg", 1280, 720, Color.rgb(178, 178, 178));
		// A uniform grey near brightness 178 reads as no oil with one threshold set and as all oil
		// with the set used for a checked photo.
		assertEquals("Oil:  0%    (7-15)%", run(openAnalysis(false), R.id.analysis_btn, R.id.analysis_oil));
		assertEquals("Oil:  100%    (7-15)%", run(openAnalysis(true), R.id.analysis_btn, R.id.analysis_oil));
	}
}
