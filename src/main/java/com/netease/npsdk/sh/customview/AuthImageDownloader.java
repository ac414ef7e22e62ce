/*
 * Universal Image Loader downloader that adds nothing to BaseImageDownloader; it only hands the
 * context to it.
 */
package com.netease.npsdk.sh.customview;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Fetches the avatar images for Universal Image Loader.
 */
public class AuthImageDownloader extends BaseImageDownloader {
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
