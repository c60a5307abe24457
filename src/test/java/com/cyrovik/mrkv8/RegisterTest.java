/*
 * Exercises the Register screen, which keeps its users as JSON in mrkv8usr/mrkjason0.txt under
 * download. Tests type phone, name and email, then press register, search, delete or login. They
 * check the file through storedUsers, along with toasts, the folder named after the phone, stored
 * preferences and the Video extras on login. The file always holds a first user with phone
 * 13500000000 and name test, so counts start at one and that user cannot be deleted.
 */
package com.cyrovik.mrkv8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class RegisterTest extends AppTest {

	/**
	 * Set by each test before the helpers that use it.
	 */
	private Register register;

	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	private void registerUser(String phone, String name) {
		type(R.id.phone, phone);
		type(R.id.uname, name);
		type(R.id.email, name + "@example.com");
		click(register, R.id.registerbtn);
	}

	private JSONArray storedUsers() throws Exception {
		File file = new File(download, "mrkv8usr/mrkjason0.txt");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		JSONArray users = json.getJSONArray("User");
		// Every read also checks that the count field matches the array length, so each write must
		// keep the two in step.
		assertEquals(users.length(), json.getInt("count"));
		return users;
	}

	@Test
	public void registerAddsAUserToTheFileButNotWithoutPhoneOrName() throws Exception {
		register = start(Register.class, null);
		registerUser("13911112222", "ann");
		JSONArray users = storedUsers();
		assertEquals(2, users.length());
		assertEquals("13911112222", users.getJSONObject(1).getString("phone"));
		assertEquals("ann@example.com", users.getJSONObject(1).getString("email"));

		// An empty phone or an empty name must not add a user, so the count stays at 2.
		registerUser("", "bob");
		registerUser("13933334444", "");
		assertEquals(2, storedUsers().length());
	}

	@Test
	public void searchSelectsAStoredUserAndRejectsAnUnknownPhone() {
		register = start(Register.class, null);
		registerUser("13911112222", "ann");
		// Searching by the first user's phone fills the name field with test.
		type(R.id.phone, "13500000000");
		click(register, R.id.searchbtn);
		assertEquals("test", text(register, R.id.uname));

		type(R.id.phone, "13999999999");
		click(register, R.id.searchbtn);
		assertEquals("No user!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesAUserButNotThePlaceholder() throws Exception {
		register = start(Register.class, null);
		registerUser("13911112222", "ann");
		// Delete acts on the phone still in the field, ann's, and must remove the folder named
		// after it as well as the user.
		new File(download, "13911112222").mkdirs();
		click(register, R.id.delbtn);
		yes();
		assertEquals(1, storedUsers().length());
		assertFalse(new File(download, "13911112222").exists());

		// The first user cannot be deleted: yes still leads to the invalid toast, and one user
		// remains.
		type(R.id.phone, "13500000000");
		click(register, R.id.delbtn);
		yes();
		// The expected text ends in a full-width exclamation mark and must match exactly.
		assertEquals("delete user invalid！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedUsers().length());
	}

	@Test
	public void deleteAndLoginRefuseAnEmptyPhone() {
		register = start(Register.class, null);
		type(R.id.phone, "");
		click(register, R.id.delbtn);
		yes();
		assertEquals("delete user invalid！", ShadowToast.getTextOfLatestToast());
		click(register, R.id.loginbtn);
		assertEquals("No user!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void aUserFileThatCannotBeWrittenLeavesTheListEmpty() throws Exception {
		// A plain file named mrkv8usr takes the place of the folder, so the user file cannot be
		// written and the spinner stays empty.
		new File(download, "mrkv8usr").createNewFile();
		register = start(Register.class, null);
		assertEquals(0, ((Spinner) register.findViewById(R.id.Spinner)).getCount());
	}

	@Test
	public void loginStoresTheUserAndStartsTheLiveView() {
		// netip becomes the IP extra. The phone becomes PORT as a string and CHANNEL as a long,
		// e.g. 13911112222L. It is also stored as useid and No under wifiusrid.
		prefs("MLGwifi0").edit().putString("netip", "127.0.0.1").commit();
		register = start(Register.class, null);
		registerUser("13911112222", "ann");
		click(register, R.id.loginbtn);
		assertEquals("13911112222", prefs("wifiusrid").getString("useid", null));
		assertEquals(13911112222L, prefs("wifiusrid").getLong("No", 0));
		assertTrue(new File(download, "13911112222").isDirectory());
		Bundle extras = started(register, Video.class).getExtras();
		assertEquals(1, extras.getInt("type"));
		assertEquals("127.0.0.1", extras.getString("IP"));
		assertEquals("13911112222", extras.getString("PORT"));
		assertEquals(13911112222L, extras.getLong("CHANNEL"));
	}
}
