package video.AnimatedText.hypetext.animatedtype.utils;

import android.content.Context;
import android.content.res.Resources;

public class TextUiUtils {

    /**
     * Uses the system's density instead of a context's, e.g. 8 dp at density 2 gives 16 px.
     */
    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
