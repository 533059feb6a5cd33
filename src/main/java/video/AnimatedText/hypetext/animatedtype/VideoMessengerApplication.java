/*
 * At process start, deletes the "temp" folder under the external "Animated Text" directory on a
 * background thread so the file I/O does not delay onCreate. It then initializes the SX bridge
 * library with the internal install mode.
 */
package video.AnimatedText.hypetext.animatedtype;

import android.app.Application;

import com.meltatia.androidbridge.SXAndroidBridge;

import java.io.File;

import video.AnimatedText.hypetext.animatedtype.utils.TextFileUtils;

public class VideoMessengerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        removeLegacyCache();
        initSXLibrary();
    }

    private void removeLegacyCache() {
        // The thread is not joined, so initSXLibrary runs while the deletion may still be in
        // progress.
        new Thread(new RemoveTempFolderRunnable()).start();
    }

    class RemoveTempFolderRunnable implements Runnable {
        @Override
        public void run() {
            TextFileUtils.deleteRecursive(
                    new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH + File.separator + "temp"));
        }
    }

    private void initSXLibrary() {
        SXAndroidBridge.initLibrary(getApplicationContext(), SXAndroidBridge.INSTALL_INTERNAL, false);
    }
}
