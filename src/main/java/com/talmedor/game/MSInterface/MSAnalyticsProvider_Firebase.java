/*
 * Forwards game analytics events to Firebase Analytics, turning each call into a named event whose
 * parameters are packed into a Bundle. One FirebaseAnalytics handle is held in a static field and
 * shared by every instance. It is created on the first construction or the first direct call to
 * init. Every public instance method captures its final parameters in a Runnable and posts it to
 * the Cocos2dxActivity's UI thread, where the Bundle is built and logged, so a caller on the game
 * thread returns at once.
 */
package com.talmedor.game.MSInterface;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmedor.game.risingsuperchef2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSAnalyticsProvider_Firebase {
    /**
     * Static so all instances share one handle; null until init runs, and init never replaces it
     * once set.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Taken from the cocos2d-x global context when the instance is created. Field initializers run
     * before the constructor body, so it is already set when the constructor passes it to init.
     * Every Runnable in this class is posted through it.
     */
    private Cocos2dxActivity mAct = (Cocos2dxActivity)Cocos2dxActivity.getContext();

    public MSAnalyticsProvider_Firebase() {
        init(mAct);
    }

    /**
     * Lazily creates the shared handle; later calls, with any context, keep the first instance.
     * Being static, it can also be called before any instance exists.
     */
    public static void init(Context ctx) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        }
    }

    /**
     * Only sets the Firebase user id on the UI thread; no event is logged.
     */
    public void  setUserId(final String userId) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFirebaseAnalytics.setUserId(userId);
            }
        });
    }

    /**
     * Reports a level change as a level_up event, with the new level and a fixed character value
     * of player.
     */
    public void  setUserLevel(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putInt("level", level);
                eventBundle.putString("character", "player");
                mFirebaseAnalytics.logEvent("level_up", eventBundle);
            }
        });
    }

    /**
     * trackLogin, trackInvite, trackLevelStart and trackLevelFailed share one shape: a Bundle
     * holding only the level, logged under a fixed event name.
     */
    public void  trackLogin(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("login", eventBundle);
            }
        });
    }

    public void  trackInvite(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("invite", eventBundle);
            }
        });
    }

    public void  trackShowShare(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                // Logged with an empty Bundle, so show_share and start_share carry no parameters.
                mFirebaseAnalytics.logEvent("show_share", eventBundle);
            }
        });
    }

    public void  trackStartShare(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                mFirebaseAnalytics.logEvent("start_share", eventBundle);
            }
        });
    }

    /**
     * content_type and item_id are fixed, so every share is recorded as the same video item, told
     * apart only by level.
     */
    public void  trackShare(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("content_type", "video");
                eventBundle.putString("item_id", "share-video");
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("share", eventBundle);
            }
        });
    }

    public void  trackLevelStart(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("level_start", eventBundle);
            }
        });
    }

    public void  trackLevelFailed(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("level_failed", eventBundle);
            }
        });
    }

    public void  trackLevelComplete(final int level, final int score) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putInt("level", level);
                eventBundle.putInt("score", score);
                mFirebaseAnalytics.logEvent("level_complete", eventBundle);
            }
        });
    }

    /**
     * Coin and cash spending share the spend_virtual_currency event; virtual_currency_name, coin
     * or cash, is the only field that tells them apart. value takes amount and remain_amount takes
     * after exactly as passed in; no balance arithmetic is done here.
     */
    public void  trackSpendCoin(final String usage, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", usage);
                eventBundle.putString("virtual_currency_name", "coin");
                eventBundle.putInt("value", amount);
                eventBundle.putInt("remain_amount", after);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("spend_virtual_currency", eventBundle);
            }
        });
    }

    /**
     * Same layout as trackSpendCoin, on gain_virtual_currency and with gain_method in place of
     * item_name; trackGainCash differs only in the currency name cash.
     */
    public void  trackGainCoin(final String gainMethod, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("gain_method", gainMethod);
                eventBundle.putString("virtual_currency_name", "coin");
                eventBundle.putInt("value", amount);
                eventBundle.putInt("level", level);
                eventBundle.putInt("remain_amount", after);
                mFirebaseAnalytics.logEvent("gain_virtual_currency", eventBundle);
            }
        });
    }

    public void  trackSpendCash(final String usage, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", usage);
                eventBundle.putString("virtual_currency_name", "cash");
                eventBundle.putInt("value", amount);
                eventBundle.putInt("remain_amount", after);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("spend_virtual_currency", eventBundle);
            }
        });
    }

    public void  trackGainCash(final String gainMethod, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("gain_method", gainMethod);
                eventBundle.putString("virtual_currency_name", "cash");
                eventBundle.putInt("value", amount);
                eventBundle.putInt("level", level);
                eventBundle.putInt("remain_amount", after);
                mFirebaseAnalytics.logEvent("gain_virtual_currency", eventBundle);
            }
        });
    }

    /**
     * receiptId must be non-null, since its length is read inside the Runnable and a null would
     * throw on the UI thread. A non-empty receipt gives ecommerce_purchase with the receipt as
     * transaction_id; an empty one gives invalid_transaction with the marker id. itemId is sent
     * under coupon, and revenue is widened from float to double for value.
     */
    public void  trackPayment(final String userId, final String receiptId, final String itemId, final String itemType, final String currency,
                              final float revenue, final int amount, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("userId", userId);
                eventBundle.putString("coupon", itemId);

                // order is what gets logged as transaction_id; receiptId itself is tested again at
                // the end to choose the event name.
                String order = receiptId;
                if (order.length() == 0) {
                    // no receipt: mark the transaction id as invalid
                    order = "invalid_order_id";
                }
                // local time of the purchase
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatted when the Runnable runs on the UI thread, not when trackPayment was
                // called, and in the device's default time zone.
                String create_time = df.format(new Date());
                eventBundle.putString("transaction_id", order);
                eventBundle.putString("currency", currency);
                eventBundle.putDouble("value", revenue);
                eventBundle.putString("content_type", itemType);
                eventBundle.putInt("amount", amount);
                eventBundle.putInt("level", level);
                eventBundle.putString("create_time", create_time);
                // Both branches send the same Bundle; only the event name differs.
                if (receiptId.length() > 0) {
                    mFirebaseAnalytics.logEvent("ecommerce_purchase", eventBundle);
                } else {
                    mFirebaseAnalytics.logEvent("invalid_transaction", eventBundle);
                }
            }
        });
    }

    /**
     * increase_life reports the resulting count under its own key after, not under remain_amount
     * as the currency events do.
     */
    public void  trackIncreaseLife(final String increaseMethod, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("increase_method", increaseMethod);
                eventBundle.putInt("value", amount);
                eventBundle.putInt("after", after);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("increase_life", eventBundle);
            }
        });
    }

    public void  trackUnlockBarrier(final String method, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                // The level becomes the achievement id, for example level 7 gives level_7.
                eventBundle.putString("achievement_id", String.format("level_%d", level));
                eventBundle.putString("unlock_method", method);
                mFirebaseAnalytics.logEvent("unlock_achievement", eventBundle);
            }
        });
    }

    /**
     * Gift events share item_name, value and level; send_gift adds to_friend, while receive_gift
     * adds from_friend.
     */
    public void  trackGiftSent(final String gift, final String toFriend, final int amount, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", gift);
                eventBundle.putString("to_friend", toFriend);
                eventBundle.putInt("value", amount);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("send_gift", eventBundle);
            }
        });
    }

    public void  trackGiftReceived(final String gift, final String fromFriend, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", gift);
                eventBundle.putString("from_friend", fromFriend);
                eventBundle.putInt("value", amount);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("receive_gift", eventBundle);
            }
        });
    }

    public void  trackGiftAsk(final String gift, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", gift);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("ask_for_gift", eventBundle);
            }
        });
    }

    public void  trackGainItem(final String item, final String gainMethod, final int amount, final int after, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", item);
                eventBundle.putString("gain_method", gainMethod);
                eventBundle.putInt("value", amount);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("gain_item", eventBundle);
            }
        });
    }

    /**
     * use_item reports remainNum under remain, a key distinct from the remain_amount used by the
     * currency events.
     */
    public void  trackUseItem(final String item, final int amount, final int remainNum, final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("item_name", item);
                eventBundle.putInt("value", amount);
                eventBundle.putInt("remain", remainNum);
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("use_item", eventBundle);
            }
        });
    }

    public void  trackRateApp(final int level) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = new Bundle();
                // The channel is read from the same umeng_channel string resource that
                // MSAnalyticsUmeng.initAnalytics uses, so both providers report the same channel.
                eventBundle.putString("channel", mAct.getString(R.string.umeng_channel));
                eventBundle.putInt("level", level);
                mFirebaseAnalytics.logEvent("rate_app", eventBundle);
            }
        });
    }
}
