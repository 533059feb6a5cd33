package com.meltatia.androidbridge;

import android.content.Context;
import android.os.Handler;

import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.utils.LibDataUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android bridge singleton
 *
 * You need to call {@link #initLibrary(Context, int, boolean) initLibrary}
 * to initialize the library.
 */
public class SXAndroidBridge {
    /**
     * Value to store library's internal files in the application internal directory.
     */
    public static final int INSTALL_INTERNAL = 0;
    /**
     * Value to store library's internal files in the application external files directory.
     */
    public static final int INSTALL_EXTERNAL = 1;
    /**
     * Defines the library internal files location on the device.
     *
     * @see #initLibrary(Context, int, boolean)
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallMode {
    }

    public static final String SHARED_LIBRARY_NAME = "sx-jni";
    public static final String DATA_ZIP_NAME = "libsx_data.zip";

    public static final String LIB_DIR_NAME = "libsx_data";
    public static final String CACHE_DIR_NAME = "libsx_cache";


    /**
     * Bundle dir path
     */
    public static String BUNDLE_PATH = null;
    /**
     * Font path
     */
    public static String FONT_PATH = null;
    /**
     * Lib cache dir path
     */
    public static String LIB_CACHE_PATH = null;
    /**
     * Path of the versioned sx data on device
     */
    public static String LIB_DATA_INSTALL_PATH = null;
    /**
     * Path where lib files on device are stored
     */
    public static String LIB_ROOT_PATH = null;
    /**
     * Python lib dir path
     */
    public static String PYTHON_PATH = null;

    /**
     * A Handler built without a Looper is bound to the thread that first loads this class. That
     * thread must have a Looper (normally the main thread) or class loading throws, and install
     * notifications run on that thread.
     */
    final static Handler handler = new Handler();

    private static List<WeakReference<InstallationCallback>> installCallbacks = new ArrayList<>();
    public static boolean isInstalled = false;

    static {
        // Keep this order: each library is loaded after the ones it links against, and "sx-jni" is
        // loaded last because it builds on all of them.
        System.loadLibrary("fribidi");
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avdevice");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");
        System.loadLibrary(SHARED_LIBRARY_NAME);
    }

    /**
     * This callback allow users to be notified when the shared library data
     * has finished its installation on device
     */
    public interface InstallationCallback {
        /**
         * Notified when the library data has been installed
         */
        public void onSXDataInstalled();
    }

    /**
     * Initializes the native library and its paths, then installs the shared
     * library data on device in a background thread.<br>
     *     Registered {@link InstallationCallback}s are notified once the installation is done.
     * @param context           context used to get the application context
     * @param installMode       the install location (on external or internal storage)
     * @param allowDataOverride whether the existing lib data may be replaced
     */
    public static void initLibrary(Context context, @InstallMode int installMode, boolean allowDataOverride) {
        // The application context is used so neither the native side nor the install thread holds
        // on to an Activity.
        Context c = context.getApplicationContext();

        //Set the application context for the native side
        nativeSetApplicationContext(c);
        //Set the log level for the native side
        nativeSetLogLevel(2);
        //init paths
        initLibPathsFromContext(c, installMode);

        //Pass the python path to the native side
        nativeSetPythonSharedPath(PYTHON_PATH);

        //manage sx shared data
        manageLibraryData(c, allowDataOverride);
    }

    private static void initLibPathsFromContext(Context c, @InstallMode int installMode) {

        String libPathPrefix = "";
        String libCachePathPrefix = "";
        switch (installMode) {
            case INSTALL_INTERNAL:
                libPathPrefix = c.getFilesDir().getAbsolutePath();
                libCachePathPrefix = c.getCacheDir().getAbsolutePath();
                break;
            default:
                // getExternalFilesDir(null) is concatenated as a File, giving its path string,
                // with the package name appended as an extra level.
                libPathPrefix = c.getExternalFilesDir(null) + File.separator + c.getPackageName();
                libCachePathPrefix = c.getExternalCacheDir().getAbsolutePath();
                break;
        }

        LIB_ROOT_PATH = libPathPrefix + File.separator + LIB_DIR_NAME + File.separator;
        // Data is versioned by app version code. Example: version 42 in internal mode gives
        // <filesDir>/libsx_data/data_42/, so an app update installs into a fresh directory.
        LIB_DATA_INSTALL_PATH = LIB_ROOT_PATH + "data_" + LibDataUtils.getAppVersionCode(c) + File.separator;
        LIB_CACHE_PATH = libCachePathPrefix + File.separator + CACHE_DIR_NAME + File.separator;

        // Python modules and the bundle both live in the versioned data directory.
        PYTHON_PATH = LIB_DATA_INSTALL_PATH;

        // System fonts path
        FONT_PATH = File.separator + "system" + File.separator + "fonts";

        BUNDLE_PATH = LIB_DATA_INSTALL_PATH;
    }

    private static void manageLibraryData(final Context context, final boolean allowDataOverride) {
        // Data import and interpreter preloading run off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable, including native link errors, is swallowed here. isInstalled then
                // stays false and registered callbacks are never called.
                try {
                    //check data
                    LibDataUtils.importLibraryDataOnDevice(context, allowDataOverride);
                    //set the task manager cache path
                    nativeSetTaskManagerCachePath(LIB_CACHE_PATH + "tasks");

                    // Async python interpreter preloading
                    pythonPrefetch();

                    // Notify the end of the extraction
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler thread, the same thread callers use to register.
                            // Once the list is cleared and isInstalled is set, new callbacks are
                            // called directly instead of queued.
                            notifyInstallation();
                            isInstalled = true;
                        }
                    });
                } catch (Throwable ignored) {
                    //Installation failures are ignored
                }
            }
        }).start();
    }

    static public void pythonPrefetch() {
        // Runs one call into "director.api.mobile" so the interpreter and module are already
        // loaded before the first real call.
        SXPythonInterpreter.executeFunction("dummy_preload", "director.api.mobile", null, null);
    }

    private static void redirectStdoutToLogcat() {
        new Thread() {
            @Override
            public void run() {
                nativePipeSTDOutToLogcat();
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                nativePipeSTDErrToLogcat();
            }
        }.start();

    }

    /**
     * Callbacks that were garbage collected are skipped. The list is emptied afterwards, ready for
     * the callbacks of a later install.
     */
    static void notifyInstallation() {
        //Notify all provided callbacks
        for (int ii = 0; ii < installCallbacks.size(); ++ii) {
            InstallationCallback cb = installCallbacks.get(ii).get();
            if (cb != null) {
                cb.onSXDataInstalled();
            }
        }
        installCallbacks.clear();
    }

    /**
     * Notifies the callback once the data is installed, immediately if it already is.
     * The singleton only keeps a {@link WeakReference} to the callback.
     *
     * @param cb callback to be notified of data installation
     */
    public static void notifyWhenInstalled(InstallationCallback cb) {
        // Installed: the callback runs synchronously on the caller's thread. Otherwise only a weak
        // reference is kept, so the caller must hold the callback strongly or it may be collected
        // and never run.
        if (isInstalled) {
            cb.onSXDataInstalled();
        } else {
            installCallbacks.add(new WeakReference<>(cb));
        }
    }

    /**
     * Delete the library data, this is an asynchronous task.
     * clean all paths so initLibrary() has to be called again to complete library install.
     */
    public static void uninstallLibrary() {
        // Paths are cleared only after deletion finishes on this thread; until then they still
        // point at the deleted data. isInstalled is reset at once, so new callbacks wait for the
        // next install.
        isInstalled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LibDataUtils.deleteLibraryData();
                //Reset all the paths
                BUNDLE_PATH = null;
                FONT_PATH = null;
                LIB_CACHE_PATH = null;
                PYTHON_PATH = null;
                LIB_DATA_INSTALL_PATH = null;
                LIB_ROOT_PATH = null;
            }
        }).start();
    }

    /**
     * Use it like an assert
     */
    public static void checkInitialization() {
        // LIB_ROOT_PATH is set synchronously by initLibrary, so this passes even while the data
        // install is still running or has failed.
        if (LIB_ROOT_PATH == null) {
            throw new RuntimeException("SXAndroidBridge install path is null (Did you call initLibrary(...) ?)");
        }
    }

    /**
     * This pipes the program STDOUT to the logcat.
     */
    native private static void nativePipeSTDOutToLogcat();

    /**
     * This pipes the program STDERR to the logcat.
     */
    native private static void nativePipeSTDErrToLogcat();


    /**
     * Passes the application context to the native library.
     */
    native private static void nativeSetApplicationContext(Context context);

    native private static void nativeSetLogLevel(int level);

    native private static void nativeSetPythonSharedPath(String path);

    /**
     * Set the path where the task folders will be created.
     *
     * @param cachePath path where the task folder will be created.
     */
    native static void nativeSetTaskManagerCachePath(String cachePath);
}
