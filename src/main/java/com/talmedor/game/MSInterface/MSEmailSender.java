/*
 * Builds an Android send Intent from an EmailComposer and starts it for a mail app. Callers create
 * Attachment and EmailComposer through an MSEmailSender instance, since both are inner classes,
 * then call sendEmail, which does all Intent work on the UI thread. Attachment bytes are written
 * as temp files into the app's cache directory and passed as content URIs. The Intent is started
 * only if some activity resolves it.
 */
package com.talmedor.game.MSInterface;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSEmailSender {
    private Cocos2dxActivity mAct = (Cocos2dxActivity)Cocos2dxActivity.getContext();

    /**
     * Inner, not static, so it must be created through an enclosing MSEmailSender, as sender.new
     * Attachment(...). A null data array makes sendEmail skip it.
     */
    public class Attachment {
        protected byte[] data;
        protected String mimeType;
        protected String fileName;

        public Attachment(byte[] _data, String _mimetype, String _fileName) {
            data     = _data;
            mimeType = _mimetype;
            fileName = _fileName;
        }
    }

    /**
     * Holder read by sendEmail. A null cc, bcc or body is left out of the Intent, while any
     * non-null attachments array, even an empty one, switches to ACTION_SEND_MULTIPLE.
     */
    public class EmailComposer {
        protected String        subject;
        protected String[]      receipients;
        protected String[]      cc;
        protected String[]      bcc;
        protected String        body;
        protected boolean       isHTML;
        protected Attachment[]  attachments;

        public EmailComposer(String sub, String[] rec, String[] ccRec, String[] bccRec, String emailBody, boolean html, Attachment[] atms) {
            subject     = sub;
            receipients = rec;
            cc          = ccRec;
            bcc         = bccRec;
            body        = emailBody;
            isHTML      = html;
            attachments = atms;
        }
    }

    MSEmailSender() {
    }

    public void sendEmail(final EmailComposer email) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Attachment[] atms = email.attachments;

                Intent intent;
                if (atms != null) { 
                    intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                } else {
                    intent = new Intent(Intent.ACTION_SEND);
                }

                Uri mailu;
                mailu = Uri.parse("mailto:");

                intent.setData(mailu);
                intent.putExtra(Intent.EXTRA_EMAIL,     email.receipients);
                intent.putExtra(Intent.EXTRA_SUBJECT,   email.subject);
                if (email.cc != null) {
                    intent.putExtra(Intent.EXTRA_CC ,   email.cc);
                }
                if (email.bcc != null) {
                    intent.putExtra(Intent.EXTRA_BCC ,  email.bcc);
                }

                if (email.body != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, email.body);
                }

                if (email.body != null) {
                    // The MIME type is set only inside this check, so with a null body no type is
                    // set.
                    if (email.isHTML) {
                        intent.putExtra(Intent.EXTRA_TEXT, email.body);
                        intent.setType("text/html");
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, email.body);
                        intent.setType("text/plain");
                    }
                }
                
                if (atms != null) { 
                    // Attachments are written to the app's cache directory
                    File cacheDir = mAct.getCacheDir();
                    if(!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    // Each attachment is handled on its own: null data is skipped and an
                    // IOException is printed and skipped, so one failing file does not stop the
                    // rest.
                    for (int i=0; i<atms.length; i++) {
                        Attachment atm = atms[i];
                        try {
                            if (atm.data != null) {
                                // Write the data to a temp file
                                File file = File.createTempFile(atm.fileName, null, cacheDir);

                                FileOutputStream outputStream = new FileOutputStream(file);
                                outputStream.write(atm.data);
                                outputStream.close();

                                Uri u = Uri.parse("content://com.talmedor.game.emailattach.provider.risingsuperchef2/" + atm.fileName);
                                uris.add(u);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // EXTRA_STREAM is added only if at least one attachment produced a URI.
                    if (uris.size() > 0) {
                        intent.putExtra(Intent.EXTRA_STREAM, uris);
                    }
                }

                // With no activity able to handle the Intent, nothing is started and the call ends
                // without any notice.
                if (intent.resolveActivity(mAct.getPackageManager()) != null) {
                    mAct.startActivity(intent);
                }
            }
        });
    }

}
