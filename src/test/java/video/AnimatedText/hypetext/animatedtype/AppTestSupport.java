package video.AnimatedText.hypetext.animatedtype;

import android.os.Looper;

import com.meltatia.androidbridge.SXAndroidBridge;

import java.io.File;
import java.time.Duration;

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting");
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the engine data that the Application installs is on disk (its ".nomedia" file
     * comes last), then runs what the install posted.
     */
    public static void waitForEngine() throws Exception {
        idleUntil(() -> SXAndroidBridge.LIB_ROOT_PATH != null && new File(SXAndroidBridge.LIB_ROOT_PATH, ".nomedia").exists());
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
