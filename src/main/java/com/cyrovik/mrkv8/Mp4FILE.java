/*
 * Loads the native Mp4File library when the class first initializes; calling the empty warmUp is
 * enough to trigger that load before any of the three native calls.
 */
package com.cyrovik.mrkv8;

public class Mp4FILE {
	static {
System.loadLibrary("Mp4File");
}
	public static void warmUp(){
		
	}
	
	public static native boolean mp4init(String packname,int height,int width,int frame);
	public static native void mp4packVideo(byte[]data,int length,int idrFlag);
	public static native void mp4close();
}
