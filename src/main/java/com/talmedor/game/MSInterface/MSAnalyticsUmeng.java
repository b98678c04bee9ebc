/*
 * Reports game analytics through the Umeng SDK, using MobclickAgent for custom events and
 * UMGameAgent for levels, purchases and player state. The static initAnalytics configures the SDK
 * from string resources, and the static onResume and onPause forward Activity lifecycle calls to
 * UMGameAgent. Instance methods call the SDK directly on the caller's thread rather than posting
 * to the UI thread. The currency and item methods send their numbers as string attributes and also
 * pass the amount as the event's numeric value.
 */
package com.talmedor.game.MSInterface;

import android.app.Activity;

import com.talmedor.game.risingsuperchef2.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSAnalyticsUmeng {
    /**
     * Context for the MobclickAgent event calls, captured from the cocos2d-x global context when
     * the instance is created.
     */
    private Cocos2dxActivity mAct = (Cocos2dxActivity)Cocos2dxActivity.getContext();

    // /////////////////////////////////////////////////////////////////////////
    // Activity
    // /////////////////////////////////////////////////////////////////////////
    public static void initAnalytics(Activity act) {
        // App key and channel come from string resources; E_UM_GAME selects the game scenario,
        // matching the UMGameAgent calls used in this class.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(act
                , act.getString(R.string.umeng_app_key)
                , act.getString(R.string.umeng_channel)
                , MobclickAgent.EScenarioType.E_UM_GAME);
        MobclickAgent.startWithConfigure(config);
        UMGameAgent.init(act);
    }
    
    public static void onResume(Activity act) {
        UMGameAgent.onResume(act);   
    }

    public static void onPause(Activity act) {
        UMGameAgent.onPause(act);   
    }

    // /////////////////////////////////////////////////////////////////////////
    // User level
    // /////////////////////////////////////////////////////////////////////////
    public void  setUserLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Log on
    // /////////////////////////////////////////////////////////////////////////
    public void trackLogin(String userId) {
        // Signs the profile in with userId, then logs SignIn; passing null to logEvent takes its
        // attribute-free branch.
        UMGameAgent.onProfileSignIn(userId);
        logEvent("SignIn", null);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Level
    // /////////////////////////////////////////////////////////////////////////
    public void finishLevel(int level) {
        // Level names are level followed by the number with no separator, for example 12 gives
        // level12.
        String lvlStr = "level" + level;
        UMGameAgent.finishLevel(lvlStr);
    }

    public void startLevel(int level)  {
        String lvlStr = "level" + level;
        UMGameAgent.startLevel(lvlStr);
    }

    public void failLevel(int level)   {
        String lvlStr = "level" + level;
        UMGameAgent.failLevel(lvlStr);
    }

    public void use(String item, int amount, double price) {
        UMGameAgent.use(item, amount, price);
    }

    /**
     * The amount is sent twice: as a string attribute and as the numeric value given to
     * onEventValue. The same pattern holds in gainCoin, spendCash, gainCash, gainItem and useItem.
     */
    public void spendCoin(String usage, int amount, int remain) {
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("usage", usage);
        attr.put("amount", Integer.toString(amount));
        attr.put("remain", Integer.toString(remain));
        MobclickAgent.onEventValue(mAct, "SpendCoin", attr, amount);
    }

    public void gainCoin(String gainMethod, int amount, int remain) {
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("gain_method", gainMethod);
        attr.put("amount", Integer.toString(amount));
        attr.put("remain", Integer.toString(remain));
        MobclickAgent.onEventValue(mAct, "GainCoin", attr, amount);
    }

    public void spendCash(String usage, int amount, int remain) {
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("usage", usage);
        attr.put("amount", Integer.toString(amount));
        attr.put("remain", Integer.toString(remain));
        MobclickAgent.onEventValue(mAct, "SpendCash", attr, amount);
    }

    public void gainCash(String gainMethod, int amount, int remain) {
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("gain_method", gainMethod);
        attr.put("amount", Integer.toString(amount));
        attr.put("remain", Integer.toString(remain));
        MobclickAgent.onEventValue(mAct, "GainCash", attr, amount);
    }

    public void gainItem(String item, String gainMethod, int amount, int remain) {
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("item", item);
        attr.put("method", gainMethod);
        attr.put("amount", Integer.toString(amount));
        attr.put("remain", Integer.toString(remain));
        MobclickAgent.onEventValue(mAct, "GainItem", attr, amount);
    }

    public void useItem(String item, int amount, int remain) {
        HashMap<String, String> attr = new HashMap<String, String>();
        attr.put("item", item);
        attr.put("amount", Integer.toString(amount));
        attr.put("remain", Integer.toString(remain));
        MobclickAgent.onEventValue(mAct, "UseItem", attr, amount);
    }


    // /////////////////////////////////////////////////////////////////////////
    // Misc
    // /////////////////////////////////////////////////////////////////////////
    public void bonus(String item, int amount, double price, int trigger) {
        UMGameAgent.bonus(item, amount, price, trigger);
    }

    public void payForItem(double money, String item, int number, double price, int source) {
        UMGameAgent.pay(money, item, number, price, source);
    }

    public void buy(String item, int number, double price) {
        UMGameAgent.buy(item, number, price);
    }

    /**
     * attributes is a flat array of alternating keys and values, for example a, 1, b, 2 gives a=1
     * and b=2. pairs is count / 2, so an odd trailing key is dropped: five entries give two pairs.
     * A repeated key keeps its last value.
     */
    public void logEvent(String eventId, String[] attributes) {
        HashMap<String, String> keyMap = null;
        if (attributes != null) {
            int count = attributes.length;
            int pairs = count / 2;
            if (pairs > 0) {
                keyMap = new HashMap<String, String>(pairs);
                for (int i = 0; i < pairs; i++) {
                    String key = attributes[i * 2];
                    String val = attributes[i * 2 + 1];
                    keyMap.put(key, val);
                }
            }
        }

        // keyMap stays null for a null array or one with fewer than two entries, and the event is
        // then sent without attributes.
        if (keyMap == null) {
            MobclickAgent.onEvent(mAct, eventId);
        } else {
            MobclickAgent.onEvent(mAct, eventId, keyMap);
        }
    }
}
