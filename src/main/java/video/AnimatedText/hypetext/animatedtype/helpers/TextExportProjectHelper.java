/*
 * Starts MP4 or GIF exports of an SXDirectorInput through TextExportService and relays the
 * service's bus events to one weakly held listener. A caller registers the listener, calls bind to
 * subscribe to TextExportBus, and calls unbind when done. registerListener must come before any
 * notify, since weakListener is read without a null check. The last finished path for each format
 * is remembered, and a later export of the same format reuses it instead of rendering again until
 * resetSavedPath clears it.
 */
package video.AnimatedText.hypetext.animatedtype.helpers;

import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.androidbridge.models.SXDirectorInput;

import java.lang.ref.WeakReference;

import video.AnimatedText.hypetext.animatedtype.TextLegendConfig;
import video.AnimatedText.hypetext.animatedtype.events.TextExportBus;
import video.AnimatedText.hypetext.animatedtype.services.TextExportService;

public class TextExportProjectHelper {
    public interface Listener {
        void exportStarted(String format, int qualityValue);

        void exportFinished(String path, String format, int qualityValue);

        void exportError();

        void exportProgress(int progress);
    }

    private WeakReference<Listener> weakListener;

    /**
     * Quality of the export most recently started here. It is reported with each finished event,
     * including one replayed from a saved path.
     */
    private int exportQuality;
    private String lastSavedGifPath;
    private String lastSavedMP4Path;

    public TextExportProjectHelper() {
    }

    public void registerListener(Listener listener) {
        weakListener = new WeakReference<>(listener);
    }

    public void clearListener() {
        weakListener.clear();
    }

    public void bind() {
        TextExportBus.getInstance().register(this);
    }

    public void unbind() {
        TextExportBus.getInstance().unregister(this);
    }

    public void resetSavedPath() {
        lastSavedGifPath = null;
        lastSavedMP4Path = null;
    }

    public boolean isExportRunning() {
        // Reads a static flag on the service rather than any state kept in this helper.
        return TextExportService.isRunning;
    }

    public void startMP4Export(Context context, SXDirectorInput input, int quality) {
        startExport(context, input, "mp4", lastSavedMP4Path, quality);
    }

    public void startGIFExport(Context context, SXDirectorInput input) {
        // GIFs are always exported at QUALITY_512P, whatever quality setting is saved.
        startExport(context, input, "gif", lastSavedGifPath, SXFileExporter.QUALITY_512P);
    }

    private void startExport(Context context, SXDirectorInput input, String mode, String lastSavedPath, int qualityValue) {
        // Produces, for example, "<cache>/appcache/Animated Text/IntroText_<date>.mp4".
        String outputPathWithFilename = TextLegendConfig.getLegendsStorage(context) +
                TextLegendConfig.getLegendUniqueName() + "." + mode;

        // Check if we already have saved this view
        if (lastSavedPath == null) {
            startExportService(context, input, outputPathWithFilename, mode, qualityValue);
        } else {
            // Replays completion directly, without the service or an exportStarted call. The
            // quality argument is ignored here, and the listener receives exportQuality from the
            // earlier run.
            exportFinished(new TextExportBus.FinishedEvent(lastSavedPath, mode));
        }
    }

    private void startExportService(Context context, SXDirectorInput input, String outputPath, String mode, int qualityValue) {
        // Recorded before the service starts so that the finished event can report it.
        exportQuality = qualityValue;
        TextExportService.startService(context, input, outputPath, mode, qualityValue);
        notifyExportStarted(mode, qualityValue);
    }

    public void cancelExport(Context context) {
        Intent stopIntent = new Intent(context, TextExportService.class);
        // No listener callback is made here.
        context.stopService(stopIntent);
    }

    @Subscribe
    public void exportProgress(TextExportBus.ProgressEvent progressEvent) {
        notifyExportProgress(progressEvent.progress);
    }

    @Subscribe
    public void exportFinished(TextExportBus.FinishedEvent finishedEvent) {
        String path = finishedEvent.path;
        String format = finishedEvent.format;

        // Save path for later
        if (format.equals("gif")) {
            lastSavedGifPath = path;
        } else if (format.equals("mp4")) {
            lastSavedMP4Path = path;
        }

        notifyExportFinished(path, format, exportQuality);
    }

    @Subscribe
    public void exportError(TextExportBus.ErrorEvent errorEvent) {
        notifyExportError();
    }

    void notifyExportStarted(String format, int qualityValue) {
        Listener listener = weakListener.get();
        if (listener != null)
            listener.exportStarted(format, qualityValue);
    }

    void notifyExportProgress(int progress) {
        Listener listener = weakListener.get();
        if (listener != null)
            listener.exportProgress(progress);
    }

    void notifyExportFinished(String path, String format, int qualityValue) {
        Listener listener = weakListener.get();
        if (listener != null)
            listener.exportFinished(path, format, qualityValue);
    }

    void notifyExportError() {
        Listener listener = weakListener.get();
        if (listener != null)
            listener.exportError();
    }


}
