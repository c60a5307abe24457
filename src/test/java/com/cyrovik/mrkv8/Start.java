/*
 * Launches FacedetectActivity with the package's launcher intent and sets it up and shows it with
 * Robolectric. It then draws its decor view into an ARGB bitmap the window's size and saves it as
 * target/start.png, printing the path. Nothing is asserted, so the test fails only on an
 * exception.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the phone's launcher does and writes a PNG of its first screen.
 * Run: mvn test -Dtest=Start
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity activity = Robolectric.buildActivity(FacedetectActivity.class, launcher).setup().visible().get();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// Resolved against the working directory. The absolute form is what gets printed.
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality argument of 100 is ignored for PNG, which is lossless.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen: " + png);
	}
}
