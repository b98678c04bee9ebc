package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSEmailSenderTest {

    private Cocos2dxActivity activity;
    private MSEmailSender sender;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // a mail app to hand the intent to
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType throws a checked exception; for this fixed type it is turned into an
        // AssertionError rather than declared by setUp.
        try {
            filter.addDataType("text/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        sender = new MSEmailSender();
    }

    @Test
    public void htmlMailWithAttachmentsServedByTheProvider() throws IOException {
        byte[] photo = {1, 2, 3, 4, 5};
        // Attachment and EmailComposer are inner classes, so they are created through sender.new.
        // The second attachment has null data.
        MSEmailSender.Attachment[] attachments = {
                sender.new Attachment(photo, "image/png", "dish.png"),
                sender.new Attachment(null, "text/plain", "empty.txt")};
        sender.sendEmail(sender.new EmailComposer("My kitchen", new String[]{"chef@example.com"},
                new String[]{"cc@example.com"}, new String[]{"bcc@example.com"}, "<b>look</b>", true, attachments));

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals("My kitchen", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"chef@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"cc@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertArrayEquals(new String[]{"bcc@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("<b>look</b>", mail.getStringExtra(Intent.EXTRA_TEXT));

        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only one stream is expected: the attachment with null data does not get a URI.
        assertEquals(1, streams.size());
        // The provider authority is followed by the attachment's file name as the path.
        assertEquals("content://com.talmedor.game.emailattach.provider.risingsuperchef2/dish.png", streams.get(0).toString());
        // Reading the URI back returns the attachment's exact bytes, so the provider serves the
        // data it was given.
        try (InputStream in = activity.getContentResolver().openInputStream(streams.get(0))) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void plainMailWithoutAttachments() {
        // Null cc, bcc and attachments are accepted; with the HTML flag false and no attachments,
        // the intent is a single ACTION_SEND of text/plain.
        sender.sendEmail(sender.new EmailComposer("Hi", new String[]{"chef@example.com"}, null, null, "hello", false, null));

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
