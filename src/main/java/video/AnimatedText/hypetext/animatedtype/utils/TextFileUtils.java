package video.AnimatedText.hypetext.animatedtype.utils;

import android.content.Context;
import android.net.Uri;

import com.meltatia.androidbridge.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import video.AnimatedText.hypetext.animatedtype.TextLegendConfig;

public class TextFileUtils {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        FileUtils.deleteRecursive(fileOrDirectory, false);
    }

    /**
     * Creates the directory if it does not exist yet.
     *
     * @return the same path
     */
    public static String getDirectory(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * The current time down to the millisecond, e.g. "20261217_093000_123".
     */
    public static String getDateStringForFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Copies source over destination; a failure is printed and leaves no partial copy.
     */
    public static void copyFileTo(File source, File destination) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            destination.delete();
        }
    }

    /**
     * A new, not yet existing JPEG file in the app cache.
     */
    public static Uri getRandomCachedFile(Context context) {
        return Uri.fromFile(new File(TextLegendConfig.getAppCache(context), UUID.randomUUID() + ".jpg"));
    }
}
