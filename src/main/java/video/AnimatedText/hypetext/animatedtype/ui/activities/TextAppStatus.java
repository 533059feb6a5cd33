/*
 * Online status is read from the ConnectivityManager's active network each time it is asked for;
 * getInstance returns the same shared instance whatever context it gets.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, from its active network.
 */
public class TextAppStatus {

    private static final TextAppStatus INSTANCE = new TextAppStatus();

    public static TextAppStatus getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isOnline(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
