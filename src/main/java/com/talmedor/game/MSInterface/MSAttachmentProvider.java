package com.talmedor.game.MSInterface;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

/**
 * Serves, read-only, the e-mail attachments that MSEmailSender writes to the cache folder. A uri
 * ends in the attachment's file name, and File.createTempFile made the file from that name plus a
 * number and ".tmp"; the newest such file is served.
 */
public class MSAttachmentProvider extends MSReadOnlyProvider {

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = uri.getLastPathSegment();
        Pattern tempName = Pattern.compile(Pattern.quote(fileName) + "\\d+\\.tmp");

        File newest = null;
        File[] files = getContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (tempName.matcher(file.getName()).matches()
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(newest, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
