package com.welsalix.tool;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// Uris for files that other apps (the camera) write, through the app's FileProvider.
 * The authority is the one the manifest declares; res/xml/file_paths covers external storage.
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the provider's entry in the manifest exactly, or FileProvider
        // cannot map the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
