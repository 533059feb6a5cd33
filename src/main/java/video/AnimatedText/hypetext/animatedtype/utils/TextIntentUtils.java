/*
 * Both methods build intents that hand one URI and its MIME type to another app and grant that app
 * read access to the URI.
 */
package video.AnimatedText.hypetext.animatedtype.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public class TextIntentUtils {

    public static Intent getShareIntent(@NonNull Uri uri, @NonNull String mimeType) {
        // The URI rides in EXTRA_STREAM, where share targets read it.
        return new Intent(Intent.ACTION_SEND)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent getViewIntent(@NonNull Uri uri, @NonNull String mimeType) {
        // setDataAndType sets both at once; calling setData and setType one after the other would
        // clear the value set first.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
