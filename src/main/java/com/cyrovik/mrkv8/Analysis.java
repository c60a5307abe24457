/*
 * Shows a photo in landscape and runs four stepped skin analyses on it: oil, moisture, pigment and
 * elasticity. A button press clears pending handler messages and calls the matching step method
 * with progress 80. Each step asks faceCV to process the image up to that row count, shows the
 * bitmap it then reads from the tmpbmp folder, and posts a message whose handler adds 80 and calls
 * the same step again. When progress reaches imageHeight, the last step image moves to the result
 * view, the original photo returns, and the matching show method computes the whole-image
 * percentage and prints it with a reference range. The passes share progress, imageWidth,
 * imageHeight and the thresholds chosen in onCreate.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Analysis extends Activity {
   	private  TextView pigmentText;
	private  TextView oilText;
    private  TextView waterText;
    private  TextView elasticityText;
    private TextView resultView; 
    /**
     * The photo scaled to targetSize by screenHeight; each pass puts it back into pictureView when
     * it ends.
     */
    private  Bitmap originalBitmap;
    int screenWidth;
	int screenHeight;
	int swapTemp=0;
  
    public  ImageView pictureView;
    public  ImageView resultPictureView;
  	private  String filePath="";
    /**
     * Set when the object is built and passed to every faceCV call, while the step images are read
     * through a fresh getDownloadDir() call.
     */
    private  String workDir=getDownloadDir();   
    String userKey;
	/**
	 * Defaults until the first decodeScaledBitmap call replaces them with the size of the file it
	 * opened.
	 */
	int imageWidth=1280;
	int  imageHeight=720;
	String userId="13500000000";
	long accountNo=13500000000L;
	private  Button pigmentButton;
	private  Button waterButton;
	private  Button oilButton;
	private  Button elasticityButton;
	/**
	 * Shared by all four passes. A button press resets it to 80 and each handler message adds 80,
	 * up to imageHeight.
	 */
	public  int progress=0;
    /**
     * Threshold parameters handed to faceCV; onCreate swaps the water, oil and pigment ones for an
     * alternate set when the addp extra is 1.
     */
    private  int waterParamA=133;
	private  int waterParamB=147;
    private int oilParam=180;
	private  int pigmentParam=150;
    private  int elasticityParamA=100;
	private  int elasticityParamB=126;	
	private  int elasticityParamC=160;
 	/**
 	 * Filled from the MLGwifi0 preferences by loadSettings; language chooses the button and result
 	 * texts.
 	 */
 	int language=0;
	int resolution=0; 
	int formatType=0;		
	int workMode=0;		
	int unusedFlagP=0;
	int unusedFlagQ=0;
	private int addOffset=0;
	/**
	 * Width that every displayed bitmap is scaled to, chosen from the screen width in onCreate.
	 */
	private  int targetSize=0;  
 
   
       // Reads an optional oil/water trailer from the last 6 bytes of the file (marker 0x11 0x12 0x13 0x14).
       public static int readEmbeddedValue(String fileName, int colorFlag) {
           int oil_value = 0;
           int water_value = 0;
           RandomAccessFile rf = null;
           try {
               Log.e("iMVR", "readFileByRandomAccess: fileName:" + fileName);
               rf = new RandomAccessFile(fileName, "r");
               // The trailer is the last 6 bytes. With a file shorter than that, seek gets a
               // negative position and throws IOException, so both values stay 0.
               long position = rf.length() - 6L;
               rf.seek(position);

               byte[] bytes = new byte[6];
               rf.read(bytes);
               Log.e("iMVR", "bytes[0]:"+bytes[0] +"bytes[1]:"+bytes[1]+"bytes[2]:" +bytes[2] +"bytes[3]:"+bytes[3]);
               if(bytes[0] == 0x11 && bytes[1] == 0x12 && bytes[2] == 0x13 && bytes[3] == 0x14) {
                   // Bytes are signed, so a stored value is -128 to 127. A stored 0 looks the same
                   // as no trailer, and callers then compute the value themselves.
                   oil_value = bytes[4];
                   water_value = bytes[5];
                   Log.e("iMVR", "readFileByRandomAccess: oil:"+oil_value+"water:"+water_value);
               } else {
                   oil_value = 0x00;
                   water_value = 0x00;
               }
           } catch (IOException e) {
               e.printStackTrace();
           } finally {
               if (rf != null) {
                   try {
                       rf.close();
                   } catch (IOException e) {

                   }
               }
           }
           // colorFlag 0 selects oil; any other value selects water.
           if(colorFlag == 0) {
               return oil_value;
           } else {
               return water_value;
           }
       }


      	/**
      	 * Reads the account from the wifiusrid preferences; onCreate copies userId into userKey,
      	 * which every faceCV call receives. Returns true in every case.
      	 */
      	private boolean loadUserId() {
      		SharedPreferences Settings = getSharedPreferences("wifiusrid", MODE_PRIVATE);
      		accountNo=Settings.getLong("No",13500000000L);
      	   	userId=Settings.getString("useid","13500000000");
     
             
      		return true;
          
      	}
      	/**
      	 * Returns true in every case; formatType defaults to 1 and the other values to 0.
      	 */
      	private boolean loadSettings() {
      		SharedPreferences Settings = getSharedPreferences("MLGwifi0", MODE_PRIVATE);
            formatType=Settings.getInt("formattype", 1);
     		language=Settings.getInt("languagetype", 0);
     		resolution=Settings.getInt("resolution", 0);
      		workMode=Settings.getInt("workmode", 0);
    
      		return true;
          
      	}
  
    public  Bitmap decodeScaledBitmap(String filePath, int maxWidth, int maxHeight) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only the header, so the size is known before any pixels are
	    // allocated.
	    options.inJustDecodeBounds = true;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    BitmapFactory.decodeFile(filePath, options);
	    // These fields are shared with the rest of the class, so decoding a step image changes the
	    // size used by later percentages and by the end-of-pass test.
	    imageWidth = options.outWidth;
	    imageHeight = options.outHeight;
	    Log.e("iMVR", "width:"+imageWidth+"height:"+imageHeight );
	    float scaleX = maxWidth / (float) imageWidth;
	    float scaleY = maxHeight / (float) imageHeight;
	    options.inJustDecodeBounds = false;
	    // Inverse of the larger ratio, truncated, so the decode is never smaller than the view. For a
	    // 1280x720 source into 880x720 the ratios are 0.6875 and 1.0, giving 1, a full decode.
	    options.inSampleSize = (int) (1 / Math.max(scaleX, scaleY));
        
        Bitmap tmpbmp = BitmapFactory.decodeFile(filePath, options);
        // Returns null when the file cannot be decoded; callers hand the result straight to
        // setImageBitmap.
        if (tmpbmp == null)
        	return null;
        // Stretches to exactly maxWidth by maxHeight whatever the aspect ratio, with filtering.
        return Bitmap.createScaledBitmap(tmpbmp, maxWidth, maxHeight, true);
	}	
	public  String getFileName(String pathandname){ 

		  if(pathandname!=null){
			  int length=pathandname.length();
			  int count=0;
			  // Counts the characters after the last '/' (index 0 is never checked).
			  for(int i=length-1; i>0 && pathandname.charAt(i)!='/'; i--){
				  count++;
			  }
			  // Example: '/sdcard/Download/a.bmp' gives count 5 and returns 'a.bmp'. A null path
			  // is returned unchanged.
			  pathandname=pathandname.substring(length-count);
		  }
		  return pathandname;
		    
		  } 

   /**
    * Whole-image elasticity as an integer percentage: faceCV's count times 100, divided by the
    * pixel count. For 1280x720 (921600 pixels), a count of 500000 gives 50000000/921600 = 54.
    */
   public  void  showElasticity(){
	
	   Log.e("iMVR", "file:"+getFileName(filePath));
        int elasticityValue = faceCV.detectelasticity(imageWidth,imageHeight,elasticityParamA,elasticityParamB,elasticityParamC,userKey,getFileName(filePath),workDir)*100/(imageWidth*imageHeight);
        
		 if(language==1 )
		   elasticityText.setText("弹性:  "+ Integer.toString(elasticityValue)+"%    "+"(50-70)%");
	 	 else  if(language==5  )  
	     elasticityText.setText("Elasticidad:  "+ Integer.toString(elasticityValue)+"%    "+"(50-70)%");
	 	 else
		 elasticityText.setText("elasticity:  "+ Integer.toString(elasticityValue)+"%    "+"(50-70)%");
    } 
      
   /**
    * One step of the elasticity pass at row count step, displaying tmptanxin<step>.bmp. Message
    * what 4 brings the handler back here with step+80 until step reaches imageHeight, and then
    * showElasticity runs the full computation.
    */
   public  void  elasticityStep(int step){
		 Log.e("iMVR", "file:"+getFileName(filePath));
		 
	    	faceCV.detectelasticity2(imageWidth,step,elasticityParamA,elasticityParamB,elasticityParamC,userKey,getFileName(filePath),workDir);
 	        Bitmap bmp=decodeScaledBitmap(getDownloadDir()+"/tmpbmp/tmptanxin"+step+".bmp",targetSize,screenHeight);  
    		pictureView.setImageBitmap(bmp);

	    		  // With imageHeight 720 the steps are 80, 160, ... 720, nine calls in all, and
	    		  // the call at 720 ends the pass. A height of 700 ends at 700 because the handler
	    		  // caps the increment.
	    		  if (step<imageHeight)
		  	      {
		  	    	Message msg2=new Message();
		  	    	msg2.what = 4;  
		  	    	messageHandler.sendMessage(msg2);
		  	      }
		  	      else
		  	      { 
		  	    	  // The last step image stays as the result on the right; the left view gets
		  	    	  // the original photo back.
		  	    	  resultPictureView.setImageBitmap(bmp); 
		  	    	  pictureView.setImageBitmap(originalBitmap);
		  	    	  showElasticity();
 		  	      }
   }
      
/**
 * Children go first because File.delete does not remove a non-empty directory. Returns true when
 * the path existed and false otherwise; the individual delete results are not checked.
 */
public  boolean   deleteRecursive(File fileOrDirectory){
      		
	      if (fileOrDirectory.exists()) {
	      	 if(fileOrDirectory.isFile())
	      		 	fileOrDirectory.delete();
	      	 else  if(fileOrDirectory.isDirectory())
	      	 { 
	      		 File[] listFiles = fileOrDirectory.listFiles();
	      		 for (int i =0; i < listFiles.length; i++) 
	      		 { 
	      			deleteRecursive(listFiles[i]); 
				 }
	      	 }
	      		
	      	fileOrDirectory.delete();

	      	return true;
	      }
	        return false;
      }  
       
      /**
       * An oil value embedded in the file takes priority. Only when it is 0 (absent, unreadable or
       * stored as 0) is the pixel count computed, and the embedded value is shown directly as a
       * percentage.
       */
      public void showOil(){
          		  Log.e("iMVR", "file:"+getFileName(filePath));
		  
 		  int oilValue=100;
          
          int oil_value = Analysis.readEmbeddedValue(filePath, 0);     
 
           if(oil_value == 0) {
              oilValue = faceCV.detectoil(imageWidth,imageHeight,oilParam,userKey,getFileName(filePath),workDir) * 100/(imageWidth*imageHeight);
          } else 
          {  
			oilValue=oil_value; 
		  }
          if(language==1)
		    {
		    	oilText.setText("油份:  "+ Integer.toString(oilValue)+"%    "+"(7-15)%");
	 		}else if (language==5) 
			{
 	    	oilText.setText("Grasa:  "+ Integer.toString(oilValue)+"%    "+"(7-15)%");
	 		}		    	
	 		else
	 		{
             oilText.setText("Oil:  "+ Integer.toString(oilValue)+"%    "+"(7-15)%");

	 		}
           }
 	      
     /**
      * Same stepping as elasticityStep, with message what 1 and the images tmpoil<step>.bmp; the
      * path is logged before decoding.
      */
     public  void  oilStep(int step) 
     {      
    	 Log.e("iMVR", "file:"+getFileName(filePath));
    	 
    	faceCV.detectoil2(imageWidth,step,oilParam,userKey,getFileName(filePath),workDir);
 	    String pathstr=getDownloadDir()+"/tmpbmp/tmpoil"+step+".bmp";
 	    Log.e("iMVR",pathstr);
  
     	Bitmap bmp=decodeScaledBitmap(pathstr,targetSize,screenHeight);  
    	pictureView.setImageBitmap(bmp);
     
       if (step<imageHeight)
  	      {
  	    	Message msg2=new Message();
  	    	msg2.what = 1;  
  	    	messageHandler.sendMessage(msg2);
  	      }
  	      else
  	      {
  	    	 // Ends the oil pass: result image on the right, original on the left, then the full
  	    	 // oil value.
  	    	 resultPictureView.setImageBitmap(bmp);
  	    	 pictureView.setImageBitmap(originalBitmap);
  	    	 showOil();
  	      }
  	     
      }
     
  /**
   * Uses the embedded water byte (colorFlag 1) when it is non-zero; otherwise detectwater with
   * both water thresholds gives a whole-image percentage.
   */
  public void  showWater(){
    	   
		  Log.e("iMVR", "file:"+getFileName(filePath));
		 
	    	int waterValue;
            int water_value = Analysis.readEmbeddedValue(filePath, 1);

            if(water_value == 0) {
               waterValue = faceCV.detectwater(imageWidth,imageHeight,waterParamA,waterParamB,userKey,getFileName(filePath),workDir)*100/(imageWidth*imageHeight);
             } 
            else
	    	{ 
   
				waterValue=water_value;
				
 			}
             if(language==1)
		   waterText.setText("水份:  "+Integer.toString(waterValue)+"%    "+"(10-15)%" );
	 		else if(language==5)
		   waterText.setText("Agua:  "+Integer.toString(waterValue)+"%    "+"(10-15)%" );
	 		else
	     	waterText.setText("Moisture:  "+Integer.toString(waterValue)+"%    "+"(10-15)%" );

  }  

/**
 * Water pass step, driven by message what 2, showing tmpwater<step>.bmp.
 */
public void  waterStep(int step){
	     	 
	     	Log.e("iMVR", "file:"+getFileName(filePath));
	    	faceCV.detectwater2(imageWidth,step,waterParamA,waterParamB,userKey,getFileName(filePath),workDir);
 	        Bitmap bmp=decodeScaledBitmap(getDownloadDir()+"/tmpbmp/tmpwater"+step+".bmp",targetSize,screenHeight);  
    		pictureView.setImageBitmap(bmp);
    		

	    		  if (step<imageHeight)
		  	      {
		  	    	Message msg2=new Message();
		  	    	msg2.what = 2;  
		  	    	messageHandler.sendMessage(msg2);
		  	      }
		  	      else
		  	      { 
		  	    	  resultPictureView.setImageBitmap(bmp); 
		  	    	  pictureView.setImageBitmap(originalBitmap);
		  	    	  showWater();
 		  	      }
 	      }

  /**
   * The pigment percentage falls back to ten and a hundred times the scale when the plain value
   * truncates to 0. The same percent label is used in each case.
   */
  public void  showPigment(){
	    	  
		  Log.e("iMVR", "file:"+getFileName(filePath));
		  
		
  	        int detected =faceCV.detectpigment(imageWidth,imageHeight,pigmentParam,userKey,getFileName(filePath),workDir);  
			int pigmentValue = detected*100;
            pigmentValue /=(imageWidth*imageHeight);
            // Small values are shown with a larger scale factor.
            if(pigmentValue < 1){
            	// Example for 1280x720: detected 5000 gives 0 at x100 and 5 at x1000
            	// (5000000/921600), so 5 is shown. The x10000 branch runs only when detected is at
            	// most 921, so detected*10000 stays at or below 9210000.
            	pigmentValue = detected*1000;
	            pigmentValue /=(imageWidth*imageHeight);
	            if(pigmentValue < 1){
	            	pigmentValue = detected*10000;
		            pigmentValue /=(imageWidth*imageHeight);
	            }
            }
             if(language==1)
		    	pigmentText.setText("色素: "+Integer.toString(pigmentValue)+"%    "+"(20-30)%" );
	 		else if( language==5 )
		    	pigmentText.setText("Pigmento: "+Integer.toString(pigmentValue)+"%    "+"(20-30)%" );
	 		else
		    	pigmentText.setText("Pigment: "+Integer.toString(pigmentValue)+"%    "+"(20-30)%");
 	      }

  /**
   * Pigment pass step, driven by message what 3, showing tmppigment<step>.bmp.
   */
  public void  pigmentStep(int step){
	      	 
	      	Log.e("iMVR", "file:"+getFileName(filePath));
		   
		    	faceCV.detectpigment2(imageWidth,step,pigmentParam,userKey,getFileName(filePath),workDir);
	 	        Bitmap bmp=decodeScaledBitmap(getDownloadDir()+"/tmpbmp/tmppigment"+step+".bmp",targetSize,screenHeight);  
	    		pictureView.setImageBitmap(bmp);
	    		
	    		  if (step<imageHeight)
		  	      {
		  	    	Message msg2=new Message();
		  	    	msg2.what = 3;  
		  	    	messageHandler.sendMessage(msg2);
		  	      }
		  	      else
		  	      { 
		  	    	  resultPictureView.setImageBitmap(bmp); 
		  	    	  pictureView.setImageBitmap(originalBitmap);
		  	    	  showPigment();
 		  	      }
      } 
     
   /**
    * Download folder on primary external storage; it holds workDir and the tmpbmp step images.
    */
   public  String  getDownloadDir(){
		 File storageDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				 ? Environment.getExternalStorageDirectory() : null;
		 return storageDir.toString()+"/Download";
		  
	}  
     @Override
     public void onConfigurationChanged(Configuration newConfig)
     {
             super.onConfigurationChanged(newConfig);
     }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
              WindowManager.LayoutParams.FLAG_FULLSCREEN);  
 	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         
	    
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
       	DisplayMetrics dm = new DisplayMetrics();
       	getWindowManager().getDefaultDisplay().getMetrics(dm);
   	    
   	    screenWidth=dm.widthPixels;
   	    screenHeight=dm.heightPixels;
   	   
  	    // Forces width to the longer side, so the layout ranges below always see the landscape
  	    // width.
  	    if(screenWidth<screenHeight)
        {
        	swapTemp=screenWidth;
		    screenWidth=screenHeight;
		    screenHeight =swapTemp; 
        }
   	   Intent intent=this.getIntent();
	   Bundle bundle=intent.getExtras();
	   // file1 is the photo path. An addp of 1 switches four thresholds to the alternate set
	   // before any pass can run.
	   filePath=bundle.getString("file1");
   	   addOffset=bundle.getInt("addp"); 
  	   Log.e("iMVR", "sname111111:"+filePath+"addp:"+addOffset); 
  	   if(addOffset==1) {
  		 waterParamA=131;
		 waterParamB=148;
	     oilParam=176;
		 pigmentParam=144;
       } 
	  // Layout and targetSize follow the landscape width. For example, 1280 picks analysis with
	  // 880, and 1366 picks analysis1920 with 1440. Widths under 800 or over 2048 fall to the last
	  // branch.
	  if((screenWidth>=800)&&(screenWidth<=854)) {
		   setContentView(R.layout.analysis800); 
  		   targetSize=500;  
		}  
	  else if((screenWidth>854)&&(screenWidth<=1024)) {
		   setContentView(R.layout.analysis1024);  
 		   targetSize=700;   
       }
	  else if((screenWidth>1024)&&(screenWidth<=1280)) { 
		   setContentView(R.layout.analysis); 
		   targetSize=880;
	   }
	  else  if((screenWidth>1280)&&( screenWidth<=1920)) {
		   setContentView(R.layout.analysis1920);   
     	   targetSize=1440;   
	   }
	  else  if((screenWidth>1920)&&( screenWidth<=2048)) {
		   setContentView(R.layout.analysis2048);   
     	   targetSize=1440;   
       }
	  else {
		   setContentView(R.layout.analysis1920);   
     	   targetSize=1440;   
	   }
          
  	  pigmentText=this.findViewById(R.id.analysis_color);  
	  oilText=this.findViewById(R.id.analysis_oil);
      waterText=this.findViewById(R.id.analysis_water);
      elasticityText=this.findViewById(R.id.analysis_tanxin); 
      resultView = this.findViewById(R.id.analysis_result);
      // Preferences must load before the labels below, since language selects them.
      loadUserId(); 
      loadSettings();
      userKey=userId;
	  pigmentButton=this.findViewById(R.id.pigment_btn);
	  waterButton=this.findViewById(R.id.water_btn);
	  oilButton=this.findViewById(R.id.analysis_btn);
	  elasticityButton=this.findViewById(R.id.elasticity_btn);
  	  pictureView=this.findViewById(R.id.mypicture1); 
	  resultPictureView=this.findViewById(R.id.mypicture2); 
   	 
   	  // This decode also sets imageWidth and imageHeight to the photo's own size before the first
   	  // pass starts.
   	  originalBitmap=decodeScaledBitmap(filePath,targetSize,screenHeight); 
 	  pictureView.setImageBitmap(originalBitmap); 
   	  resultPictureView.setImageBitmap(originalBitmap); 
   	  
 	  // Runs once, before any button can start a pass.
 	  faceCV.init();
 	    
     // A language value above 5 leaves the layout's own button texts.
     if(language==0)
     {	
       pigmentButton.setText("Pigment");
       waterButton.setText("Moisture");
       oilButton.setText("Oil");
       elasticityButton.setText("elasticity");
       resultView.setText("Test:Recommended");
      
      }
     else if(language==1) 
     {	
       pigmentButton.setText("色素");
       waterButton.setText("水份");
       oilButton.setText("油份");
       elasticityButton.setText("弹性");
       resultView.setText(" 测试数值:推荐数值");
      
      	    }
     else if(language==2) 
     {	
       pigmentButton.setText("色素");
       waterButton.setText("水の分");
       oilButton.setText("油分");
       elasticityButton.setText("弾性");
       resultView.setText("テスト値：お勧め数値");
      }
     else if(language==3) 
     {	
       pigmentButton.setText("색상");
       waterButton.setText("수분");
       oilButton.setText("유분");
       elasticityButton.setText("탄성");
       resultView.setText("측정결과:추천 데이터");
      }
     else if(language==4) 
     {	
       pigmentButton.setText("色素");
       waterButton.setText("水份");
       oilButton.setText("油份");
       elasticityButton.setText("彈性");
       resultView.setText("測試數值：推薦數值");
      }
     else if(language==5) 
     {	
         pigmentButton.setText("Pigmento");
         waterButton.setText("Agua");
         oilButton.setText("Grasa");
         elasticityButton.setText("Elasticidad");
         resultView.setText("ensayo : recomendados");
      } 
	   
	  // Emptied and recreated so that no step images from an earlier run remain; every step method
	  // reads its image from this folder.
	  File fileOrDirectory=new File(getDownloadDir()+"/tmpbmp");
      if(fileOrDirectory.exists())
		  deleteRecursive(fileOrDirectory);
	  fileOrDirectory.mkdirs();
   	     
    	// Each button drops the messages of a pass still running, restarts progress at 80 and
    	// highlights its own result line in red.
    	elasticityButton.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  	    	 messageHandler.removeCallbacksAndMessages(null);
  	    	 progress=0;
  	    	 progress+=80;
  	    	 // The first step runs directly inside the click; the remaining steps arrive through
  	    	 // messageHandler.
  	    	 elasticityStep(progress);
  	    	 pigmentText.setTextColor(Color.WHITE);
  	    	 oilText.setTextColor(Color.WHITE);
  	    	 waterText.setTextColor(Color.WHITE);
  	    	 elasticityText.setTextColor(Color.RED);
  			}
   		}  
   	    );
        
   		pigmentButton.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View v) {
   	    	 messageHandler.removeCallbacksAndMessages(null);
   	    	 progress=0;
   	    	 progress+=80;
  	    	 pigmentStep(progress);
  	    	 pigmentText.setTextColor(Color.RED);
  	    	 oilText.setTextColor(Color.WHITE);
  	    	 waterText.setTextColor(Color.WHITE);
  	    	 elasticityText.setTextColor(Color.WHITE);
    			}
   		} 
   	    );
   		 
   		
 		waterButton.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View v) {
   	    	 messageHandler.removeCallbacksAndMessages(null);
   	    	 progress=0;
   	    	 progress+=80;
  	    	 waterStep(progress);
  	    	 waterText.setTextColor(Color.RED);
  	    	 pigmentText.setTextColor(Color.WHITE);
  	    	 oilText.setTextColor(Color.WHITE);
  	    	 elasticityText.setTextColor(Color.WHITE);
   			}
  		} 
   	    );
   		 
   		
   		oilButton.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View v) {
   	    	 messageHandler.removeCallbacksAndMessages(null);
   	    	 progress=0;
   	    	 progress+=80;
  	    	 oilStep(progress) ;
  	    	 oilText.setTextColor(Color.RED);
   	    	 pigmentText.setTextColor(Color.WHITE);
  	    	 waterText.setTextColor(Color.WHITE);
  	    	 elasticityText.setTextColor(Color.WHITE);
    			}
   		} 
   	    );
   		 
       
     }

  
   /**
    * what 1 to 4 map to oil, water, pigment and elasticity. progress stops at imageHeight, so the
    * last step covers the whole photo whatever its height.
    */
   private   Handler messageHandler=new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		   // A what of 0 or below, or above 4, does nothing.
		   if((msg.what > 0)) { 
		      switch(msg.what) {
 			    case   1: { 
 	  				progress=Math.min(progress+80, imageHeight);
		            	oilStep(progress);
 	  				}   
 	  				break;
 			    case   2: {  
	  				progress=Math.min(progress+80, imageHeight);
		        	  waterStep(progress);
	              }   
 	  				break;
			    case   3: { 
	  				progress=Math.min(progress+80, imageHeight);
		        	   pigmentStep(progress);
  					}   
  				    break;
 			    case   4: { 
	  				progress=Math.min(progress+80, imageHeight);
		        	   elasticityStep(progress);
		      		}  
		      	break;
 
			   default:    
  				  break;
	 	  		}
		   }
	   }
   };      
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

       	 // Back or Home opens FacedetectActivity and finishes this screen; the event still goes on
       	 // to the default handling.
       	 if((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_HOME) ) 
       	 {
   	     Intent intent = new Intent();
         intent.setClass(Analysis.this, FacedetectActivity.class);
      	 startActivity(intent);
     	 finish();
       
 		
 	   	}    

	return super.onKeyDown(keyCode, event);
	}  
  
       
}
