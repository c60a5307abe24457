/*
 * Shows up to four pictures side by side in a fullscreen landscape grid and lets the user replace
 * the picture in a tapped cell with one of sixteen bundled reference pictures. onCreate reads the
 * file paths and their count from the launching intent and builds either two half-width,
 * full-height cells or four quadrants, filling each through FixBitmapScreen. A touch on a cell
 * stores the cell number in ref and calls refDlg. When the saved work mode is 1, refDlg lists the
 * pictures from getAdapter. The chosen drawable is written out as a 24-bit BMP by saveImage,
 * decoded back at cell size and placed by showBmp. Back or Home opens Video with the saved
 * settings and closes this screen.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class Compare extends Activity{
	/**
	 * Physical display size in pixels; onCreate swaps the two values when needed so that
	 * screenWidth is always the larger, matching the forced landscape orientation.
	 */
	int screenWidth;
	int screenHeight;
	ImageView leftTopImg, rightTopImg;
	ImageView leftBottomImg, rightBottomImg;
	/**
	 * Scratch slot used only by the width/height swap in onCreate.
	 */
	int swapTemp = 0;
	private String file1 = "";
	private String file2 = "";
	private String file3 = "";
	private String file4 = "";
	/**
	 * Number of pictures passed in by the caller; 2 or less gives the two-cell layout, more gives
	 * four quadrants. It also sets the cell height used when a reference picture is shown.
	 */
	public int filenum = 0;
	public int ref = 0;//1:leftTopImg, 2:rightTopImg, 3:leftBottomImg, 4:rightBottomImg
	String usrId = "";;

	/**
	 * Account number read by loadUserId (with the same default) and forwarded to Video under the
	 * "CHANNEL" key.
	 */
	long accountNo = 13500000000l;
	int lang = 0;
	/**
	 * Settings read by loadSettings from the "MLGwifi0" preferences; only workMode affects this
	 * screen, and the others are forwarded to Video on Back/Home.
	 */
	int resolution = 0;
	String ipString = "";
	int videoType = 0;
	int formatType = 0;
	int workMode =0;

	public int t1 = 0;

	Bitmap bitmap = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	final String[] fileNames = {"", "", "", ""};
	/**
	 * Routes a bitmap to the cell whose number matches the view IDs set in onCreate (1 to 4). Any
	 * other value, including the initial ref of 0, falls through to the top-left cell.
	 */
	private void showBmp(Bitmap bmp, int type) {
		switch(type) {
		case 1:
			leftTopImg.setImageBitmap(bmp);
			break;
		case 2:
			rightTopImg.setImageBitmap(bmp);
			break;
		case 3:
			leftBottomImg.setImageBitmap(bmp);
			break;
		case 4:
			rightBottomImg.setImageBitmap(bmp);
			break;
		default:
			leftTopImg.setImageBitmap(bmp);
			break;
		}
	}

	/**
	 * Writes a Bitmap to the given path as an uncompressed 24-bit BMP file with a 54-byte header.
	 * A null bitmap writes nothing. refDlg and onCreate write a file this way and then decode it
	 * again through FixBitmapScreen.
	 */
	private void saveImage(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		int nBmpWidth = bitmap.getWidth();
	    int nBmpHeight = bitmap.getHeight();

	    // Each row takes width*3 colour bytes plus width%4 extra zero bytes. For example, a width
	    // of 5 gives 15 + 1 = 16 bytes per row, and a height of 10 gives a 160-byte buffer.
	    int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);

		try {
			File file = new File(name);
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fileos = new FileOutputStream(name);
		    // 14-byte file header, written little-endian: a 16-bit type tag, the total file size
		    // (54 header bytes plus pixel data), two zero reserved words, and the offset 54 at
		    // which the pixel data starts.
		    writeWord(fileos,0x4D42);
		    writeDword(fileos,54 + bufferSize);
		    writeWord(fileos, 0);
		    writeWord( fileos, 0);
		    writeDword(fileos, 54);

		    // 40-byte info header: its own size, then width and height, one plane and 24 bits per
		    // pixel, followed by six zero fields for compression, image size, the two resolutions
		    // and the two colour counts.
		    writeDword( fileos, 40);
		    writeDwordBytes( fileos, nBmpWidth);
		    writeDwordBytes( fileos, nBmpHeight);
		    writeWord(fileos, 1);
		    writeWord(fileos, 24);
		    writeDword(fileos, 0);
		    writeDword(fileos, 0);
		    writeDwordBytes(fileos, 0);
		    writeDwordBytes(fileos, 0);
		    writeDword(fileos, 0);
		    writeDword(fileos, 0);

		    // RGB data, rows stored bottom-up
		    byte[] buffer = new byte[bufferSize];
		    // Row stride, recomputed with the same formula as bufferSize so that every row lands
		    // inside the buffer.
		    int t = nBmpWidth * 3 + nBmpWidth % 4;
		    // Buffer row y receives source row height-1-y. With a height of 3, buffer row 0 gets
		    // source row 2 and buffer row 2 gets source row 0.
		    for (int y = nBmpHeight-1; y >= 0; y--) {
		    	for (int x = 0,z = 0; x < nBmpWidth; x++, z += 3) {
		    		// Alpha is dropped; only the three colour channels are stored, in blue, green,
		    		// red order at offsets z, z+1 and z+2 within the row.
		    		int pixel = bitmap.getPixel(x, nBmpHeight - 1 - y);
					// B,G,R
		    		buffer[y * t + z] = (byte) Color.blue(pixel);
		    		buffer[y * t + z + 1] = (byte) Color.green(pixel);
		    		buffer[y * t + z + 2] = (byte) Color.red(pixel);
		    	 }
		     }
		    // The whole pixel buffer goes out in one write after the header, so the file is only
		    // complete once this returns.
		    fileos.write(buffer);
		    fileos.flush();
		    fileos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// No older picture is shown in its place.
			new File(name).delete();
		} catch (IOException e) {
			e.printStackTrace();
			// No half-written or older picture is shown in its place.
			new File(name).delete();
		}
	}

    /**
     * Writes the low 16 bits of value as two bytes, low byte first. For example, 54 becomes the
     * bytes 0x36, 0x00.
     */
    protected void writeWord(FileOutputStream fos, int value) throws IOException {
		fos.write(new byte[]{(byte) value, (byte) (value >> 8)});
	}

    /**
     * Writes the low 32 bits of value as four bytes, low byte first, the byte order the BMP header
     * fields use.
     */
    protected void writeDword(FileOutputStream fos, long value) throws IOException {
		fos.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}

    /**
     * Same output as writeDword; used for the width, height and resolution fields.
     */
    protected void writeDwordBytes(FileOutputStream fos, long value) throws IOException {
		writeDword(fos, value);
	}

	/**
	 * Returns the Download folder under the external storage root. Both the reference picture and
	 * the splash picture are written there.
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString() + "/Download";
	}

	/**
	 * Reads the account number and user id from the "wifiusrid" preferences. Both are only
	 * forwarded to Video; the result is always true.
	 */
	private boolean loadUserId() {
		SharedPreferences preferences = getSharedPreferences("wifiusrid", MODE_PRIVATE);
		accountNo = preferences.getLong("No", 13500000000L);
		usrId = preferences.getString("useid", "");
		return true;
	}

	/**
	 * Reads network and display settings from the "MLGwifi0" preferences. It must run before any
	 * cell is tapped, because refDlg checks workMode; onCreate calls it before registering the
	 * touch listeners.
	 */
	private boolean loadSettings() {
		SharedPreferences settings = getSharedPreferences("MLGwifi0", MODE_PRIVATE);
		ipString = settings.getString("netip", "");
		videoType = settings.getInt("videotype", 0);
		formatType = settings.getInt("formattype", 1);
		lang = settings.getInt("languagetype", 0);
		resolution = settings.getInt("resolution", 0);
		workMode = settings.getInt("workmode", 0);
		return true;
	}

	/**
	 * Decodes an image file and scales it to exactly the given size, without keeping its aspect
	 * ratio. It returns null when the file cannot be decoded.
	 */
	public Bitmap FixBitmapScreen(String pathName, int screenWidth, int screenHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(pathName, options);
		int width = options.outWidth;
		int height = options.outHeight;
		Log.e("", "width:" + width + "height:" + height);
		options.inJustDecodeBounds = false;
		float widthFactor = (float) screenWidth / width;
		float heightFactor = (float) screenHeight / height;
		// The subsample factor is the whole part of 1 over the larger scale ratio. A 2560x1920
		// file in a 640x720 cell gives ratios 0.25 and 0.375, so 1/0.375 = 2.67 and the factor is
		// 2. A 1280x960 file gives 1/0.75 = 1.33, so the factor is 1 and the file is decoded at
		// full size.
		options.inSampleSize = (int) (1 / Math.max(widthFactor, heightFactor));
		Bitmap decoded = BitmapFactory.decodeFile(pathName, options);
		if (decoded == null)
			return null;
		// The reduced decode is stretched to the exact cell size, so every cell in a layout ends
		// up the same size.
		return Bitmap
				.createScaledBitmap(decoded, screenWidth, screenHeight, true);
	}

	/**
	 * Builds the sixteen rows of the reference-picture list. Each row maps "ImageManager" to a
	 * drawable and "ItemManager" to a label. The row order must stay in step with the case numbers
	 * in refDlg, where position 0 decodes sample1 and position 15 decodes sample16.
	 */
	public ListAdapter getAdapter() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("ImageManager", R.drawable.sample1);
		// The label depends on lang from loadSettings, values 0 to 5. For any other value the
		// "ItemManager" key is never set, and the row keeps only its picture. Several languages
		// hold empty labels for most rows.
		if(lang == 0){
			listItem.put("ItemManager", "1: M type of hair loss");
		}else if(lang == 1){
			listItem.put("ItemManager", "");
		}else if(lang == 2){
			listItem.put("ItemManager", "");
		}else if(lang == 3){
			listItem.put("ItemManager", "");
		}else if(lang == 4){
			listItem.put("ItemManager", "");
		}else if(lang == 5){
			listItem.put("ItemManager", "1: Alopecia Tipo M");
		}
		listItems.add(listItem);

		Map<String, Object> listItem1 = new HashMap<String, Object>();
		listItem1.put("ImageManager", R.drawable.sample2);
		if(lang == 0){
			listItem1.put("ItemManager", "2:O type of hair loss");
		}else if(lang == 1){
			listItem1.put("ItemManager", "");
		}else if(lang == 2){
			listItem1.put("ItemManager", "");
		}else if(lang == 3){
			listItem1.put("ItemManager", "");
		}else if(lang == 4){
			listItem1.put("ItemManager", "");
		}else if(lang == 5){
			listItem1.put("ItemManager", "2:Alopecia Tipo O");
		}
		listItems.add(listItem1);

		Map<String, Object> listItem2 = new HashMap<String, Object>();
		listItem2.put("ImageManager", R.drawable.sample3);
		if(lang == 0){
			listItem2.put("ItemManager", "3:U type of hair loss");
		}else if(lang == 1){
			listItem2.put("ItemManager", "");
		}else if(lang == 2){
			listItem2.put("ItemManager", "");
		}else if(lang == 3){
			listItem2.put("ItemManager", "");
		}else if(lang == 4){
			listItem2.put("ItemManager", "");
		}else if(lang == 5){
			listItem2.put("ItemManager", "3:Alopecia Tipo U");
		}
		listItems.add(listItem2);

		Map<String, Object> listItem3 = new HashMap<String, Object>();
		listItem3.put("ImageManager", R.drawable.sample4);
		if(lang == 0){
			listItem3.put("ItemManager", "4:Dry scalp");
		}else if(lang == 1){
			listItem3.put("ItemManager", "");
		}else if(lang == 2){
			listItem3.put("ItemManager", "");
		}else if(lang == 3){
			listItem3.put("ItemManager", "");
		}else if(lang == 4){
			listItem3.put("ItemManager", "");
		}else if(lang == 5){
			listItem3.put("ItemManager", "4:cuero cabelludo seco");
		}
		listItems.add(listItem3);

		Map<String, Object> listItem4 = new HashMap<String, Object>();
		listItem4.put("ImageManager", R.drawable.sample5);
		if(lang == 0){
			listItem4.put("ItemManager", "5:Dry scalp");
		}else if(lang == 1){
			listItem4.put("ItemManager", "");
		}else if(lang == 2){
			listItem4.put("ItemManager", "");
		}else if(lang == 3){
			listItem4.put("ItemManager", "");
		}else if(lang == 4){
			listItem4.put("ItemManager", "");
		}else if(lang == 5){
			listItem4.put("ItemManager", "5:cuero cabelludo seco");
		}
		listItems.add(listItem4);

		Map<String, Object> listItem5 = new HashMap<String, Object>();
		listItem5.put("ImageManager", R.drawable.sample6);
		if(lang == 0){
			listItem5.put("ItemManager", "6:The sensitivity of the scalp");
		}else if(lang == 1){
			listItem5.put("ItemManager", "");
		}else if(lang == 2){
			listItem5.put("ItemManager", "");
		}else if(lang == 3){
			listItem5.put("ItemManager", "");
		}else if(lang == 4){
			listItem5.put("ItemManager", "");
		}else if(lang == 5){
			listItem5.put("ItemManager", "6:cuero cabelludo sensible.");
		}
		listItems.add(listItem5);

		Map<String, Object> listItem6 = new HashMap<String, Object>();
		listItem6.put("ImageManager", R.drawable.sample7);
		if(lang == 0){
			listItem6.put("ItemManager", "7:The sensitivity of the scalp");
		}else if(lang == 1){
			listItem6.put("ItemManager", "");
		}else if(lang == 2){
			listItem6.put("ItemManager", "");
		}else if(lang == 3){
			listItem6.put("ItemManager", "");
		}else if(lang == 4){
			listItem6.put("ItemManager", "");
		}else if(lang == 5){
			listItem6.put("ItemManager", "7:cuero cabelludo sensible.");
		}

		listItems.add(listItem6);
		Map<String, Object> listItem7 = new HashMap<String, Object>();
		listItem7.put("ImageManager", R.drawable.sample8);
		if(lang == 0){
			listItem7.put("ItemManager", "8:Dandruff scalp");
		}else if(lang == 1){
			listItem7.put("ItemManager", "8:头皮屑性头皮.");
		}else if(lang == 2){
			listItem7.put("ItemManager", "8:フケが多い頭皮.");
		}else if(lang == 3){
			listItem7.put("ItemManager", "");
		}else if(lang == 4){
			listItem7.put("ItemManager", "8:頭皮屑性頭皮.");
		}else if(lang == 5){
			listItem7.put("ItemManager", "8:cuero cabelludo tipo caspa.");
		}

		listItems.add(listItem7);
		Map<String, Object> listItem8 = new HashMap<String, Object>();
		listItem8.put("ImageManager", R.drawable.sample9);
		if(lang == 0){
			listItem8.put("ItemManager", "9:Dandruff scalp");
		}else if(lang == 1){
			listItem8.put("ItemManager", "9:头皮屑性头皮.");
		}else if(lang == 2){
			listItem8.put("ItemManager", "9:フケが多い頭皮.");
		}else if(lang == 3){
			listItem8.put("ItemManager", "");
		}else if(lang == 4){
			listItem8.put("ItemManager", "9:頭皮屑性頭皮.");
		}else if(lang == 5){
			listItem8.put("ItemManager", "9:cuero cabelludo tipo caspa.");
		}

		listItems.add(listItem8);


		Map<String, Object> listItem9 = new HashMap<String, Object>();
		listItem9.put("ImageManager", R.drawable.sample10);
		if(lang == 0){
			listItem9.put("ItemManager", "10:The normal scalp");
		}else if(lang == 1){
			listItem9.put("ItemManager", "");
		}else if(lang == 2){
			listItem9.put("ItemManager", "");
		}else if(lang == 3){
			listItem9.put("ItemManager", "");
		}else if(lang == 4){
			listItem9.put("ItemManager", "");
		}else if(lang == 5){
			listItem9.put("ItemManager", "10:cuero cabelludo normal");
		}

		listItems.add(listItem9);

		Map<String, Object> listItem10 = new HashMap<String, Object>();
		listItem10.put("ImageManager", R.drawable.sample11);
		if(lang == 0){
			listItem10.put("ItemManager", "A:The normal scalp");
		}else if(lang == 1){
			listItem10.put("ItemManager", "");
		}else if(lang == 2){
			listItem10.put("ItemManager", "");
		}else if(lang == 3){
			listItem10.put("ItemManager", "");
		}else if(lang == 4){
			listItem10.put("ItemManager", "");
		}else if(lang == 5){
			listItem10.put("ItemManager", "A:cuero cabelludo normal");
		}

		listItems.add(listItem10);

		Map<String, Object> listItem11 = new HashMap<String, Object>();
		listItem11.put("ImageManager", R.drawable.sample12);
		if(lang == 0){
			listItem11.put("ItemManager", "B:Oily scalp");
		}else if(lang == 1){
			listItem11.put("ItemManager", "");
		}else if(lang == 2){
			listItem11.put("ItemManager", "B:油が多い頭皮 ");
		}else if(lang == 3){
			listItem11.put("ItemManager", "");
		}else if(lang == 4){
			listItem11.put("ItemManager", "");
		}else if(lang == 5){
			listItem11.put("ItemManager", "B:cuero cabelludo graso");
		}

		listItems.add(listItem11);

		Map<String, Object> listItem12 = new HashMap<String, Object>();
		listItem12.put("ImageManager", R.drawable.sample13);
		if(lang == 0){
			listItem12.put("ItemManager", "C:Oily scalp");
		}else if(lang == 1){
			listItem12.put("ItemManager", "");
		}else if(lang == 2){
			listItem12.put("ItemManager", "C:油が多い頭皮" );
		}else if(lang == 3){
			listItem12.put("ItemManager", "");
		}else if(lang == 4){
			listItem12.put("ItemManager", "");
		}else if(lang == 5){
			listItem12.put("ItemManager", "C:cuero cabelludo graso");
		}

		listItems.add(listItem12);

		Map<String, Object> listItem13 = new HashMap<String, Object>();
		listItem13.put("ImageManager", R.drawable.sample14);
		if(lang == 0){
			listItem13.put("ItemManager", "D:Oily scalp");
		}else if(lang == 1){
			listItem13.put("ItemManager", "");
		}else if(lang == 2){
			listItem13.put("ItemManager", "D:油が多い頭皮" );
		}else if(lang == 3){
			listItem13.put("ItemManager", "");
		}else if(lang == 4){
			listItem13.put("ItemManager", "");
		}else if(lang == 5){
			listItem13.put("ItemManager", "D:cuero cabelludo graso");
		}

		listItems.add(listItem13);

		Map<String, Object> listItem14 = new HashMap<String, Object>();
		listItem14.put("ImageManager", R.drawable.sample15);
		if(lang == 0){
			listItem14.put("ItemManager", "E:Alopecia of the scalp");
		}else if(lang == 1){
			listItem14.put("ItemManager", "");
		}else if(lang == 2){
			listItem14.put("ItemManager", "E:脱毛症の頭皮 .");
		}else if(lang == 3){
			listItem14.put("ItemManager", "");
		}else if(lang == 4){
			listItem14.put("ItemManager", "");
		}else if(lang == 5){
			listItem14.put("ItemManager", "E:cuero cabelludo alopecia.");
		}

		listItems.add(listItem14);

		Map<String, Object> listItem15 = new HashMap<String, Object>();
		listItem15.put("ImageManager", R.drawable.sample16);
		if(lang == 0){
			listItem15.put("ItemManager", "F:Alopecia of the scalp");
		}else if(lang == 1){
			listItem15.put("ItemManager", "");
		}else if(lang == 2){
			listItem15.put("ItemManager", "F:脱毛症の頭皮.");
		}else if(lang == 3){
			listItem15.put("ItemManager", "");
		}else if(lang == 4){
			listItem15.put("ItemManager", "");
		}else if(lang == 5){
			listItem15.put("ItemManager", "F:cuero cabelludo alopecia.");
		}

		listItems.add(listItem15);
		// Binds each map's two keys, in order, to the ImageManager and ItemManager views of the
		// list_items row layout.
		return new SimpleAdapter(this, listItems,
				R.layout.list_items, new String[] { "ImageManager",
						"ItemManager" }, new int[] { R.id.ImageManager,
						R.id.ItemManager });
	}

	/**
	 * Opens the reference-picture chooser for the cell stored in ref. Outside work mode 1 it does
	 * nothing, so taps are ignored.
	 */
	public void refDlg() {
		if (workMode != 1){
			return;
		}
		new AlertDialog.Builder(Compare.this)
			.setTitle("Reference picture")
			.setAdapter(getAdapter(),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Every choice overwrites the same reference.bmp file, so only the most recent
					// choice is kept on storage.
					String pathNamePic = getSDPath() + "/reference.bmp";
					Bitmap bitmapRef = null;
					switch (which) {
					case 0:
						// Each case decodes the drawable at the same list position, writes it to
						// reference.bmp, then reads that file back at cell size. The cases differ
						// only in the drawable.
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample1);
						saveImage(bitmap3, pathNamePic);
						// The cell height must follow the layout onCreate built: full screen
						// height for the two-cell layout, half height for the four-cell layout.
						// The width is always half the screen.
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						// Placed in the cell that was tapped. If the file could not be decoded,
						// bitmapRef is null.
						showBmp(bitmapRef, ref);
						break;
					case 1:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample2);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 2:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample3);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 3:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample4);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 4:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample5);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 5:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample6);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 6:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample7);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 7:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample8);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 8:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample9);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 9:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample10);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 10:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample11);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 11:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample12);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 12:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample13);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 13:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample14);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 14:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample15);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					case 15:
						bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.sample16);
						saveImage(bitmap3, pathNamePic);
						if(filenum <= 2){
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight);
						}
						else{
							bitmapRef = FixBitmapScreen(pathNamePic, screenWidth / 2, screenHeight / 2);
						}
						showBmp(bitmapRef, ref);
						break;
					// The adapter has sixteen rows, so only positions 0 to 15 match a row.
					default:
						Toast.makeText(Compare.this,"", Toast.LENGTH_LONG).show();
						break;
					}
				}
			}).show();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, and the window flag hides the
		// status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Takes the display size before the orientation change applies, which is why the swap
		// below is needed.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (screenWidth < screenHeight) {
			swapTemp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = swapTemp;
		}
		// The caller must supply the extras; file1 and file2 are always decoded, and file3 and
		// file4 only in the four-cell layout.
		Intent extIntent = getIntent();
		Bundle bundle = extIntent.getExtras();
		file1 = bundle.getString("file1");
		file2 = bundle.getString("file2");
		file3 = bundle.getString("file3");
		file4 = bundle.getString("file4");
		filenum = bundle.getInt("filenum");
		RelativeLayout layout = null;
		// With one or two pictures, each cell is half the screen wide and the full height.
		if(filenum <= 2){
			layout = new RelativeLayout(this);
			//left top
			leftTopImg = new ImageView(this);
			Bitmap showBitmap = FixBitmapScreen(file1, screenWidth / 2, screenHeight);
			leftTopImg.setImageBitmap(showBitmap);
			leftTopImg.setClickable(true);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			// The IDs 1 to 4 match the ref values and the cases in showBmp. In the four-cell
			// layout the bottom cells are positioned using these IDs.
			leftTopImg.setId(1);
			leftTopImg.setLayoutParams(layoutParams);
			layout.addView(leftTopImg);

			//right top
			rightTopImg = new ImageView(this);
			String pathName2 = "";
			// With a single picture, the right cell shows the splash drawable. It is first written
			// to splash.bmp so that it goes through the same file-based scaling as the pictures.
			if(filenum == 1){
				bitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.splash);
				pathName2 = getSDPath() + "/splash.bmp";
				saveImage(bitmap3, pathName2);
			}
			else{
				pathName2 = file2;
			}
			Bitmap showBitmap2 = FixBitmapScreen(pathName2, screenWidth / 2, screenHeight);
			rightTopImg.setImageBitmap(showBitmap2);
			rightTopImg.setClickable(true);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams2.rightMargin = 0;
			layoutParams2.topMargin = 0;
			rightTopImg.setId(2);
			rightTopImg.setLayoutParams(layoutParams2);
			layout.addView(rightTopImg);
	    }
		else{
			// With three or four pictures, each cell is a quarter of the screen: half the width
			// and half the height.
			layout = new RelativeLayout(this);
			//left top
			leftTopImg = new ImageView(this);
			Bitmap showBitmap = FixBitmapScreen(file1, screenWidth / 2, screenHeight / 2);
			leftTopImg.setImageBitmap(showBitmap);
			leftTopImg.setClickable(true);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			leftTopImg.setId(1);
			leftTopImg.setLayoutParams(layoutParams);
			layout.addView(leftTopImg);

			//right top
			rightTopImg = new ImageView(this);
			Bitmap showBitmap2 = FixBitmapScreen(file2, screenWidth / 2, screenHeight / 2);
			rightTopImg.setImageBitmap(showBitmap2);
			rightTopImg.setClickable(true);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams2.rightMargin = 0;
			layoutParams2.topMargin = 0;
			rightTopImg.setId(2);
			rightTopImg.setLayoutParams(layoutParams2);
			layout.addView(rightTopImg);


			//left bottom
			View leftView = layout.getChildAt(0);
			// leftView is child 0, the top-left cell, so this cell is placed directly below it.
			leftBottomImg = new ImageView(this);
			Bitmap showBitmap3 = FixBitmapScreen(file3, screenWidth / 2, screenHeight / 2);
			leftBottomImg.setImageBitmap(showBitmap3);
			leftBottomImg.setClickable(true);

			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams3.addRule(RelativeLayout.BELOW, leftView.getId());
			layoutParams3.leftMargin = 0;
			layoutParams3.topMargin = 0;
			leftBottomImg.setId(3);
			leftBottomImg.setLayoutParams(layoutParams3);
			layout.addView(leftBottomImg);

			//right bottom
			View rightView = layout.getChildAt(1);
			rightBottomImg = new ImageView(this);
			String pathName4 = "";
			// With three pictures, the bottom-right quadrant shows the splash drawable, written to
			// splash.bmp the same way as in the two-cell layout.
			if(filenum == 3){
				bitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.splash);
				pathName4 = getSDPath() + "/splash.bmp";
				saveImage(bitmap3, pathName4);
			}
			else{
				pathName4 = file4;
			}
			Bitmap showBitmap4 = FixBitmapScreen(pathName4, screenWidth / 2, screenHeight / 2);
			rightBottomImg.setImageBitmap(showBitmap4);
			rightBottomImg.setClickable(true);

			RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// rightView is child 1, the top-right cell, so this cell stacks below it on the right
			// edge.
			layoutParams4.addRule(RelativeLayout.BELOW, rightView.getId());
			layoutParams4.leftMargin = 0;
			layoutParams4.topMargin = 0;
			rightBottomImg.setId(4);
			rightBottomImg.setLayoutParams(layoutParams4);
			layout.addView(rightBottomImg);
	    }
		setContentView(layout);
		// The preferences are loaded after the views are built but before any listener exists, so
		// workMode is set before the first tap can reach refDlg.
		loadUserId();
		loadSettings();
		// Each listener returns true, so it consumes every touch event on its cell. Only ACTION_UP
		// sets ref and opens the chooser, and a drag that ends on the cell counts as a tap.
		leftTopImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch(event.getAction()) {
		             case MotionEvent.ACTION_UP:
		             {
		            	 Log.e("","ACTION_UP");
		            	ref = 1;
		            	refDlg();
		             }break;
		         }
				 return true;
			}
		});

		rightTopImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
	             case MotionEvent.ACTION_UP:
	             {
	            	 Log.e("","ACTION_UP");
		            ref = 2;
		            refDlg();
	             }break;
				 }
				return true;
			}
		});
		// The bottom cells exist only in the four-cell layout, so their listeners are attached
		// only then.
		if(filenum > 2){
			leftBottomImg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
		             case MotionEvent.ACTION_UP:
		             {
		            	 Log.e("","ACTION_UP");
		            	ref = 3;
		            	refDlg();
		             }break;
					 }
					return true;
				}
			});
			rightBottomImg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
		             case MotionEvent.ACTION_UP:
		             {
		            	 ref = 4;
		            	 refDlg();
		             }break;
					 }
					return true;
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home leaves this screen by starting Video with the stored settings and the
		// landscape screen size, then finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent();
			intent.setClass(Compare.this, Video.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putString("IP", ipString);
			// The user id from loadUserId goes under the "PORT" key, and the account number goes
			// under "CHANNEL".
			bundle.putString("PORT", usrId);
			bundle.putInt("CHANNELS", videoType);
			bundle.putLong("CHANNEL", accountNo);
			bundle.putInt("width", screenWidth);
			bundle.putInt("high", screenHeight);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		// The key is still passed on to the default handling after the switch to Video has been
		// started.
		return super.onKeyDown(keyCode, event);
	}
}
