package com.meltatia.androidbridge.exporter;

import android.os.Build;
import android.os.Handler;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.python.SXPythonException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class SXFileExporter extends Thread implements SXExporter.Listener {

    public static final int QUALITY_1080P = 1080;
    public static final int QUALITY_720P = 720;
    public static final int QUALITY_512P = 512;
    public static final int QUALITY_360P = 360;

    public static final String FORMAT_MP4 = "mp4";
    public static final String FORMAT_GIF = "gif";

    private final int MP4_BITRATE = 2000000;
    private final int MP4_FRAMERATE = 30;

    private int width;
    private int height;
    private int bitrate;
    private String outputPath;
    private String format;
    private SXDirectorInput model;
    private Listener listener;
    private volatile boolean cancelled;
    private volatile SXExporter exporter;
    private String inputJson;
    private final static Handler handler = new Handler();


    @Retention(RetentionPolicy.SOURCE)
    public @interface Quality {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Format {
    }

    public interface Listener {

        void progress(int progress);

        void finished(String filePath, String format, String thumbnailPath);

        void error(String error);

        class EmptyListener implements Listener {

            @Override
            public void progress(int progress) {
            }

            @Override
            public void finished(String filePath, String format, String thumbnailPath) {
            }

            @Override
            public void error(String error) {
            }

        }

    }

    /**
     * Prepare a new exporter for a director input object and a given quality
     *
     * @param directorInput input director object
     * @param format        output exported file format {@link #FORMAT_GIF}, {@link #FORMAT_MP4}
     * @param quality       output quality {@link #QUALITY_360P}, {@link #QUALITY_512P}, {@link
     *                      #QUALITY_720P}, {@link #QUALITY_1080P}
     * @param outputPath    output exported file path
     * @param listener      export listener, must not be null
     */
    public SXFileExporter(SXDirectorInput directorInput, String format, @Quality int quality,
                          String outputPath, Listener listener) {
        // initLibrary must have run first.
        SXAndroidBridge.checkInitialization();

        if (listener == null) {
            throw new IllegalArgumentException("Listener could not be null");
        }

        // Check for the export format
        if (!format.equals(FORMAT_GIF) && !format.equals(FORMAT_MP4)) {
            throw new RuntimeException("Unsupported export format " + format);
        }

        // Check for the export quality
        if (quality <= 0) {
            throw new RuntimeException("No export quality found in model");
        }

        this.outputPath = outputPath;
        this.format = format;

        double[] ratio = directorInput.parameters.getRatio();
        double ratioWidth = ratio[0];
        double ratioHeight = ratio[1];

        height = quality;

        // Width follows the model's aspect ratio and is rounded to an even number. Example:
        // quality 720 at 16:9 gives 720*16/9/2 = 640, so width 1280.
        width = (int) Math.round(height * ratioWidth / ratioHeight / 2.0) * 2;

        // On older devices, round non-standard mp4 sizes to multiples of 16
        if (format.equals(FORMAT_MP4) && (Build.VERSION.SDK_INT < 18)) {
            int[] currentRender = {width, height};
            int[][] goodRenders = {{512, 512}, {1280, 720}, {1920, 1080}};
            boolean changeDimensions = true;
            for (int[] goodRender : goodRenders) {
                if (Arrays.equals(goodRender, currentRender)) {
                    changeDimensions = false;
                    break;
                }
            }
            if (changeDimensions) {
                height = (int) Math.round(height / 16.0) * 16;
                width = (int) Math.round(height * ratioWidth / ratioHeight / 16.0) * 16;
            }
        }

        // This writes the computed size into the caller's model.
        directorInput.parameters.width = width;
        directorInput.parameters.height = height;

        // Bitrate scales linearly with height from 4 Mbit/s at 512. Example: 720 gives 5,625,000.
        bitrate = (int) Math.round(4e6 * (height / 512D));

        model = directorInput;
        this.listener = listener;
        cancelled = false;
    }


    @Override
    public void run() {
        // An export cancelled before it ran writes nothing.
        if (cancelled) {
            return;
        }
        switch (format) {
            case FORMAT_MP4:
                exporter = new SXMP4Exporter(this, width, height, MP4_FRAMERATE, bitrate,
                        model.project.hasAudio());
                inputJson = model.toJson();
                exporter.start(inputJson, outputPath);
                break;
            case FORMAT_GIF:
                exporter = new SXGIFExporter(this, width, height, 0);
                inputJson = model.toJson();
                exporter.start(inputJson, outputPath);
                break;
            default:
                break;
        }

        // The exporter is released once start returns, whatever the outcome.
        if (exporter != null) {
            exporter.release();
            exporter = null;
        }
    }

    /**
     * Cancel the export process
     */
    public void cancel() {
        // The flag is set before locking, so listener calls are suppressed even when no exporter
        // exists yet, and a run() that has not started yet writes nothing.
        cancelled = true;
        synchronized (this) {
            // Read once: run() may release and null the field at any time.
            SXExporter current = exporter;
            if (current != null) {
                current.cancel();
            }
        }
    }

    @Override
    public void onProgress(final double progress) {
        // Progress runs from 0 to 1 and is posted as a truncated percentage; 0.999 reports 99.
        // Delivery is on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.progress((int) (progress * 100));
                }
            }
        });
    }

    @Override
    public void onError(final String errorMessage) {
        new RuntimeException(errorMessage);
        // Build an SXPythonException if the error comes from the engine
        if (errorMessage.contains(".py")) {
            new SXPythonException(inputJson, errorMessage.split("\n"));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled export reports nothing, even if the error was already queued.
                if (!cancelled) {
                    listener.error(errorMessage);
                }
            }
        });
    }

    @Override
    public void onSuccess(final String outPath, final String thumbnailPath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.finished(outPath, format, thumbnailPath);
                }
            }
        });
    }

}
