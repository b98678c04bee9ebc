/*
 * Implements the recorder interface with Android's screen-capture API. On API 21+, the singleton
 * binds RecordService when it is created, and once bound passes it the screen's pixel size and
 * density. startRecording only asks the user for capture consent through an activity result. The
 * host activity has to route onActivityResult here: approval obtains a MediaProjection, hands it
 * to the service and starts recording, while refusal notifies the delegate. Stop, pause and resume
 * are posted to the GL thread and go through the bound service, and a stop reports the file path
 * to the delegate only if that file exists.
 */
package com.talmedor.game.risingsuperchef2.recorder.mediaProjection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talmedor.game.RequestCodes;
import com.talmedor.game.risingsuperchef2.recorder.IRecordManager;
import com.talmedor.game.risingsuperchef2.recorder.IRecorder;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSRecord_MediaProjection implements IRecorder {
	private static MSRecord_MediaProjection s_instance = null;
	/**
	 * setDelegate casts whatever it receives to this type, so a plain IRecordManager without the
	 * cancel callback throws ClassCastException there.
	 */
	private IRecordManager_MediaProjection delegate = null;
	private Cocos2dxActivity m_activity = null;
	
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	
	/**
	 * Null until onServiceConnected runs; startRecording and stopRecording test for it and do
	 * nothing until then.
	 */
	private RecordService recordService;
	
	// Service Connection
	private ServiceConnection connection = new ServiceConnection() { 
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) { 
			// The full display size becomes the virtual display and video size, replacing the
			// service's 720x1280 default.
			DisplayMetrics metrics = new DisplayMetrics();     
			m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
			recordService = binder.getRecordService(); 
			recordService.setConfig(metrics.widthPixels , metrics.heightPixels, metrics.densityDpi);
		} 

		@Override
		public void onServiceDisconnected(ComponentName arg) { 
		} 
	};
	
	public MSRecord_MediaProjection() {
		m_activity = (Cocos2dxActivity)(Cocos2dxActivity.getContext());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			projectionManager = (MediaProjectionManager)m_activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	        
			Intent intent = new Intent(m_activity,RecordService.class );
			// BIND_AUTO_CREATE creates the service if needed. Binding completes asynchronously, so
			// recordService is only set later, in onServiceConnected.
			m_activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
	}
	
	static public MSRecord_MediaProjection getInstance() {
		if (s_instance == null) {
			s_instance = new MSRecord_MediaProjection();
		}
		return s_instance;
	}
	
	// clear
	public void onDestory() {
		// Unbinds only on API 21+, the same condition under which the constructor bound.
		if (connection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			m_activity.unbindService(connection);
		}
	}
	
	@Override
	public void setDelegate(IRecordManager del) {
		delegate = (IRecordManager_MediaProjection )del;
	}
	
	@Override
	public void startRecording() {
		// Does nothing until recordService is bound. This only asks for consent; recording itself
		// begins in onActivityResult.
		if (recordService != null && !recordService.isRunning() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			m_activity.runOnGLThread(new Runnable() { 
				@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	            @Override 
	            public void run() { 
	            	Intent captureIntent = projectionManager.createScreenCaptureIntent();
		            // REQUEST_RECORD_CODE is the request code that onActivityResult matches.
		            m_activity.startActivityForResult(captureIntent, RequestCodes.REQUEST_RECORD_CODE);
	            } 
	        });
		}
	}

	@Override
	public void stopRecording() {
		// Acts only on a bound service whose running flag is set; the exists check below reports a
		// path to the delegate only when the file is present.
		if (recordService != null && recordService.isRunning() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	            	recordService.stopRecord();
	            	// The path is recomputed from the record manager's cache path, so it names the
	            	// same file the service wrote to.
	            	String videoPath = recordService.getRecordFilePath();
	            	Log.v("VideoPath", videoPath);
	            	File file = new File(videoPath);
	            	if(file.exists()) {
	            		delegate.onRecordCompelte(videoPath);
	            	}
	            } 
	        });
		}
	}

	@Override
	public void pauseRecording() {
		// Pause and resume need API 24 (N) or above, as RecordService does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                // The service is checked when the runnable executes on the GL thread, not when
	                // the call is made.
	                if (recordService != null && recordService.isRunning()) {
	                	recordService.pauseRecord();
	                }
	            } 
	        });
		}
	}

	@Override
	public void resumeRecording() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			m_activity.runOnGLThread(new Runnable() { 

	            @Override 
	            public void run() { 
	                // pausing keeps the running flag set
	                if (recordService != null && recordService.isRunning()) {
	                	recordService.resumeRecord();
	                }
	            } 
	        });
		}
	}

	@Override
	public void playLastVideo() {
		
	}
	
	// onActivityResult
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes fall through untouched, so the host activity can pass every result
		// here.
		if (requestCode == RequestCodes.REQUEST_RECORD_CODE) {
			if (resultCode == Activity.RESULT_OK) {
            	Log.d(" MediaProjection : ", " User allow record screen!");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
                    // The consent result code and data intent are turned into the projection.
                    // recordService is expected to be bound by now, because startRecording only
                    // asks for consent once it is set.
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    recordService.setMediaProject(mediaProjection);
                    recordService.startRecord();
                }
            } else {
            	Log.d(" MediaProjection : ", " User canceled record screen!");
            	// Any result other than RESULT_OK counts as a cancel.
            	delegate.onMediaProjectionRecordCanceled();
            }
		}
	}
	
	// onRequestPermissionsResult
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
