/*
 * Settings screen for the same "MLGwifi0" preferences and keys that FacedetectActivity reads:
 * server IP, format, language and resolution. onCreate loads the stored values, picks a layout by
 * screen size, checks the matching radio buttons and only then attaches the listeners. Every radio
 * change saves all six values at once. A language change, the confirm button and Back or Home each
 * return to FacedetectActivity, which rebuilds its labels from the saved language.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

public class Net extends Activity implements OnClickListener{ 
	private EditText ipEditText;
	private Button confirmButton;
	String  netIp="192.168.1.1";
	private RadioGroup languageGroup;
	private RadioGroup resolutionGroup;
	private RadioGroup videoGroup;	
	/**
	 * videoType and workMode are not edited on this screen; they are held only so that
	 * saveSettings can write them back unchanged.
	 */
	private int videoType=0;
	private int formatType=0;
	private int languageType=0;
	private int resolutionType=0;
	private int workMode=0;
	
	/**
	 * Writes all six keys synchronously. Called before loadSettings, it would overwrite stored
	 * values such as workMode with the field initializers.
	 */
	private boolean saveSettings() {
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
     * Uses the same keys and defaults as FacedetectActivity.loadConfig. formatType defaults to 1,
     * so PAL is checked when nothing is stored.
     */
    private boolean loadSettings() {
		SharedPreferences shared = getSharedPreferences("MLGwifi0", Activity.MODE_PRIVATE);
		netIp=shared.getString("netip", "192.168.1.1");
		videoType=shared.getInt("videotype", 0);
		formatType=shared.getInt("formattype", 1);
		languageType=shared.getInt("languagetype", 0);	
		resolutionType=shared.getInt("resolution", 0);
		workMode=shared.getInt("workmode", 0);
		return true;
    }
	@Override 
	public void onClick(View v) {  	
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth=dm.widthPixels;
        int screenHeight=dm.heightPixels;
        // Uses the longer side so the choice holds in either orientation. A 1280x800 screen gives
        // 1280, which is above 1024, so it gets the 1920x1080 layout; 1024x600 gives exactly 1024
        // and gets the 1024x768 layout.
        int screenmax=(screenWidth >= screenHeight ? screenWidth : screenHeight);
        if(screenmax>1024)
        	setContentView(R.layout.net1920x1080);
        else 
        	setContentView(R.layout.net1024x768);             		   
        confirmButton=findViewById(R.id.button1);
        videoGroup = findViewById(R.id.myRadioGroupVideo);
        languageGroup = findViewById(R.id.myRadioGroupLanguage); 
        resolutionGroup = findViewById(R.id.myRadioGroupResolution); 
        ipEditText=findViewById(R.id.edittext2);
        ipEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Loading must come before the radio checks below and before any listener can save.
        loadSettings();
        ipEditText.setText(netIp);	
        // These checks run before the listeners are attached, so restoring the saved state fires
        // no save and no relaunch. A stored value outside the listed ones leaves its group
        // unchecked.
        if(formatType==0)
          videoGroup.check(R.id.NTSC);      	  
        else if(formatType==1)
  		  videoGroup.check(R.id.PAL);
        
        if(languageType==0)
       	  languageGroup.check(R.id.English);      	  
        else if(languageType==1)
  		  languageGroup.check(R.id.Chinese);
        else if(languageType==2)
          languageGroup.check(R.id.Japanese);  
        else if(languageType==3)
          languageGroup.check(R.id.Korean);  
        else if(languageType==4)
          languageGroup.check(R.id.Taiwan);  
        else if(languageType==5)
          languageGroup.check(R.id.Spanish);         
        
        if(resolutionType==0)
        	resolutionGroup.check(R.id.D1);      	  
        else if(resolutionType==1)
    		  resolutionGroup.check(R.id.VGA); 
        
        // Each listener updates one field and then saves the whole set.
        resolutionGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()  {  
			public void onCheckedChanged(RadioGroup group, int checkedId) {  		 				
            	if (R.id.D1 ==checkedId) {
            		resolutionType=0;
            	}
            	if (R.id.VGA==checkedId) {		             
            		resolutionType=1;
            	}
            	saveSettings();
        }  
        });  
        
        videoGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()  {  
			public void onCheckedChanged(RadioGroup group, int checkedId) {  		 				
	        	if (R.id.NTSC ==checkedId) {
	        		formatType=0;
	        	}
	            if (R.id.PAL==checkedId) {		             
	            	formatType=1;
	            }
	            saveSettings();
	    }  
	    });  
	    
	    languageGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()  {  
			// After saving, this listener relaunches FacedetectActivity and finishes, so a new
			// language shows up in that screen's next onCreate.
			public void onCheckedChanged(RadioGroup group, int checkedId) {  		 				
            	if (R.id.English ==checkedId) {
            		languageType=0;
              }
            	if (R.id.Chinese==checkedId) {
            		languageType=1;
             }
            	if (R.id.Japanese==checkedId) {
            		languageType=2;
             }
            	if (R.id.Korean==checkedId) {
            		languageType=3;
             } 
            	if (R.id.Taiwan==checkedId) {
            		languageType=4;
             }  
            	if (R.id.Spanish==checkedId) {
            		languageType=5;
             }  
        	saveSettings(); 
        	Intent intent = new Intent();	
            intent.setClass(Net.this,FacedetectActivity.class);
            startActivity(intent);	
            Net.this.finish();
        }  
        });  
        
	    confirmButton.setOnClickListener(new Button.OnClickListener() {                
	          public void onClick(View v) {
	        	  // The IP text is stored exactly as typed.
	        	  netIp =ipEditText.getText().toString();  
	        	 	        	  
	        	  saveSettings();
	        	  Intent intent = new Intent();	
	        	  intent.setClass(Net.this,FacedetectActivity.class);
	        	  startActivity(intent);
	        	  Net.this.finish();                     
	          }
	      });	      
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Leaves without reading the IP field, so an unconfirmed IP edit is dropped, while radio
		// choices, already saved, stay.
		if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode==KeyEvent.KEYCODE_HOME ) { 
        	Intent intent = new Intent();	
        	intent.setClass(Net.this,FacedetectActivity.class);
        	startActivity(intent);	
        	Net.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
