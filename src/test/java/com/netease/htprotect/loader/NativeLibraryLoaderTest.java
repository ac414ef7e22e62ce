/*
 * Checks that NativeLibraryLoader copies a library out of the app's package file into the private
 * lib directory before loading it, refreshes that copy when the package file is newer, and reports
 * a library the package lacks. The package is a zip the test writes and sets as sourceDir, holding
 * plain text under lib/<first ABI>/, so every load fails at link time, after the copy is made.
 */
package com.netease.htprotect.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryLoaderTest {

    @Test
    public void extractsTheLibraryFromThePackageFileAndFailsOnAMissingEntry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] abis = Build.SUPPORTED_ABIS;
        byte[] body = "library bytes".getBytes("UTF-8");
        File apk = new File(context.getCacheDir(), "app.apk");
        // Closing the stream finishes the open entry, so no closeEntry call is needed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/" + abis[0] + "/libguard.so"));
            zip.write(body);
        }
        // Pointing sourceDir at the zip makes it the package file the loader reads.
        context.getApplicationInfo().sourceDir = apk.getPath();

        try {
            NativeLibraryLoader.loadLibrary(context, "guard");
            fail("the extracted bytes are no real library, so loading them must fail");
        } catch (UnsatisfiedLinkError expected) {
        }
        File extracted = new File(context.getDir("lib", Context.MODE_PRIVATE), "libguard.so");
        assertArrayEquals(body, Files.readAllBytes(extracted.toPath()));

        // an update brings a newer package: its library replaces the old copy
        byte[] updated = "updated library bytes".getBytes("UTF-8");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/" + abis[0] + "/libguard.so"));
            zip.write(updated);
        }
        // The package is dated a minute after the extracted copy, so the test expects the loader
        // to treat it as newer and copy again.
        apk.setLastModified(extracted.lastModified() + 60000);
        try {
            NativeLibraryLoader.loadLibrary(context, "guard");
            fail();
        } catch (UnsatisfiedLinkError expected) {
        }
        assertArrayEquals(updated, Files.readAllBytes(extracted.toPath()));

        try {
            NativeLibraryLoader.loadLibrary(context, "absent");
            fail();
        } catch (RuntimeException e) {
            assertEquals("LibraryEntryNotFoundException", e.getClass().getSimpleName());
            // The message is expected to name the entry under the last ABI in SUPPORTED_ABIS, in
            // the form lib/<abi>/libabsent.so.
            assertEquals("lib/" + abis[abis.length - 1] + "/libabsent.so", e.getMessage());
        }
    }
}
