/*
 * Launch counts and the first-launch time live in one private preferences file: onCreate adds to
 * them on each launch, showRateDialogIfNeeded reads them, and the dialog's buttons write them
 * back. onCreate has to have run before the check can pass, because a launch count of 0 is always
 * below the threshold. Days are whole days, so a first launch 2.9 days ago counts as 2 and fails
 * the check, while 7 launches over 3 full days pass it.
 */
package video.AnimatedText.hypetext.animatedtype.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import video.AnimatedText.hypetext.animatedtype.R;

/**
 * Asks for a store rating once the app has been launched often enough over enough days. "Later"
 * starts both counts again; "Rate now" and "No, thanks" stop asking for good.
 */
public class TextRateThisAppHelper {

    public static final String PREFERENCE_KEY = "rate_this_app";
    public static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    public static final String KEY_LAUNCH_TIMES = "launch_times";
    public static final String KEY_OPT_OUT = "opt_out";
    public static final int LAUNCH_TIMES_THRESHOLD = 7;
    public static final long DAYS_THRESHOLD = 3;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Counts one launch, and keeps the date of the first one.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A stored 0 means no first launch has been recorded yet, so the date is set once and kept
        // until "Later" overwrites it.
        if (prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        }
        // Both puts go out in the one apply, so the date and the count are saved together.
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * @param context an activity, which shows the dialog
     * @return whether the dialog was shown
     */
    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = getPreferences(context);
        // Integer division drops the part-day, e.g. 3 days and 5 hours of milliseconds divided by
        // DAY_MILLIS gives 3.
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0)) / DAY_MILLIS;
        // The dialog appears only when the user has not opted out, there are at least 7 launches
        // and at least 3 days have passed.
        if (prefs.getBoolean(KEY_OPT_OUT, false)
                || prefs.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES_THRESHOLD
                || days < DAYS_THRESHOLD) {
            return false;
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The opt-out is saved before the store is opened, so the dialog stays
                        // away even when no app can show the page.
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        // The store page is built from this app's own package name.
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting both the date and the count makes the user wait a full 7
                        // launches and 3 days again.
                        prefs.edit()
                                .putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0)
                                .apply();
                    }
                })
                .setNegativeButton(R.string.rate_dialog_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
        return true;
    }

    /**
     * Every read and write here goes through this one file, so all the keys above share it.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
