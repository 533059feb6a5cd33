/*
 * Each method returns one value read from Build, the default Locale or BuildConfig, with no state
 * of its own.
 */
package video.AnimatedText.hypetext.animatedtype.utils;

import android.os.Build;

import java.util.Locale;

import video.AnimatedText.hypetext.animatedtype.BuildConfig;

/**
 * Device details for feedback mails.
 */
public class TextDeviceUtils {

    public static String getDeviceName() {
        String model = Build.MODEL;
        // The manufacturer is added only when the model does not already begin with it (case
        // matters), so "M X1" stays as it is and "X1" from maker "M" becomes "M X1".
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }

    public static String getAndroidVersion() {
        // The release name is followed by the SDK level in parentheses.
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getBuildName() {
        return Build.DISPLAY;
    }

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
