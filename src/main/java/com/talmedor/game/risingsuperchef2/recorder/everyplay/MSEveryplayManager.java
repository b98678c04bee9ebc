/*
 * Bridges the game's recorder interface to the Everyplay SDK. A lazily created singleton
 * configures and initialises Everyplay against the current Cocos2dxActivity. It then posts start,
 * stop, pause and resume to the GL thread, and playback of the last recording to the UI thread,
 * each only when Everyplay reports that recording is supported. Everyplay calls back through the
 * IEveryplayListener methods, most of which only log. When recording stops, the stop callback
 * searches the app cache's sessions folder for MP4 files, picks one, and hands its path to the
 * IRecordManager delegate set through setDelegate.
 */
package com.talmedor.game.risingsuperchef2.recorder.everyplay;

import android.os.Environment;
import android.util.Log;

import com.everyplay.Everyplay.Everyplay;
import com.everyplay.Everyplay.IEveryplayListener;
import com.talmedor.game.risingsuperchef2.recorder.IRecordManager;
import com.talmedor.game.risingsuperchef2.recorder.IRecorder;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSEveryplayManager implements IEveryplayListener, IRecorder {
	/**
	 * Created on the first getInstance call; getInstance does no locking.
	 */
	private static MSEveryplayManager s_instance = null;
	/**
	 * Receives the finished video path; stays null until setDelegate is called.
	 */
	private IRecordManager delegate = null;
	private Cocos2dxActivity m_activity = null;
	/**
	 * Set true in onEveryplayReadyForRecording and never reset in this class.
	 */
	private boolean m_isReady = false;
	
	public MSEveryplayManager() {
		// The cast assumes the Cocos2dx context is the running activity; any other context throws
		// ClassCastException here.
		m_activity = (Cocos2dxActivity)(Cocos2dxActivity.getContext());
		
		Everyplay.configureEveryplay("YOUR_EVERYPLAY_CLIENT_ID", "YOUR_EVERYPLAY_CLIENT_SECRET",
	            "https://m.everyplay.com/auth");

	    // Registers this object as the Everyplay listener, so the callbacks below report back to
	    // this instance.
	    Everyplay.initEveryplay(this, m_activity);
	}
	
	static public MSEveryplayManager getInstance() {
		if (s_instance == null) {
			s_instance = new MSEveryplayManager();
		}
		return s_instance;
	}
	
	/**
	 * Returns false whatever the device is, independent of the flags Everyplay logs in
	 * onEveryplayReadyForRecording.
	 */
	public static boolean isSupported() {
		return false;
	}
	
	@Override
	public void setDelegate(IRecordManager del) {
		delegate = del;
	}
	
	@Override
	public void startRecording() {
		// The support check runs on the calling thread, and when it is false the request is
		// dropped without notice. The SDK call itself is posted to the GL thread, where the game
		// renders.
		if (Everyplay.isRecordingSupported()) {  
	        m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                Everyplay.startRecording(); 
	            } 
	        });
	    }
	}

	@Override
	public void stopRecording() {
		if (Everyplay.isRecordingSupported()) {
			m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                Everyplay.stopRecording(); 
	            } 
	        });
		}
	}

	@Override
	public void pauseRecording() {
		if (Everyplay.isRecordingSupported()) {
			m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                Everyplay.pauseRecording(); 
	            } 
	        });
		}
	}

	@Override
	public void resumeRecording() {
		if (Everyplay.isRecordingSupported()) {
			m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                Everyplay.resumeRecording(); 
	            } 
	        });
		}
	}

	@Override
	public void playLastVideo() {
		if (Everyplay.isRecordingSupported()) {
			// Unlike the recording controls, playback is posted to the UI thread.
			m_activity.runOnUiThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                Everyplay.playLastRecording(); 
	            } 
	        });
		}
	}
	
	/**
	 * Forwards a finished path to the delegate, and does nothing when no delegate is set.
	 */
	public void onRecordCompelte(String videoPath) {
		if (delegate != null) {
			delegate.onRecordCompelte(videoPath);
		}
	}

	// IEveryplayListener
	@Override
	public void onEveryplayShown() {
		Log.v("Everyplay", "onEveryplayShown");
	}

	@Override
	public void onEveryplayHidden() {
		Log.v("Everyplay", "onEveryplayHidden");
	}

	@Override
	public void onEveryplayReadyForRecording(int status) {
		// Marks readiness first, then logs both the recording-support and general-support flags;
		// the status argument is not read.
		m_isReady = true;
		Log.v("Everyplay", "onEveryplayReadyForRecording");
		
		boolean isRecordingSupported = Everyplay.isRecordingSupported();
		Log.v("Everyplay", " isSupported : " +  String.valueOf(isRecordingSupported));
		
		boolean isSupported = Everyplay.isSupported();
		Log.v("Everyplay", " isSupported : " +  String.valueOf(isSupported));
	}

	@Override
	public void onEveryplayRecordingStarted() {
		Log.v("Everyplay", "onEveryplayRecordingStarted");
	}

	@Override
	public void onEveryplayRecordingStopped() {
		Log.v("Everyplay", "onEveryplayRecordingStopped");
		
		// /storage/sdcard0/Android/data/com.talmedor.game.risingsuperchef2/cache/sessions/1504781217/video_session_winch/video_session.mp4
		String appCachePath ;
        // Uses the external cache when external storage is mounted or is built in (not removable);
        // otherwise it falls back to the internal cache.
        if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
     		   !Environment.isExternalStorageRemovable() ) {
     	   appCachePath = Cocos2dxActivity.getContext().getExternalCacheDir().getPath();
        } else {
     	   appCachePath = Cocos2dxActivity.getContext().getCacheDir().getPath();
        }
        
        // The sessions folder sits under whichever cache was chosen, and the path example above
        // shows the session folder and MP4 nested beneath it.
        String everyplayCache = appCachePath + File.separator + "sessions";
       // Gives "" when no MP4 is found, and that empty path is still logged and passed on.
       String videoPath = getMP4FromDir( new File(everyplayCache));
		
		Log.d("videoPath : ", videoPath);
		
		// 回调给 delegate
		delegate.onRecordCompelte(videoPath);
	}

	@Override
	public void onEveryplayFaceCamSessionStarted() {
		Log.v("Everyplay", "onEveryplayFaceCamSessionStarted");
		
	}

	@Override
	public void onEveryplayFaceCamRecordingPermission(int permission) {
		Log.v("Everyplay", "onEveryplayFaceCamRecordingPermission");
		
	}

	@Override
	public void onEveryplayFaceCamSessionStopped() {
		Log.v("Everyplay", "onEveryplayFaceCamSessionStopped");
	}

	@Override
	public void onEveryplayUploadDidStart(int uploadId) {
		Log.v("Everyplay", "onEveryplayUploadDidStart");
	}

	@Override
	public void onEveryplayUploadDidProgress(int uploadId, double progress) {
		Log.v("Everyplay", "onEveryplayUploadDidProgress");
	}

	@Override
	public void onEveryplayUploadDidComplete(int uploadId) {
		Log.v("Everyplay", "onEveryplayUploadDidComplete");
	}

	@Override
	public void onEveryplayThumbnailReadyAtTextureId(int thumbnailId, int textureId) {
		Log.v("Everyplay", "onEveryplayThumbnailReadyAtTextureId");
	}

	@Override
	public void onEveryplayAccountDidChange() {
		Log.v("Everyplay", "onEveryplayAccountDidChange");
		
	}
    
    /**
     * Collects every file under root and keeps those ending in .mp4. A single match is returned as
     * is. Of several, the one whose path below root starts with the highest number (the session
     * folder) wins. If there is no match, the result is "".
     */
    private String getMP4FromDir(File root) {
    	Vector<String> mp4List = new Vector<String>();
    	Vector<String> pathList = new Vector<String>();
    	
    	pathList = getAllFiles(root);
    	
    	// get mp4 array
    	for (String path : pathList) {
    		Log.d("Everyplay Sessions : ", path);
    		
    		// The suffix test is case-insensitive, so ".MP4" also matches.
    		if(path.toLowerCase().endsWith(".mp4")){
    			mp4List.add(path);
    		}
    	}
    	
    	// get video file path
    	if (mp4List.size() > 0) {
    		
    		if (mp4List.size() == 1) {
    			return mp4List.get(0);
    		} else if(mp4List.size() > 1) {
    			String videoPath = "";
    			int videoIndex = -1;
    			for (String path : mp4List) {
    				// The root path's length is cut off the front, so digits in the cache location
    				// itself are ignored, and the first run of digits comes from the session
    				// folder name. Example: with root/12/a.mp4 and root/7/b.mp4, 12 beats 7, so
    				// root/12/a.mp4 is returned.
    				final String REGEX = "[0-9]+";
        	        final Pattern pattern = Pattern.compile(REGEX);
        	        final Matcher matcher = pattern.matcher(path.substring(root.getPath().length()));
        	        if (matcher.find()) {
        	        	// A run of digits beyond int range makes parseInt throw
        	        	// NumberFormatException. On equal numbers, the first path seen is kept.
        	        	int index = Integer.parseInt(matcher.group());
        	        	if (index > videoIndex) {
        	        		videoIndex = index;
        	        		videoPath = path;
        	        	}
        	        }
        	        
    			}
    			// Stays "" if none of the MP4 paths has digits below root.
    			return videoPath;
    		}
    	}
    	
    	return "";
    }
    
    private Vector<String> getAllFiles(File root) {
        Vector<String> fileNames = new Vector<String>();
        // listFiles returns null when root is not a readable directory, which yields an empty
        // list.
        File[] files = root.listFiles();
        if (files == null) return fileNames;
        for (File f : files) {
            if (f.isDirectory()) {
            	// Recurses into subfolders, so the result holds files at any depth but no
            	// directories.
            	fileNames.addAll(getAllFiles(f));
            } else {
            	Log.v("File path:", f.getAbsolutePath());
            	fileNames.add(f.getAbsolutePath());
            }
        }
        return fileNames;
    }
}
