/*
 * Shows a live H.264 stream from a network device or from a file on a SurfaceView, and takes
 * stills and MP4 recordings from it. onCreate reads the launch extras, picks a layout and wires
 * the buttons. For network sources it also starts a socket thread that takes capture orders on
 * port 40004 and a thread that polls a hardware key, and it then starts the stream thread
 * runDecoder after a delay. That thread splits the byte stream into NAL units at 00 00 00 01 start
 * codes and feeds them to MediaCodec, to an MP4 file while recording, and to the native decoder
 * for stills; when GetVersion reports device type 3 it hands the surface to the native JPG decoder
 * instead, and stills and recordings come from native JPEG data. Threads share plain fields such
 * as g_capture, isRecording, running, stopRequested and currentFilePath, and finished stills reach
 * the UI thread through handler messages 4 and 41.
 */
package com.cyrovik.mrkv8;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Video extends Activity {
	
	/**
	 * Set by the stream thread from GetVersion; the value 3 switches capture, recording, key
	 * polling and shutdown to the native JPG functions, and any other value uses MediaCodec and
	 * the H.264 path.
	 */
	public int deviceType = 0;
	int spareG = 0;

	private native int InitDecoder();
	private native int UninitDecoder();
    /**
     * Used only for stills: runDecoder feeds SPS, PPS and an IDR unit in turn, and the decoded
     * picture lands in the out buffer, which runDecoder sizes for one 1280×720 RGB_565 image.
     */
    private native int DecoderNal(byte[] in, int insize, byte[] out);

	private native int GetVersion(byte[] buf); 
	
	private native int JPG7231uKeyPress(String fileName,int judge);
	
	/**
	 * Called with the preview surface when the device type is 3; runDecoder returns right after
	 * it, so neither MediaCodec nor the socket is opened on that path.
	 */
	private native int JPG7231uStartDecoder(Surface sur, int p); 	
	private native int JPGStopDecoder();	  
	/**
	 * Fills the buffer with JPEG bytes and returns their count, which handler message 41 passes
	 * straight to BitmapFactory as the length; the buffer there holds 100 KB.
	 */
	private native int JPG7231uGetJPGData(byte[] buf);

	/**
	 * Returns the byte count of one JPEG frame for RecordTask, which skips results of 0 or less.
	 */
	private native int JPG7231uGetJPGVideo(byte[] buf);
	
	/**
	 * KeyPollTask treats a return value of 1 as one key press.
	 */
	private native int JPG7231uGetKeyValue(); 
	
	public SurfaceView surfaceView;
	private MediaCodec mediaCodec;
	int screenHeight = 0;   //屏幕高
	int screenWidth = 0;    //屏幕宽
	int swapTemp = 0;
	private String folderName;
	/**
	 * Host for the stream connection on port 40005, taken from the "IP" extra.
	 */
	private String serverIP;
	private String userIdText;
	public int g_screens;
	public long channel;
	
	Socket socket = null;
	OutputStream os = null;
    InputStream in = null;
    int g_dataLength = 0;
    String modeLanguage = "gprs";

    // 录像标志
	boolean isRecording = false;

	//JPG设备录像线程的运行标志
	private boolean jpgRecording = false;

	/**
	 * Written by startRecording before it starts RecordTask, which reads it to name the file under
	 * DCIM.
	 */
	private String mp4FileName = null;
	private String mp4dir = null;
	int spareP = 0;
	int spareQ = 0;
	int spareR = 0;

	
	//停止各线程的标志
    boolean stopRequested = false;
    
    public int spareV = 0;
    /**
     * From the "type" extra: 0 plays the file named by the "file" extra, 1 reads from the network
     * and starts the capture-server and key threads.
     */
    private int sourceType = 0;
    public int spareE = 0;
    
	//放大相机预览的宽度
	public int viewWidth = 0;
    Thread decodeThread;
    Thread keyThread,captureThread;
    /**
     * Kept as a field so each exit path can close it; closing it makes a waiting accept throw,
     * which ends ServerCaptureThread through its catch.
     */
    ServerSocket captureServer;
    private String fileName = "";
	private ListView listView; 

	private Button captureButton;
	private Button recordButton;
	public  Button deleteButton;
	public  Button analysisButton;
	public  Button compareButton;
    public  ImageView image_show ;
    public ImageButton alarmButton;
    public ImageButton alarmRecButton;
    
    public static int selectedPosition;
    /**
     * Shared by the list, the adapter and the dialogs: index i here is adapter row i and key i in
     * checkedStates, so every change is followed by resetting totalFiles and rebuilding the rows.
     */
    public static List<String> imagePaths;
    //抓拍标志
    public static int g_capture;
    /**
     * Set to 1 together with g_capture only by the capture button. runDecoder then clears both
     * after one still; a capture order from the server leaves this at 0, so g_capture becomes 2
     * and live decoding stays paused until the server sends a clear order.
     */
    public static int img_capbit;
    public static int spareC;
    /**
     * Path of the latest still; the capturing thread writes it before posting message 4 or 41, and
     * the handler reads it when the message arrives.
     */
    public static String currentFilePath;
	private int selectedIndex = 0;
	/**
	 * Kept equal to imagePaths.size() after each change; the loops over checkedStates use it as
	 * their bound.
	 */
	public int totalFiles = 0;

	public boolean spareL = false;
	
	public String selectedfilename = "";
	//选择图片的标志
	public boolean pictureSelected = false;  
	
	private boolean compareActive = false;

	/**
	 * Counts units queued to MediaCodec; decodeFrame derives each presentation time from it.
	 */
	int frameIndex = 0;
	/**
	 * Overwritten in onCreate from the format setting before the stream thread starts; openDecoder
	 * reads this pair when it configures MediaCodec.
	 */
	public int g_width = 1280;
	public int g_hight = 720;

	//起始码检测的移位寄存器
	int scan = 0x0F0F0F0F;

	//码流来自网络还是文件
	boolean useNetwork = false;

	//码流处理线程运行标志
	boolean running = true;

	//是否显示控制按钮的标志
	boolean controllayout = true;

	//码流处理线程是否在运行
	int g_stream_process = 0;

    boolean spareAb = false;
	boolean spareAc = false;
	public int spareAd = 0;
	
	static{
		// Loaded when the class is initialised, before onCreate runs, so every native method
		// declared above can be called from any thread afterwards.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("iMVR");
	}
	
	
    //抓拍完成消息的处理
	 private Handler handler = new Handler(){
	    	// The handler is a field of the activity and is built with the activity on the UI
	    	// thread, so its messages run there; worker threads post 4 and 41 here so that list
	    	// and adapter updates happen on that thread.
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		
	    		// Message 41 comes from the JPG device path (capture button or key thread), which
	    		// has only chosen currentFilePath; the picture itself is fetched from native code
	    		// here and written before the file is listed.
	    		if(msg.what == 41)
				{
                  	Log.e("iMVR","Video.MYCAPFile:"+currentFilePath);
                  	
                  	 // Only a path containing "jpg" gets picture data written; other paths are
                  	 // still listed and scanned below.
                  	 if(currentFilePath.contains("jpg")){   
        				 //申明一个较大的空间存储临时数据
						 byte imgData[] = new byte[1024 * 100];
	                      
	                      //从C语言调用取数据     
	                      Bitmap mbitmap = BitmapFactory.decodeByteArray(imgData, 0, JPG7231uGetJPGData(imgData));    
	                      saveBitmap(mbitmap, currentFilePath);    
					 }
								   
					// The new path is appended instead of rereading the folder, so it shows last;
					// refreshList rebuilds the rows and thumbnails from imagePaths.
					imagePaths.add(currentFilePath);
        	   		totalFiles = imagePaths.size();
        	   		adapter.refreshList();
        	   		logImageCount();
    		   
        	   		//通知媒体库扫描该文件
    		   		Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);         
        	   		// The scan broadcast asks the media store to index the new file so galleries
        	   		// and other media readers can see it.
        	   		intent2.setData(Uri.fromFile(new File(currentFilePath)));         
        	   		Video.this.getApplicationContext().sendBroadcast(intent2); 
				}
				
	    		// Message 4 comes from runDecoder after saveJpegWithHeader has already written the
	    		// file, so only listing and scanning remain here.
	    		if (msg.what == 4) {    			
    		   		imagePaths.add(currentFilePath);  		  
    		   		totalFiles = imagePaths.size();
    		   		adapter.refreshList();
    		   		logImageCount();
    		   
    		   		Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);    
    		   		intent2.setData(Uri.fromFile(new File(currentFilePath)));       
    		   		Video.this.getApplicationContext().sendBroadcast(intent2); 
	    		}
				
	    		if (msg.what == 3) {
	    			Log.e("iMVR", "unlock");
				}
	    	}
	    };
	    
	 //码流处理线程
	    Runnable runDecoder = new Runnable() {
	        // Runs on its own thread for each start. g_stream_process is 1 from here on and goes
	        // back to 0 on the failure exits and at the normal end, which is what
	        // stopDecoderAndWait polls for.
	        public void run() {

	            byte versionBuf [] = new byte[32];
	        	
	            //spspps所属的缓存
	        	byte[] sps = new byte[100];
				byte[] pps = new byte[100];
				
				//保持一帧码流的缓存
	        	byte[] data = new byte[800000];
	            // Receive buffer: network reads take up to 8192 bytes at a time, file reads 2048.
	            byte[] nres = new byte[8192];
	            
	            //解码后的图像缓存
	        	byte[] yuv = new byte[1280 * 720 * 2];
	    	    // yuv is 1280×720×2 = 1,843,200 bytes, exactly one RGB_565 picture at 2 bytes per
	    	    // pixel, so copyPixelsFromBuffer can fill bmp from it after each native decode.
	    	    ByteBuffer buffer = ByteBuffer.wrap(yuv);
	    	    Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);    	
				buffer.position(0);
	    		int size = yuv.length;

	    		for(int i=0;i<yuv.length;i++){
	    	    	yuv[i] = 0;
	    	    }
	    		
	    		//码流处理线程开始
	    		g_stream_process = 1;
	            // The thread works on its own local socket and streams; the fields of the same
	            // names are not touched here.
	            InputStream in = null;
	            FileInputStream fis = null;
	            Socket socket = null;
	            OutputStream os = null;
	            
	            try {
					// File mode opens the file and the decoder and sends no request.
					if(!useNetwork){
						fis = new FileInputStream(fileName);
						openDecoder();
					}else {
						//获取设备类型
                        deviceType = GetVersion(versionBuf);
                        Log.e("iMVR", "version:" + versionBuf + "jpgdevice:"+deviceType);
                        
						if(deviceType != 3){
							try {
								Log.e("iMVR", "open codec");
								//打开解码器
								openDecoder();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else{
							 //给定surfaceview的句柄，启动解码线程
    						JPG7231uStartDecoder(surfaceView.getHolder()
     	       				.getSurface(), 0);
    						return;
						}
						//连接服务器
						try {
							socket = new Socket();
							// Connects with a 20,000 ms timeout; on failure the thread clears
							// g_stream_process and ends without calling InitDecoder.
							socket.connect(new InetSocketAddress(serverIP, 40005), 20000);
						} catch (IOException e) {
							g_stream_process = 0;
							return;
						}
						
						//获取码流
						in = socket.getInputStream();

						  os = socket.getOutputStream(); 
						  
						  //向服务器发送12字节的请求
		            	    Random r = new Random();
		            	    // Bytes 4 to 6 of the 12-byte request carry the low three bytes of a
		            	    // random number, low byte first; for example 0x12345678 gives 0x78,
		            	    // 0x56, 0x34. Bytes 0 and 1 are fixed and every other byte is 0.
		            	    int nSequeceID = r.nextInt();
		            
		            	    byte[] buffer2 = new byte[12];
		            	    buffer2[0] = 0x5f;
		            		buffer2[1] = 0x6f;
		            		buffer2[2] = 0x00; 
		            		buffer2[3] = 0x00;
		            	    buffer2[4] = (byte)nSequeceID; 
		            	    buffer2[5] = (byte)(nSequeceID >> 8); 
		            	    buffer2[6] = (byte)(nSequeceID >> 16); 
		            	    buffer2[7] = 0x00; 
		            	    buffer2[8] = 0x00; 
		            	    buffer2[9] = 0x00; 
		            	    buffer2[10] = 0x00;
		            	    buffer2[11] = 0x00;     	 
		         
		            	    os.write(buffer2,0,buffer2.length);		
					}	
					
					} catch (IOException e2) {
						// Failing to open the file, open the decoder in file mode, get the streams
						// or send the request ends the thread here, before InitDecoder.
						Log.e("iMVR", "------------------write-----");
						g_stream_process = 0;
						return;
					}
	 
	            //初始化解码器
                InitDecoder();
                
                //码流处理线程标志
                running = true;

                //录像文件名
                String g_mp4filename = null;

                //跳过第一帧的标志
                int skip_flag = 1;

                //是否还在等待SPS的标志
                boolean spsbit = true;

                // nres_len is the byte count of the current chunk; byteskip is how much of that
                // chunk has already been copied into data.
                int nres_len = 0;
                int byteskip = 0;
                // Bytes held in data: the unit's own start code, its body and, once the unit is
                // complete, the 4-byte start code that ended it.
                int IFrame_len = 0;

                //录像文件是否已打开
                boolean mp4Opened = false;

                //收到SPS后才开始送入解码器
                int decodeStarted = 0;

                //收到SPS后才开始写入录像文件
                int recordStarted = 0;

                //spspps的长度
                int slen = 100;
                // Both lengths start at the buffer size, so a still taken before any SPS or PPS
                // has arrived feeds the full zero-filled buffers.
                int plen = 100;
                
	            // Ends when stopDecoderAndWait clears running or when a read reports the end or
	            // fails; a read that is blocking delays the check until it returns.
	            while (running) {	            

	                if (!useNetwork) {
	                    try {
	                    //从文件获取码流
	                	nres_len = fis.read(nres,0,2048);
	                	} 
	                    catch (Exception e) {
	                    	Log.e("iMVR",e.getMessage());
	                    	nres_len = -1;
	                    }
	                } else {
	                    try {
	                    //从服务器读取的数据存储在nres中，读取的长度为nres_len
	                	nres_len = in.read(nres, 0, nres.length);
                    } catch (Exception e) {
                    	Log.e("iMVR",e.getMessage());
                    	nres_len = -1;
                    }
	                }
	                // -1: the file or the connection has ended, or reading failed.
	                if (nres_len < 0)
	                	break;
	                               
	                // Each new chunk is consumed from its start.
	                byteskip = 0;
	                // Each pass copies until a start code or the end of the chunk, so one chunk
	                // can close several units.
	                while (nres_len-byteskip > 0) {
	                	
	                	//单个NAL单元超出帧缓存时丢弃已缓存的数据，从起始码重新开始
	                	if (IFrame_len >= data.length) {
	                		// When data is full the partial unit is dropped and data restarts with
	                		// a start code, so a unit longer than 800,000 bytes is lost rather
	                		// than written past the buffer.
	                		data[0] = 0x00;
	                		data[1] = 0x00;
	                		data[2] = 0x00;
	                		data[3] = 0x01;
	                		IFrame_len = 4;
	                	}
	                	// For example, 1000 bytes left in the chunk and 500 free in data gives
	                	// 500, so the copy never runs past the end of data.
	                	int copyLen = Math.min(nres_len - byteskip, data.length - IFrame_len);
	                	// Both cursors move by the bytes copied, start code included.
	                	int nres_tmp = scanNalUnits(data,IFrame_len,nres,byteskip,copyLen);
	                	byteskip = byteskip+nres_tmp;
	                	IFrame_len = IFrame_len + nres_tmp;

	                	//scan为1表示找到了下一个起始码，data中是一个完整的NAL单元
	                	while (scan==1) {	                		
	        				// Setting scan to -1 makes this block run once per start code; the
	        				// next four bytes fully replace it before it can equal 1 again.
	        				scan = -1;

	        				//解码线程流程跳过第一帧
	                        if(skip_flag == 1){
	                        	// The first start code in the stream closes a unit that holds only
	                        	// that start code or the bytes before it, so it is dropped; from
	                        	// then on data begins with 00 00 00 01 and data[4] is the NAL
	                        	// header.
	                        	skip_flag = 0;
	                        }
	                        else {
	                        	// Until an SPS arrives every unit is dropped; data[4] & 0x1F is
	                        	// the H.264 NAL type, and an SPS header byte 0x67 gives 0x67 &
	                        	// 0x1F = 7.
	                        	if(spsbit)
	                        	{
	                        		//以0x1F做与运算，即取后五位，得到NAL头类型
	                        		if ( (data[4] & 0x1F) != 7) {
	                        			data[0] = 0x00;
	                        			data[1] = 0x00;
	                        			data[2] = 0x00;
	                        			data[3] = 0x01;
	                        			IFrame_len = 4;
	                        			// The break leaves the start-code loop with data already
	                        			// reset to one start code.
	                        			break;
	                        		}
	                        		spsbit = false;	    
	                        	}   

	                        	//录像标志为真则启动录像，获取录像文件名称
	                        	if (isRecording) {
	                        		// The MP4 file opens on the first complete unit after
	                        		// recording is switched on, not at the moment the button is
	                        		// pressed.
	                        		if (!mp4Opened) {
	                        			Log.e("iMVR", "startmp4:" + mp4Opened);
	                        			Calendar c = Calendar.getInstance();
	                        			int year=c.get(Calendar.YEAR); 
	                        			int month=c.get(Calendar.MONTH)+1; 
	                        			int day=c.get(Calendar.DAY_OF_MONTH); 
	                        			int hour=c.get(Calendar.HOUR_OF_DAY); 
	                        			int minute=c.get(Calendar.MINUTE); 
	                        			int second=c.get(Calendar.SECOND);

	                        			// Each field below 10 gets a leading zero, for example
	                        			// month 3 becomes "03", so the name is always 14 digits in
	                        			// year-month-day-hour-minute-second order (with a
	                        			// four-digit year) and names sort by time.
	                        			String monthStr = String.valueOf(month);
	                        			String dayStr = String.valueOf(day);
	                        			String hourStr = String.valueOf(hour);
	                        			String minuteStr = String.valueOf(minute);
	                        			String secondStr = String.valueOf(second);

	                        			//当系统的月份 日期 时 分 秒小于10时，在其前面添加零
	                        			if (month < 10 )
	                        			{
	                        				monthStr = "0" + String.valueOf(month);
	                        			}

	                        			if (day < 10 )
	                        			{
	                        				dayStr = "0" + String.valueOf(day);
	                        			}

	                        			if (hour < 10 )
	                        			{
	                        				hourStr = "0" + String.valueOf(hour);
	                        			}

	                        			if (minute < 10 )
	                        			{
	                        				minuteStr = "0" + String.valueOf(minute);
	                        			}

	                        			if (second < 10 )
	                        			{
	                        				secondStr = "0" + String.valueOf(second);
	                        			}

	                        			//录像文件名
	                        			g_mp4filename = getStorageRoot()
	                        					+ "/DCIM/" + year + monthStr + dayStr + hourStr + minuteStr + secondStr + ".mp4";

	                        			//写头文件
	                        			Mp4FILE.mp4init(g_mp4filename,1280,720,1);
	                        			Log.e("iMVR", "h264filename:"+ g_mp4filename);
	                        			// mp4Opened keeps this file open across units until
	                        			// isRecording is cleared or the loop ends; mp4init above
	                        			// always gets 1280×720, whatever g_width and g_hight hold.
	                        			mp4Opened = true;
	                        		}

	                        		//从SPS开始向文件中写数据
	                        		if(data[4] == 0x67){
	                        			// Writing starts only at an SPS (header byte 0x67, type
	                        			// 7), so the file begins with the parameters a player
	                        			// needs and units before it are not stored.
	                        			recordStarted = 1;
	                        		}
	                        		if(recordStarted != 0){
	                        			Log.e("iMVR", "y1");
	                        			// The length IFrame_len-4 leaves out the next unit's start
	                        			// code at the end and keeps this unit's own start code at
	                        			// the front.
	                        			Mp4FILE.mp4packVideo(data,IFrame_len-4,0);
	                        			Log.e("iMVR", "y2");
	                        		}
	                        	}
	                        	else if(mp4Opened){
	                        		// Switching recording off takes effect on the next complete
	                        		// unit: the file is closed and scanned, and recordStarted is
	                        		// reset so a new recording again waits for an SPS.
	                        		Mp4FILE.mp4close();
	                        		Log.e("iMVR",  "stop recorder");
	                        		Video.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(g_mp4filename))));
	                        		mp4Opened = false;
	                        		recordStarted = 0;
	                        	}

	                        	// Live decoding to the surface runs only while no capture is
	                        	// pending, and only from an SPS on; any nonzero g_capture clears
	                        	// decodeStarted, so after a still the preview resumes at the next
	                        	// SPS.
	                        	if(g_capture == 0){
	                        		if(data[4] == 0x67){
	                        			decodeStarted = 1;
	                        		}
	                        	}
	                        	else{
	                        		decodeStarted = 0;
	                        	}
	                        	if(g_capture == 0 && decodeStarted != 0){
	                        		// decodeFrame waits with no limit for a free MediaCodec input
	                        		// buffer, so this thread can block here.
	                        		decodeFrame(data,0,IFrame_len-4);
	                        	}

	                        	// The latest SPS and PPS, start code included, are kept when they
	                        	// fit in 100 bytes, so a still can be decoded from any IDR unit on
	                        	// its own.
	                        	if(data[4] == 0x67 && IFrame_len-4 <= sps.length){
	                        		slen = IFrame_len-4;
	                        		System.arraycopy(data,0,sps,0,slen);
	                        	}

	                        	// Header byte 0x68 is NAL type 8, the PPS.
	                        	if(data[4] == 0x68 && IFrame_len-4 <= pps.length){
	                        		plen = IFrame_len-4;
	                        		System.arraycopy(data,0,pps,0,plen);
	                        	}

	                        	//抓拍标志等于1，并且是关键帧，那么将之前的sps pps帧与此帧送入解码器得到该帧解码结果
	                        	if(g_capture == 1 && data[4] == 0x65){

	                        		// Reached on the first IDR unit (0x65, type 5) after a capture
	                        		// request. A button capture (img_capbit 1) is one-shot and
	                        		// clears both flags; a server capture sets g_capture to 2,
	                        		// which keeps live decoding off until the server clears it.
	                        		if(img_capbit == 1){
	                        			img_capbit = 0;
	                        			g_capture = 0;
	                        		}
	                        		else{
	                        			g_capture = 2;
	                        		}

	                        		int frameLen = IFrame_len-4;
	                        		Log.e("iMVR", "[0]:" + data[0] + "[1]:" + data[1] + "[2]:" + data[2] + "[3]:" + data[3]
	                        				+ "[4]:" + data[4] + "length:" + frameLen);
	                        		// SPS, PPS and the IDR unit go to the native decoder in that
	                        		// order, and the picture it leaves in yuv is copied into bmp
	                        		// from position 0.
	                        		DecoderNal(sps,slen,yuv);
	                        		DecoderNal(pps,plen,yuv);
	                        		DecoderNal(data,frameLen,yuv);
	                        		buffer.position(0);
	                        		bmp.copyPixelsFromBuffer(buffer); 

	                        		Calendar c = Calendar.getInstance();

	                        		int  year=c.get(Calendar.YEAR); 
	                        		int month=c.get(Calendar.MONTH)+1; 
	                        		int day=c.get(Calendar.DAY_OF_MONTH); 
	                        		int hour=c.get(Calendar.HOUR_OF_DAY); 
	                        		int minute=c.get(Calendar.MINUTE); 
	                        		int second=c.get(Calendar.SECOND); 

	                        		String monthStr = String.valueOf(month);
	                        		String dayStr = String.valueOf(day);
	                        		String hourStr = String.valueOf(hour);
	                        		String minuteStr = String.valueOf(minute);
	                        		String secondStr = String.valueOf(second);

	                        		//当系统的月份 日期 时 分 秒小于10时，在其前面添加零
	                        		if (month < 10 )
	                        		{
	                        			monthStr = "0" + String.valueOf(month);
	                        		}

	                        		if (day < 10 )
	                        		{
	                        			dayStr = "0" + String.valueOf(day);
	                        		}

	                        		if (hour < 10 )
	                        		{
	                        			hourStr = "0" + String.valueOf(hour);
	                        		}

	                        		if (minute < 10 )
	                        		{
	                        			minuteStr = "0" + String.valueOf(minute);
	                        		}

	                        		if (second < 10 )
	                        		{
	                        			secondStr = "0" + String.valueOf(second);
	                        		}

	                        		//定义文件名
	                        		String jpgFilename = year + monthStr + dayStr + hourStr + minuteStr + secondStr + ".jpg";     

	                        		//定义文件路径
	                        		currentFilePath = getDownloadDir() +"/"+folderName+ "/" + year + monthStr + dayStr + hourStr + minuteStr + secondStr + ".jpg";            

	                        		// currentFilePath is set before writing, so message 4 lists
	                        		// the same file that f names: the Download folder, then
	                        		// folderName, then 14 digits and ".jpg".
	                        		String captureFilename = getDownloadDir() +"/"+folderName+ "/";
	                        		File f = new File(captureFilename, jpgFilename); 	
	                        		try {
	                        			// The oil and water values from the last server order go
	                        			// into the file trailer and are then reset, so a later
	                        			// button still carries zeros.
	                        			saveJpegWithHeader(bmp, f, oilValue,waterValue);
	                        			oilValue = 0;
	                        			waterValue = 0;
	                        			sendMessage(4);
	                        		} catch (IOException e) {
	                        			e.printStackTrace();
	                        		}
	                        	}
	                        }

	                        // Whatever happened to the unit, data restarts with the start code
	                        // that ended it, so the next unit keeps its own start code at offset
	                        // 0.
	                        data[0]=0;
	                        data[1]=0;
	                        data[2]=0;
	                        data[3]=1;
	                        IFrame_len = 4;
	                	}	
	                }
	            }
	            // Leaving the screen while recording still completes the file.
	            if (mp4Opened) {
	            	Mp4FILE.mp4close();
	            	Video.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(g_mp4filename))));
	            }
	            
	            try {
	            	// Both directions are shut down before the streams and socket close, so the
	            	// peer sees the end of the connection.
	            	if(socket != null){
	            		socket.shutdownInput();
	            		socket.shutdownOutput();
	            	}

	                if (os != null)
	                    os.close();
	                if (in != null) 
	                	in.close();
	                if (socket != null) 
	                	socket.close();
	                
	            } catch (IOException e) {
	            	Log.e("iMVR",e.getMessage());
	            }

	            // Clearing this flag is what stopDecoderAndWait waits for; UninitDecoder pairs
	            // with the InitDecoder call made before the loop.
	            g_stream_process = 0;
	            UninitDecoder();
	            Log.e("iMVR", "=======================game over==========================");
	        }
	    };
	    
	    /**
	     * Queues one unit into MediaCodec, then renders every output buffer that is already ready
	     * without waiting, so a picture may only appear on a later call. Returns false only when
	     * no input index comes back. Presentation times assume 25 frames per second in
	     * microseconds: frame 50 gets 1,000,000 × 50 / 25 = 2,000,000.
	     */
	    @SuppressLint("NewApi")
	    public boolean decodeFrame(byte[] frame, int videoOffset, int len) {
			
			ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
			int inIndex = mediaCodec.dequeueInputBuffer(-1);
			if (inIndex >= 0) {	
				ByteBuffer buffer = inputBuffers[inIndex];
				buffer.clear();
				buffer.put(frame, videoOffset, len);
				mediaCodec.queueInputBuffer(inIndex, 0, len, 1000000L*frameIndex/25, 0);	
				
				frameIndex++;
				
			} 
			else{
				return false;
			}	
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int outIndex = mediaCodec.dequeueOutputBuffer(info, 0);
			
			while (outIndex >= 0) 
			{
				// Releasing with true draws the buffer on the surface given to configure instead
				// of returning its bytes.
				mediaCodec.releaseOutputBuffer(outIndex, true);
				outIndex = mediaCodec.dequeueOutputBuffer(info, 0);
			}
			return true;
		}	
		
		/**
		 * Creates an H.264 ("video/avc") decoder sized from g_width and g_hight and bound to the
		 * preview surface. It runs on the stream thread, after onCreate has set the size and the
		 * surface exists.
		 */
		@SuppressLint("NewApi")
		public void openDecoder()throws IOException {
			Log.e("iMVR", "g_width:"+g_width+"g_hight:"+g_hight);
			final String MIME_TYPE = "video/avc";
			mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, g_width, g_hight);
			
			Surface surface = surfaceView.getHolder().getSurface();			
			mediaCodec.configure(mediaFormat, surface, null, 0);
				
			mediaCodec.start();	
		}
		
		/**
		 * Called from stopDecoderAndWait once the stream thread has stopped or the wait has run
		 * out.
		 */
		public void closeDecoder()
		{
			// Not opened when the stream could not start.
			if (mediaCodec == null)
				return;
			mediaCodec.stop();
			mediaCodec.release();
		}
 
		//把码流复制到mem中，遇到起始码时停止，返回复制的字节数
	    int scanNalUnits(byte[] mem,int d, byte[] nres_tmp,int tmpoffset,int nres_len_tmp){
	    	// scan is a 32-bit window over the last four bytes copied. Each byte is shifted in,
	    	// and scan equals 1 exactly when those bytes are 00 00 00 01; its start value
	    	// 0x0F0F0F0F means four real bytes are needed before a match. A negative byte
	    	// sign-extends into the upper bits, but the next four bytes shift those out. On a
	    	// match i is moved past the 01, so the start code counts in the return: copying 10
	    	// bytes where 01 sits at index 6 returns 7, and with no match the full length comes
	    	// back.
	    	int i = 0;
				
	    	for (i = 0; i < nres_len_tmp; i++) {
		      
				mem[i+d] = nres_tmp[i+tmpoffset];		            	
				scan = scan<<8;
				scan = scan|mem[i+d];
				if (scan == 1) {				
					i=i+1;
					break;
	            }
			}		
		
			return i;		
		}

	    /**
         * 消息处理
         */
        public void sendMessage(int what) {
            // Posts to handler so that the listing work runs on the UI thread; runDecoder sends 4
            // and the JPG capture paths send 41.
            Message msg = new Message();
            msg.what = what;
            handler.sendMessage(msg);
        }
        
        //显示或隐藏控制按钮
        public void toggleControls() {
        	          	        	          	           
        	   // The flag is flipped first and then applied: true puts the preview back at
        	   // viewWidth×screenHeight in the top left and shows the buttons and list, false
        	   // stretches it over the whole layout and hides them.
        	   controllayout = !controllayout; 
	           if (controllayout == true) {
	   	      	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( viewWidth,screenHeight );
	   	         params.leftMargin = 0;
	   	         params.topMargin = 0;
	   	         surfaceView.setLayoutParams(params);
	   	         
	   	      captureButton.setVisibility(View.VISIBLE);					
	   		  recordButton.setVisibility(View.VISIBLE);
	   		  deleteButton.setVisibility(View.VISIBLE);
	   	      analysisButton.setVisibility(View.VISIBLE);
	   		  compareButton.setVisibility(View.VISIBLE);
	   		  listView.setVisibility(View.VISIBLE);
	   	      } else {
	   	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	   	        surfaceView.setLayoutParams(params);
	   	       
	   	     captureButton.setVisibility(View.INVISIBLE);					
			 recordButton.setVisibility(View.INVISIBLE);
			 deleteButton.setVisibility(View.INVISIBLE);
			 analysisButton.setVisibility(View.INVISIBLE);
			 compareButton.setVisibility(View.INVISIBLE);
			 listView.setVisibility(View.INVISIBLE);					
           }          
        }
        

		/**
		 * Replaced by the delete dialog; compare, analysis and delete read its checkedStates by
		 * row index.
		 */
		private FileListAdapter adapter;
	    
	    /**
	     * Only hands off to DecodeStarter on a further thread, so startCaptureServices returns at
	     * once.
	     */
	    class ThreadStarter implements Runnable{
			
			public void run(){
				
				new Thread(new DecodeStarter()).start();
			
			}
	    }

	    //DecodeStarter只是延时后启动码流处理线程
	    class DecodeStarter implements Runnable{
			
			public void run(){
			try {
				Log.e("iMVR","startvideo");
				// The stream thread starts 500 ms after startCaptureServices; if stopRequested was
				// set in that time, the start is skipped.
				Thread.sleep(500);
				// A screen left meanwhile starts no stream, as its decoder is already closed.
				if (stopRequested)
					return;

		    	decodeThread = new Thread(runDecoder);
		        decodeThread.start();
				} catch (Exception e) { 
					e.printStackTrace();
				}
			
			}
	    }

	    //启动码流处理线程
	    public void startCaptureServices() {
	    	new Thread(new ThreadStarter()).start();
	    }
	    
		 /**
		    * 返回键和HOME键：停止解码后回到FacedetectActivity
		    */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				// Back and Home both leave the screen. stopRequested ends the key and server
				// loops; closing captureServer makes a waiting accept throw; clearing jpgRecording
				// ends RecordTask; then the decoder for the current device type is stopped before
				// FacedetectActivity starts.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

					stopRequested = true;

					try {

						if(captureServer !=null) {

							captureServer.close();

							captureServer = null;

						}

					} catch (IOException ioexception) {

					}

					jpgRecording = false;
					if(deviceType == 3)

						JPGStopDecoder();

					else

						stopDecoderAndWait();

					
					Intent intent1 = new Intent();

					intent1.setClass(Video.this, FacedetectActivity.class);

					startActivity(intent1);
					
					finish();

				}
				
				// The super result is returned even after the screen has been left.
				return super.onKeyDown(keyCode, event);
			}

		    
		/**
		 * 读取SharedPreferencess中的设置值。调用getSharedPreferences()方法
		 */

		public int getWorkMode() {

			// All three settings come from the private preferences file "MLGwifi0".
			SharedPreferences sharedPreferences = getSharedPreferences(

					"MLGwifi0", Context.MODE_PRIVATE);

			// Default 0; the value 2 turns the analysis button into Analysis, any other value into
			// Return.
			return sharedPreferences.getInt("workmode", 0);

		}

		

		public int getFormatType() {

			SharedPreferences sharedPreferences = getSharedPreferences(

					"MLGwifi0", Context.MODE_PRIVATE);

			// Default 1, which onCreate turns into 640×480; only 0 gives 1280×720.
			return sharedPreferences.getInt("formattype", 1);

		}
		 
		 
		public int getLanguageType() {

			SharedPreferences sharedPreferences = getSharedPreferences(

					"MLGwifi0", Context.MODE_PRIVATE);

			// Default 0 selects the English labels in onCreate.
			return sharedPreferences.getInt("languagetype", 0);

		}



		//获取图片保存路径

		public String getDownloadDir() {

			// The Download folder under the external storage root, checked for a mounted state
			// first; stills are stored in a folderName subfolder of it.
			String state = Environment.getExternalStorageState();

			File dir = state.equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : null;

			return dir.toString() + "/Download";

		}

		 /**
	     * MP4 录制线程
	     */
	    
	    class RecordTask implements Runnable {  
	
	        /**
	         * Writes the native JPG stream into an MP4 under DCIM named by startRecording. Each
	         * JPEG frame the native side returns is decoded to a Bitmap and added to Mp4Writer
	         * until jpgRecording is cleared; when no frame is ready the loop polls again at once,
	         * without sleeping. finish completes the file before it is scanned.
	         */
	        @Override  
	        public void run() { 
	        	
	            mp4dir = getStorageRoot()+"/DCIM/";   

	        	byte[] video = new byte[1024 * 100];
	             
	            File mp4 = new File(mp4dir,mp4FileName);
	            Log.e("iMVR: ", "out:"+mp4);
	            
	            Mp4Writer mp4writer = null;

	    			try {
	    				mp4writer = new Mp4Writer(mp4);
	    			} catch (IOException e1) {
	    				Log.e("performJcodec: ", "error! " + e1.toString());
	    				// If the writer cannot be created, nothing is recorded and the thread
	    				// ends.
	    				return;
	    			}

			    	
	            while(jpgRecording == true){
	                 
	                    try {
	                    	int i = JPG7231uGetJPGVideo(video);
	                    	if(i > 0){
	                    			mp4writer.addFrame(BitmapFactory.decodeByteArray(video, 0, i));
	                    	}
	                    	
	                    } catch (IOException e) {
	                      
	                        Log.e("performJcodec: ", "error! " + e.toString());
	                        
	                    } 
	                 
	            }  
	            
	            try {
	            	mp4writer.finish();
					Video.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mp4)));
				} catch (IOException e) {
					Log.e("performJcodec: ", "error! " + e.toString());
				}
	            
	        	Log.e("iMVR: ", "Leave MP4RecordFile");
	            
	        }  
	    }
	    
	    
	    //退出线程
	    public void stopDecoderAndWait() {
	    	// Clears running and then polls g_stream_process every 100 ms up to 50 times, so at
	    	// most about 5 seconds, and then closes the codec whether or not the stream thread has
	    	// ended.
	    	jpgRecording = false;	
	    	if(g_stream_process == 1){
	    		running = false;
				for(int times = 0; times < 50 && g_stream_process != 0; times++){
					
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		}
	    	}
			closeDecoder();			
	    }	
	    

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		/**
		 * External storage root for a mounted state; recordings go to its DCIM folder.
		 */
		public String getStorageRoot() {
			String state = Environment.getExternalStorageState();

			File dir = state.equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : null;

			return dir.toString();
		}
		
	    @SuppressLint("NewApi")
		@Override
			public void onCreate(Bundle savedInstanceState) {
						
				/**以下代码实现全屏**/
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, which happens further
			// down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
				getWindow().setFlags(  
				         WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				          WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			/**以上代码实现全屏**/
			
			//保持屏幕常亮
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	        
	    	//获取可用屏幕最大窗口高宽。  
	        DisplayMetrics metrics = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics( metrics );  
	        screenWidth = metrics.widthPixels;
	        screenHeight = metrics.heightPixels;
	        
	        // Makes screenWidth the longer side, because the metrics may still describe portrait
	        // at this point though landscape has been requested.
	        if (screenWidth < screenHeight)
	    	{
	    		swapTemp = screenWidth;
	    		screenWidth = screenHeight;
	    		screenHeight = swapTemp;
	    	}

	        // Launch extras: "type" for the source, "IP" for the host, "PORT" used as the stills
	        // folder name, plus "CHANNELS" and "CHANNEL", which are only logged here.
	        Bundle extras = this.getIntent().getExtras();
	        sourceType = extras.getInt("type");
	        serverIP = extras.getString("IP");
	        userIdText = extras.getString("PORT");
	        g_screens = extras.getInt("CHANNELS");
	        channel = extras.getLong("CHANNEL");
	        Log.e("iMVR","ok:"+g_screens+"chan:"+channel+"screen_width:"+screenWidth);
	        // The layout and preview width follow the long side of the screen: 1366 picks cameracv
	        // with 880, 1920 picks cameracv1920 with 1400, and 2560 picks cameracv2560 with 1920.
	        // toggleControls and the image view reuse viewWidth later.
	        if ((screenWidth >= 800) && (screenWidth <= 854))
	        {
	        	setContentView(R.layout.cameracv800);
	        	viewWidth = 500;
	        }
	        else if ((screenWidth > 854) && (screenWidth <= 1024))
	        {
	        	this.setContentView(R.layout.cameracv1024);
	        	viewWidth = 700;
	        }
	        else if ((screenWidth > 1024) && (screenWidth <= 1280))
	        {
	        	setContentView(R.layout.cameracv);
	        	viewWidth = 880;
	        }
	        else if ((screenWidth > 1280) && (screenWidth <= 1400))
	        {
	        	setContentView(R.layout.cameracv);
	        	viewWidth = 880;
	        }
	        else if ((screenWidth > 1280) && (screenWidth <= 1920))
	        {
	        	setContentView(R.layout.cameracv1920);
	        	viewWidth = 1400;
	        }
	        else if ((screenWidth > 1920) && (screenWidth <= 2500))
	        {
	        	setContentView(R.layout.cameracv2048);
	        	viewWidth = 1400;
	        }
	        else if (screenWidth > 2500)
	        {
	        	setContentView(R.layout.cameracv2560);
	        	viewWidth = 1920;
	        }
	        
	        Log.e("iMVR","ok");

	        // Stills are listed from and saved to Download/<folderName>, so each "PORT" value gets
	        // its own folder.
	        folderName = userIdText;
			surfaceView = findViewById(R.id.surfaceView1);
			surfaceView.setFocusable(true);
			surfaceView.setFocusableInTouchMode(true);
			surfaceView.setVisibility(View.VISIBLE);
			
			captureButton = findViewById(R.id.face_capturebtn);
			recordButton = findViewById(R.id.face_recordtbtn);
			alarmButton = findViewById(R.id.alarm);
			alarmRecButton = findViewById(R.id.alarmrec);
			deleteButton = findViewById(R.id.face_delbtn);
			compareButton = findViewById(R.id.face_Comparebtn);
			analysisButton = findViewById(R.id.face_analysisbtn);

			//语言：0英文，1简体中文，2日文，3韩文，4繁体中文，5西班牙文；工作模式2为对比分析
			if(getLanguageType()==0) {

				captureButton.setText("Capture");

				recordButton.setText("Record");

				deleteButton.setText(" Del ");

				compareButton.setText("Compare");

				// In work mode 2 the analysis button opens Analysis; otherwise it is labelled and
				// acts as a way back.
				if(getWorkMode()==2) {

					analysisButton.setText("Analysis");

				}else {

					analysisButton.setText("Return");

				}

 

			}else if(getLanguageType()==1){

				captureButton.setText("抓拍");

				recordButton.setText("录像");

				deleteButton.setText(" 删除 ");

				compareButton.setText(" 对比 ");

				if(getWorkMode()==2) {

					analysisButton.setText("分析");

				}else {

					analysisButton.setText("返回");

				}

 

			}else if(getLanguageType() == 2) {

				captureButton.setText("スナップ写真");

				recordButton.setText("録画");

				deleteButton.setText("削除");

				compareButton.setText("比較 ");

				// The test is written the other way round here, but the labels match the other
				// languages: mode 2 gets the analysis label.
				if(getWorkMode()!=2) {

					analysisButton.setText("戻る");

				}else {

					analysisButton.setText("分析");

				}

 

			}else if(getLanguageType() == 3) {

				captureButton.setText("포착");

				recordButton.setText("녹화");

				deleteButton.setText("삭제 ");

				compareButton.setText("비교");

				if(getWorkMode()!=2) {

					analysisButton.setText("복");

				}else {

					analysisButton.setText("분석");

				}

 

			}else if(getLanguageType() == 4) {

				captureButton.setText("抓拍");

				recordButton.setText("錄影");

				deleteButton.setText("删除");

				compareButton.setText("對比");

				if(getWorkMode()==2) {

					analysisButton.setText("分析");

				}else {

					analysisButton.setText("返回");

				}

 

			} else if(getLanguageType() == 5) {

				captureButton.setText("Tomar foto");

				recordButton.setText("Tomar video");

				deleteButton.setText("Borrar");

				compareButton.setText("Comparar");

				if(getWorkMode()!=2) {

					analysisButton.setText("Return");

				}else {

					analysisButton.setText("Analizar");

				}

 

			}
			
			image_show = findViewById(R.id.mypicture);

			deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					showDeleteDialog();
					
				}
			
			});
			
			
			
			captureButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// For device type 3 the still comes from native JPEG data: only the file path
					// is chosen here, and message 41 makes the handler fetch and save it; the 150
					// ms sleep runs on the UI thread.
					if(deviceType == 3){
						Calendar c = Calendar.getInstance();
						  	
						  	int year = c.get(Calendar.YEAR); // 获取当前年份
						    int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
						    int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
						    int hour = c.get(Calendar.HOUR_OF_DAY);// 24小时
						    int minute = c.get(Calendar.MINUTE);// 分
						    int second = c.get(Calendar.SECOND);// 秒
					
							String monthStr = String.valueOf(month);
					        String dayStr = String.valueOf(day);
					        String hourStr = String.valueOf(hour);
					        String minuteStr = String.valueOf(minute);
					        String secondStr = String.valueOf(second);
					         
					         //当系统的月份 日期 时 分 秒小于10时，在其前面添加零
					         if (month < 10 )
					         {
					        	 monthStr = "0" + String.valueOf(month);
					         }

					         if (day < 10 )
					         {
					        	 dayStr = "0" + String.valueOf(day);
					         }
					         
					         if (hour < 10 )
					         {
					        	 hourStr = "0" + String.valueOf(hour);
					         }
					         
					         if (minute < 10 )
					         {
					        	 minuteStr = "0" + String.valueOf(minute);
					         }

					         if (second < 10 )
					         {
					        	 secondStr = "0" + String.valueOf(second);
					         }
												
							currentFilePath = getDownloadDir() +"/"+folderName+ "/" + year + monthStr + dayStr + hourStr + minuteStr + secondStr + ".jpg";  
							Log.e("iMVR","MYCAPFile:"+currentFilePath);
							 sendMessage(41);
							 try {  
								 Thread.sleep(150);
									 } catch (Exception e2) {
										e2.printStackTrace();
									 }  
				    	}
				    	else{
				    		// Otherwise runDecoder turns the next IDR unit into a one-shot still
				    		// and then clears both flags.
				    		g_capture = 1;
							img_capbit = 1;
				    	}
				}
			});
			
			recordButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {				
					// runDecoder reads isRecording on each complete unit; for device type 3 the
					// button also starts or stops RecordTask through jpgRecording.
					isRecording = !isRecording;
					if(isRecording){
						alarmRecButton.setVisibility(View.VISIBLE);
					}else{
						alarmRecButton.setVisibility(View.INVISIBLE);
					}
					
					if(deviceType == 3){
						if(isRecording){
							jpgRecording = true;
								
							startRecording();	
						}
						else{
							jpgRecording = false;
						}
					}
				}
			});
			
			compareButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path1 = new String();
					String path2 = new String();
					String path3 = new String();
					String path4 = new String();
	
					int m = 0;
					int n = 0;
					// Counts checked rows first so the 1-to-4 rule is enforced before any path is
					// taken.
					for(int i=0; i<totalFiles; i++){
						if(adapter.checkedStates.get(i).booleanValue()){
							n++;
						}
					}
					if(n < 1 || n > 4){
							Toast toast = Toast.makeText(getApplicationContext(),"please select 1-4 pictures!",Toast.LENGTH_LONG);
				           toast.setGravity(Gravity.CENTER, 0, 0);
				           toast.show(); 
					}
					else{
						// Paths are taken in list order and m ends as their count; for example,
						// with rows 0, 2 and 5 checked, path1 to path3 are set, m is 3 and path4
						// stays empty.
						for(int i=0; i<totalFiles; i++){
							if(adapter.checkedStates.get(i).booleanValue()){
								if(m == 0)
									path1 = imagePaths.get(i);
								else if(m == 1)
									path2 = imagePaths.get(i);
								else if(m == 2)
									path3 = imagePaths.get(i);		
								else if(m == 3){
									path4 = imagePaths.get(i);
									m++;
									break;
								}
								m++;
							}
						}
						
						// Same stop sequence as onKeyDown, done before Compare starts so no stream
						// thread or codec remains in use.
						compareActive = false;
	                	stopRequested = true;
	                	try {
	                		if(captureServer !=null) {
								captureServer.close();
								captureServer = null;
								}
						} catch (IOException e) {
						}
                        
						jpgRecording = false;
						if(deviceType == 3)
							JPGStopDecoder();
						else
	                	stopDecoderAndWait();
                     	
	                	Intent intent = new Intent();
	                	intent.setClass(Video.this, Compare.class);
	                	Bundle bundle = new Bundle();
	                	bundle.putString("file1", path1);
	                	bundle.putString("file2", path2);
	                	bundle.putString("file3", path3);	
	                	bundle.putString("file4", path4);
	                	bundle.putInt("filenum",m);
	                	intent.putExtras(bundle);
		                startActivity(intent);
		                Video.this.finish();
					}
				}
			});
			
			analysisButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Outside work mode 2 this button acts as Return with the same stop sequence
					// as the Back key.
					if(getWorkMode()!=2) {

						stopRequested = true;

						try {

							if(captureServer !=null) {

								captureServer.close();

								captureServer = null;

							}

						} catch (IOException ioexception) {

						}

						jpgRecording = false;
						if(deviceType == 3)

							JPGStopDecoder();

						else

							stopDecoderAndWait();


						
						Intent intent1 = new Intent();

						intent1.setClass(Video.this, FacedetectActivity.class);

						startActivity(intent1);
						
						finish();
					} else if(pictureSelected==false){
						Toast toast=Toast.makeText(getApplicationContext(), "please select one picture!", Toast.LENGTH_LONG);               
		                toast.setGravity(Gravity.CENTER, 0, 0); 
		                toast.show();
					}
					else{
						
						if (selectedfilename != null){
							compareActive = false;
							stopRequested = true;
	                     	try {
	                     		if(captureServer !=null) {
									captureServer.close();
									captureServer = null;
									}
							} catch (IOException e) {
							}
	                     	jpgRecording = false;
	                     	if(deviceType == 3)

								JPGStopDecoder();

							else
	                     	stopDecoderAndWait();							
	                     	
	                     	Intent intent = new Intent();
	                     	intent.setClass(Video.this, Analysis.class);
	                     	Bundle bundle = new Bundle();
	                     	bundle.putString("file1",selectedfilename);
	                     	// addp tells Analysis whether the picture opened by tapping is also
	                     	// checked in the list.
	                     	if(adapter.checkedStates.get(selectedIndex).booleanValue()){
	                     		Log.e("iMVR", "start false");
	                     		bundle.putInt("addp", 1);
	                     	}
	                     	else
	                     		bundle.putInt("addp", 0);
	                     	intent.putExtras(bundle);
		                    startActivity(intent);
		                    Video.this.finish();
						}
					}
				}
			});
			
			listView = findViewById(R.id.ListView_catalog);
			//加载列表项   
	        imagePaths = listImageFiles();
	         // totalFiles must match imagePaths before the adapter is built, because loadInfo
	         // loops up to it.
	         totalFiles = imagePaths.size();
	         //设置适配器   
	         adapter = new FileListAdapter(getApplicationContext());
			listView.setAdapter(adapter);
			
			logImageCount();
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,    
                        int position, long id) {  

					// Tapping a row shows that image over the preview and marks it as the one the
					// analysis button uses.
					Video.selectedPosition = position;
					Log.e("iMVR", "position:"+position+"id:"+id);	
					selectedIndex = selectedPosition;
					selectedfilename = imagePaths.get(selectedPosition);					
					image_show.setVisibility(View.VISIBLE);
					pictureSelected = true;

						// The image is decoded to exactly the preview's width and height.
						Bitmap bmp = loadScaledBitmap(imagePaths.get(selectedPosition), viewWidth, screenHeight );
						image_show.setImageBitmap(bmp);
						//把预览缩小，显示所选图片
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 1,1 );
         			    params.leftMargin = 0;
     	                params.topMargin = 0;
     	                // The preview shrinks to 1×1 pixel instead of being hidden; tapping the
     	                // image restores its size.
     	                surfaceView.setLayoutParams(params);
				}
			});
			
			
			image_show = findViewById(R.id.mypicture);
			image_show.setOnClickListener(new OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			image_show.setVisibility(View.INVISIBLE);
		    			surfaceView.setVisibility(View.VISIBLE);
                    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( viewWidth,screenHeight );
     	   		      	params.leftMargin = 0;
     	   		        params.topMargin = 0;
     	   		        surfaceView.setLayoutParams(params);
						pictureSelected = false;	
		    		}
		    });
			
		    if(sourceType == 0){
		    	fileName = extras.getString("file");
		    	useNetwork = false;
		    }
		    else if(sourceType == 1){
				// The capture server and the key poller run only for network sources; both loops
				// end on stopRequested.
				ServerCaptureThread serverCaptureThread = new ServerCaptureThread();
				captureThread = new Thread(serverCaptureThread);
				captureThread.setPriority(Thread.MAX_PRIORITY);
				captureThread.start();
	    		useNetwork = true;
				
				KeyPollTask keyPollTask = new KeyPollTask();
	    		keyThread = new Thread(keyPollTask);
	    		keyThread.setPriority(Thread.MAX_PRIORITY);
	    		keyThread.start(); 
			}
			
			// Must be set before startCaptureServices, since openDecoder reads these values later
			// on the stream thread.
			if(getFormatType() == 0){
				g_width = 1280;
				g_hight = 720;
			}
			else
			{
				g_width = 640;
				g_hight = 480;
			}
			// Runs on this thread before the stream thread exists, so it finishes before any
			// mp4init call.
			Mp4FILE.warmUp();
			startCaptureServices();
		}
		
		
		/**
		 * Reads only the image size first, then decodes with a subsampling factor and stretches
		 * the result to exactly the target size, whatever its aspect ratio. The factor is the
		 * whole part of 1 divided by the larger of the width and height ratios: a 2560×1440 file
		 * shown at 880×720 gives max(0.34, 0.5) = 0.5 and factor 2. An image smaller than the
		 * target gives 0, which BitmapFactory treats as 1.
		 */
		public Bitmap loadScaledBitmap(String filename, int screenWidth,int screenHeight) {  
	        BitmapFactory.Options opts = new BitmapFactory.Options();   
	        opts.inJustDecodeBounds = true; //只解析图片边界，获取宽高  
	        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        BitmapFactory.decodeFile(filename, opts);  
	        int bmpWidth = opts.outWidth;     
	        int bmpHeight = opts.outHeight;    
	        Log.e("iMVR", "width:"+bmpWidth+"height:"+bmpHeight);
	       
	        opts.inJustDecodeBounds = false;  
	        opts.inSampleSize = (int) (1 / Math.max((float)screenWidth / bmpWidth, (float)screenHeight / bmpHeight));
	        Bitmap decoded = BitmapFactory.decodeFile(filename, opts);
	        // A file that cannot be decoded yields null, and the caller then shows no image.
	        if (decoded == null)
	        	return null;
	        return Bitmap.createScaledBitmap(decoded,screenWidth, screenHeight, true);
	    }

		
		//开始JPG设备的录像
		public void startRecording() {	
			        
	       //获取文件名称
	         Calendar c = Calendar.getInstance();
	         // Names the file like the stills, 14 digits plus ".mp4", stores the name in
	         // mp4FileName and only then starts RecordTask, which reads that field.
	         int   year=c.get(Calendar.YEAR); 
	         int   month=c.get(Calendar.MONTH)+1; 
	         int  day=c.get(Calendar.DAY_OF_MONTH); 
	         int  hour=c.get(Calendar.HOUR_OF_DAY); 
	         int  minute=c.get(Calendar.MINUTE); 
	         int  second=c.get(Calendar.SECOND);
         
	         String monthStr = String.valueOf(month);
	         String dayStr = String.valueOf(day);
	         String hourStr = String.valueOf(hour);
	         String minuteStr = String.valueOf(minute);
	         String secondStr = String.valueOf(second);
         
	         if (month < 10 )
	         {
	        	 monthStr = "0" + String.valueOf(month);
	         }

	         if (day < 10 )
	         {
	        	 dayStr = "0" + String.valueOf(day);
	         }
         
	         if (hour < 10 )
	         {
	        	 hourStr = "0" + String.valueOf(hour);
	         }
         
	         if (minute < 10 )
	         {
	        	 minuteStr = "0" + String.valueOf(minute);
	         }
         
	         if (second < 10 )
	         {
	        	 secondStr = "0" + String.valueOf(second);
	         }
         
	         //视频文件
	         mp4FileName = year + monthStr + dayStr + hourStr + minuteStr + secondStr  + ".mp4";           
	         Log.e("iMVR",  "g_mp4filename:"+mp4FileName);	       
	        
	        //线程实现MP4录制
	         new Thread(new RecordTask()).start();			        	   	
		}
	     
	     /**
	      * Returns false only when the path does not exist. Files are deleted directly; folders
	      * are emptied depth-first and then deleted themselves; true means the path existed, not
	      * that the delete succeeded.
	      */
	     public boolean deleteRecursive(File fileOrDirectory)
	     {
	          if (fileOrDirectory.exists()) //判断文件是否存在
	          {
	               if (fileOrDirectory.isFile()) //判断是否是文件
	               {
	                    fileOrDirectory.delete(); //删除文件
	               } else if (fileOrDirectory.isDirectory()) //否则如果它是一个目录
	               {
	                    File[] files = fileOrDirectory.listFiles(); //声明目录下所有的文件 files[];
	                       
	                	for (int i = 0; i < files.length; i++) //遍历目录下所有的文件
	                    {
	                         deleteRecursive(files[i]); //把每个文件用这个方法进行迭代
	                    }
	                }
	                
	               //不管是文件还是目录，最后都应该删除掉
	               fileOrDirectory.delete();
	  
	               return true;
	          }
	          else
	          {
	               return false;
	          }
	    }
	     
	     void logImageCount() {
	 		Log.e("iMVR", "imagePaths.size():" + imagePaths.size());
	 	}
	
	    
	     //加载列表项
	 	private List<String> listImageFiles() {
	 		// Lists Download/<folderName> without going into subfolders; only .jpg or .bmp names
	 		// longer than 17 characters are kept, which admits the 18-character capture names (14
	 		// digits plus ".jpg"). A missing folder gives an empty list, and the order is whatever
	 		// listFiles returns.
	 		List<String> list = new ArrayList<String>();
			File[] files = new File(Environment.getExternalStorageDirectory().toString()+ "/Download/"+folderName+"/").listFiles();
			if (files == null) {
				return list;
			}
			
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (isImageFile(file.getPath())) {
					if (file.getName().length() > 17) {
						list.add(file.getPath());
					}
				}
			}
			return list;
		}
	 	
	     //判断文件类型
	 	private boolean isImageFile(String filePath) {

	    		// The extension after the last dot, in lower case: "A.JPG" gives "jpg" and is
	    		// accepted.
	    		String FileEnd = filePath.substring(filePath.lastIndexOf(".") + 1,
	    				filePath.length()).toLowerCase();
	    		if (FileEnd.equals("jpg") || FileEnd.equals("bmp")) {
	    			return true;
	    		} else {
	    			return false;
	    		}

		}
	 	
		/**
		 * Working bitmaps for loadInfo; newImg holds the last thumbnail built.
		 */
		Bitmap rawImg = null;
		Bitmap newImg = null;
		/**
		 * Set from bytes 6 and 7 of the last server capture order and used up by the next still
		 * runDecoder saves.
		 */
		public int oilValue = 0;
		public int waterValue = 0;
	    
     	/**
     	 * Rows mirror imagePaths index for index: each row holds a thumbnail and the file name,
     	 * and checkedStates and _isChecked keep the checkbox state for each row.
     	 */
     	public class FileListAdapter extends BaseAdapter {  
   	 
     		//显示的对象列表
     		private List<Map<String, Object>> list; 
     		//勾选的对象列表（即打算要删除的那些对象），默认false，选中改成true，点删除时执行删除操作
     		public Map<Integer, Boolean> checkedStates;
     		
     		/**
     		 * Restores checkbox state when a recycled row view is bound to another position.
     		 */
     		private boolean[] _isChecked;
     		
     		private LayoutInflater mInflater;  
     		
         	public FileListAdapter(Context context) {  
       
         		mInflater = LayoutInflater.from(context);  
         		loadInfo();  
         	}  

         	/**
         	 * Decodes every file at one fifth of its size and scales it to 200×180. All checks are
         	 * reset to false each time it runs, so refreshList also clears the selection.
         	 */
         	private void loadInfo() {  
         		list = new ArrayList<Map<String, Object>>();  
         		for (int i = 0; i < Video.this.totalFiles; i++) {

         			Map<String, Object> map = new HashMap<String, Object>();   
         			String filename = imagePaths.get(i);
     				BitmapFactory.Options ops = new BitmapFactory.Options();
     				ops.inSampleSize = 5;
     				rawImg = BitmapFactory.decodeFile(filename,ops);
     				if(rawImg != null){
     					newImg = Bitmap.createScaledBitmap(rawImg, 200, 180, true);
     					rawImg.recycle();
     				}
    		     		
         			map.put("img", newImg);  
         			map.put("title",  convertTitle(imagePaths.get(i)));
    	 		
         			list.add(map);  
         		} 
         		checkedStates=new HashMap<Integer,Boolean>();  
 			    for(int i=0;i<totalFiles;i++){
 			    	checkedStates.put(i, false);  
 			    }
 			    _isChecked=new boolean[Video.this.totalFiles];
         	} 

         	//只保留路径中最后一个'/'之后的文件名
         	public String convertTitle(String str)
         	{
         		// Keeps the text after the last '/': "/x/y/abc.jpg" has length 12, the loop counts
         		// 7, and substring(5) gives "abc.jpg".
         		if (str != null) {
         			int len = str.length();
         			int count = 0;
         			for(int j=(len-1); j>0 && str.charAt(j) != '/'; j--){
         				count++;
         			}
         			str = str.substring(len - count);
         		}
         		
         		return str;     		
         	}
         	
     		public void refreshList(){  
     			notifyDataSetChanged();
     			loadInfo();
     		}   
    
     		@Override  
     		public int getCount() {  
     			return list.size();  
     		}  

     		@Override  
     		public Object getItem(int position) {  
     			return list.get(position);  
     		}  

     		@Override  
     		public long getItemId(int position) {  
     			return position;  
     		}  
     
         	public final class ViewHolder {  
         		public ImageView img;  
         		public TextView title;  
         		public CheckBox cb; 
         	}  
    
           
         	@Override  
         	public View getView(final int position, View convertView, ViewGroup parent) {  
         		ViewHolder holder = null;  
         		
          		if(position+1 > totalFiles ){
          		       Log.e("iMVR", "position:"+position+"totalFiles:"+totalFiles+"convertView:"+convertView);
          		}
         		
         		// Rows are recycled: a new view is inflated only when none is passed in, and its
         		// holder is kept in the tag.
         		if (convertView == null) { 
         			holder = new ViewHolder();  
        		
         			convertView = mInflater.inflate(R.layout.vlist, null);  
        			
         			holder.img = convertView.findViewById(R.id.img);  
         			holder.title = convertView.findViewById(R.id.title);  
         			holder.cb = convertView.findViewById(R.id.cb);    
        
         			convertView.setTag(holder);  
         		}else {  
       
         			holder = (ViewHolder)convertView.getTag();  
         		}  

         		holder.img.setImageBitmap((Bitmap)list.get(position).get("img"));  
                
         		holder.title.setText(convertTitle(imagePaths.get(position)));  
         		// The listener for this position is set before setChecked, so the state restored
         		// below is stored under this row and not under the position the recycled view
         		// showed before.
         		holder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener(){

         			@Override
 					public void onCheckedChanged(CompoundButton buttonView,
 							boolean isChecked) {
         				if(isChecked==true){
         					checkedStates.put(position, true);
         					_isChecked[position]=true;
         				}
         				else{
         					checkedStates.put(position, false);
         					_isChecked[position]=false;
         				}
         			}

         		});
         		holder.cb.setChecked(_isChecked[position]);
         		
        		return convertView;  
         	}  	
        
     	}

		 private void showDeleteDialog()
		   {
		    	// On Yes every checked file is deleted; the list is then reloaded from disk and
		    	// the adapter replaced, which also clears all checks. No does nothing.
		    	AlertDialog.Builder builder = new AlertDialog.Builder(Video.this);
		    	builder.setIcon(R.drawable.icon);
		    	builder.setTitle("");
		    	builder.setMessage("Delete file?");
		    	builder.setPositiveButton("Yes", new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							
						for(int j=0; j<totalFiles; j++){
							if(adapter.checkedStates.get(j).booleanValue()){
								Log.e("iMVR", "i:"+j);
								File f = new File(imagePaths.get(j));
								deleteRecursive(f);
							}
						}
		               		
						imagePaths = listImageFiles();
     			   		totalFiles = imagePaths.size();
     			   		Log.e("iMVR", "totalfile3:"+totalFiles);
     			   		adapter = new FileListAdapter(getApplicationContext());
     					listView.setAdapter(adapter);
     					logImageCount();
					}
				});
		    	builder.setNegativeButton("No",  new  DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		    	builder.create().show();
		   }
		 
		 //以白色背景保存JPEG，并在文件末尾追加6字节的附加信息
		 public static void saveJpegWithHeader(Bitmap bitmap, File file ,int oilValue, int waterValue) throws IOException {
		        // Draws the still over white on an ARGB_8888 bitmap and writes it as JPEG at
		        // quality 100. It then appends 6 bytes after the JPEG data: four marker bytes (17,
		        // 18, 19, 20 when oilValue exceeds 1, otherwise four zeros), followed by oilValue
		        // and waterValue cut to their low byte, so oilValue 300 is stored as 44.
		        Random rd = new Random();
			    rd.nextInt();
			    rd.nextInt();
			    Bitmap bb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			    
			    Canvas can = new Canvas(bb);
			    can.drawColor(Color.WHITE); //背景颜色
			    can.drawBitmap(bitmap, 0, 0, null); 	

			    // The stream opens in append mode, so an existing file of the same name keeps its
			    // old bytes in front of the new ones.
			    OutputStream out = new FileOutputStream(file, true);
			    bb.compress(Bitmap.CompressFormat.JPEG, 100, out);
			    
			    ByteBuffer trailer = ByteBuffer.allocate(6);
			    if(oilValue > 1){
					trailer.put((byte)17);
					trailer.put((byte)18);
					trailer.put((byte)19);
					trailer.put((byte)20);
				}
			    else{
			    	trailer.put((byte)0);
				    trailer.put((byte)0);
				    trailer.put((byte)0);
				    trailer.put((byte)0);
			    }
			    trailer.put((byte)oilValue);
			    trailer.put((byte)waterValue);
              	
              	out.write(trailer.array());
              	out.close();
			}
		 
		 private void saveBitmap(Bitmap bitmap, String name) { 
		     // Writes the bitmap as JPEG at quality 100, replacing any file at that path; if the
		     // file cannot be opened nothing is written.
		     File myCaptureFile = new File(name);         
		     FileOutputStream fos = null;  
		     try {  
		         fos = new FileOutputStream(myCaptureFile);  
		     } catch (FileNotFoundException e) {  
		         e.printStackTrace();    
		         return;
		     }   
		     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
		     try {
		    	 fos.flush();
		     } catch (IOException e1) {
		         e1.printStackTrace();
		     }  
		     try {
		    	 fos.close();
		     } catch (IOException e1) {
		         e1.printStackTrace();
		     }  
		 } 
		 
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Each touch release toggles the controls, and returning true consumes every touch event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			toggleControls();
			break;
		}
		return true;
	}
	     
	     //接收服务器的抓拍指令
	     class ServerCaptureThread implements Runnable {
	    	 /**
	    	  * One read per connection lands here; only a read of exactly 10 bytes is treated as
	    	  * an order.
	    	  */
	    	 byte[] data = new byte[22];

	    	 public void run(){
	    		Log.e("iMVR","Enter MyCapture");
	    		try{	    		
	    			// Handles one connection at a time on port 40004 until stopRequested is set or
	    			// the socket is closed from the UI, which makes accept throw and ends the
	    			// thread through the outer catch.
	    			captureServer = new ServerSocket(40004);
		    		while(!stopRequested){	    		
		    			Socket captureSocket = captureServer.accept();
		    			// A connection that fails ends only itself, not the server.
		    			try {
		    			InputStream in = captureSocket.getInputStream();
		    			int read = in.read(data,0,data.length);
		    			Log.e("iMVR","--MyCapture bytesRead:"+read);
		    			// Byte 8 equal to 1 requests a still and passes bytes 6 and 7 as oil and
		    			// water values; 0 clears g_capture, which lets live decoding resume at the
		    			// next SPS.
		    			if(read==10 && data[8]==1){
		    				oilValue = data[6];
		    				waterValue = data[7];
		    				g_capture = 1;
		    			}
		    			else if(read==10 && data[8]==0)
		    				g_capture = 0;
						in.close();
		    			} catch (IOException e) {
		    				Log.e("iMVR", "MyCapture read failed");
		    			}
						// Each connection is closed after its single read, whether or not that
						// read succeeded.
						captureSocket.close();
		    		} 	    		
		    		if(captureServer !=null) {
						captureServer.close();
						captureServer = null;
						}
	    		}
	    		catch(IOException e){
		    		Log.e("iMVR","Exit MyCapture!");
		    	}	

	    	}
	     }
	     
	     //轮询设备按键，按下时抓拍
	     class KeyPollTask implements Runnable 
			{
				public void run() {
					// keyToggle alternates 1 and 0 on each press, so odd presses take a still and
					// even presses send the second native call.
					int keyToggle = 0;
					int keyValue = 0;
		            
					Log.e("iMVR", "Enter BatteryManage");
					
					try{
						 // Polling starts one second after the thread starts.
						 Thread.sleep(1000);
					}
					catch (Exception ex){
						 ex.printStackTrace();
					}    
					// The inner loop checks the key ten times, 150 ms apart, and also leaves as
					// soon as stopRequested is set.
					while (!Video.this.stopRequested)
						for(int i =0; i<10; i++){
							keyValue = JPG7231uGetKeyValue();
							if(keyValue == 1){
								Log.e("iMVR","--------------------->jpg7231ukeypress:"+keyValue);
								keyToggle = 1^keyToggle;
								
								if(keyToggle != 0){
									 //获取文件名称
									if(deviceType == 3){
							         Calendar c = Calendar.getInstance();
							         int   year=c.get(Calendar.YEAR); 
							         int   month=c.get(Calendar.MONTH)+1; 
							         int  day=c.get(Calendar.DAY_OF_MONTH); 
							         int  hour=c.get(Calendar.HOUR_OF_DAY); 
							         int  minute=c.get(Calendar.MINUTE); 
							         int  second=c.get(Calendar.SECOND);
						         
							         String monthStr = String.valueOf(month);
							         String dayStr = String.valueOf(day);
							         String hourStr = String.valueOf(hour);
							         String minuteStr = String.valueOf(minute);
							         String secondStr = String.valueOf(second);
						         
							         if (month < 10 )
							         {
							        	 monthStr = "0" + String.valueOf(month);
							         }

							         if (day < 10 )
							         {
							        	 dayStr = "0" + String.valueOf(day);
							         }
						         
							         if (hour < 10 )
							         {
							        	 hourStr = "0" + String.valueOf(hour);
							         }
						         
							         if (minute < 10 )
							         {
							        	 minuteStr = "0" + String.valueOf(minute);
							         }
						         
							         if (second < 10 )
							         {
							        	 secondStr = "0" + String.valueOf(second);
							         }
						         
							         //图片文件
							         currentFilePath = getDownloadDir() +"/"+folderName+ "/" + year + monthStr + dayStr + hourStr + minuteStr + secondStr + ".jpg";
									Log.e("iMVR", currentFilePath);
									if(deviceType == 3){
										// For device type 3 the native side gets the trimmed path
										// with 1, and message 41 then makes the handler fetch the
										// JPEG data and list the file.
										JPG7231uKeyPress(currentFilePath.trim(),1);											
									}
								 sendMessage(41);
									}
								} else if(deviceType == 3){
									// On even presses the native side gets a fixed name with 0.
									JPG7231uKeyPress("test.jpg",0);												
								}
							}
							
							try {
								Thread.sleep(150);
							} catch (Exception e2) {
								e2.printStackTrace();
							} 
							
							  if (stopRequested) {
								break;
								}
							}
						
					Log.e("iMVR", "Exit BatteryManage");
				
				}
		}
}
