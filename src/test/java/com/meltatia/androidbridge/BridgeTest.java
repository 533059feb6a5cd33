/*
 * Robolectric tests of the bridge library's public calls: installing and removing the engine data,
 * importing it, sizing exports and making images and thumbnails. SXAndroidBridge keeps its install
 * paths in static fields shared by all tests, so @Before waits for the engine to be installed, and
 * a test that changes a path puts it back. Calls that block are run on their own thread while the
 * main looper goes on running, so work they post to it can finish.
 */
package com.meltatia.androidbridge;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.utils.LibDataUtils;
import com.meltatia.androidbridge.utils.SXImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import video.AnimatedText.hypetext.animatedtype.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge library's public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The application the bridge and the utilities receive as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Held here: the bridge keeps only a weak reference to it. */
    private SXAndroidBridge.InstallationCallback afterUninstall;

    /**
     * Runs before each test, since every test reads the install paths or needs the engine data.
     */
    @Before
    public void engineInstalled() throws Exception {
        AppTestSupport.waitForEngine();
    }

    @Test
    public void installUninstallAndInstallAgain() throws Exception {
        // A mutable holder that the callback lambdas can capture and set.
        final AtomicBoolean notified = new AtomicBoolean();
        // With the engine already installed, the callback runs during this call, not later.
        SXAndroidBridge.notifyWhenInstalled(() -> notified.set(true));
        assertTrue("installed: called at once", notified.get());
        final String root = SXAndroidBridge.LIB_ROOT_PATH;
        assertTrue(SXAndroidBridge.LIB_DATA_INSTALL_PATH.endsWith("libsx_data/data_1/"));
        assertTrue(new File(root, ".nomedia").exists());
        // The installed effects folder is expected to hold 22 entries.
        assertEquals(22, new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, "effects").list().length);

        // Uninstalling runs in the background; it is done once LIB_ROOT_PATH is back to null.
        SXAndroidBridge.uninstallLibrary();
        AppTestSupport.idleUntil(() -> SXAndroidBridge.LIB_ROOT_PATH == null);
        assertFalse(new File(root).exists());
        try {
            // Without an install path, checkInitialization must throw.
            SXAndroidBridge.checkInitialization();
            fail("no install path after uninstall");
        } catch (RuntimeException expected) {
        }

        // A callback registered now waits for the re-install to finish
        notified.set(false);
        // Kept in the field so that the bridge's weak reference still reaches it when the
        // reinstall finishes.
        afterUninstall = () -> notified.set(true);
        SXAndroidBridge.notifyWhenInstalled(afterUninstall);
        assertFalse(notified.get());
        // The paths are set during the call, so checkInitialization passes at once, but the
        // callback comes only after the background install has finished.
        SXAndroidBridge.initLibrary(app, SXAndroidBridge.INSTALL_INTERNAL, false);
        SXAndroidBridge.checkInitialization();
        assertFalse(notified.get());
        AppTestSupport.idleUntil(notified::get);
        assertEquals(22, new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, "effects").list().length);
    }

    @Test
    public void importReplacesOnlyWhenForcedAndReadsTheDevice() throws Exception {
        // A file the install did not put there shows whether an import replaced the folder.
        File extra = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, "extra.txt");
        assertTrue(extra.createNewFile());
        // Without force, existing data is kept, so the extra file survives.
        LibDataUtils.importLibraryDataOnDevice(app, false);
        assertTrue(extra.exists());
        // With force, the folder is replaced: the extra file is gone and all 22 effects are back.
        LibDataUtils.importLibraryDataOnDevice(app, true);
        assertFalse(extra.exists());
        assertEquals(22, new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, "effects").list().length);

        assertEquals(1, LibDataUtils.getAppVersionCode(app));
        assertFalse(LibDataUtils.isStorageLow(app));
        // A sticky storage-low broadcast is enough to make isStorageLow report true.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        assertTrue(LibDataUtils.isStorageLow(app));
    }

    /**
     * An empty legend project, made through its no-argument constructor, with the given aspect
     * ratio name.
     */
    private static SXDirectorInput<SXLegendProject> input(String ratio) {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(SXLegendProject.class);
        input.parameters.aspect_ratio = ratio;
        return input;
    }

    /**
     * The exporter writes the output size into the input's parameters as it is built: "large" at
     * 720p gives 1280 by 720 (720 × 16 / 9 = 1280), and square at 512p gives a width of 512.
     */
    @Test
    public void fileExporterSizesItsOutputAndChecksItsArguments() throws Exception {
        SXFileExporter.Listener listener = new SXFileExporter.Listener.EmptyListener();
        SXDirectorInput<SXLegendProject> wide = input("large");
        SXFileExporter exporter = new SXFileExporter(wide, SXFileExporter.FORMAT_MP4, SXFileExporter.QUALITY_720P, "out.mp4", listener);
        assertEquals(1280, wide.parameters.width);
        assertEquals(720, wide.parameters.height);
        // The bitrate is private, so it is read by reflection.
        Field bitrate = SXFileExporter.class.getDeclaredField("bitrate");
        bitrate.setAccessible(true);
        assertEquals(5625000, bitrate.getInt(exporter));
        SXDirectorInput<SXLegendProject> square = input("square");
        new SXFileExporter(square, SXFileExporter.FORMAT_GIF, SXFileExporter.QUALITY_512P, "out.gif", listener);
        assertEquals(512, square.parameters.width);

        // Each row must be refused: a null listener, the format "webm", and a quality of 0.
        Object[][] wrong = {{"gif", 512, null}, {"webm", 512, listener}, {"gif", 0, listener}};
        for (Object[] args : wrong) {
            try {
                new SXFileExporter(input("square"), (String) args[0], (Integer) args[1], "out", (SXFileExporter.Listener) args[2]);
                fail("accepted " + args[0] + " " + args[1] + " " + args[2]);
            } catch (RuntimeException expected) {
            }
        }
        // Clearing the root path stands in for a missing initLibrary; finally puts it back so
        // later tests still find the install.
        String root = SXAndroidBridge.LIB_ROOT_PATH;
        SXAndroidBridge.LIB_ROOT_PATH = null;
        try {
            new SXFileExporter(input("square"), "gif", 512, "out", listener);
            fail("no initLibrary");
        } catch (RuntimeException expected) {
        } finally {
            SXAndroidBridge.LIB_ROOT_PATH = root;
        }
    }

    /** Runs a call that blocks on Glide off the main thread, as the doc says, while the main looper runs. */
    private static void offMainThread(Runnable call) throws Exception {
        // The looper is kept running while the thread is alive, instead of the main thread waiting
        // on it with join.
        Thread thread = new Thread(call);
        thread.start();
        AppTestSupport.idleUntil(() -> !thread.isAlive());
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * NATIVE graphics mode encodes and decodes bitmaps for real, so sizes and pixel colours can be
     * checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreResizedAndVideosGiveThumbnails() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            solid(200, 100, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File resized = new File(app.getCacheDir(), "resized.jpg");
        // With the flag true, the 200 by 100 picture comes out 64 by 64, so the output is square.
        offMainThread(() -> SXImageUtils.resizeImage(app, picture.getPath(), resized.getPath(), 64, true));
        Bitmap square = BitmapFactory.decodeFile(resized.getPath());
        assertEquals(64, square.getWidth());
        assertEquals(64, square.getHeight());

        // The phone's video decoder: the first frame is red, the one at 2 s blue
        File video = new File(app.getCacheDir(), "clip.mp4");
        assertTrue(video.createNewFile());
        // Every opened file descriptor maps to the data source "clip", so the shadow retriever
        // finds the frames registered below however the video file is opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("clip"), 1, solid(80, 60, Color.RED));
        // Frame times are in microseconds: 1 µs for the red frame and 2,000,000 µs, that is 2 s,
        // for the blue one.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("clip"), 2000000, solid(80, 60, Color.BLUE));
        // A time of -1 gives the first frame, red, and 2,000,000 gives the blue frame at 2 s.
        long[] times = {-1, 2000000};
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            File thumbnail = new File(app.getCacheDir(), "thumbnail" + i + ".jpg");
            long time = times[i];
            offMainThread(() -> SXImageUtils.createVideoThumbnail(app, video.getPath(), thumbnail.getPath(), 40, 30, time));
            int pixel = BitmapFactory.decodeFile(thumbnail.getPath()).getPixel(5, 5);
            // The tolerance of 8 allows for JPEG compression shifting channel values.
            assertEquals(Color.red(colors[i]), Color.red(pixel), 8);
            assertEquals(Color.blue(colors[i]), Color.blue(pixel), 8);
        }

        // A video that can't be decoded gives no thumbnail, and the call returns normally
        File none = new File(app.getCacheDir(), "none.jpg");
        // Set only once the call returns, so the check after the thread shows that no exception
        // escaped it.
        AtomicBoolean returned = new AtomicBoolean();
        offMainThread(() -> {
            SXImageUtils.createVideoThumbnail(app, new File(app.getCacheDir(), "missing.mp4").getPath(), none.getPath(), 40, 30, -1);
            returned.set(true);
        });
        assertTrue(returned.get());
        assertFalse(none.exists());
    }
}
