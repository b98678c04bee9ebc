package com.talmedor.game.risingsuperchef2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.amazonaws.mobile.AWSMobileClient;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.talmedor.game.MSInterface.IAP.MSIAPGooglePlay;
import com.talmedor.game.MSInterface.IAP.util.IabHelper;
import com.talmedor.game.MSInterface.MSAdsAdmob;
import com.talmedor.game.MSInterface.MSAnalyticsProvider_DataEye;
import com.talmedor.game.MSInterface.MSAnalyticsProvider_Firebase;
import com.talmedor.game.MSInterface.MSAnalyticsUmeng;
import com.talmedor.game.MSInterface.MSSNSControllerFacebook;
import com.talmedor.game.RequestCodes;
import com.talmedor.game.risingsuperchef2.photoIntent.ImagePicker;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.MSRecord_MediaProjection;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class RSCActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The native side gets the asset manager before anything else in startup runs.
        setAssetManager(getAssets());

        checkPermissions();

        // The AWS clients need the application context before any interface uses them.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

        initInterfaces();

        // The photo picker works on this activity, which hands it its results.
        ImagePicker.getInstance().init(this);

        // to prevent the display from going to sleep while the app is running
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* analytics */
        MSAnalyticsUmeng.onResume(this);
        // Each resume call here has a matching call in onPause.
        MSAnalyticsProvider_DataEye.onResume(this);

		/* ads */
		MSAdsAdmob.onResume();

		/* sns */
		MSSNSControllerFacebook.getInstance().activate();
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* analytics */
		MSAnalyticsUmeng.onPause(this);
        MSAnalyticsProvider_DataEye.onPause(this);

		/* ads */
		MSAdsAdmob.onPause();

		/* sns */
		MSSNSControllerFacebook.getInstance().deactivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Deactivated here as well as in onPause, before the Cocos2d-x helper is ended.
		MSSNSControllerFacebook.getInstance().deactivate();
		Cocos2dxHelper.end();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		return super.onCreateView();
	}

	/**
	 * The AdWords report is wrapped so that a missing string resource or a reporter failure cannot
	 * abort onCreate. Any exception there is dropped.
	 */
	private void initInterfaces() {
		MSAnalyticsProvider_Firebase.init(this);
        MSAnalyticsUmeng.initAnalytics(this);
        MSSNSControllerFacebook.init(this);

        try {

            String adwordsConversionId = getString(R.string.adwords_conversion_id);
            String adwordsConversionTag = getString(R.string.adwords_conversion_tag);
            String adwordsConversionValue = getString(R.string.adwords_conversion_value);

            AdWordsConversionReporter.reportWithConversionId(
                    this.getApplicationContext(), adwordsConversionId, adwordsConversionTag, adwordsConversionValue,
                    false);

        } catch (Exception ex) {
        }
	}

    /**
     * On API 23 and above, READ_PHONE_STATE is asked for at runtime. The request code
     * PERMISSION_PHONE_STATE must match the case in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        // Android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, RequestCodes.PERMISSION_PHONE_STATE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        MSIAPGooglePlay msiap = MSIAPGooglePlay.getCurInstance();
        if (msiap != null) {
            IabHelper iabHelper = msiap.getIabHelper();
            // When billing consumes the result, Facebook never sees it.
            if ((iabHelper != null) && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // it is handled by in-app billing
                return;
            }
        }

        // for facebook
        MSSNSControllerFacebook.getInstance().onActivityResult(requestCode, resultCode, data);

        // The photo picker and the screen recorder get only their own request codes, since the
        // picker takes any canceled result as its own.
        if (requestCode == RequestCodes.REQUEST_CAMERA_CODE || requestCode == RequestCodes.REQUEST_ALBUM_CODE) {
            ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RequestCodes.REQUEST_RECORD_CODE) {
            MSRecord_MediaProjection.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The phone state outcome is just logged, and a denial changes nothing else. The camera
        // and album permissions go on to the photo picker.
        switch (requestCode) {

            case RequestCodes.PERMISSION_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {

                    Log.d("RequestPermission", "READ_PHONE_STATE permission granted!");
                } else {
                    Log.d("RequestPermission", "READ_PHONE_STATE permission denied!");
                }
                return;
            }
            case RequestCodes.PERMISSION_CAMERA_STATE:
            case RequestCodes.PERMISSION_ALBUM_STATE:
                ImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    private native void setAssetManager(AssetManager assetManager);
}
