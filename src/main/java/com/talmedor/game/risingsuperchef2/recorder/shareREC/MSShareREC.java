/*
 * Implements IRecorder as a recorder that reports itself unsupported. The static isSupported
 * always returns false, and the constructor sets m_isSupported to false. The start, pause, resume,
 * stop and playback calls, and onStateChange, return at once without acting.
 */
package com.talmedor.game.risingsuperchef2.recorder.shareREC;

import com.talmedor.game.risingsuperchef2.recorder.IRecordManager;
import com.talmedor.game.risingsuperchef2.recorder.IRecorder;

import org.cocos2dx.lib.Cocos2dxActivity;


public class MSShareREC implements IRecorder {
	private IRecordManager delegate = null;
	 	 
	private boolean m_isSupported = false;
	private Cocos2dxActivity m_activity = null;
	
	
	public enum LevelVideoQuality {
		LEVEL_SUPER_LOW,
		LEVEL_VERY_LOW,
		LEVEL_LOW,
		LEVEL_MEDIUN,
		LEVEL_HIGH,
		LEVEL_VERY_HIGH,
		LEVEL_SUPER_HIGH
	}
	
	public enum LevelMaxFrameSize {
		LEVEL_480_360,
		LEVEL_1280_720,
		LEVEL_1920_1080
	}
	
	/**
	 * Static, so it can be asked before any instance exists.
	 */
	public static boolean isSupported() {
		return false;
	}
		
	public MSShareREC() {
		m_isSupported = false;
	}
	 	
	@Override
	public void setDelegate(IRecordManager del) {
		// Replaces any earlier delegate, and a null argument is stored as is.
		delegate = del;
	}
	
	@Override
	public void startRecording() {
	}
	
	@Override
	public void pauseRecording() {
	}
	
	@Override
	public void resumeRecording() {
	}
	
	@Override
	public void stopRecording() {
	}
	
	@Override
	public void playLastVideo() {
		
	}
	
	public void onStateChange(int state) {
	}


}
