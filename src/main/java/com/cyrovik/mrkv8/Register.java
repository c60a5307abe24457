/*
 * Keeps a small address book of users: each user is one position across seven parallel string
 * lists, mirrored to a JSON file under the external Download/mrkv8usr folder. onCreate picks a
 * layout from the stored language setting and builds the file name from a number kept in
 * preferences. It writes a one-record default when that file is missing, then parses the file into
 * the lists and a spinner whose adapter wraps phoneList directly. Register and delete edit all
 * seven lists together, adjust userCount and rewrite the whole file through saveUserList. Login
 * stores the chosen phone in preferences, makes a per-user folder and passes network settings to
 * the Video activity.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

	public EditText phoneEdit;
	public EditText nameEdit;
	public EditText emailEdit;
	public EditText weixinEdit;
	public EditText dateEdit;
	public EditText detailEdit;

	private Spinner userSpinner;
	private ArrayAdapter<String> userAdapter;

	/**
	 * Position i in each of these lists belongs to the same user, so every add or remove must
	 * touch all seven, and buildJson reads them up to userCount.
	 */
	private List<String> phoneList;
	private List<String> nameList;
	private List<String> emailList;
	private List<String> weixinList;
	private List<String> maleList;
	private List<String> dateList;
	private List<String> detailList;

	private RadioGroup genderGroup;
	ArrayList<String> cache = new ArrayList<String>();
	ArrayList<Object> objects = new ArrayList<Object>();

	String userId = "13500000000";
	String gender = "0";

	/**
	 * Register and delete keep this equal to the list sizes, but loadUsers and findIndexByPhone
	 * overwrite it from the file's count field.
	 */
	private int userCount;
	private int selectedIndex = 0;

	/**
	 * Searches the JSON text rather than the in-memory lists and returns the array position of the
	 * first record whose phone matches exactly. It returns -1 when nothing matches or the text
	 * fails to parse. The position lines up with the spinner because every edit is written back by
	 * saveUserList; as a side effect userCount is reset from the file's count.
	 */
	private int findIndexByPhone(String userText, String phoneQuery) {
		try {
			JSONObject jsonObject = new JSONObject(userText);
			userCount = jsonObject.getInt("count");
			Log.e("iMVR", "count:" + userCount);
			JSONArray jsonArray = new JSONObject(userText).getJSONArray("User");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject user = jsonArray.getJSONObject(i);
				String phone = user.getString("phone");
				if (phone.equals(phoneQuery)) {
					return i;
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Clamps a position into range before selecting it. Example: deleting the last of three
	 * records leaves userCount 2 and index 2, so entry 1 is selected; with no records left the
	 * index becomes -1 and showUser blanks the fields.
	 */
	private void selectIndex(int index) {
		if (index < userCount) {
			userSpinner.setSelection(index);
		} else if (userCount > 0) {
			userSpinner.setSelection(userCount - 1);
			index = userCount - 1;
		} else {
			userCount = 0;
			index = -1;
		}
		showUser(index);
	}

	/**
	 * A male value of "0" checks the man button and anything else the women button, which also
	 * updates gender through the group's listener. A negative index clears the text fields but
	 * leaves the radio group as it was.
	 */
	private void showUser(int index) {
		if (index >= 0) {
			phoneEdit.setText(phoneList.get(index));
			nameEdit.setText(nameList.get(index));
			emailEdit.setText(emailList.get(index));
			weixinEdit.setText(weixinList.get(index));
			if (maleList.get(index).equals("0")) {
				genderGroup.check(R.id.man);
			} else {
				genderGroup.check(R.id.women);
			}
			dateEdit.setText(dateList.get(index));
			detailEdit.setText(detailList.get(index));
		} else {
			phoneEdit.setText("");
			nameEdit.setText("");
			emailEdit.setText("");
			weixinEdit.setText("");
			dateEdit.setText("");
			detailEdit.setText("");
		}
	}

	/**
	 * Rebuilds the whole document from the first count entries of the lists, using the key layout
	 * loadUsers reads, so count must not exceed the list sizes. For zero records it returns null
	 * rather than an empty array.
	 */
	private JSONObject buildJson(int count) {
		Log.e("iMVR", "count:" + count);
		if (count < 1)
			return null;
		JSONObject userObject = new JSONObject();
		try {
			JSONArray userArray = new JSONArray();
			for (int i = 0; i < count; i++) {
				JSONObject user = new JSONObject();
				user.put("phone", phoneList.get(i));
				user.put("name", nameList.get(i));
				user.put("email", emailList.get(i));
				user.put("weixin", weixinList.get(i));
				user.put("male", maleList.get(i));
				user.put("date", dateList.get(i));
				user.put("detail", detailList.get(i));
				userArray.put(user);
			}
			userObject.put("count", count);
			userObject.put("User", userArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userObject;
	}

	/**
	 * On Yes, deletes the current user file and returns to the face detection screen; the next
	 * onCreate finds no file and writes the one-record default.
	 */
	private void confirmLoadDefault() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("");
		builder.setMessage("loaddefault?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(jsonPath);
				deleteRecursive(file);
				Intent intent = new Intent();
				intent.setClass(Register.this, FacedetectActivity.class);
				Register.this.startActivity(intent);
				Register.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Appends every parsed record without clearing the lists first, then attaches a fresh adapter
	 * over phoneList so spinner positions equal list positions. Any parse failure, including empty
	 * text from readFile, switches to a new file through reloadUserFile.
	 */
	private void loadUsers(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			userCount = jsonObject.getInt("count");
			Log.e("iMVR", "count:" + userCount);
			JSONArray jsonArray = new JSONObject(json).getJSONArray("User");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject user = jsonArray.getJSONObject(i);
				String phone = user.getString("phone");
				String name = user.getString("name");
				String email = user.getString("email");
				String weixin = user.getString("weixin");
				String male = user.getString("male");
				String date = user.getString("date");
				String detail = user.getString("detail");

				phoneList.add(phone);
				nameList.add(name);
				emailList.add(email);
				weixinList.add(weixin);
				maleList.add(male);
				dateList.add(date);
				detailList.add(detail);

			}
			userAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, phoneList);
			// 设置下拉列表的风格
			userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			userSpinner.setAdapter(userAdapter);
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
			reloadUserFile();
		}
	}

	/**
	 * Suffix of the JSON file name, persisted in preferences so the same file is reopened on the
	 * next start.
	 */
	private int fileNo = 0;

	private boolean saveFileNo() {
		SharedPreferences preferences = this.getSharedPreferences("mrkfileno", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("fileno", fileNo);
		editor.commit();
		return true;
	}

	private boolean loadFileNo() {
		SharedPreferences sp = this.getSharedPreferences("mrkfileno", Context.MODE_PRIVATE);
		fileNo = sp.getInt("fileno", 0);
		return true;
	}

	/**
	 * Stores userPhoneNumber and userId as they stand, so callers must set those fields first.
	 */
	private boolean saveUserId() {
		SharedPreferences preferences = this.getSharedPreferences("wifiusrid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("No", userPhoneNumber);
		editor.putString("useid", userId);
		editor.commit();

		return true;
	}



	/**
	 * Placeholder phone; the delete dialog refuses this exact value, and maps input that does not
	 * parse to it.
	 */
	long userPhoneNumber = 13500000000L;
	String netIp = "192.168.1.1";
	int videoType = 0;
	int formatType = 0;
	int languageType = 0; // 0-English 1-Chinese 2- Japanese 3-Korean
							// 4-Taiwanese
							// 5-Spanish
	int resolution = 0;
	int workMode = 0;

	/**
	 * languageType chooses the layout in onCreate; the IP and video type are forwarded on login.
	 */
	private boolean loadNetSettings() {

		SharedPreferences sp = this.getSharedPreferences("MLGwifi0", Context.MODE_PRIVATE);

		netIp = sp.getString("netip", "192.168.1.1");
		videoType = sp.getInt("videotype", 0);
		formatType = sp.getInt("formattype", 1);
		languageType = sp.getInt("languagetype", 0);
		resolution = sp.getInt("resolution", 0);
		workMode = sp.getInt("workmode", 0);

		return true;
	}

	/**
	 * Called after every add or delete so the file, the lists and the spinner stay aligned.
	 */
	private boolean saveUserList() {
		writeJson(buildJson(userCount));
		return true;
	}

	/**
	 * The one placeholder record carries the phone that the delete dialog refuses, with count 1 so
	 * loadUsers and buildJson agree on the size.
	 */
	private JSONObject defaultUserJson() {
		JSONObject userObject = new JSONObject();
		try {
			JSONArray userArray = new JSONArray();
			JSONObject user = new JSONObject();
			user.put("phone", "13500000000");
			user.put("name", "test");
			user.put("email", "");
			user.put("weixin", "");
			user.put("male", "0");
			user.put("date", "");
			user.put("detail", "");
			userArray.put(user);
			userObject.put("count", 1);
			userObject.put("User", userArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userObject;
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("");
		builder.setMessage("Delete User?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty or overlong phone is refused as the placeholder is.
				try {
					userPhoneNumber = Long.parseLong(phoneEdit.getText().toString());
				} catch (NumberFormatException e) {
					userPhoneNumber = 13500000000L;
				}
				if (userPhoneNumber == 13500000000L) {
					Toast toast = Toast.makeText(getApplicationContext(), "delete user invalid！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Only userPhoneNumber is refreshed here; userId keeps whatever login last set.
				saveUserId();
				// The user's folder is Download/<phone>, the same one login creates; a phone with
				// no folder is reported as unknown and its record is kept.
				String userdir = getDownloadDir() + "/" + phoneEdit.getText().toString();
				File userFolder = new File(userdir);
				boolean ret = deleteRecursive(userFolder);
				if (ret) {
					Toast toast = Toast.makeText(getApplicationContext(), "delete user successful", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "no user", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Confirms the phone is in the adapter before removing, since getPosition gives -1
				// for an absent item and remove(-1) would throw.
				String phoneString = phoneEdit.getText().toString();
				int p = 0, pend;
				pend = userAdapter.getCount();
				while (p < pend) {
					if (phoneString.equals(userAdapter.getItem(p))) {
						break;
					}
					p++;
				}
				if (p >= pend) {
					return;
				}
				int whichUser = userAdapter.getPosition(phoneEdit.getText().toString());
				// The adapter wraps phoneList itself, so removing from it is what drops the
				// spinner entry; the other six lists must lose the same position.
				phoneList.remove(whichUser);
				userAdapter.notifyDataSetChanged();
				nameList.remove(whichUser);
				emailList.remove(whichUser);
				weixinList.remove(whichUser);
				maleList.remove(whichUser);
				dateList.remove(whichUser);
				detailList.remove(whichUser);
				// Decremented before selectIndex so the clamp sees the new size.
				userCount--;
				selectIndex(whichUser);
				saveUserList();

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Moves to a file named from the current minute and second, 0 to 3599; for example 12:05:30
	 * gives 5*60+30 = 330 and mrkjason330.txt. The number is saved so later starts reopen that
	 * file. An existing file with that name is loaded as it stands; otherwise the default record
	 * is written first. A further parse failure repeats this through loadUsers.
	 */
	public void reloadUserFile() {
		final Calendar c = Calendar.getInstance();
		int mMinute = c.get(Calendar.MINUTE);
		int mSecond = c.get(Calendar.SECOND);

		fileNo = mMinute * 60 + mSecond;
		saveFileNo();
		String failedPath = jsonPath;
		jsonPath = getDownloadDir() + "/mrkv8usr/mrkjason" + String.valueOf(fileNo) + ".txt";
		// The file that just failed is not loaded again: within the same second it would fail
		// again and again.
		if (jsonPath.equals(failedPath)) {
			return;
		}

		if (!fileExists(jsonPath)) {
			writeJson(defaultUserJson());
		}

		String userText = readFile(jsonPath);
		loadUsers(userText);
	}

	/**
	 * Overwrites jsonPath with the object's text in UTF-8; any failure is only printed, so callers
	 * cannot tell whether the write happened.
	 */
	public void writeJson(JSONObject jsonObject) {
		try {
			File jsonFile = new File(jsonPath);
			if (!jsonFile.exists()) {
				jsonFile.createNewFile();
			}
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(jsonFile), "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			String jsonStr = jsonObject.toString();
			bw.write(jsonStr);
			bw.close();
		} catch (Exception e) {
			System.out.println("write error!");
			e.printStackTrace();
		}
	}

	/**
	 * Deletes children before the directory itself, because File.delete does not remove a
	 * non-empty directory. The result only says whether the path existed, not whether every delete
	 * succeeded.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
		boolean rtn = false;
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
				File[] files = fileOrDirectory.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
			}
			fileOrDirectory.delete();
			rtn = true;
		}
		return rtn;
	}

	/**
	 * Any exception while checking counts as absent.
	 */
	public boolean fileExists(String strFile) {
		try {
			File f = new File(strFile);
			if (f.exists()) {
				Log.i("iMVR", "yes!");
				return true;
			}

		} catch (Exception e) {
			Log.i("iMVR", "error!");
			return false;
		}
		Log.i("iMVR", "No");
		return false;
	}

	/**
	 * Root for both the user file and the per-user folders.
	 */
	public String getDownloadDir() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // get dir
		}
		return sdDir.toString() + "/Download";
	}

	int screenHeight;
	int screenWidth;
	/**
	 * These initializers run before onCreate, which replaces jsonPath with the numbered name
	 * before any file access.
	 */
	public String userDir = getDownloadDir() + "/mrkv8usr";
	public String jsonPath = getDownloadDir() + "/mrkv8usr/mrkjason.txt";

	/**
	 * Joins lines without separators, which keeps JSON valid; a missing or unreadable file yields
	 * an empty string, which loadUsers then fails to parse.
	 */
	public String readFile(String filePath) {
		File file = new File(filePath);
		BufferedReader reader = null;
		StringBuffer sbf = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String tempStr;
			while ((tempStr = reader.readLine()) != null) {
				sbf.append(tempStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sbf.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 得屏窗口大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		Log.e("iMVR", "screen_width1:" + screenHeight);
		Log.e("iMVR", "screen_height1:" + screenWidth);

		// Settings are read before setContentView because languageType picks one of six layouts
		// for values 0 to 5.
		loadNetSettings();
		if (languageType == 0) {
			setContentView(R.layout.register);
		} else if (languageType == 1) {
			setContentView(R.layout.registercn);
		} else if (languageType == 2) {
			setContentView(R.layout.registerj);
		} else if (languageType == 3) {
			setContentView(R.layout.registerk);
		} else if (languageType == 4) {
			setContentView(R.layout.registertw);
		} else if (languageType == 5) {
			setContentView(R.layout.registerspa);
		}

		phoneEdit = this.findViewById(R.id.phone);
		nameEdit = this.findViewById(R.id.uname);
		emailEdit = this.findViewById(R.id.email);
		weixinEdit = this.findViewById(R.id.weixin);
		dateEdit = this.findViewById(R.id.date);
		detailEdit = this.findViewById(R.id.detail);

		userSpinner = this.findViewById(R.id.Spinner);
		genderGroup = findViewById(R.id.myworkmodeGroup);

		// The lists must exist before loadUsers appends to them.
		phoneList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		emailList = new ArrayList<String>();
		weixinList = new ArrayList<String>();
		maleList = new ArrayList<String>();
		dateList = new ArrayList<String>();
		detailList = new ArrayList<String>();

		// edittext only receive phone number
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		Button registerbn = this.findViewById(R.id.registerbtn);
		Button delete = this.findViewById(R.id.delbtn);
		Button login = this.findViewById(R.id.loginbtn);
		Button callbtn = this.findViewById(R.id.callbtn);
		Button emailbtn = this.findViewById(R.id.emailbtn);
		Button loaddefaultbtn = this.findViewById(R.id.loaddefaultbtn);
		Button searchbtn = this.findViewById(R.id.searchbtn);

		// The numbered path is set before the existence check so the default is written to the
		// same file that is then read.
		loadFileNo();
		jsonPath = getDownloadDir() + "/mrkv8usr/mrkjason" + String.valueOf(fileNo) + ".txt";

		// Creates the parent folder first, since createNewFile in writeJson needs it.
		if (!fileExists(userDir)) {
			File destDir1 = new File(userDir);
			if (!destDir1.exists()) {
				destDir1.mkdirs();
			}
		}

		if (!fileExists(jsonPath)) {
			writeJson(defaultUserJson());
		}

		String userText = readFile(jsonPath);
		loadUsers(userText);

		// Keeps gender as "0" for man and "1" for women; register stores it as the male value.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.man == checkedId) {
					gender = "0";
				}
				if (R.id.women == checkedId) {
					gender = "1";
				}
			}
		});

		// Requires a non-empty phone and name but accepts duplicate phones, in which case search
		// and delete act on the first match. The new record goes at the end and is selected as
		// userCount - 1.
		registerbn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneEdit.getText().toString().equals(""))
					return;
				if (nameEdit.getText().toString().equals(""))
					return;
				phoneList.add(phoneEdit.getText().toString());
				userAdapter.notifyDataSetChanged();
				nameList.add(nameEdit.getText().toString());
				emailList.add(emailEdit.getText().toString());
				weixinList.add(weixinEdit.getText().toString());
				maleList.add(gender);
				dateList.add(dateEdit.getText().toString());
				detailList.add(detailEdit.getText().toString());
				userCount++;
				selectIndex(userCount - 1);
				saveUserList();
			}
		});

		delete.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

		loaddefaultbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLoadDefault();
			}
		});

		// Opens the email screen with this record's address under sendto and closes this screen.
		emailbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Register.this, EmailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("sendto", emailEdit.getText().toString());
				intent.putExtras(mBundle);
				Register.this.startActivity(intent);
				Register.this.finish();
			}
		});

		callbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CALL action dials at once instead of opening the dialer, which needs the
				// call permission.
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phoneEdit.getText().toString()));
				startActivity(intent);
			}
		});

		searchbtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selected;
				String phoneString = phoneEdit.getText().toString();

				// Reads the saved file rather than the lists, so it finds what saveUserList last
				// wrote.
				String userText = readFile(jsonPath);
				selected = findIndexByPhone(userText, phoneString);
				if (selected == -1) {
					Toast toast = Toast.makeText(getApplicationContext(), "No user!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					selectIndex(selected);
					selectedIndex = selected;
				}
			}
		});

		login.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone must parse as a long to log in; the text itself becomes userId and
				// names the per-user folder.
				try {
					userPhoneNumber = Long.parseLong(phoneEdit.getText().toString());
				} catch (NumberFormatException e) {
					Toast toast = Toast.makeText(getApplicationContext(), "No user!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				userId = phoneEdit.getText().toString();
				saveUserId();

				String userdir = getDownloadDir() + "/" + phoneEdit.getText().toString();
				File userFolder = new File(userdir);
				if (!userFolder.exists()) {
					userFolder.mkdirs();
				}

				// Reloaded so the values forwarded to Video match the current preferences.
				loadNetSettings();

				Intent intent = new Intent();
				intent.setClass(Register.this, Video.class);
				// Passes the IP from settings, the phone text under PORT and as a number under
				// CHANNEL, videoType under CHANNELS, and the screen sizes measured in onCreate.
				Bundle mBundle = new Bundle();
				mBundle.putInt("type", 1);
				mBundle.putString("IP", netIp);
				mBundle.putString("PORT", userId);
				mBundle.putInt("CHANNELS", videoType);
				mBundle.putLong("CHANNEL", userPhoneNumber);
				mBundle.putInt("width", screenHeight);
				mBundle.putInt("high", screenWidth);
				intent.putExtras(mBundle);
				Register.this.startActivity(intent);
				Register.this.finish();
			}
		});

		// Also fires when selectIndex calls setSelection, so a programmatic selection refreshes
		// the fields too.
		userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				showUser(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Back and home both return to the face detection screen and close this one; returning true
	 * consumes the event so the default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

			Intent intent = new Intent();
			intent.setClass(Register.this, FacedetectActivity.class);
			Register.this.startActivity(intent);
			Register.this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
