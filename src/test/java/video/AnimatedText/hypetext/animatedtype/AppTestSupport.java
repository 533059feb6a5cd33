package video.AnimatedText.hypetext.animatedtype;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background threads (engine install, interpreter calls, exports) finish while
 * the main looper runs what they post.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting");
            Thread.sleep(10);
        }
    }
}
