/*
 * Exercises MSSNSControllerFacebook against the local graph that SNSHost writes. The tests cover
 * login and logout state, friend and business-id fetches, app-request listing and deletion, a
 * profile picture served by a local HTTP server, and MSAWSDataSet saves and fetches. Callbacks
 * from the controller arrive through SNSHost.ShadowSNS and those from MSAWSDataSet through
 * ShadowDataSet, and both land in the one shared SNSHost.calls list. Because SNSHost.start clears
 * that list, each test begins with start before reading it. One test changes the default time
 * zone, and tearDown puts the captured one back after every test.
 */
package com.talmedor.game.MSInterface;

import static com.talmedor.game.MSInterface.SNSHost.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.sun.net.httpserver.HttpServer;
import com.talmedor.game.GLThread;
import com.talmedor.game.risingsuperchef2.RSCActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SNSHost.ShadowSNS.class, MSSNSControllerFacebookTest.ShadowDataSet.class})
public class MSSNSControllerFacebookTest {

    // JSON member spliced into each graph so that every test logs in as the same user, id 1001.
    static final String ME = "\"me\":{\"id\":\"1001\",\"name\":\"Ann Cook\",\"email\":\"ann@example.com\"}";

    @Implements(className = "com.talmedor.game.MSInterface.MSAWSDataSet")
    public static class ShadowDataSet {
        /**
         * These record the MSAWSDataSet callbacks in the same calls list as the controller's, so
         * one wait condition can cover both.
         */
        @Implementation protected void onSaved2Server(boolean ret) { calls.add("onSaved2Server " + ret); }
        @Implementation protected void onFetchedFromServer(boolean ret, String json) { calls.add("onFetchedFromServer " + ret + " " + json); }
    }

    // Captured when each test instance is built, before any test body runs, so tearDown can
    // restore it.
    private final TimeZone zone = TimeZone.getDefault();

    // With withSender false the request has no from member; the apprequests test expects such a
    // request to be deleted rather than listed.
    private static String request(String id, boolean withSender) {
        return "{\"id\":\"" + id + "\"," + (withSender ? "\"from\":{\"id\":\"2001\",\"name\":\"Al Smith\"}," : "")
                + "\"message\":\"a pan please\",\"created_time\":\"2017-09-01T10:00:00+0000\"}";
    }

    @Test
    public void loginChainLogoutAndCanceledLogin() throws Exception {
        RSCActivity activity = SNSHost.start("{" + ME + "}");
        MSSNSControllerFacebook sns = SNSHost.logIn(activity);

        assertEquals("1001", sns.getMySNSId());
        assertEquals("Ann Cook", sns.getMyName());
        assertEquals("ann@example.com", sns.getMyEmail());
        assertTrue(sns.isAWSSignedIn());
        assertTrue(sns.getUserIdentifier().startsWith("us-east-1:"));

        // A second login while already logged in reports success again, so onLogin true appears
        // twice, and it opens no Facebook screen.
        sns.login();
        GLThread.settle();
        assertEquals(2, Collections.frequency(calls, "onLogin true"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After logout the id reads as an empty string, while the name and the AWS identifier read
        // as null.
        sns.logout();
        GLThread.settle();
        assertTrue(calls.contains("onLogout true"));
        assertEquals("", sns.getMySNSId());
        assertNull(sns.getMyName());
        assertNull(sns.getUserIdentifier());

        // Once logged out, login opens the Facebook screen again, and cancelling it reports
        // onLogin false.
        sns.login();
        SNSHost.answerFacebook(activity, Activity.RESULT_CANCELED);
        GLThread.settle();
        assertTrue(calls.contains("onLogin false"));
    }

    @Test
    public void friendsAndIdsForBusiness() throws Exception {
        RSCActivity activity = SNSHost.start("{" + ME + ",\"friends\":["
                + "{\"id\":\"2001\",\"name\":\"Al Smith\",\"first_name\":\"Al\"},"
                + "{\"id\":\"2002\",\"name\":\"Bobby Tables\",\"first_name\":\"Bobby\"}],"
                + "\"ids_for_business\":[{\"id\":\"u-77\",\"app\":{\"id\":\"app-7\"}}]}");
        MSSNSControllerFacebook sns = SNSHost.logIn(activity);
        sns.fetchFriendList();
        GLThread.settleUntil(() -> calls.contains("onFetchedFriendList true"));

        // The expectations differ per friend: the first entry keeps the full name as userName,
        // while the second carries its first name.
        Object[] friends = SNSHost.field(sns, "mFriendList");
        assertEquals("Al Smith", SNSHost.field(friends[0], "userName"));
        assertEquals("Bobby", SNSHost.field(friends[1], "userName"));
        assertEquals("2002", SNSHost.field(friends[1], "userId"));
        assertTrue(calls.contains("onFetchedMultiAppIds true"));
        // The business id is looked up by app id, so app-7 maps to u-77 until logout clears the
        // mapping.
        assertEquals("u-77", sns.getMySNSId4App("app-7"));
        sns.logout();
        GLThread.settleUntil(() -> calls.contains("onLogout true"));
        assertNull(sns.getMySNSId4App("app-7"));
    }

    // Returns the requestId of each entry in mRequestList, keeping the controller's order.
    private static List<String> requestIds(MSSNSControllerFacebook sns) throws ReflectiveOperationException {
        List<String> ids = new ArrayList<>();
        for (Object request : (Object[]) SNSHost.field(sns, "mRequestList")) {
            ids.add(SNSHost.field(request, "requestId"));
        }
        return ids;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void appRequestsAreListedAndDeleted() throws Exception {
        // Moving the default zone away from UTC checks that the expected epoch value 1504260000
        // follows the +0000 offset inside created_time rather than the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The graph holds 37 requests: r1, the sender-less r2, and x0 to x34. Login lists 36 of
        // them and deletes r2.
        StringBuilder graph = new StringBuilder("{" + ME + ",\"apprequests\":[" + request("r1", true) + "," + request("r2", false));
        for (int i = 0; i < 35; i++) {
            graph.append(",").append(request("x" + i, true));
        }
        RSCActivity activity = SNSHost.start(graph.append("]}").toString());
        MSSNSControllerFacebook sns = SNSHost.logIn(activity);
        GLThread.settleUntil(() -> calls.contains("onFetchedRequests true"));

        assertTrue(calls.contains("onRequestDeleted r2 true"));
        assertEquals(36, requestIds(sns).size());
        assertEquals("r1", requestIds(sns).get(0));
        assertEquals(1504260000L, (long) SNSHost.field(((Object[]) SNSHost.field(sns, "mRequestList"))[0], "createTime"));
        // Two fetches in a row add only one more success report to the one made at login, for a
        // total of two.
        sns.fetchRequests();
        sns.fetchRequests();
        GLThread.settle();
        assertEquals(2, Collections.frequency(calls, "onFetchedRequests true"));

        // Deleting r1 removes it, so x0 becomes the first request; deleting r1 again still reports
        // success.
        sns.deleteRequest("r1");
        GLThread.settleUntil(() -> calls.contains("onRequestDeleted r1 true"));
        assertEquals("x0", requestIds(sns).get(0));
        sns.deleteRequest("r1");
        GLThread.settleUntil(() -> Collections.frequency(calls, "onRequestDeleted r1 true") == 2);

        // Of the 35 deletes issued at once, 30 are counted as in flight and the other 5 wait in
        // mRequestsWaitForDeleting. Once x34 is reported, the list is empty.
        for (int i = 0; i < 35; i++) {
            sns.deleteRequest("x" + i);
        }
        assertEquals(Integer.valueOf(30), SNSHost.field(sns, "mDeletingRequestsCount"));
        assertEquals(5, ((List<?>) SNSHost.field(sns, "mRequestsWaitForDeleting")).size());
        GLThread.settleUntil(() -> calls.contains("onRequestDeleted x34 true"));
        assertEquals(0, requestIds(sns).size());
    }

    @Test
    public void profilePictureIsFetched() throws Exception {
        // The handler answers the picture path for id 1001 with the bytes PNG-1001, which the
        // shadow turns back into text in calls.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/v2.10/1001/picture", exchange -> {
            byte[] picture = "PNG-1001".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        server.start();
        try {
            RSCActivity activity = SNSHost.start("{" + ME + "}");
            SNSHost.logIn(activity);
            GLThread.settleUntil(() -> calls.contains("onFetchedProfilePic 1001 PNG-1001"));
        } finally {
            // Stopping in finally frees the socket even when the wait fails.
            server.stop(0);
        }
    }

    @Test
    public void dataSetIsSavedAndFetchedThroughTheServer() throws Exception {
        RSCActivity activity = SNSHost.start("{" + ME + "}");
        SNSHost.logIn(activity);
        // Cleared after login so the SyncedDataset count below covers only the two saves.
        ShadowLog.clear();

        MSAWSDataSet progress = new MSAWSDataSet("progress");
        progress.save2Server("{\"coins\":5,\"level\":3}");
        GLThread.settleUntil(() -> calls.contains("onSaved2Server true"));
        // Saving the same JSON a second time still reports success, but the SyncedDataset tag
        // gains no second log entry.
        progress.save2Server("{\"coins\":5,\"level\":3}");
        GLThread.settleUntil(() -> Collections.frequency(calls, "onSaved2Server true") == 2);
        assertEquals(1, ShadowLog.getLogsForTag("SyncedDataset").size());

        // another device: nothing kept locally
        AWSMobileClient.defaultMobileClient().getSyncManager().wipeData();
        new MSAWSDataSet("progress").fetchFromServer();
        GLThread.settleUntil(() -> calls.stream().anyMatch(c -> c.startsWith("onFetchedFromServer")));
        // The wait accepts any fetch result, and this lookup then requires a successful one; a
        // failed fetch leaves findFirst empty and get throws.
        String fetched = calls.stream().filter(c -> c.startsWith("onFetchedFromServer true ")).findFirst().get();
        JSONObject json = new JSONObject(fetched.substring("onFetchedFromServer true ".length()));
        assertEquals("5", json.getString("coins"));
        assertEquals("3", json.getString("level"));

        progress.clear();
        assertTrue(((Dataset) SNSHost.field(progress, "mDataSet")).getAll().isEmpty());

        // a dataset that cannot be opened answers the fetch as failed
        new MSAWSDataSet("").fetchFromServer();
        GLThread.settleUntil(() -> calls.contains("onFetchedFromServer false null"));
    }
}
