/*
 * Keeps one decoded photo in static fields and runs brightness tests over its pixels. Every public
 * method goes through loadPhoto, which decodes the file only when its path differs from the cached
 * one, so a run of passes over one photo decodes it once; init drops the cache. count tallies
 * matching pixels inside the requested size. mark copies the whole photo into a bottom-up 24-bit
 * BMP and recolours matches in the first step rows.
 */
package com.cyrovik.mrkv8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The image analysis behind Analysis. Each pass sorts the pixels of the photo at
 * workDir/userKey/fileName by brightness against its thresholds: oil is brighter than its
 * threshold, water lies between two, pigment is darker than its threshold, and elasticity lies
 * between the first and third, the second splitting that band in two. The detect methods count
 * the matching pixels of the photo; the detect...2 methods write the photo as a 24-bit BMP,
 * workDir/tmpbmp/tmp{oil,water,pigment,tanxin}step.bmp, with the matching pixels of rows 0 to
 * step marked.
 */
public class faceCV {
	private static final int OIL = 0, WATER = 1, PIGMENT = 2, ELASTICITY = 3;
	private static final int[] MARKS = { 0xFFFFFF00, 0xFF00A0FF, 0xFFFF0000, 0xFF00FF00 };
	private static final int ELASTICITY_UPPER_MARK = 0xFFFF00FF;

	private static String photoPath;
	private static int photoWidth;
	private static int photoHeight;
	private static int[] photoPixels;

	/**
	 * Readies a new run: the photo is decoded again on the next call.
	 */
	public static void init() {
		photoPath = null;
		photoPixels = null;
	}

	public static int detectoil(int width, int height, int oilParam, String userKey, String fileName, String workDir) {
		return count(width, height, OIL, oilParam, 0, 0, userKey, fileName, workDir);
	}

	public static int detectwater(int width, int height, int waterParamA, int waterParamB, String userKey,
			String fileName, String workDir) {
		return count(width, height, WATER, waterParamA, waterParamB, 0, userKey, fileName, workDir);
	}

	public static int detectpigment(int width, int height, int pigmentParam, String userKey, String fileName,
			String workDir) {
		return count(width, height, PIGMENT, pigmentParam, 0, 0, userKey, fileName, workDir);
	}

	public static int detectelasticity(int width, int height, int elasticityParamA, int elasticityParamB, int elasticityParamC,
			String userKey, String fileName, String workDir) {
		return count(width, height, ELASTICITY, elasticityParamA, elasticityParamB, elasticityParamC, userKey, fileName, workDir);
	}

	public static void detectoil2(int width, int step, int oilParam, String userKey, String fileName, String workDir) {
		mark(width, step, OIL, oilParam, 0, 0, userKey, fileName, workDir, "tmpoil");
	}

	public static void detectwater2(int width, int step, int waterParamA, int waterParamB, String userKey,
			String fileName, String workDir) {
		mark(width, step, WATER, waterParamA, waterParamB, 0, userKey, fileName, workDir, "tmpwater");
	}

	public static void detectpigment2(int width, int step, int pigmentParam, String userKey, String fileName,
			String workDir) {
		mark(width, step, PIGMENT, pigmentParam, 0, 0, userKey, fileName, workDir, "tmppigment");
	}

	public static void detectelasticity2(int width, int step, int elasticityParamA, int elasticityParamB, int elasticityParamC,
			String userKey, String fileName, String workDir) {
		mark(width, step, ELASTICITY, elasticityParamA, elasticityParamB, elasticityParamC, userKey, fileName, workDir, "tmptanxin");
	}

	/**
	 * Weighted luma in 0 to 255, using integer weights that sum to 1000; alpha is ignored.
	 * Example: red 128, green 64, blue 32 gives (38272 + 37568 + 3648) / 1000 = 79, the division
	 * rounding down.
	 */
	private static int brightness(int pixel) {
		return (((pixel >> 16) & 0xFF) * 299 + ((pixel >> 8) & 0xFF) * 587 + (pixel & 0xFF) * 114) / 1000;
	}

	private static boolean matches(int pixel, int pass, int a, int b, int c) {
		int brightness = brightness(pixel);
		switch (pass) {
		case OIL:
			return brightness > a;
		case WATER:
			return brightness >= a && brightness <= b;
		case PIGMENT:
			return brightness < a;
		default:
			// Elasticity, and any pass number past the first three, tests only a and c, both ends
			// inclusive; b takes no part in matching.
			return brightness >= a && brightness <= c;
		}
	}

	private static void loadPhoto(String userKey, String fileName, String workDir) {
		String path = workDir + "/" + userKey + "/" + fileName;
		// For the cached path, the pixels already in photoPixels are reused without reading the
		// file again.
		if (path.equals(photoPath))
			return;
		Bitmap photo = BitmapFactory.decodeFile(path);
		photoWidth = photo.getWidth();
		photoHeight = photo.getHeight();
		photoPixels = new int[photoWidth * photoHeight];
		photo.getPixels(photoPixels, 0, photoWidth, 0, 0, photoWidth, photoHeight);
		photo.recycle();
		photoPath = path;
	}

	private static int count(int width, int height, int pass, int a, int b, int c, String userKey, String fileName,
			String workDir) {
		loadPhoto(userKey, fileName, workDir);
		int matched = 0;
		// Both bounds are clamped to the photo, so a width or height larger than the photo counts
		// only the pixels it has, and a zero or negative size counts nothing.
		for (int y = 0; y < Math.min(height, photoHeight); y++)
			for (int x = 0; x < Math.min(width, photoWidth); x++)
				if (matches(photoPixels[y * photoWidth + x], pass, a, b, c))
					matched++;
		return matched;
	}

	private static void mark(int width, int step, int pass, int a, int b, int c, String userKey, String fileName,
			String workDir, String name) {
		loadPhoto(userKey, fileName, workDir);
		// Each BMP row holds 3 bytes per pixel, padded up to a multiple of 4. Example: width 1281
		// gives 3843 bytes, padded to 3844; width 1280 gives 3840 with no padding.
		int rowSize = (photoWidth * 3 + 3) / 4 * 4;
		ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * photoHeight).order(ByteOrder.LITTLE_ENDIAN);
		// Writes the file header (signature, total size, reserved zero, 54-byte pixel offset),
		// then the 40-byte info header. The positive height marks rows as stored bottom-up; then
		// come one plane, 24 bits, no compression, the data size, both resolutions and zero
		// palette counts.
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
		bmp.putInt(40).putInt(photoWidth).putInt(photoHeight).putShort((short) 1).putShort((short) 24);
		bmp.putInt(0).putInt(rowSize * photoHeight).putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = photoHeight - 1; y >= 0; y--) {
			// Rows are written from the last photo row up to row 0, each at its own padded offset.
			// The buffer is zero-filled on allocation, so padding bytes stay zero.
			bmp.position(54 + (photoHeight - 1 - y) * rowSize);
			for (int x = 0; x < photoWidth; x++) {
				int pixel = photoPixels[y * photoWidth + x];
				// Only rows below step and columns below width are recoloured. In the elasticity
				// pass, b splits the matched band: pixels brighter than b get the upper mark and
				// the rest get MARKS[ELASTICITY].
				if (y < step && x < width && matches(pixel, pass, a, b, c))
					pixel = pass == ELASTICITY && brightness(pixel) > b ? ELASTICITY_UPPER_MARK : MARKS[pass];
				// Writes blue, green, red, the order BMP stores pixels in; alpha is dropped.
				bmp.put((byte) pixel).put((byte) (pixel >> 8)).put((byte) (pixel >> 16));
			}
		}
		try {
			File dir = new File(workDir, "tmpbmp");
			dir.mkdirs();
			// The step is part of the name, so each step leaves its own file; for example, an oil
			// pass with step 360 writes tmpoil360.bmp.
			FileOutputStream out = new FileOutputStream(new File(dir, name + step + ".bmp"));
			out.write(bmp.array());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
