/*
 * Reports game events to the AppsFlyer SDK from a Cocos2d-x activity. The constructor gets the
 * running Cocos2dxActivity and, on its UI thread, registers device identifiers and starts
 * tracking. Each track method then posts a Runnable to that same UI thread. The Runnable builds a
 * new map of event values and sends it under a fixed event name. Every event carries the user id
 * (normalised by getUserId) and the player's level, plus extra keys that depend on the event. The
 * activity reference is the only shared state, and it is set once in the constructor before any
 * track method can use it.
 */
package com.talmedor.game.MSInterface;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.talmedor.game.risingsuperchef2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSAnalyticsProvider_AppsFlyer {
	/**
	 * Set from Cocos2dxActivity.getContext() in the constructor. Each track method uses it both to
	 * post work to the UI thread and as the context passed to trackEvent.
	 */
	private Cocos2dxActivity mAct = null;

	/**
	 * Setup runs on the UI thread through runOnUiThread, so it may not have finished when the
	 * constructor returns. Runnables posted this way run in order, so track calls made after
	 * construction run after this setup.
	 */
	public MSAnalyticsProvider_AppsFlyer() {

		// The cast assumes the current Cocos2d-x context is a Cocos2dxActivity. Any other context
		// type throws ClassCastException here.
		mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All setup, including startTracking, happens only on API levels newer than
				// KitKat. On KitKat and below the Runnable does nothing.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					// getDeviceId is called only when READ_PHONE_STATE is granted. Without that
					// permission this block is skipped, and the Android ID below is still sent.
					if (ContextCompat.checkSelfPermission(mAct, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
						TelephonyManager tm = (TelephonyManager) mAct.getSystemService(Context.TELEPHONY_SERVICE);
						String imei = tm.getDeviceId();
						AppsFlyerLib.getInstance().setImeiData(imei);
					}

					String android_id = Settings.Secure.getString(mAct.getContentResolver(), Settings.Secure.ANDROID_ID);
					AppsFlyerLib.getInstance().setAndroidIdData(android_id);

					// Called after both identifier setters, so the IMEI (when available) and the
					// Android ID are already set when tracking starts. The dev key comes from the
					// app's string resources.
					AppsFlyerLib.getInstance().startTracking(mAct.getApplication(), mAct.getString(R.string.appsflyer_dev_key));
				}
			}
		});
	}

	/**
	 * Maps a null or empty id to "anonymous" so that CUSTOMER_USER_ID is never empty. For example,
	 * null and "" both give "anonymous", while "u42" passes through unchanged.
	 */
	private String getUserId(String userID) {
		return (userID == null || userID.isEmpty()) ? "anonymous" : userID;
	}

	/**
	 * Parameters are final because the anonymous Runnable captures them, and the same pattern
	 * repeats in every track method. Sends "af_login" with the user id and level.
	 */
	public void trackLogin(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call builds its own map inside its own Runnable, so no two events share a
				// map.
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_login", eventValues);
			}
		});
	}

	/**
	 * Sends "af_invite" with the same two values as trackLogin.
	 */
	public void trackInvite(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_invite", eventValues);
			}
		});
	}

	/**
	 * Sends "af_show_share" with the user id and level only.
	 */
	public void trackShowShare(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_show_share", eventValues);
			}
		});
	}

	/**
	 * Sends "af_start_share" with the user id and level only.
	 */
	public void trackStartShare(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_start_share", eventValues);

			}
		});
	}
	/**
	 * Sends "af_share" with the user id and level only.
	 */
	public void trackShare(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_share", eventValues);
			}
		});
	}

	/**
	 * Sends "af_level_start" with the user id and level.
	 */
	public void trackLevelStart(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_level_start", eventValues);

			}
		});
	}

	/**
	 * Sends "af_level_failed" with the user id and level. No failure reason is included.
	 */
	public void trackLevelFailed(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_level_failed", eventValues);
			}
		});
	}

	/**
	 * Reports under the event name "af_level_achieved" and adds the score alongside the level.
	 */
	public void trackLevelComplete(final String userID, final int level, final int score) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);
				eventValues.put(AFInAppEventParameterName.SCORE, score);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_level_achieved", eventValues);
			}
		});
	}

	/**
	 * Adds usage under the custom key "af_usage", amount as QUANTITY and the after value under
	 * "af_after". trackSpendCash uses the same layout.
	 */
	public void trackSpendCoin(final String userID, final String usage, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put("af_usage", usage);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_spent_coins", eventValues);
			}
		});
	}

	/**
	 * Uses the same layout as trackSpendCoin, except the method goes under "af_gain_method" and
	 * the event is "af_gain_coins".
	 */
	public void trackGainCoin(final String userID, final String gainMethod, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put("af_gain_method", gainMethod);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_gain_coins", eventValues);
			}
		});
	}

	/**
	 * Identical to trackSpendCoin except for the event name "af_spent_cash".
	 */
	public void trackSpendCash(final String userID, final String usage, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put("af_usage", usage);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_spent_cash", eventValues);
			}
		});
	}

	/**
	 * Identical to trackGainCoin except for the event name "af_gain_cash".
	 */
	public void trackGainCash(final String userID, final String gainMethod, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put("af_gain_method", gainMethod);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_gain_cash", eventValues);
			}
		});
	}

	/**
	 * Builds "af_purchase" from the receipt, item id and type, revenue, quantity, currency and
	 * level. It also adds a local timestamp under the custom key "create_time".
	 */
	public void trackPayment(final String userID, final String receiptId, final String item_id, final String item_type, final String currency, final float revenue, final int amount, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				String receipt_id = receiptId;
				// An empty receipt id is sent as the literal string "null". For example, ""
				// becomes "null" and "R1" stays "R1".
				if( receipt_id.length() == 0)
					receipt_id = "null";
				// The timestamp uses the device's default time zone and locale. It is taken when
				// the Runnable runs on the UI thread, which can be after trackPayment was called.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String create_time = df.format(new Date());

				eventValues.put(AFInAppEventParameterName.RECEIPT_ID, receipt_id);
				eventValues.put(AFInAppEventParameterName.CONTENT_ID, item_id);
				eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, item_type);
				// The map holds Objects, so revenue is autoboxed to Float. amount and the other
				// ints in these maps are autoboxed to Integer.
				eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);
				eventValues.put("create_time", create_time);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_purchase", eventValues);
			}
		});
	}

	/**
	 * Sends "af_increase_life" with the method under "af_increase_method", the amount as QUANTITY
	 * and the after value under "af_after".
	 */
	public void trackIncreaseLife(final String userID, final String increaseMethod, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put("af_increase_method", increaseMethod);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_increase_life", eventValues);
			}
		});
	}

	/**
	 * Sends "af_unlock_barrier" with only the unlock method added to the user id and level.
	 */
	public void trackUnlockBarrier(final String userID, final String unlockMethod, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put("af_unlock_method", unlockMethod);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_unlock_barrier", eventValues);
			}
		});
	}

	/**
	 * The gift name goes in CONTENT_TYPE and the recipient goes under the custom key
	 * "af_to_friend".
	 */
	public void trackGiftSent(final String userID, final String gift, final String toFriend, final int amount, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, gift);
				eventValues.put("af_to_friend", toFriend);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);		// how many gifts sent
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_gift_sent", eventValues);
			}
		});
	}

	/**
	 * The sender goes under "af_from_friend". Unlike trackGiftSent, this event also includes
	 * "af_after".
	 */
	public void trackGiftReceived(final String userID, final String gift, final String fromFriend, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, gift);
				eventValues.put("af_from_friend", fromFriend);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_gift_received", eventValues);
			}
		});
	}

	/**
	 * Sends "af_gift_ask" with the gift name in CONTENT_TYPE and no quantity.
	 */
	public void trackGiftAsk(final String userID, final String gift, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, gift);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_gift_ask", eventValues);
			}
		});
	}

	/**
	 * The item name goes in CONTENT_TYPE, alongside the gain method, quantity and after value.
	 */
	public void trackGainItem(final String userID, final String item, final String gainMethod, final int amount, final int after, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, item);
				eventValues.put("af_gain_method", gainMethod);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_after", after);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_gain_item", eventValues);
			}
		});
	}

	/**
	 * The remaining count goes under "af_remain" rather than the "af_after" key used by the other
	 * counting events.
	 */
	public void trackUseItem(final String userID, final String item, final int amount, final int remainNum, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, item);
				eventValues.put(AFInAppEventParameterName.QUANTITY, amount);
				eventValues.put("af_remain", remainNum);
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_use_item", eventValues);
			}
		});
	}

	/**
	 * Sends "af_rate" with the user id and level.
	 */
	public void trackRateApp(final String userID, final int level) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, getUserId(userID));
				eventValues.put(AFInAppEventParameterName.LEVEL, level);

				AppsFlyerLib.getInstance().trackEvent(mAct, "af_rate", eventValues);
			}
		});
	}
}
