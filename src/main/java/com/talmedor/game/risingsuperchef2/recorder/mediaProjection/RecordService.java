/*
 * A bound service that owns one MediaRecorder and records a MediaProjection into a fixed MP4 path.
 * The client binds it, sets screen size and density with setConfig, supplies a projection with
 * setMediaProject, then calls startRecord. startRecord prepares the recorder and mirrors the
 * screen onto the recorder's surface through a virtual display. stopRecord finishes the file and
 * releases the display and projection, and a stop less than one second after start is retried from
 * a background thread a second later. The running flag gates start and stop, while pause and
 * resume act on the recorder directly on API 24+.
 */
package com.talmedor.game.risingsuperchef2.recorder.mediaProjection;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.talmedor.game.risingsuperchef2.recorder.MSRecordManager;

import java.io.File;
import java.io.IOException;

public class RecordService extends Service {
	/**
	 * These defaults apply only if setConfig is never called; dpi stays 0 until then.
	 */
	private int width = 720;
	private int height = 1280;
	private int dpi;

	private boolean running;
	private MediaProjection mediaProjection;
	private MediaRecorder mediaRecorder;
	private VirtualDisplay virtualDisplay;
	private HandlerThread serviceThread;
	
	/**
	 * Volatile because the delayed-stop thread reads it to tell whether the same recording is
	 * still current.
	 */
	private volatile long m_startTime = 0;

	public class RecordBinder extends Binder {
		public RecordService getRecordService() {
			return RecordService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new RecordBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Started here and quit in onDestroy.
		serviceThread = new HandlerThread("service_thread", Process.THREAD_PRIORITY_BACKGROUND);
		serviceThread.start();

		running = false;
		// One recorder is reused throughout: stopRecord resets it, and initRecorder configures it
		// again for the next start.
		mediaRecorder = new MediaRecorder();
		
		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {  
		  
	        @Override  
	        public void onInfo(MediaRecorder mr, int what, int extra) {  
	        	Log.v("MediaRecorder listener", "what = " + what + "extra = " + extra);
	        }  
	    }); 
	}

	@Override
	public void onDestroy() {
		mediaRecorder.release();
		serviceThread.quit();
		super.onDestroy();
	}
	
	public void setMediaProject(MediaProjection project) {
		mediaProjection = project;
	}
	
	public boolean isRunning() {
		return running;
	}

	public void setConfig(int width, int height, int dpi) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;
	}

	public void prepare() {
		initRecorder();
		createVirtualDisplay();
	}

	// 开始录制
	public synchronized boolean startRecord() {
		boolean result = true;
		// A second start while running, or a start before setMediaProject, returns false without
		// touching the recorder.
		if (mediaProjection == null || running) {
			return false;
		}
		// Order matters here. The recorder must be prepared before its surface exists for the
		// virtual display, and the display must be created before start so frames reach it.
		initRecorder();
		createVirtualDisplay();
		mediaRecorder.start();
		running = true;
		
		m_startTime = System.currentTimeMillis();
		return result;
	}

	// 停止录制
	public synchronized boolean stopRecord() {
		boolean result = false;
		if (!running) {
			result = false;
		} else {
			long crtTime = System.currentTimeMillis();
			// Example: a stop 400 ms after start spawns a thread that retries at about 1400 ms and
			// then stops normally, yet this call already returns true.
			if((crtTime - m_startTime) < 1000) {
				final long startTime = m_startTime;
				new Thread(){
					@Override
					public void run() {
					     try {
					        Thread.sleep(1000);
					     } catch (InterruptedException e) {
					          e.printStackTrace();
					     }
					     // A retry left from an earlier recording does not stop a later one.
					     if (startTime == m_startTime) {
					          stopRecord();
					     }
					}
				}.start();
				
				result = true;
			}else {
				running = false;
				// reset returns the recorder to its idle state so initRecorder can configure it
				// again. Because the projection is stopped too, the next recording needs a new one
				// from setMediaProject.
				mediaRecorder.stop();
				mediaRecorder.reset();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					virtualDisplay.release();
					mediaProjection.stop();
				}
				result = true;
			}
		}
		return result;
	}
	
	// 暂停录制
	public void pauseRecord() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mediaRecorder.pause();
		}
	}
	
	// 暂停结束
	public void resumeRecord() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mediaRecorder.resume();
		}
	}

	private void createVirtualDisplay() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// AUTO_MIRROR copies the main screen's content onto the recorder's surface at the
			// configured size and density.
			virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
		}
	}

	private void initRecorder() {
		// MediaRecorder takes these in order: video source, then output format, then output file,
		// size and encoder, and prepare last.
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		// 存储路径
		String videoPath = getRecordFilePath();
		File videoFile = new File(videoPath);
		// mkdirs creates the parent folder; if no file was there it also makes a directory at the
		// file's own name. The existence check then deletes that directory or the previous
		// recording, leaving the name free.
		videoFile.mkdirs();
		if (videoFile.exists()) {
			videoFile.delete();
		}
		mediaRecorder.setOutputFile(videoPath);

		// 分辨率
		mediaRecorder.setVideoSize(width, height);

		// 视频编码
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		// 比特率
		mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);

		// 帧率
		mediaRecorder.setVideoFrameRate(30);
		try {
			// An IOException here is only printed; it is not passed back to startRecord.
			mediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getRecordFilePath() {
		// Built fresh on each call from the record manager's cache path, so this service and
		// MSRecord_MediaProjection agree on one ScreenRecord/shareVideo.mp4 file, and each
		// recording overwrites the last.
		return MSRecordManager.getInstance().getDiskCachePath() + File.separator + "ScreenRecord" + File.separator + "shareVideo.mp4";
	}
}
