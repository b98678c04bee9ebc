/*
 * Bridges the DataEye analytics SDK to native game code. The constructor stores itself in a static
 * field and registers a config-update listener. Then, on the UI thread, it resumes the agent,
 * requests an online config update and notifies native code through onInit. Later config updates
 * arrive through the listener and reach native code as onUpdateOnlineParameters. Both native
 * callbacks run on the GL thread and receive the index passed to the constructor. Most tracking
 * methods post their SDK call to the UI thread and name levels "level" followed by the number.
 */
package com.talmedor.game.MSInterface;

import android.content.Context;

import com.dataeye.ConfigParamsUpdateListener;
import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCCoin;
import com.dataeye.DCConfigParams;
import com.dataeye.DCEvent;
import com.dataeye.DCItem;
import com.dataeye.DCVirtualCurrency;
import com.dataeye.plugin.DCLevels;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSAnalyticsProvider_DataEye {

	private Cocos2dxActivity mAct = null;
	private int mNativeIndex = 0;
	/**
	 * Set by the constructor. The static onPause and onResume forward to DCAgent only after an
	 * instance has been created.
	 */
	private static MSAnalyticsProvider_DataEye mInstance = null;

	MSAnalyticsProvider_DataEye(int nativeIndex) {

		mInstance = this;
		mNativeIndex = nativeIndex;

		mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();

		DCAgent.setReportMode(1);

		// Registered before update() is posted below, so the listener is already in place when
		// that update is requested.
		DCConfigParams.setConfigParamsUpdateListener(new ConfigParamsUpdateListener() {
			@Override
			public void callback() {
				notifyUpdatedOnlineConfigs();
			}
		});

		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCAgent.onResume(mAct);
				DCConfigParams.update();

				notifyInit();
			}
		});
	}

	public static void onPause(Context ctx) {
		if (mInstance != null)
			DCAgent.onPause(ctx);
	}

	public static void onResume(Context ctx) {
		if (mInstance != null)
			DCAgent.onResume(ctx);
	}

	public void onKillProcessOrExit() {
		DCAgent.onKillProcessOrExit();
	}
	
	public void setUserLevel(final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCAccount.setLevel(level);
			}
		});
	}
	
	/**
	 * For example, level 7 gives "level7".
	 */
	private String getLevelId(int level) {
		return "level" + level;
	}

	public void finishLevel(final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCLevels.complete(getLevelId(level));
			}
		});
	}

	public void startLevel(final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCLevels.begin(getLevelId(level));
			}
		});
	}

	public void failLevel(final int level, final String reason) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String levelId = getLevelId(level);
				String localReason = reason;
				// A null reason is reported as "failed". Other reasons, including an empty string,
				// pass through as given.
				if(localReason == null)
					localReason = "failed";
				DCLevels.fail(levelId, localReason);
			}
		});
	}

	public void buyItem(final String item, final String item_type, final int amount, final int price, final String currency, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String file_id = getLevelId(level);
				// The same level id is passed for both of the last two arguments.
				DCItem.buyInLevel(item, item_type, amount, price, currency, file_id, file_id);
			}
		});
	}
	
	public void gainItem(final String item, final String item_type, final String gainMethod, final int amount, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCItem.getInLevel(item, item_type, amount, gainMethod, getLevelId(level));
			}
		});
	}
	
	public void useItem(final String item, final String item_type, final int amount, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The consumption reason is always the fixed string "consume".
				DCItem.consumeInLevel(item, item_type, amount, "consume", getLevelId(level));
			}
		});
	}

	public void setCoinNum(final int num, final String type) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCCoin.setCoinNum(num, type);
			}
		});
	}

	public void spendCoin(final String type, final int amount, final int remain, final String usage ,final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// usage moves to the first argument of the SDK call, ahead of type. gainCoin
				// reorders its arguments the same way.
				DCCoin.lostInLevel(usage, type, amount, remain, getLevelId(level));
			}
		});
	}

	public void gainCoin(final String type, final int amount, final int remain, final String usage ,final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DCCoin.gainInLevel(usage, type, amount, remain, getLevelId(level));
			}
		});
	}

	public void trackPayment(final String receiptId, final String item_id, final String currency, final float revenue, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The payment source is always the fixed string "GooglePlay".
				DCVirtualCurrency.paymentSuccessInLevel(receiptId,
						item_id,
						revenue,
						currency,	// currency
						"GooglePlay", // source
						getLevelId(level));
			}
		});
	}

	/**
	 * attributes alternates keys and values. For a length of 5, kLen is 2, so two pairs are sent
	 * and the trailing key is ignored. A null array or one with fewer than two entries sends the
	 * event without a map. A repeated key keeps its last value.
	 */
	public void logEvent(String eventId, String[] attributes) {
		final String innerEventId = eventId;
		final String[] innerAttributes = attributes;

		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> keyMap = null;
				if (innerAttributes != null) {
					int kLen = innerAttributes.length / 2;
					if (kLen > 0) {
						keyMap = new HashMap<String, String>(kLen);

						for (int i = 0; i < kLen; i++) {
							String key = innerAttributes[i * 2];
							String val = innerAttributes[i * 2 + 1 ];

							keyMap.put(key, val);
						}
					}
				}
				if (keyMap == null) {
					DCEvent.onEvent(innerEventId);
				} else {
					DCEvent.onEvent(innerEventId, keyMap);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread, not the UI thread. It passes null as the default, so an unknown
	 * parameter yields null.
	 */
	public String getOnlineParameter(String paramName) {
		final String innerParamName = paramName;
		return DCConfigParams.getParameterString(innerParamName, null);
	}

	/**
	 * Moves the listener's callback onto the GL thread before it calls into native code.
	 */
	private void notifyUpdatedOnlineConfigs() {
		mAct.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onUpdateOnlineParameters(mNativeIndex);
			}
		});
	}

	private void notifyInit() {
		mAct.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onInit(mNativeIndex);
			}
		});
	}

	/**
	 * Implemented in native code. Both natives receive the index given to the constructor.
	 */
	native private void onInit(int nativeIndex);
	native private void onUpdateOnlineParameters(int nativeIndex);
}
