/*
 * Reads a file fully into memory in 4 KB steps and always closes the stream.
 */
package com.netease.nusdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for ConvertUtils.
 */
public final class FileUtils
{
    /**
     * Reads the whole file.
     * @throws IOException if the file is missing or cannot be read
     */
    public static byte[] readBytes(File file) throws IOException
    {
        InputStream in = new FileInputStream(file);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of file; an empty file gives an empty array.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);

            return out.toByteArray();
        }
        finally
        {
            // Closed in finally, so a failed read does not leave the file open.
            in.close();
        }
    }
}
