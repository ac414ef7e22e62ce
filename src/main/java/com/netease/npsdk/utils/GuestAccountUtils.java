/*
 * Keeps the guest's token as UTF-8 text in guest.dat, in the same root directory
 * AccountInfoInSdcard uses. A read always returns a string, never null: a missing file or an I/O
 * error gives "", which a caller can treat as no guest.
 */
package com.netease.npsdk.utils;

import android.content.Context;

import com.netease.npsdk.sh.tool.AccountInfoInSdcard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The guest's "uid,session", kept beside the account files of AccountInfoInSdcard.
 */
public class GuestAccountUtils {
    private static final String GUEST_FILE_NAME = "guest.dat";

    public static String readGuestToken(Context context) {
        File file = new File(AccountInfoInSdcard.getRootDir(context), GUEST_FILE_NAME);
        try {
            // The whole file is returned as it is, with nothing trimmed or split at the comma.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            LogHelper.log("readGuestToken: " + e);
            return "";
        }
    }

    public static void saveGuestToken(Context context, String data) {
        File file = new File(AccountInfoInSdcard.getRootDir(context), GUEST_FILE_NAME);
        try {
            // Replaces the whole file; a failure is only logged, and the caller is not told.
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.log("saveGuestToken: " + e);
        }
    }
}
