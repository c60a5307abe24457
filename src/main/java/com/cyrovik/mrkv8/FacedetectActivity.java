/*
 * Runs the landscape start screen. It loads the user id and the shared "MLGwifi0" settings, sets
 * the text of a three-item toolbar and the work-mode radio buttons from the stored language, and
 * sends each toolbar tap to another activity, finishing itself after every launch. The settings
 * live in fields that loadConfig fills and saveConfig writes back as one set, so they must be
 * loaded before any save. Net edits the same preference file with the same keys, so the key names
 * must stay matched in both classes. The screen size in pixels is read once in onCreate and passed
 * on to Video and Play as extras.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FacedetectActivity extends Activity implements OnClickListener{    
	private GridView toolbarGrid;  
	String [] menuLabels;
	/**
	 * One icon per toolbar entry, kept in the same order as menuLabels. createMenuAdapter reads
	 * one icon per label, so this array must be at least as long as the label array.
	 */
	int []menuIcons={R.drawable.tab11_nor,R.drawable.tab12_nor,R.drawable.tab13_nor};
	int screenWidth,screenHeight;
	/**
	 * Defaults that hold until loadUserPrefs runs. userId travels to Video and Play as a long,
	 * while userIdText names the user's folder under Download.
	 */
	long userId=13500000000l;
	String userIdText="13500000000";
	/**
	 * In-memory copies of the "MLGwifi0" settings. languageType 0 to 5 picks the label set in
	 * onCreate, and workMode picks the radio button that starts checked.
	 */
	int languageType=0;	
	int resolutionType=0;
	String  netIp="192.168.1.1";
	int videoType=0;
	int formatType=0;
	int workMode=0;	
	
	/**
	 * Both permissions are requested together, though only the write permission is checked before
	 * asking.
	 */
	private static String [] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	private RadioGroup workModeGroup;
	private RadioButton toothButton;
	private RadioButton scalpButton;
	private RadioButton skinButton;
	private EditText   phoneInput;
	private EditText   sexInput;
	/**
	 * Adapter positions handled by the toolbar click switch; the first three follow the order of
	 * menuLabels.
	 */
	private final int registerIndex=0;
	private final int configIndex=1;
	private final int enterIndex=2;
	private final int deleteVideoIndex=3;
	private final int playVideoIndex=4;
	/**
	 * Builds one map per label with the keys itemImage and itemText, which SimpleAdapter binds in
	 * order to item_image and item_text in the item_menu row layout. The three-label call in
	 * onCreate yields three rows, one per grid cell.
	 */
	private SimpleAdapter  createMenuAdapter(String[] labels, int[] imageResources ){    	  
		   	  ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();     	    
	    	  for(int i=0; i<labels.length; i++){
	    		  HashMap<String, Object> map = new HashMap<String, Object>();
	    		  map.put("itemImage", imageResources[i]);
	    		  map.put("itemText", labels[i]);    		      		
	    		  imageList.add(map);
	    	  } 
	    	  return new SimpleAdapter(this, imageList, R.layout.item_menu, 
	    			  new String[]{"itemImage", "itemText"},    			
	    			  new int[]{R.id.item_image,R.id.item_text});
	}
	  
	 /**
	  * Asks at run time for both storage permissions, with request code 1, when write access is
	  * not yet granted. Any exception from the check or the request is printed and swallowed, so
	  * onCreate carries on.
	  */
	 public static void requestStoragePermission(Activity activity) {  
	        int permission = 0;  
	        try {  
	            permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");  
	              
	            if (permission != PackageManager.PERMISSION_GRANTED) {  
	                ActivityCompat.requestPermissions(activity, storagePermissions, 1);
	            }  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	    } 
	  
    /**
     * Reads the user id from the "wifiusrid" preferences in both its long form and its text form.
     * A missing key keeps the built-in default, and the method always returns true.
     */
    private boolean loadUserPrefs() {
		SharedPreferences shared = getSharedPreferences("wifiusrid", Activity.MODE_PRIVATE);
		userId=shared.getLong("No", 13500000000l);
		userIdText=shared.getString("useid", "13500000000");	
		
		return true;
    }
    
    /**
     * Writes all six settings in one edit. commit runs synchronously, so the values are stored
     * before a following activity reads them. Every key is rewritten, so each field must hold a
     * loaded or chosen value, not just its initializer.
     */
    private boolean saveConfig() {
    	SharedPreferences preferences = getSharedPreferences("MLGwifi0", Activity.MODE_PRIVATE);
    	preferences.edit()
    		.putString("netip", netIp)
    		.putInt("videotype", videoType)
    		.putInt("formattype", formatType)
    		.putInt("languagetype", languageType)   		
  			.putInt("resolution", resolutionType)
  			.putInt("workmode", workMode)
    		.commit();
		return true;
    } 
    
    /**
     * Fills the six setting fields from "MLGwifi0". formatType falls back to 1 here while its
     * field starts at 0, so the first load changes it even when nothing is stored.
     */
    private boolean loadConfig() {
		SharedPreferences shared = getSharedPreferences("MLGwifi0", Activity.MODE_PRIVATE);
		netIp=shared.getString("netip", "192.168.1.1");
		videoType=shared.getInt("videotype", 0);
		formatType=shared.getInt("formattype", 1);
		languageType=shared.getInt("languagetype", 0);	
		resolutionType=shared.getInt("resolution", 0);
		workMode=shared.getInt("workmode", 0);	
		return true;
    }
	
	/**
	 * Returns the Download folder under the external storage root. Storage must be mounted, since
	 * sdDir stays null otherwise; the toolbar click handler checks the storage state before any
	 * entry that reaches this call.
	 */
	public String getDownloadDir() {  
	     File sdDir = null;           
	     boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	    
	     if(sdCardExist)  {
	         sdDir = Environment.getExternalStorageDirectory();//get directory 
	     }
	     return sdDir.toString()+"/Download";  	     
	}
	    
	/**
	 * Required by the implemented interface; taps are handled by the grid and radio-group
	 * listeners instead.
	 */
	@Override 
	public void onClick(View v) {  	
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The window feature is requested before setContentView, because requestWindowFeature is
        // only accepted before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	   	                          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pixel size of the display in its current orientation; these values are sent later as the
        // width and high extras.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth=dm.widthPixels;
        this.screenHeight=dm.heightPixels;    
	    Log.e("iMVR", "screen_width1:"+screenWidth); 
	    Log.e("iMVR", "screen_height1:"+screenHeight); 
	        
        setContentView(R.layout.login); 
        
		// Runtime permission requests exist only from API level 23; older versions grant storage
		// at install time.
		if (Build.VERSION.SDK_INT>=23) {			
			requestStoragePermission(FacedetectActivity.this);
		}
        
        toothButton=findViewById(R.id.tooth);
        scalpButton=findViewById(R.id.scalp);
        skinButton=findViewById(R.id.skin);   
        phoneInput=findViewById(R.id.login_phone);
        sexInput=findViewById(R.id.login_sex);        
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Both loads must come before the label block below, which branches on the loaded
        // languageType.
        loadUserPrefs();
        loadConfig();
        
        // languageType 0 to 5 follows the language radio buttons in Net, in the order English,
        // Chinese, Japanese, Korean, Taiwan, Spanish. Each branch sets the three toolbar labels
        // and the texts of the three work-mode buttons.
        menuLabels=new String[3];
        if(languageType==0 )
        {
        	menuLabels[0]="Register";
        	menuLabels[1]="Config";
        	menuLabels[2]="Enter";
        	toothButton.setText("general");
        	scalpButton.setText("scalp");
        	skinButton.setText("skin");
        }
        else if(languageType==1 )
        {
        	menuLabels[0]="注册";
        	menuLabels[1]="配置";
        	menuLabels[2]="登录";
        	toothButton.setText("通用");
        	scalpButton.setText("头皮");
        	skinButton.setText("皮肤");
        }
        else if(languageType==2)
        {
        	menuLabels[0]="アカウント設定";
        	menuLabels[1]="設定";
        	menuLabels[2]="ログイン";
        	toothButton.setText("通用する");
        	scalpButton.setText("歯肉");
        	skinButton.setText("その他");
        } 
        else if(languageType==3)
        {
        	menuLabels[0]="등록";
        	menuLabels[1]="설정";
        	menuLabels[2]="로그인 ";
        	toothButton.setText("통용되다");
        	scalpButton.setText("두피");
        	skinButton.setText("피부.");
        } 
        else if(languageType==4)
        {
        	menuLabels[0]="注册";
        	menuLabels[1]="\u914d\u5bd8";
        	menuLabels[2]="登入";
        	toothButton.setText("通用");
        	scalpButton.setText("頭皮");
        	skinButton.setText("皮膚");
        } 
        else if(languageType==5)
        {
        	menuLabels[0]="Registro";
        	menuLabels[1]="Configurar";
        	menuLabels[2]="Ingresar";
        	toothButton.setText("General");
        	scalpButton.setText("Cuero cabelludo");
        	skinButton.setText("Piel");
        }   
        
        
        // The saved mode is restored before the listener is attached, so this check triggers no
        // save. Any workMode other than 0 or 1 shows as skin.
        workModeGroup = findViewById(R.id.myworkmodeGroup);
        if(workMode==0)
        	workModeGroup.check(R.id.tooth);
        else if(workMode==1)
        	workModeGroup.check(R.id.scalp);
        else
        	workModeGroup.check(R.id.skin);
        
        workModeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()  {  
			// Maps the checked id back to 0, 1 or 2 and saves at once. Because saveConfig writes
			// every field, the other settings are rewritten with the values loadConfig read in
			// onCreate.
			public void onCheckedChanged(RadioGroup group, int checkedId) {  		 				
 			if (R.id.tooth==checkedId) {
 				workMode=0;
            }
            if (R.id.scalp==checkedId) {
                workMode=1;          
            }  
            if (R.id.skin==checkedId) {
            	workMode=2;
           }  
              saveConfig();
        }  
        });
        
        // Shows the stored user id text; the field accepts digits only because of the input type
        // set above.
        phoneInput.setText(userIdText);
        toolbarGrid=findViewById(R.id.GridView_toolbar);  
        toolbarGrid.setSelector(R.drawable.toolbar_menu_item);
        toolbarGrid.setBackgroundResource(R.drawable.menu_bg2); 
        // Three columns, so the three entries sit in one row.
        toolbarGrid.setNumColumns(3);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setVerticalSpacing(10);
        toolbarGrid.setHorizontalSpacing(10);
        toolbarGrid.setAdapter(createMenuAdapter(menuLabels,menuIcons ));
  
        toolbarGrid.setOnItemClickListener(new  OnItemClickListener(){  
           @Override  
           public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
           { 		
           		// Every entry but Config works under Download, so none opens without storage.
           		if(position!=configIndex && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           			Toast toast=Toast.makeText(getApplicationContext(), "No SD card!", Toast.LENGTH_LONG);
           			toast.setGravity(Gravity.CENTER, 0, 0);
           			toast.show();
           			return;
           		}
           		switch(position){
           		  case 	registerIndex:
           	    	{
           	    		// Each branch starts its target activity and then finishes this one, so
           	    		// any return to this screen goes through a fresh onCreate that reloads the
           	    		// settings.
           	    		Intent intent = new Intent();	
           	      	    intent.setClass(FacedetectActivity.this,Register.class);
           	      	    startActivity(intent);
           	      	    FacedetectActivity.this.finish();
           	    	  }
                  break;  
            	  case    configIndex:
            	    {                        	    
            	      Intent intent = new Intent();	
            	      intent.setClass(FacedetectActivity.this,Net.class);
            	      startActivity(intent);
            	      FacedetectActivity.this.finish();
            	    }
            	    break;
            	  case  enterIndex:
                	   {      		   
                		  // The default user's folder is created first. With the default
                		  // userIdText "13500000000", the check below finds that folder and entry
                		  // goes ahead without registering; any other id needs its own folder to
                		  // exist already.
                		  String dirFirstFolderPath=getDownloadDir()+"/13500000000";                          
                		  File dirFirstFolder = new File(dirFirstFolderPath);
                     	
                          if(!dirFirstFolder.exists())
	                          dirFirstFolder.mkdirs(); 
                          

	                      // Entry is allowed only when Download/<userIdText> exists. Otherwise a
	                      // toast asks the user to register and this screen stays open.
	                      dirFirstFolderPath=getDownloadDir()+"/"+userIdText;  
	                      dirFirstFolder = new File(dirFirstFolderPath);	                          
	                      if(!dirFirstFolder.exists())
	                      {
	                          Toast toast=Toast.makeText(getApplicationContext(), "No User！please press ‘Register’ button", Toast.LENGTH_LONG);	    
	             	         toast.setGravity(Gravity.CENTER, 0, 0);
	             	         toast.show();  											         	  								
								
							 return;  	
	                      }
                        
	                      // Reloads the settings so the extras carry the latest stored values.
	                      loadConfig();
           	    		  // Extras for Video: this path sends type 1, while Play sends type 0 with
           	    		  // a file path. IP, PORT, CHANNELS and CHANNEL carry the stored address,
           	    		  // the user id text, the video type and the numeric user id.
           	    		  Intent intentdetect = new Intent();
           	    		  intentdetect.setClass(FacedetectActivity.this, Video.class);		
           	    		  Bundle bundlePlaydetect = new Bundle(); 	  
           	    		  bundlePlaydetect.putInt("type",1);     	            	 
           	    		  bundlePlaydetect.putString("IP",netIp);
           	    		  bundlePlaydetect.putString("PORT",userIdText);			    	   			    	    
           	    		  bundlePlaydetect.putInt("CHANNELS",videoType);			    	    
           	    		  bundlePlaydetect.putLong("CHANNEL", userId);			    	    	 			    	 
           	    		  bundlePlaydetect.putInt("width",screenWidth);
           	    		  bundlePlaydetect.putInt("high",screenHeight); 	    	  	    	  	    
           	    		  intentdetect.putExtras(bundlePlaydetect);
           	    		  startActivity(intentdetect);	
           	    		FacedetectActivity.this.finish();
           	    	  }
	           	    break;
           	    // Opens the file list with dellabel 1, which makes Play delete the tapped file
           	    // instead of playing it.
           	    case deleteVideoIndex:             	
           	     {                         	    	  
           	    	  loadConfig();
           	    	  Intent intentdetectPlay = new Intent();
           	    	  intentdetectPlay.setClass(FacedetectActivity.this, Play.class);			    	    	
           	    	  Bundle bundlePlay = new Bundle();  
           	    	  bundlePlay.putInt("Video",videoType);			    	    
           	    	  bundlePlay.putInt("width",screenWidth);
           	    	  bundlePlay.putInt("high",screenHeight);	 
           	    	  bundlePlay.putLong("userid",userId);	    	   			    	
           	    	  bundlePlay.putInt("dellabel", 1); 
           	    	  intentdetectPlay.putExtras(bundlePlay);
           	    	  startActivity(intentdetectPlay); 
           	    	FacedetectActivity.this.finish();
           	     }
 	    	     break;
           	   		// Same launch as the delete case but with dellabel 0, so a tapped file opens
           	   		// in Video.
           	   		case playVideoIndex:
           	   		{                         	    	  
	          	    	  loadConfig();
	          	    	  Intent intentdetectPlay = new Intent();
	          	    	  intentdetectPlay.setClass(FacedetectActivity.this, Play.class);			    	    	
	          	    	  Bundle bundlePlay = new Bundle();  
	          	    	  bundlePlay.putInt("Video",videoType);			    	    
	          	    	  bundlePlay.putInt("width",screenWidth);
	          	    	  bundlePlay.putInt("high",screenHeight);	 
	          	    	  bundlePlay.putLong("userid",userId);	    	   			    	
	          	    	  bundlePlay.putInt("dellabel", 0); 
	          	    	  intentdetectPlay.putExtras(bundlePlay);
	          	    	  startActivity(intentdetectPlay); 
	          	    	FacedetectActivity.this.finish();
           	    		}
	          	    	      break;
           	      }       	     
              }
        }); 
	}    	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back or Home starts the home screen and then ends the whole process with System.exit, so
		// for these keys super.onKeyDown is never reached.
		if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode==KeyEvent.KEYCODE_HOME) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}	
}
