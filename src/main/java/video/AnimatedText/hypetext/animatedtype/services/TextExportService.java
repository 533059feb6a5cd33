/*
 * Runs one video or GIF export in a foreground service. startService packs the director input,
 * output path, format and quality into an Intent, and onStartCommand builds and starts an
 * SXFileExporter from them only if none exists yet. The exporter then calls back into progress,
 * finished or error. Each callback reports through TextExportBus and the export notification, and
 * finished and error then stop the service. onDestroy clears the static isRunning flag and cancels
 * the notification and any exporter still held.
 */
package video.AnimatedText.hypetext.animatedtype.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.androidbridge.models.SXDirectorInput;

import java.io.File;

import video.AnimatedText.hypetext.animatedtype.TextLegendConfig;
import video.AnimatedText.hypetext.animatedtype.events.TextExportBus;
import video.AnimatedText.hypetext.animatedtype.ui.notifications.TextExportNotification;
import video.AnimatedText.hypetext.animatedtype.utils.TextCommonUtils;
import video.AnimatedText.hypetext.animatedtype.utils.TextFileUtils;

public class TextExportService extends Service implements SXFileExporter.Listener {
    /**
     * Set in onCreate and cleared in onDestroy, so it shows whether a service instance exists, not
     * whether an export is still in progress.
     */
    public static boolean isRunning = false;
    /**
     * This key is private, so only startService can supply a quality; when it is absent,
     * onStartCommand falls back to QUALITY_512P.
     */
    private static final String EXTRA_EXPORT_QUALITY = "com.meltatia.androidbridge.extras.EXTRA_EXPORT_QUALITY";
    public static final String EXTRA_DIRECTOR_INPUT = "video.AnimatedText.hypetext.animatedtype.extras.DIRECTOR_INPUT";
    public static final String EXTRA_EXPORT_PATH = "com.meltatia.androidbridge.extras.EXPORT_PATH";
    public static final String EXTRA_EXPORT_FORMAT = "com.meltatia.androidbridge.extras.EXPORT_FORMAT";
    private SXFileExporter sxFileExporter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground at once keeps the export alive in the background. dispose() cancels the
        // same id.
        startForeground(TextExportNotification.NOTIFICATION_ID, TextExportNotification.getNotification(this));
        isRunning = true;
    }

    public static void startService(Context context, SXDirectorInput directorInput, String exportPath, String exportFormat, int quality) {
        Intent intent = new Intent(context, TextExportService.class);
        intent.putExtra(EXTRA_DIRECTOR_INPUT, directorInput);
        intent.putExtra(EXTRA_EXPORT_PATH, exportPath);
        intent.putExtra(EXTRA_EXPORT_FORMAT, exportFormat);
        intent.putExtra(EXTRA_EXPORT_QUALITY, quality);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While an exporter exists, any further start command is ignored along with its extras;
        // the field returns to null only in dispose.
        if (sxFileExporter == null) {
            startExport(
                    (SXDirectorInput) intent.getParcelableExtra(EXTRA_DIRECTOR_INPUT),
                    intent.getStringExtra(EXTRA_EXPORT_FORMAT),
                    intent.getIntExtra(EXTRA_EXPORT_QUALITY, SXFileExporter.QUALITY_512P),
                    intent.getStringExtra(EXTRA_EXPORT_PATH)
            );
        }
        // With START_NOT_STICKY the system does not recreate the service with a null Intent after
        // the process is killed, so onStartCommand never calls getParcelableExtra on null.
        return START_NOT_STICKY;
    }

    private void startExport(SXDirectorInput directorInput, String exportFormat, int quality, String path) {
        sxFileExporter = new SXFileExporter(directorInput, exportFormat, quality, path, this);
        sxFileExporter.start();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the service, and onDestroy then cancels the running export
        // through dispose.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        dispose();
        super.onDestroy();
    }

    private void dispose() {
        TextExportNotification.cancel(this, TextExportNotification.NOTIFICATION_ID);
        // The field is null when the service is destroyed before any start command has built an
        // exporter.
        if (sxFileExporter != null) {
            sxFileExporter.cancel();
            sxFileExporter = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void progress(int progress) {
        TextExportBus.getInstance().post(new TextExportBus.ProgressEvent(progress));
        TextExportNotification.notifyExportProgress(this, progress);
    }

    @Override
    public void finished(String videoFilePath, String exportFormat, String thumbnailPath) {
        // The copy must finish before FinishedEvent is posted, because the event carries the
        // external copy's path, not videoFilePath; the next two lines rebuild that same path.
        saveOnExternalStorage(videoFilePath);
        File videoFile = new File(videoFilePath);
        File externalFile = new File(TextFileUtils.getDirectory(TextLegendConfig.EXTERNAL_DIRECTORY_PATH) + File.separator + videoFile.getName());
        updateNotifExportFinished(videoFilePath, exportFormat);
        TextExportBus.getInstance().post(new TextExportBus.FinishedEvent(externalFile.getAbsolutePath(), exportFormat));
        stopSelf();
    }

    private void updateNotifExportFinished(String videoFilePath, final String exportFormat) {
        File videoFile = new File(videoFilePath);
        Uri videoUri;
        try {
            // Tries a content URI under the app's FileProvider authority; if that throws (for
            // example, the file is outside the provider's configured paths), it falls back to a
            // plain file URI.
            videoUri = FileProvider.getUriForFile(
                    this,
                    "video.AnimatedText.hypetext.animatedtype.files",
                    videoFile
            );
        } catch (Throwable th) {
            videoUri = Uri.fromFile(videoFile);
        }
        TextExportNotification.notifyExportFinished(
                getApplicationContext(),
                videoUri,
                (exportFormat.equals("gif") ? "image" : "video") + "/" + exportFormat
        );
    }

    private void saveOnExternalStorage(String videoFilePath) {
        File videoFile = new File(videoFilePath);
        File externalFile = new File(TextFileUtils.getDirectory(TextLegendConfig.EXTERNAL_DIRECTORY_PATH) + File.separator + videoFile.getName());
        TextFileUtils.copyFileTo(videoFile, externalFile);
        // Registers the copied file with the media store so gallery apps can find it.
        TextCommonUtils.addFileToMediaStore(getApplicationContext(), Uri.fromFile(externalFile));
    }

    @Override
    public void error(String errorMessage) {
        TextExportBus.getInstance().post(new TextExportBus.ErrorEvent(errorMessage));
        TextExportNotification.notifyExportError(getApplicationContext());
        stopSelf();
    }
}
