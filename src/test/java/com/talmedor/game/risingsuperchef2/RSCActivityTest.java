/*
 * Checks that RSCActivity starts its services and routes each activity result and permission
 * result to the bridge that asked for it. The native bridges are replaced by shadows that record
 * their calls into static lists. setUp starts the game through SNSHost.start and empties the other
 * lists, and heard() joins all four so a test can assert on everything the game reported. Request
 * codes in play are 1001 for phone state, 1004 and 1005 for picker permissions, 2001 and 2002 for
 * camera and album, and 2003 for screen-capture consent, plus the billing and Facebook login
 * codes.
 */
package com.talmedor.game.risingsuperchef2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.android.vending.billing.InAppBillingService;
import com.facebook.FacebookSdk;
import com.talmedor.game.GLThread;
import com.talmedor.game.MSInterface.IAP.MSIAPGooglePlayTest;
import com.talmedor.game.MSInterface.AnalyticsTest;
import com.talmedor.game.MSInterface.IAP.MSIAPGooglePlay;
import com.talmedor.game.MSInterface.MSSNSControllerFacebook;
import com.talmedor.game.MSInterface.SNSHost;
import com.talmedor.game.risingsuperchef2.photoIntent.ImagePickerTest;
import com.talmedor.game.risingsuperchef2.recorder.MSRecordManager;
import com.talmedor.game.risingsuperchef2.recorder.MSRecordManagerTest;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.MSRecord_MediaProjection;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.RecordService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * instrumentedPackages lets Robolectric rewrite classes in these packages, so the listed shadows
 * can take the place of the bridges' native callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.talmedor.game", "com.umeng"},
        shadows = {SNSHost.ShadowSNS.class, ImagePickerTest.ShadowImagePicker.class, AnalyticsTest.ShadowUMGameAgent.class,
        MSRecordManagerTest.ShadowRecordManager.class, MSIAPGooglePlayTest.ShadowIAP.class})
public class RSCActivityTest {

    private RSCActivity activity;

    /** Every native callback the game heard, from each bridge. */
    private static List<String> heard() {
        // The order is SNS, picker, recorder, billing. The billing check in
        // resultsGoToTheirOwnHandlers expects exactly the two billing entries, so the other three
        // lists must still be empty when it runs.
        List<String> all = new ArrayList<>(SNSHost.calls);
        all.addAll(ImagePickerTest.calls);
        all.addAll(MSRecordManagerTest.calls);
        all.addAll(MSIAPGooglePlayTest.calls);
        return all;
    }

    @Before
    public void setUp() throws Exception {
        // The picker, recorder and billing lists are static and outlive a test, so they are
        // emptied here; SNSHost.calls is not cleared in this method.
        activity = SNSHost.start("{\"me\":{\"id\":\"9009\",\"name\":\"Flo Cook\"}}");
        ImagePickerTest.calls.clear();
        MSRecordManagerTest.calls.clear();
        MSIAPGooglePlayTest.calls.clear();
    }

    // Sets a static field to null by reflection, so the next getInstance builds a new singleton.
    // The field must be static, since set with a null target on an instance field throws
    // NullPointerException.
    private static void forget(Class<?> singleton, String field) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startUpAsksForPhoneStateAndStartsTheInterfaces() throws Exception {
        // SNSHost.start has drained the permission request; a new game start asks again
        ShadowLog.clear();
        // The log and the analytics list are emptied first, so the single-entry checks below count
        // only this second launch.
        AnalyticsTest.calls.clear();
        activity = Robolectric.buildActivity(RSCActivity.class).setup().get();
        // The phone-state request uses code 1001, the same code the results below are sent back
        // with.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The provider keeps its analytics instance in a private static field; a non-null value
        // shows that start-up initialised it.
        Field firebase = Class.forName("com.talmedor.game.MSInterface.MSAnalyticsProvider_Firebase").getDeclaredField("mFirebaseAnalytics");
        firebase.setAccessible(true);
        assertNotNull(firebase.get(null));
        assertEquals(List.of("umeng init"), AnalyticsTest.calls);
        assertNotNull(MSSNSControllerFacebook.getInstance().getCallbackManager());
        // One entry per tag means each of these two SDK start-ups logged exactly once during this
        // launch.
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
        assertEquals(1, ShadowLog.getLogsForTag("AdWordsConversion").size());

        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(1001, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1001, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("READ_PHONE_STATE permission granted!", "READ_PHONE_STATE permission denied!"),
                ShadowLog.getLogsForTag("RequestPermission").stream().map(l -> l.msg).collect(Collectors.toList()));
        // nothing opens beyond the permission request itself
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The permission request was the only started-for-result entry: a second poll returns
        // null, and no bridge reported anything.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(heard().isEmpty());
    }

    @Test
    public void resultsGoToTheirOwnHandlers() throws Exception {
        // billing: a purchase under way takes its result
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding to the billing intent now returns the binder of an in-process
        // InAppBillingService, so the billing class talks to it directly.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind));
        // The product list is written to a temporary file and handed over through the
        // billing.catalog system property before MSIAPGooglePlay is created.
        File catalog = File.createTempFile("catalog", ".json");
        java.nio.file.Files.writeString(catalog.toPath(), "[{\"productId\":\"gems_100\",\"price\":\"$0.99\"}]");
        System.setProperty("billing.catalog", catalog.getPath());
        MSIAPGooglePlay iap = new MSIAPGooglePlay(new String[]{"gems_100"}, null);
        // Waits until the products are reported ready, so the purchase below starts from a loaded
        // catalog.
        GLThread.settleUntil(() -> MSIAPGooglePlayTest.calls.contains("onProductsReady"));
        iap.purchase_product("gems_100");
        // The purchase started an IntentSender for result. Its request code, sent back cancelled,
        // must reach billing and come out as onTransactionFailed for the product.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        GLThread.settle();
        assertEquals(List.of("onProductsReady", "onTransactionFailed gems_100"), heard());

        // Facebook
        MSSNSControllerFacebook.getInstance().login();
        // A cancelled result under the SDK's login request code ends in onLogin false through the
        // social bridge.
        activity.onActivityResult(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        GLThread.settle();
        assertTrue(heard().contains("onLogin false"));

        // the photo picker's camera and album
        File camera = new File(activity.getFilesDir(), "capture/cc_camera.jpg");
        camera.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(camera)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.onActivityResult(2001, Activity.RESULT_OK, null);
        activity.onActivityResult(2002, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onImageSaved " + camera.getPath(), "onCanclePicker"), ImagePickerTest.calls);

        // the screen capture consent
        forget(MSRecordManager.class, "s_instance");
        forget(MSRecord_MediaProjection.class, "s_instance");
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, RecordService.class), service.onBind(null));
        // Creating the manager reports support as true false 3; the cancelled 2003 consent then
        // reports false true 0.
        MSRecordManager.getInstance();
        GLThread.settle();
        activity.onActivityResult(2003, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("JNISupportState true false 3", "JNISupportState false true 0"), MSRecordManagerTest.calls);

        // anything else reaches none of them
        int before = heard().size();
        // 1234 belongs to no handler, so the total of recorded calls stays the same.
        activity.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        GLThread.settle();
        assertEquals(before, heard().size());
    }

    @Test
    public void pickerPermissionsReachThePicker() {
        // A denied camera permission under 1004 cancels the picker.
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("onCanclePicker"), ImagePickerTest.calls);

        // With storage granted on the application, a granted 1005 result goes on to open the album
        // under 2002.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1005, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
