/*
 * Base for every Robolectric test of the app. Before each test it mounts external storage, creates
 * Download and DCIM and grants the storage permissions. Its helpers read and click views, run the
 * main looper, and move between screens by taking the intent a screen started and building the
 * next activity from it.
 */
package com.cyrovik.mrkv8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * What the phone gives every screen: external storage mounted, with its Download and DCIM
 * folders, and the storage permissions granted; and the ways a test moves from one screen to the
 * next as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected File download;
	protected File dcim;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		download = new File(Environment.getExternalStorageDirectory(), "Download");
		dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Created here because FileChooserDialog starts in Download and recordings are looked for
		// in DCIM.
		download.mkdirs();
		dcim.mkdirs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Stores the user id as Register's Login does. */
	protected void logIn(String phone) {
		// Stores the id both as text and as a number; a phone string that is not all digits makes
		// Long.parseLong throw.
		prefs("wifiusrid").edit().putString("useid", phone).putLong("No", Long.parseLong(phone)).commit();
	}

	protected void idle() {
		// Runs the main looper's tasks that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Presses the latest dialog's Yes. */
	protected void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets whatever the button posted run before the test goes on.
		idle();
	}

	protected <T extends Activity> T start(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(context(), screen);
		if (extras != null)
			intent.putExtras(extras);
		// setup takes the activity through create, start and resume, so its views are ready on
		// return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent the screen started last, checked to be for the given screen. */
	protected Intent started(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity takes the intent off the recorded queue, so each call sees the
		// next start; null means nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("nothing was started", intent);
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Follows the screen's last start, as the phone would. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Runs the main looper until the condition holds, failing after the given time. */
	protected void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The looper runs before every check so posted work can finish, and the condition is
			// checked at least once even with a zero time.
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// The short sleep gives background threads time to progress between checks.
			Thread.sleep(20);
		}
	}
}
