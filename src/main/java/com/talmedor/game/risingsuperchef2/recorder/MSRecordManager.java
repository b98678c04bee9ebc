/*
 * Picks a screen-recording backend for the device, forwards recording commands to it, and reports
 * support state and finished recordings to native code through JNI. On Android 5.0 and later it
 * uses the MediaProjection recorder; otherwise it uses Everyplay when
 * MSEveryplayManager.isSupported() is true, and otherwise it uses no recorder. The manager
 * registers itself as the chosen recorder's delegate. Every change to the support flags goes
 * through onRecordState, which also pushes the new state to JNISupportState.
 */
package com.talmedor.game.risingsuperchef2.recorder;

import android.os.Build;
import android.util.Log;

import com.talmedor.game.risingsuperchef2.recorder.everyplay.MSEveryplayManager;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.IRecordManager_MediaProjection;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.MSRecord_MediaProjection;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSRecordManager implements IRecordManager_MediaProjection {

    private static MSRecordManager s_instance = null;

    /**
     * Values for recType, passed to native code through JNISupportState.
     */
    public static final int RECORD_TYPE_UNSUPPORT       = 0;
    public static final int RECORD_TYPE_EVERYPLAY       = 1;
    public static final int RECORD_TYPE_SHAREREC        = 2;
    public static final int RECORD_TYPE_MEDIAPROJECTION = 3;

    /**
     * m_record is null whenever m_isSupportRecord is false, so every command checks that flag
     * before calling the recorder.
     */
    private int         m_recordType    = RECORD_TYPE_UNSUPPORT;
    private IRecorder   m_record        = null;

    private boolean     m_isSupportPause   = false;
    private boolean     m_isSupportRecord  = false;

    public static MSRecordManager getInstance(){
        if(s_instance == null){
            s_instance = new MSRecordManager();
        }
        return s_instance;
    }

    /**
     * Choosing a recorder here means native code receives a support-state notification as soon as
     * an instance is built.
     */
    public MSRecordManager(){
        chooseRecorder();
    }

    public void chooseRecorder(){

        // LOLLIPOP is API level 21, the level at which the MediaProjection recorder is chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_record = MSRecord_MediaProjection.getInstance();
            m_record.setDelegate(this);
            m_isSupportRecord = true;
            m_isSupportPause = false;

            m_recordType = RECORD_TYPE_MEDIAPROJECTION;
        }
        else if(MSEveryplayManager.isSupported()){
            m_record = MSEveryplayManager.getInstance();
            m_record.setDelegate(this);

            m_isSupportRecord = true;
            m_isSupportPause = true;

            m_recordType = RECORD_TYPE_EVERYPLAY;
        }
        else{
            m_record     = null;

            m_isSupportRecord = false;
            m_isSupportPause = true;

            m_recordType = RECORD_TYPE_UNSUPPORT;
            Log.v("MSRecordManager","This Devices is not support record screen.");
        }
        Log.v("RecordState","SupportRecord="+m_isSupportRecord+" SupportPause="+m_isSupportPause+" RecordType="+m_recordType);
        // Writes the same values back into the fields and notifies native code, so each selection
        // is reported.
        onRecordState(m_isSupportRecord, m_isSupportPause, m_recordType);
    }

    public void startRecording(){
        Log.v("JAVA RecordManager","startRecording");
        // Recording may have been turned off, for example after a MediaProjection cancel, so
        // selection is retried before giving up.
        if(!m_isSupportRecord){
            chooseRecorder();
        }
        if(m_isSupportRecord) {
            m_record.startRecording();
        }
    }

    public void stopRecording(){
        Log.v("JAVA RecordManager","stopRecording");
        if(m_isSupportRecord) {
            m_record.stopRecording();
        }
    }

    public void pauseRecording(){
        Log.v("JAVA RecordManager","pauseRecording");
        // Pausing needs both recording support and pause support; the MediaProjection backend sets
        // pause support to false, so these calls do nothing for it.
        if(m_isSupportRecord && m_isSupportPause) {
            m_record.pauseRecording();
        }
    }

    public void resumeRecording(){
        Log.v("JAVA RecordManager","resumeRecording");
        if(m_isSupportRecord && m_isSupportPause) {
            m_record.resumeRecording();
        }
    }


    @Override
    public String getDiskCachePath() {
        // Recorders that ask for a disk cache path get the app's cache directory from the
        // cocos2d-x context.
        return Cocos2dxActivity.getContext().getCacheDir().getPath();
    }

    @Override
    public void onRecordCompelte(String path){
        JNIRecordComplete(path);
    }

    @Override
    public void onRecordState(boolean supportRec,boolean supportPause,int recType){
        m_isSupportRecord  = supportRec;
        m_isSupportPause   = supportPause;
        m_recordType       = recType;

        JNISupportState(supportRec, supportPause, recType);
    }

    @Override
    public void onMediaProjectionRecordCanceled() {
        // Clearing the recorder and marking recording unsupported makes the next startRecording
        // run chooseRecorder again, instead of calling a cancelled recorder.
        m_record = null;
        onRecordState(false,true,RECORD_TYPE_UNSUPPORT);
    }

    public static native void JNIRecordComplete(String path);
    public static native void JNISupportState(boolean supportRec,boolean supportPause,int recType);
}
