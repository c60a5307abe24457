/*
 * Lets the user mail a bmp file. It fills a form with the recipient from the sendto extra and a
 * fixed subject and body. An attach button picks a .bmp file through a chooser dialog, and the
 * send button hands everything to a mail app through the system chooser. loadSettings runs before
 * setContentView because language chooses the layout.
 */
package com.cyrovik.mrkv8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class EmailActivity extends Activity {
	/**
	 * Id of the only dialog onCreateDialog builds; showDialog with this id creates the dialog on
	 * the first click and reuses it after that.
	 */
	private static int dialogId=0;
	int screenHeight=0;
	int screenWidth=0;
	long accountNo=13500000000L;
	public EditText sendToField;
	public EditText subjectField;
    public EditText bodyField; 
    public EditText fileField;   
	int language=0;
	int resolution=0;	
	String serverIp="192.168.1.1";
	int videoType=0;
	int formatType=0;	
	int workMode=0;	
	
	/**
	 * Reads the MLGwifi0 preferences, the same store Analysis reads; returns true in every case.
	 */
	private boolean loadSettings() {
		SharedPreferences Settings = getSharedPreferences("MLGwifi0", MODE_PRIVATE);
        serverIp=Settings.getString("netip", "192.168.1.1");
		videoType=Settings.getInt("videotype", 0);
   		formatType=Settings.getInt("formattype", 1);
   		language=Settings.getInt("languagetype", 0);
   		resolution=Settings.getInt("resolution", 0);
		workMode=Settings.getInt("workmode", 0);
 		return true;
     
	}

   
   public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
   	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        DisplayMetrics dm = new DisplayMetrics();
   	    getWindowManager().getDefaultDisplay().getMetrics(dm);
   	    screenHeight=dm.heightPixels;
   	    screenWidth=dm.widthPixels;
  	     Log.e("iMVR", "screen_width1:"+screenHeight);
   	     Log.e("iMVR", "screen_height1:"+screenWidth);
   	    loadSettings();
 
	    // A language of 0 picks layout email; any other value picks emailcn.
	    if(language==0)
           setContentView(R.layout.email);
	    else
		   setContentView(R.layout.emailcn);
        
   	    Button attachFileButton= findViewById(R.id.emailfilebtn);
   	    Button sendButton = findViewById(R.id.sendtobtn);

        sendToField=EmailActivity.this.findViewById(R.id.sendto);
        subjectField=EmailActivity.this.findViewById(R.id.emailsubject);
        bodyField=EmailActivity.this.findViewById(R.id.emailbody);
        fileField=EmailActivity.this.findViewById(R.id.emailfile);

        Intent intent=this.getIntent();
	  	Bundle bundle=intent.getExtras();
	  	// The recipient comes from the sendto extra; the subject and body start with fixed text
	  	// that the user can edit.
	  	String sendto=bundle.getString("sendto");
	  	sendToField.setText(sendto); 
	    subjectField.setText("hello");
	    bodyField.setText("bmp file");
        
        attachFileButton.setOnClickListener(new View.OnClickListener() {
 		    	 public void onClick(View v) {
 		        	// Opens the dialog built by onCreateDialog for dialogId.
 		        	showDialog(dialogId);
 	    			  }	
 	            }
		  ); 
         
         
         sendButton.setOnClickListener(new View.OnClickListener() {	
    	    	 public void onClick(View v) {		    			 
    		     		Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		            // EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
    		            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendToField.getText().toString()});
    	                sendIntent.putExtra(Intent.EXTRA_TEXT, bodyField.getText().toString());
    		            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectField.getText().toString());
    	                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+fileField.getText().toString()));
    		            sendIntent.setType("image/*");
    		            // This second setType replaces the first, so the intent carries
    		            // message/rfc822.
    		            sendIntent.setType("message/rfc822");  	                		  	                 	            
    	                startActivity(Intent.createChooser(sendIntent, "Choose Email Client"));
	    		        }
	    		     }
 					); 
            }  

       @Override
 	    protected Dialog onCreateDialog(final int id) {
 	    final Dialog dialog;
 	    if (id == dialogId) 
 	    {
 	    Map<String, Integer> images = new HashMap<String, Integer>();
 	    // Icons for directory entries and the bmp extension.
 	    images.put(".", R.drawable.icon);
 	    images.put("..", R.drawable.icon);
 	    images.put("/", R.drawable.icon);
 	    images.put("bmp", R.drawable.icon);
 	    images.put("", R.drawable.icon);

 	    // Passes a ".bmp;" filter and the icon map; the callback below receives the selection.
 	    dialog = FileChooserDialog.createDialog(id, EmailActivity.this, "email",new BundleCallback() {
 	    // Called with the chosen file's path.
 	     @Override
 	     public void accept(Bundle result) {
 	     // The chosen path goes into the file field, which the send button reads.
 	     fileField.setText(result.getString("path"));
 	     }
 	    }, ".bmp;", images);
 	    }
 	    else {
 	    dialog = null;
 	    }
 	    return dialog;
 	    }

    @Override
 	      public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back or Home opens Register, finishes this screen and consumes the event.
		  if((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_HOME)  ) 
      	           {
      	        	   Intent intent = new Intent();
	            	   intent.setClass(EmailActivity.this, Register.class);
            	       startActivity(intent);
	            	   finish();
	            	   return true;
      	           }
 		  return super.onKeyDown(keyCode, event);  
    }   
      

}
