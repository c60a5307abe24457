/*
 * Encodes Bitmaps into one .mp4 file through a JCodec sequence encoder fixed at 25 frames per
 * second: create one per file, add frames in display order, then call finish last.
 */
package com.cyrovik.mrkv8;

import android.graphics.Bitmap;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Writes the JPG device's frames, one Bitmap at a time, into an H.264 .mp4 file with JCodec.
 */
public class Mp4Writer {
	private final AndroidSequenceEncoder encoder;

	public Mp4Writer(File file) throws IOException {
		encoder = AndroidSequenceEncoder.createSequenceEncoder(file, 25);
	}

	public void addFrame(Bitmap bitmap) throws IOException {
		encoder.encodeImage(bitmap);
	}

	public void finish() throws IOException {
		encoder.finish();
	}
}
