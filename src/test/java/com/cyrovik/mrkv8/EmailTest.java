/*
 * Drives the email form from Register and checks the mail handed to the system chooser and the
 * attachment picked through FileChooserDialog. The helpers find the chooser's ListView inside the
 * dialog window. They read each row's name from the "ItemManager" key of FileChooserDialog's row
 * maps, so a name can be turned back into a position to tap.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailTest extends AppTest {

	/** The email form as Register's Email button opens it for a user. */
	private EmailActivity openEmail() {
		Register register = start(Register.class, null);
		((EditText) register.findViewById(R.id.email)).setText("ann@example.com");
		click(register, R.id.emailbtn);
		return follow(register, EmailActivity.class);
	}

	private Intent send(EmailActivity email) {
		click(email, R.id.sendtobtn);
		// The form starts a chooser, and the mail itself is the ACTION_SEND intent carried inside
		// it as EXTRA_INTENT.
		Intent chooser = shadowOf(email).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("message/rfc822", sent.getType());
		return sent;
	}

	private static ListView listOf(View view) {
		// A depth-first search of the view tree that returns the first ListView found, or null
		// when there is none.
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listOf(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<Object> names(ListView list) {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("ItemManager"));
		return names;
	}

	private static void tap(ListView list, String name) {
		// indexOf gives -1 for a name that is not listed; the position also serves as the row id.
		int position = names(list).indexOf(name);
		list.performItemClick(null, position, position);
	}

	@Test
	public void theFormShowsTheUsersAddressAndSendHandsOnAMail() {
		EmailActivity email = openEmail();
		assertEquals("ann@example.com", text(email, R.id.sendto));
		Intent sent = send(email);
		assertEquals("ann@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void theChosenPictureIsAttached() throws Exception {
		// Sets up Download with a .bmp that should be listed, a .jpg that should not, and a folder
		// holding the file to choose.
		new File(download, "left.bmp").createNewFile();
		new File(download, "photo.jpg").createNewFile();
		File pictures = new File(download, "pictures");
		pictures.mkdirs();
		File chosen = new File(pictures, "right.bmp");
		chosen.createNewFile();
		EmailActivity email = openEmail();

		click(email, R.id.emailfilebtn);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		assertEquals("email", shadowOf(chooser).getTitle());
		ListView list = listOf(chooser.getWindow().getDecorView());
		List<Object> names = names(list);
		assertTrue(names.contains("..") && names.contains("left.bmp") && names.contains("pictures"));
		assertFalse(names.contains("photo.jpg"));

		tap(list, "pictures");
		// Looked up again after the folder tap; showFolder gives the same ListView a new adapter.
		list = listOf(chooser.getWindow().getDecorView());
		assertTrue(names(list).contains("right.bmp"));
		tap(list, "right.bmp");
		assertFalse(chooser.isShowing());
		assertEquals(chosen.getPath(), text(email, R.id.emailfile));
		assertEquals(Uri.parse("file://" + chosen.getPath()), send(email).getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
