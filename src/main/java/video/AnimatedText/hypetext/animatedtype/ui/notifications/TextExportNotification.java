/*
 * Posts the export progress, finished and error notifications from one lazily built static
 * NotificationCompat.Builder, so any text, intent or progress that one call sets carries over into
 * later calls until cancel drops the builder. Progress updates go to NOTIFICATION_ID, while the
 * finished and error states go to FINISHED_NOTIFICATION_ID, which is a separate notification.
 * Callers set exportFor before notifyExportFinished, because that value decides whether tapping
 * the finished notification views or shares the exported file through TextShareUtils.
 */
package video.AnimatedText.hypetext.animatedtype.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.utils.TextCommonUtils;
import video.AnimatedText.hypetext.animatedtype.utils.TextShareUtils;

/**
 * Shows notifications during the exporting process.
 */
public class TextExportNotification {

    /**
     * Because the two ids differ, posting a result does not replace the progress notification;
     * callers remove that one through cancel.
     */
    public static final int NOTIFICATION_ID = 8529;
    public static final int FINISHED_NOTIFICATION_ID = 8220;
    public static final int EXPORT_FOR_SAVE = 0;
    public static final int EXPORT_FOR_SHARE = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EXPORT_FOR_SAVE, EXPORT_FOR_SHARE})
    public @interface ExportFor {
    }

    /**
     * This field is static and shared by all callers, and only updateBuilderForSharing reads it,
     * so it must be set before notifyExportFinished runs.
     */
    @ExportFor
    public static int exportFor = EXPORT_FOR_SAVE;

    /**
     * It is null until the first getBuilder call and again after cancel, and it keeps the Context
     * that was passed when it was created.
     */
    private static NotificationCompat.Builder notificationBuilder;

    public static void notifyExportStarted(@NonNull Context context) {
        // A progress of 0 replaces the builder's initial indeterminate bar with an empty
        // determinate bar.
        notifyExportProgress(context, 0);
    }

    /**
     * This returns the shared builder in its current state, after creating it if needed, so the
     * result reflects whatever the last notify call set.
     */
    public static Notification getNotification(Context context) {
        return getBuilder(context).
                getNotification();
    }

    public static void notifyExportProgress(
            @NonNull Context context, @IntRange(from = 0, to = 100) int progress) {
        // The max is fixed at 100, so progress is read as a percentage; for example, 42 fills 42
        // of 100.
        notify(context, NOTIFICATION_ID, getBuilder(context).
                setProgress(100, progress, false));
    }

    public static void notifyExportFinished(
            @NonNull Context context, @NonNull Uri uri, @NonNull String mimeType) {
        // A max and progress of 0 remove the bar, and the change stays on the shared builder for
        // any later call.
        NotificationCompat.Builder builder = getBuilder(context).
                setProgress(0, 0, false).
                setOnlyAlertOnce(true);
        updateBuilderForSharing(context, builder, uri, mimeType);
        notify(context, FINISHED_NOTIFICATION_ID, builder);
    }

    public static void notifyExportError(@NonNull Context context) {
        // The failure message is shown both as the content text and as the sub text, replacing the
        // progress text on the shared builder.
        CharSequence error = context.getResources().getString(R.string.notif_export_failed);
        notify(context, FINISHED_NOTIFICATION_ID, getBuilder(context).
                setContentText(error).
                setProgress(0, 0, false).
                setOnlyAlertOnce(true).
                setSubText(error));
    }

    private static void updateBuilderForSharing(
            @NonNull Context context,
            @NonNull NotificationCompat.Builder builder,
            @NonNull Uri uri,
            @NonNull String mimeType) {
        PendingIntent shareIntent = null;
        CharSequence actionText = null;
        Resources res = context.getResources();
        // For any value outside ExportFor, both shareIntent and actionText stay null.
        switch (exportFor) {
            case EXPORT_FOR_SAVE:
                actionText = res.getString(R.string.notif_export_finished_view);
                shareIntent = TextShareUtils.getViewPendingIntent(context, uri, mimeType);
                break;
            case EXPORT_FOR_SHARE:
                actionText = res.getString(R.string.notif_export_finished_share);
                shareIntent = TextShareUtils.getSharePendingIntent(context, uri, mimeType,
                        res.getString(R.string.share_legend));
                break;
            default:
                break;
        }
        // Without a new intent, the builder keeps the content intent it already had, which starts
        // out as the open-app intent.
        if (shareIntent != null) {
            builder.setContentIntent(shareIntent);
        }
        builder.
                setContentText(actionText).
                setSubText(actionText);
    }

    private static void notify(
            @NonNull Context context, int id, @NonNull NotificationCompat.Builder builder) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is built from the builder's state at this moment, so later builder
        // changes need another notify call to be shown.
        notificationManager.notify(id, builder.getNotification());
    }

    @NonNull
    private static NotificationCompat.Builder getBuilder(@NonNull Context context) {
        // Title, icon, color and the open-app intent are set only here, once for each builder
        // lifetime.
        if (notificationBuilder == null) {
            Resources res = context.getResources();
            CharSequence contentTitle = res.getString(R.string.notif_export_title);
            CharSequence contentText = res.getString(R.string.notif_export_progress);
            int smallIcon = R.drawable.ic_stat_l;
            notificationBuilder = new NotificationCompat.Builder(context).
                    setContentTitle(contentTitle).
                    setContentText(contentText).
                    setSubText(contentTitle).
                    setSmallIcon(smallIcon).
                    setProgress(0, 0, true).
                    setOngoing(false).
                    setColor(ContextCompat.getColor(context, R.color.style_color_primary)).
                    setContentIntent(TextCommonUtils.getOpenAppPendingIntent(context)).
                    setStyle(new NotificationCompat.BigTextStyle().
                            setBigContentTitle(contentText).
                            setSummaryText(contentTitle));
        }
        return notificationBuilder;
    }

    public static void cancel(@NonNull Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        // The builder is reset whatever id was cancelled, so the next export starts again with the
        // initial title, text and indeterminate bar.
        notificationBuilder = null;
    }

}
