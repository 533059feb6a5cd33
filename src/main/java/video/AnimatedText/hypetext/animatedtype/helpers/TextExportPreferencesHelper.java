/*
 * Stores export quality and aspect ratio in the "export_pref" SharedPreferences file and mirrors
 * them in static fields. Every instance therefore shares one in-memory copy and reads from disk
 * only when that copy is empty.
 */
package video.AnimatedText.hypetext.animatedtype.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltatia.androidbridge.exporter.SXFileExporter;

@SuppressLint("NewApi")
public class TextExportPreferencesHelper {
    public final static String PREFERENCE_KEY = "export_pref";
    public final static String QUALITY_KEY = "export_quality";
    public final static String ASPECT_RATIO_KEY = "export_aspect_ratio";


    private static String aspectRatio;
    /**
     * A value of 0 marks the field as not loaded, so after setQuality(0) the next getQuality reads
     * the stored value again, which is 0 in that case.
     */
    private static int quality;

    private SharedPreferences sharedPref;

    public TextExportPreferencesHelper(Context context) {
        this.sharedPref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public void setQuality(int qualityValue) {
        TextExportPreferencesHelper.quality = qualityValue;
        // apply() writes asynchronously, but the static field already holds the new value for
        // readers in this process.
        sharedPref.edit().putInt(QUALITY_KEY, qualityValue).apply();
    }

    public int getQuality() {
        if (TextExportPreferencesHelper.quality == 0)
            TextExportPreferencesHelper.quality = sharedPref.getInt(QUALITY_KEY, SXFileExporter.QUALITY_512P);

        return TextExportPreferencesHelper.quality;
    }

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    public void setAspectRatio(String aspectRatio) {
        TextExportPreferencesHelper.aspectRatio = aspectRatio;
        sharedPref.edit().putString(ASPECT_RATIO_KEY, aspectRatio).apply();
    }

    public String getAspectRatio() {
        if (TextExportPreferencesHelper.aspectRatio == null)
            TextExportPreferencesHelper.aspectRatio = sharedPref.getString(ASPECT_RATIO_KEY, "square");

        return TextExportPreferencesHelper.aspectRatio;
    }

    public void clear() {
        TextExportPreferencesHelper.quality = 0;
        TextExportPreferencesHelper.aspectRatio = null;
        // Resetting the fields first makes the next getters fall back to the defaults,
        // QUALITY_512P and "square".
        sharedPref.edit().clear().apply();
    }

}
