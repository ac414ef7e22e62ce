/*
 * Loads a native library by name through the system loader and, when that fails, from a private
 * copy unpacked from the app's APK. loadLibrary tries System.loadLibrary first. On
 * UnsatisfiedLinkError it calls extractLibrary when the copy is missing or older than the APK,
 * then loads the copy by absolute path. extractLibrary finds the library under lib/<abi>/ in the
 * APK zip and writes it, through copyStream, to the path that getLibFile gives. All members are
 * static and keep no state.
 */
package com.netease.htprotect.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibraryLoader {
    private static final int BUFFER_SIZE = 4096;
    /**
     * Bounds both loops in extractLibrary: opening the APK and writing the copy are each tried at
     * most this many times.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final String LIB_DIR = "lib";

    private NativeLibraryLoader() {

    }

    private static File getLibDir(Context context) {
        return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
    }

    /**
     * A null context or an empty or null name returns without loading anything. A missing zip
     * entry escapes as LibraryEntryNotFoundException, since extractLibrary runs inside the catch
     * block below and nothing catches that exception.
     */
    public static void loadLibrary(Context context, String libraryName) {
       
        if (null == context) {
            return;
        }

        if (TextUtils.isEmpty(libraryName)) {
            return;
        }

        try {
            System.loadLibrary(libraryName);
        } catch (UnsatisfiedLinkError e) {
            File libFile = getLibFile(context, libraryName);
            // Extraction happens when no file is present or the APK is newer than the copy (the
            // app was updated). Otherwise the existing copy is loaded as it is.
            if (!libFile.exists()
                    || libFile.lastModified() < new File(context.getApplicationInfo().sourceDir).lastModified()) {
                extractLibrary(context, libraryName);
            }
            // extractLibrary returns silently if the APK cannot be opened or every write fails (a
            // failed write leaves no file). This call then throws UnsatisfiedLinkError to the caller.
            System.load(libFile.getAbsolutePath());
        }
    }

    private static void closeQuietly(Closeable closeable) {
       
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * Writes only the n bytes each read filled and stops when read returns -1; the caller closes
     * both streams.
     */
    private static void copyStream(InputStream in, OutputStream out)
                                                                    throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
       
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * For "foo", System.mapLibraryName gives "libfoo.so" on Android, and that name is placed
     * inside the lib directory.
     */
    private static File getLibFile(Context context, String libraryName) {
        String nativeLibraryName = System.mapLibraryName(libraryName);
        return new File(getLibDir(context), nativeLibraryName);
    }

    private static void extractLibrary(Context context, String libraryName) {
        ZipFile apkFile = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();

            // Retry opening the APK a few times before giving up
            for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
                try {
                    // An IOException only moves on to the next attempt; apkFile stays null if
                    // every attempt fails.
                    apkFile = new ZipFile(new File(appInfo.sourceDir),
                                          ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {

                }
            }

            if (apkFile == null) {
                return;
            }
            
            // Up to five attempts to write the file, with each failed create or copy moving to the
            // next attempt. If all fail, the partial file is deleted and the method returns.
            for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
                InputStream libraryReader = null;
                ZipEntry libraryEntry = null;
                OutputStream libraryWriter = null;
                String entryPath;
                // Look up the library under the device's supported ABIs
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                    Build.SUPPORTED_ABIS.length <= 0) {
                    String abiPath = "lib/" + Build.CPU_ABI + "/";
                    entryPath = abiPath +
                                System.mapLibraryName(libraryName);
                    libraryEntry = apkFile.getEntry(entryPath);
                } else {
                    entryPath = null;
                    // SUPPORTED_ABIS is ordered by preference, so the first ABI with a matching
                    // entry wins; if none matches, entryPath keeps the path of the last ABI tried.
                    for (String abi : Build.SUPPORTED_ABIS) {
                        String abiPath = "lib/" + abi + "/";
                        entryPath = abiPath +
                                    System.mapLibraryName(libraryName);
                        libraryEntry = apkFile.getEntry(entryPath);
                        if (libraryEntry != null) {
                            break;
                        }
                    }
                }

                if (libraryEntry == null) {
                    if (null != entryPath) {
                        // This exception is unchecked and thrown inside the loop, so it ends every
                        // attempt at once; the outer finally still closes the APK.
                        throw new LibraryEntryNotFoundException(entryPath);
                    }
                    throw new LibraryEntryNotFoundException(libraryName);
                }

                File libraryFile = getLibFile(context, libraryName);
                // Removes a stale or partial copy first, because createNewFile returns false when
                // the file already exists.
                libraryFile.delete();
                try {
                    if (!libraryFile.createNewFile()) {
                        continue;
                    }
                    libraryReader = apkFile.getInputStream(libraryEntry);
                    libraryWriter = new FileOutputStream(libraryFile);
                    copyStream(libraryReader, libraryWriter);
                } catch (FileNotFoundException e) {
                    continue;
                } catch (IOException ignored) {
                    continue;
                } finally {
                    // Runs before each continue takes effect, so every attempt closes its own
                    // streams.
                    closeQuietly(libraryReader);
                    closeQuietly(libraryWriter);
                }
                // Readable and executable by all users; setWritable(true) grants write access to
                // the owner only.
                libraryFile.setReadable(true, false);
                libraryFile.setExecutable(true, false);
                libraryFile.setWritable(true);
                return;
            }
            // Reached only after every attempt failed; drops any partial copy so no truncated
            // library is loaded.
            getLibFile(context, libraryName).delete();
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Unchecked, so it needs no throws clause; its message is the zip path last searched.
     */
    private static class LibraryEntryNotFoundException extends RuntimeException {

        public LibraryEntryNotFoundException(String message) {
            super(message);
        }

    }
}
