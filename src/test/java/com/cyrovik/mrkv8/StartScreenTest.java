/*
 * Tests FacedetectActivity, the start screen. Its toolbar grid positions 0, 1 and 2 open Register,
 * Net and, for a logged-in user, the live view. Its labels and work mode follow the MLGwifi0
 * preferences. Tests store preferences or create the user's folder under download before starting
 * the screen, then click a grid item and check toasts or the started intent.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class StartScreenTest extends AppTest {

	@Test
	public void labelsFollowTheStoredLanguageAndAWorkModeChangeIsStored() {
		// languagetype 5 gives the Spanish labels checked below, and workmode 1 checks the scalp
		// button.
		prefs("MLGwifi0").edit().putInt("languagetype", 5).putInt("workmode", 1).commit();
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		GridView grid = screen.findViewById(R.id.GridView_toolbar);
		String[] labels = { "Registro", "Configurar", "Ingresar" };
		for (int i = 0; i < 3; i++)
			assertEquals(labels[i], ((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"));
		assertEquals("Cuero cabelludo", text(screen, R.id.scalp));
		RadioGroup workMode = screen.findViewById(R.id.myworkmodeGroup);
		assertEquals(R.id.scalp, workMode.getCheckedRadioButtonId());

		// Checking skin must store workmode 2 at once and leave languagetype unchanged.
		workMode.check(R.id.skin);
		assertEquals(2, prefs("MLGwifi0").getInt("workmode", -1));
		assertEquals(5, prefs("MLGwifi0").getInt("languagetype", -1));
	}

	@Test
	public void registerAndConfigOpenTheirScreens() {
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, 0, 0);
		follow(screen, Register.class);
		// A fresh screen is started for the second click.
		screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, 1, 1);
		follow(screen, Net.class);
	}

	@Test
	public void enterWithoutTheUsersFolderShowsNoUser() {
		// The user id is stored but no folder is created, so Enter shows a toast starting with No
		// User and starts nothing.
		logIn("13900000001");
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, 2, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No User"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void withoutStorageEnterOpensNothing() {
		logIn("13900000001");
		new File(download, "13900000001").mkdirs();
		// The folder exists but storage is unmounted, so the storage check must win.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, 2, 2);
		assertEquals("No SD card!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void enterWithTheUsersFolderStartsTheLiveView() {
		logIn("13900000001");
		// videotype 1 comes through as CHANNELS. The logged-in id becomes PORT as a string and
		// CHANNEL as a long.
		prefs("MLGwifi0").edit().putString("netip", "127.0.0.1").putInt("videotype", 1).commit();
		new File(download, "13900000001").mkdirs();
		FacedetectActivity screen = start(FacedetectActivity.class, null);
		((GridView) screen.findViewById(R.id.GridView_toolbar)).performItemClick(null, 2, 2);
		Bundle extras = started(screen, Video.class).getExtras();
		assertEquals(1, extras.getInt("type"));
		assertEquals("127.0.0.1", extras.getString("IP"));
		assertEquals("13900000001", extras.getString("PORT"));
		assertEquals(13900000001L, extras.getLong("CHANNEL"));
		assertEquals(1, extras.getInt("CHANNELS"));
	}
}
