/*
 * Lists .h264 files from the external Download folder and, depending on the dellabel extra, plays
 * or deletes the one tapped. items and paths are parallel lists rebuilt by every getFileDir call,
 * so one list position indexes both. Playing stores the path in the "VIDEO" preferences and then
 * starts Video with that path plus the size and ids received from the launcher. Deleting removes
 * the file and lists the root folder again.
 */
package com.cyrovik.mrkv8;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Play extends ListActivity {

	private TextView mPath;  
    private ListView fileList;
    private List<String> items = null;  
    private List<String> paths = null;  
    /**
     * Set during construction, before onCreate runs; null when storage is not mounted.
     */
    private String rootPath = getDownloadDir();  
    private String curPath;
       
    
	int videoType=0;
    long userId=13500000000l;
    int videoHeight=0;
    int videoWidth=0;
    int dellabel=0;
    
	public String getDownloadDir() {  
					File sdDir = null;
					boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	
					if (sdCardExist) {
						sdDir = Environment.getExternalStorageDirectory();// get directory 
					}
					// null without storage; onCreate then lists nothing.
					return sdDir == null ? null : sdDir.toString() + "/Download";					
		}

    
    
	/**
	 * Only names ending in .h264, in any letter case, are listed, so "clip.H264" shows while
	 * ordinary subfolders do not. Below the root, the first entry points to the parent folder.
	 */
	private void getFileDir(String filePath) {  
		mPath.setText(filePath);
		items = new ArrayList<String>();  
		paths = new ArrayList<String>();  
		File f = new File(filePath);  
		File[] files = f.listFiles();  
            if (!filePath.equals(rootPath)) {
                items.add("Back to ../");  
                paths.add(f.getParent());               
            }
		// listFiles() returns null when the directory is missing or unreadable
		if (files != null) {
		for (int i = 0; i < files.length; i++) {  
			File file = files[i];  
	           if ((!file.getName().equals("LOST.DIR"))&&
	        	   (file.getName().toLowerCase().endsWith(".h264")) ){ 
	               items.add(file.getName()); 	               
	               paths.add(file.getPath()); 
	           }              
		}	
		}
        setListAdapter(new ArrayAdapter<String>(this,R.layout.file_row, items));
	}
	    
	/**
	 * Saves type false and the current path to the "VIDEO" preferences with a synchronous commit,
	 * launches Video with type 0, then finishes this list.
	 */
	private void openVideo() {
	              SharedPreferences filename = getSharedPreferences("VIDEO", MODE_PRIVATE);
	              SharedPreferences.Editor editor = filename.edit();
	              editor.putBoolean("type",false);
	              editor.putString("file",  curPath);
	              editor.commit();   
	              Intent intentdetect = new Intent();
	        	  intentdetect.setClass(Play.this, Video.class);
	        	  
	        	  Bundle bundlePlay = new Bundle(); 
	        	  bundlePlay.putInt("type",0);		        	              	            	 
	        	  bundlePlay.putString("file",curPath);	
	        	  bundlePlay.putInt("CHANNELS",videoType);			    	    
	        	  bundlePlay.putInt("width",videoWidth);
	        	  bundlePlay.putInt("high",videoHeight);
	        	  bundlePlay.putLong("CHANNEL", userId);
	        	  
	        	  intentdetect.putExtras(bundlePlay);
	        	  startActivity(intentdetect);
	        	  Play.this.finish();
	}
	    
	    

	    
// delete a file, or a directory together with its contents
public boolean deleteRecursive(File dirFile) {  
        // Children are removed depth first because a directory is deleted only when empty. The
        // result is true whenever the path existed, so callers check existence afterwards.
        if (!dirFile.exists()) {  
	           return false;  
		}  
	   if (dirFile.isFile()) {  
	      dirFile.delete();  
	   } else if (dirFile.isDirectory()){  
	         File[] files = dirFile.listFiles();  
	       for (int i = 0; i < files.length; i++) {  
	             deleteRecursive(files[i]);  
	      }  
	   }  
	   dirFile.delete();
	  
	   return true;  
 }
	    
@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		mPath = findViewById(R.id.mPath);   	  
		fileList = findViewById(R.layout.file_row); 

        if (rootPath != null)
        	getFileDir(rootPath);  
        // Extras are read after the first listing. A missing key reads as 0, so a launch without
        // dellabel opens files rather than deleting them.
        Bundle bundle=getIntent().getExtras();
        videoType=bundle.getInt("Video");   
		videoWidth=bundle.getInt("width");
		videoHeight=bundle.getInt("high");
		userId=bundle.getLong("userid");
		dellabel=bundle.getInt("dellabel");
	}

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back or Home returns to FacedetectActivity and closes the list.
		if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode==KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent();	
			intent.setClass(Play.this,FacedetectActivity.class);
			startActivity(intent);
			Play.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	    
	    
@Override  
protected void onListItemClick(ListView l, View v, int position, long id) {
	// curPath is set before the type test and cleared for folders, so it names a file only when
	// openVideo runs.
	File file = new File(paths.get(position));      
	curPath=paths.get(position);
	if (file.isDirectory())   { 
		getFileDir(paths.get(position)); 
		curPath="";
	} else  {        
	    if(dellabel==0){
		   openVideo();   	
	    }
	    else{
	    	// Success is judged by whether the file still exists, and the list returns to the root
	    	// folder either way.
	    	this.deleteRecursive(file);
	    	Toast toast=Toast.makeText(getApplicationContext(), file.exists() ? "delete file failed!" : "delete file successful!", Toast.LENGTH_LONG);	    
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();    	
	        getFileDir(rootPath);  
	    }
	}
}  
}
