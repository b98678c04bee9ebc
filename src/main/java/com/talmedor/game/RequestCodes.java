package com.talmedor.game;

/**
 * Permission request codes use the 1000 range and activity request codes the 2000 range, so a
 * permission result and an activity result never share a value.
 */
public class RequestCodes {

	// Request code for phone state
    public static final int PERMISSION_PHONE_STATE = 1001;
    // Request code for storage
    public static final int PERMISSION_STORAGE_STATE = 1002;
    // Request code for record
    public static final int PERMISSION_RECORD_AUDIO_STATE = 1003;
    // Request code for camera
    public static final int PERMISSION_CAMERA_STATE = 1004;
    // Request code for album permission
    public static final int PERMISSION_ALBUM_STATE = 1005;
	
    // Request code for camera
    public static final int REQUEST_CAMERA_CODE = 2001;
    // Request code for album
    public static final int REQUEST_ALBUM_CODE = 2002;
    // Request code for record
    public static final int REQUEST_RECORD_CODE = 2003;
}
