package com.talmedor.game.MSInterface;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets, read-only, under the asset provider authority that
 * MSSNSControllerFacebook.shareVideoContent builds: the uri's path is the asset's path.
 */
public class MSAssetProvider extends MSReadOnlyProvider {

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }
}
