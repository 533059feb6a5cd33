/*
 * Builds file-system paths for exported output: a lazily created "appcache" directory under the
 * app's internal cache, an "Animated Text" folder inside it, and timestamped base names. The first
 * resolved cache path is kept in a static field for the life of the process.
 */
package video.AnimatedText.hypetext.animatedtype;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import video.AnimatedText.hypetext.animatedtype.utils.TextFileUtils;

public class TextLegendConfig {
    public final static String FILE_PROVIDER_PATH = "Animated Text";
    /**
     * Computed once at class load from the primary external storage root, giving for example
     * "<root>/Animated Text".
     */
    public final static String EXTERNAL_DIRECTORY_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FILE_PROVIDER_PATH;
    public final static String APP_CACHE_DIR_NAME = "appcache";

    private static String cachePath;

    public static String getLegendsStorage(Context context) {
        // The result ends with a separator so a file name can be appended directly, for example
        // "<cache>/appcache/Animated Text/" followed by "IntroText_<date>".
        return TextFileUtils.getDirectory(getAppCache(context, true) + File.separator + FILE_PROVIDER_PATH) +
                File.separator;
    }

    public static String getLegendUniqueName() {
        return "IntroText_" + TextFileUtils.getDateStringForFileName();
    }

    /**
     * Get app cache path to be used for the app. The path is a directory inside the app's internal cache
     * directory, created if it does not exist yet.
     *
     * @param context context
     * @return app cache path
     */
    public static String getAppCache(Context context) {
        return getAppCache(context, false);
    }

    public static String getAppCache(Context context, boolean isShareIntent) {
        Context appContext = context.getApplicationContext();
        // Only the first call creates and records the directory. Later calls return the stored
        // path even if the directory has been deleted since.
        if (cachePath == null) {
            File dir = new File(retrieveInternalCachePath(appContext), APP_CACHE_DIR_NAME);
            if (!dir.exists())
                dir.mkdirs();

            cachePath = dir.getAbsolutePath();
        }
        return cachePath;
    }

    private static String retrieveInternalCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    private static String retrieveExternalCachePath(Context context) {
        File cacheDir = context.getExternalCacheDir();
        String extCachePath;
        if (cacheDir != null)
            extCachePath = cacheDir.getAbsolutePath();
        else
            extCachePath = TextLegendConfig.EXTERNAL_DIRECTORY_PATH;
        return extCachePath;
    }
}
