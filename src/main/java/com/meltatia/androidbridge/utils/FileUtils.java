package com.meltatia.androidbridge.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the library data on device.
 */
public class FileUtils {

    public static final String NO_MEDIA_FILE_NAME = ".nomedia";

    /**
     * Creates the directory if needed and a ".nomedia" file in it, so the media scanner skips it.
     */
    public static void createNoMediaFile(String directoryPath) {
        File directory = new File(directoryPath);
        directory.mkdirs();
        try {
            new File(directory, NO_MEDIA_FILE_NAME).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     *
     * @param onlyContent true to empty a directory and keep it, false to delete it too
     */
    public static void deleteRecursive(File fileOrDirectory, boolean onlyContent) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child, false);
            }
        }
        if (!onlyContent) {
            fileOrDirectory.delete();
        }
    }
}
