/*
 * Checks the Net settings screen: Confirm stores the typed IP and returns to the start screen, and
 * each radio choice is stored as soon as it is checked.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import org.junit.Test;

import java.util.Map;

public class NetTest extends AppTest {

	@Test
	public void confirmStoresTheTypedIpAndReturnsToTheStartScreen() {
		Net net = start(Net.class, null);
		((EditText) net.findViewById(R.id.edittext2)).setText("127.0.0.1");
		click(net, R.id.button1);
		assertEquals("127.0.0.1", prefs("MLGwifi0").getString("netip", null));
		started(net, FacedetectActivity.class);
		assertTrue(net.isFinishing());
	}

	@Test
	public void choicesAreStoredAndALanguageChangeRestartsTheStartScreen() {
		prefs("MLGwifi0").edit().putInt("workmode", 2).commit();
		Net net = start(Net.class, null);
		((RadioGroup) net.findViewById(R.id.myRadioGroupVideo)).check(R.id.NTSC);
		((RadioGroup) net.findViewById(R.id.myRadioGroupResolution)).check(R.id.VGA);
		// Video format and resolution are stored at once with no screen started; NTSC stores 0 and
		// VGA 1.
		assertEquals(0, prefs("MLGwifi0").getInt("formattype", -1));
		assertEquals(1, prefs("MLGwifi0").getInt("resolution", -1));
		assertNull(shadowOf(net).getNextStartedActivity());

		((RadioGroup) net.findViewById(R.id.myRadioGroupLanguage)).check(R.id.Japanese);
		// Checking Japanese stores 2 and leaves workmode as it was, then restarts the start
		// screen, whose toolbar item 1 reads in Japanese.
		assertEquals(2, prefs("MLGwifi0").getInt("languagetype", -1));
		assertEquals(2, prefs("MLGwifi0").getInt("workmode", -1));
		FacedetectActivity screen = follow(net, FacedetectActivity.class);
		GridView grid = screen.findViewById(R.id.GridView_toolbar);
		assertEquals("設定", ((Map<?, ?>) grid.getAdapter().getItem(1)).get("itemText"));
	}
}
