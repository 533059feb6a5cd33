/*
 * Builds share and view intents through TextIntentUtils and then either starts them right away,
 * after checking that some activity can handle them, or wraps them in PendingIntents for later
 * use, for example from a notification.
 */
package video.AnimatedText.hypetext.animatedtype.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * A collection of share related utility methods.
 */
public class TextShareUtils {

    public static void startShareIntent(@NonNull Context context, @NonNull Uri uri,
            @NonNull String mimeType, @NonNull String chooserText) {
        Intent shareIntent = TextIntentUtils.getShareIntent(uri, mimeType);
        // The chooser starts only when some activity resolves the share intent; otherwise the call
        // silently does nothing instead of failing in startActivity.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(shareIntent, chooserText));
        }
    }

    public static void startViewIntent(@NonNull Context context, @NonNull Uri uri,
            @NonNull String mimeType) {
        Intent viewIntent = TextIntentUtils.getViewIntent(uri, mimeType);
        // As with sharing, the view intent starts only if an installed activity can handle it.
        if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(viewIntent);
        }
    }

    public static PendingIntent getSharePendingIntent(@NonNull Context context, @NonNull Uri uri,
            @NonNull String mimeType, @NonNull String chooserText) {
        Intent shareIntent = TextIntentUtils.getShareIntent(uri, mimeType);
        // Chooser intents match each other whatever their extras, so the request code comes from
        // the uri: FLAG_UPDATE_CURRENT then updates only a share of the same uri.
        return PendingIntent.getActivity(
                context, uri.hashCode(), Intent.createChooser(shareIntent, chooserText),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getViewPendingIntent(@NonNull Context context, @NonNull Uri uri,
            @NonNull String mimeType) {
        Intent viewIntent = TextIntentUtils.getViewIntent(uri, mimeType);
        // Request code 0 is used for every uri, and FLAG_UPDATE_CURRENT makes a matching existing
        // PendingIntent take this intent's extras instead of keeping its old ones.
        return PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
