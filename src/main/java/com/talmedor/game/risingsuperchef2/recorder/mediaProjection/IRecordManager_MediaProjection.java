/*
 * Extends the recorder callback interface with a notice that the user declined screen capture.
 */
package com.talmedor.game.risingsuperchef2.recorder.mediaProjection;

import com.talmedor.game.risingsuperchef2.recorder.IRecordManager;

public interface IRecordManager_MediaProjection extends IRecordManager {
	public void onMediaProjectionRecordCanceled();
}
