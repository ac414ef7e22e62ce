/*
 * Recursive removal of a directory tree, depth first.
 */
package com.netease.npsdk.sh.tool;

import java.io.File;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

    /** Deletes dir and all it holds; true when nothing of it is left. */
    public static boolean deleteContentsAndDir(File dir) {
        // listFiles gives null for a plain file or an unreadable directory, so a file skips the
        // loop and is deleted directly.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContentsAndDir(file);
            }
        }
        // Also true when the path never existed.
        return dir.delete() || !dir.exists();
    }
}
