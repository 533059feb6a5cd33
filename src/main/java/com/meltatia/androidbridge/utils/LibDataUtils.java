package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.meltatia.androidbridge.SXAndroidBridge;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Specific utils for handling SX data application on device
 */
public class LibDataUtils {

    /**
     * Unzips the lib data if needed, plus the needed deletions
     * @param context the context, needed for reading the assets
     * @param forceReimport indicates if library data unzipping should be forced
     */
    static public void importLibraryDataOnDevice(Context context, boolean forceReimport) {
        File libDataDir = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH);
        // Only the existence of the install directory is checked, so any directory left there
        // counts as an earlier import and nothing is unzipped.
        boolean firstImport = !libDataDir.exists();

        if (forceReimport || firstImport) {
            // Old data is deleted before unzipping so files absent from the new archive do not
            // linger from an earlier import.
            deleteLibraryData();
            unzipDataToDevice(SXAndroidBridge.DATA_ZIP_NAME, SXAndroidBridge.LIB_DATA_INSTALL_PATH, context.getAssets());

            // Add no media file
            FileUtils.createNoMediaFile(SXAndroidBridge.LIB_ROOT_PATH);
        }
    }

    /**
     * Unzips file present at sourcePath to targetPath
     * @param sourcePath relative path inside assets to unzip
     * @param targetPath directory where the zip file will be unzipped
     * @param assets assets manager of the app
     */
    static private void unzipDataToDevice(String sourcePath, String targetPath, AssetManager assets) {
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ZipInputStream myZip = null;
        try {
            myZip = new ZipInputStream(assets.open(sourcePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        while (true) {
            ZipEntry ze = null;
            try {
                ze = myZip.getNextEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null entry ends extraction. A failing getNextEntry also leaves ze null, so a read
            // error stops the loop and the remaining entries are skipped.
            if (ze == null) break;
            // No separator is added, so targetPath must end with one: "dir/" + "a/b.png" gives
            // "dir/a/b.png".
            String fullPathDest = targetPath + ze.getName();

            // Only directory entries create folders. A file entry is written into its parent
            // folder, so that folder must come from an earlier directory entry or already exist.
            if (ze.isDirectory()) {
                File destDir = new File(fullPathDest);
                if (!destDir.isDirectory()) {
                    destDir.mkdirs();
                }
            } else {
                int byteCount = 0;
                byte[] buffer = new byte[1024];
                try {
                    outputStream = new FileOutputStream(fullPathDest);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);
                    while ((byteCount = myZip.read(buffer)) != -1) bufferedOutputStream.write(buffer, 0, byteCount);
                    // The read loop has reached -1, the end of this entry, so the entry can be
                    // closed before moving to the next one.
                    myZip.closeEntry();

                    bufferedOutputStream.close();
                    outputStream.close();
                } catch (Throwable t) {
                    try {
                        myZip.closeEntry();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        try {
            myZip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs needed deletions to clear internal storage
     */
    static public void deleteLibraryData() {
        FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_ROOT_PATH), false);
        FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_CACHE_PATH), true);
    }

    /**
     * Returns the version code of the current app
     * @param context context of the app
     */
    static public int getAppVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Throwable e) {
            // Any failure, including an unknown package, yields 0, so callers cannot tell an error
            // apart from version code 0.
            return 0;
        }
    }

    /**
     * Returns true if there is a warning that indicates the device is running low on storage.
     * @param context the context of the app
     */
    static public boolean isStorageLow(Context context) {
        // A null receiver registers nothing. The call only returns the current sticky storage-low
        // broadcast, or null when none is held.
        Intent storageLowIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
        return storageLowIntent != null;
    }

}
