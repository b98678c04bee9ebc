/*
 * Gives every provider call except file opening a fixed empty answer, so a subclass only overrides
 * the open method it serves. A query gets no cursor, and an insert gets no uri.
 */
package com.talmedor.game.MSInterface;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A provider that only hands out files to read: MSAttachmentProvider and MSAssetProvider. It lists,
 * types and changes nothing.
 */
public abstract class MSReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is nothing to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows changed, the same as update below.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
