/*
 * These Robolectric tests drive exports from TextVideoMessengerShareActivity. choose() presses a
 * share control and taps an item in the menu it pops up, and the screen then starts
 * TextExportService. runService() builds that service from the captured intent and starts it,
 * since Robolectric does not run started services on its own. Tests then poll with
 * AppTestSupport.idleUntil for a snackbar, a started chooser, a toast or a file in
 * TextLegendConfig.EXTERNAL_DIRECTORY_PATH, and destroy the service. Before each test, the
 * choreographer is paused, the export preferences are cleared and the engine data is awaited.
 * Share screens come from ShareScreenTest.open with a text and an aspect ratio name.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import brivador.textonvideo.intromaker.introtext.TextShowGifActivity;
import video.AnimatedText.hypetext.animatedtype.AppTestSupport;
import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextLegendConfig;
import video.AnimatedText.hypetext.animatedtype.helpers.TextExportPreferencesHelper;
import video.AnimatedText.hypetext.animatedtype.services.TextExportService;
import video.AnimatedText.hypetext.animatedtype.ui.notifications.TextExportNotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save and share as GIF and MP4 from the share screen, through the export service.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void engineInstalled() throws Exception {
        // A paused choreographer holds back frame callbacks, so idling the main looper runs posted
        // work without stepping animations.
        ShadowChoreographer.setPaused(true);
        new TextExportPreferencesHelper(app).clear();
        AppTestSupport.waitForEngine();
    }

    /** Presses a share control and picks an item of the menu it pops up, as a user does. */
    private static void choose(TextVideoMessengerShareActivity share, int button, int position) {
        share.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The popup's content is either the list itself or a group whose first child is the list.
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        // The same index is passed as both position and id, and the clicked view is null.
        list.performItemClick(null, position, position);
    }

    /** The next service intent the app started; the ad library's own are passed over. */
    private Intent nextExportIntent() {
        Intent intent;
        // Service intents without a component are skipped. When the queue runs dry the result is
        // null, which tests use to show no export was started.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Runs the export service as Android runs it for the intent the share screen started. */
    private ServiceController<TextExportService> runService(Intent intent) {
        assertEquals(TextExportService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1 match a first start.
        return Robolectric.buildService(TextExportService.class, intent).create().startCommand(0, 1);
    }

    private static View snackbarAction(TextVideoMessengerShareActivity share) {
        // The action view exists only while a snackbar is shown, so null means no snackbar.
        return share.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
    }

    private Notification finishedNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(TextExportNotification.FINISHED_NOTIFICATION_ID);
    }

    /** What the app picked in the share chooser reads from the shared stream. */
    private byte[] sharedStream(Intent chooser, String type) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        // The stream is opened through the content resolver, the way a receiving app reads a
        // shared Uri.
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void saveAndShareAsGifAndMp4() throws Exception {
        final TextVideoMessengerShareActivity share = ShareScreenTest.open("Hello world", "large");

        // Save as GIF: service, file in the "Animated Text" folder, snackbar with View
        choose(share, R.id.btnSaveToFile, 0);
        // The circular progress shows as soon as an export is chosen, before the service has run.
        assertEquals(View.VISIBLE, share.findViewById(R.id.lCircularProgress).getVisibility());
        ServiceController<TextExportService> service = runService(nextExportIntent());
        AppTestSupport.idleUntil(() -> snackbarAction(share) != null);
        service.destroy();
        assertEquals(100, ((ProgressBar) share.findViewById(R.id.pbExportProgress)).getProgress());
        assertEquals(View.GONE, share.findViewById(R.id.lCircularProgress).getVisibility());
        File[] gifs = new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH).listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, gifs.length);
        BufferedImage gif = ImageIO.read(gifs[0]);
        // The "large" ratio gives a 910 by 512 GIF: 910 / 512 ≈ 1.78, close to 16:9.
        assertEquals(910, gif.getWidth());
        assertEquals(512, gif.getHeight());
        // The first broadcast the app sent names the saved GIF's path.
        assertEquals(shadowOf(app).getBroadcastIntents().get(0).getData().getPath(), gifs[0].getPath());
        // For a save, the finished notification opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(finishedNotification().contentIntent).getSavedIntent().getAction());

        snackbarAction(share).performClick();
        Intent viewer = shadowOf(share).getNextStartedActivity();
        assertEquals(TextShowGifActivity.class.getName(), viewer.getComponent().getClassName());
        // The snackbar's action opens TextShowGifActivity with the file's absolute path and "show"
        // set to false.
        assertEquals(gifs[0].getAbsolutePath(), viewer.getStringExtra("path"));
        assertFalse(viewer.getBooleanExtra("show", true));

        // Share as MP4: a share chooser whose stream the receiving app can open
        ResolveInfo chat = new ResolveInfo();
        // A fake app that accepts ACTION_SEND for both video/mp4 and image/gif gives each share a
        // target in the package manager.
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), chat);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/gif"), chat);
        // Item 1 of the share menu is MP4 and item 0 is GIF, matching the save menu's GIF at 0.
        choose(share, R.id.btnShare, 1);
        service = runService(nextExportIntent());
        AppTestSupport.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        service.destroy();
        File[] mp4s = new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH).listFiles((dir, name) -> name.endsWith(".mp4"));
        byte[] mp4 = Files.readAllBytes(mp4s[0].toPath());
        // The MP4 bytes, read as UTF-8, contain the typed text. The shared stream must then match
        // the file byte for byte.
        assertTrue(new String(mp4, StandardCharsets.UTF_8).contains("Hello world"));
        assertArrayEquals(mp4, sharedStream(shadowOf(share).getNextStartedActivity(), "video/mp4"));

        // The same content again: the saved GIF, without the service, for saving and for sharing
        choose(share, R.id.btnSaveToFile, 0);
        // Unchanged content reuses the saved GIF: no export intent is started, for the save here
        // and for the share below.
        assertNull(nextExportIntent());
        snackbarAction(share).performClick();
        assertEquals(gifs[0].getAbsolutePath(), shadowOf(share).getNextStartedActivity().getStringExtra("path"));
        choose(share, R.id.btnShare, 0);
        assertNull(nextExportIntent());
        assertArrayEquals(Files.readAllBytes(gifs[0].toPath()), sharedStream(shadowOf(share).getNextStartedActivity(), "image/gif"));

        // A new colour is new content: the service runs again
        share.onColorSelected(SXLegendProject.COLORS[5]);
        choose(share, R.id.btnSaveToFile, 0);
        assertNotNull(nextExportIntent());
    }

    @Test
    public void cancelAndBackStopARunningExport() throws Exception {
        TextVideoMessengerShareActivity share = ShareScreenTest.open("Stop me", "square");
        // The first pass stops the export with the cancel button and the second with Back. Each
        // pass must stop the service, hide the progress and leave the share screen open.
        for (int i = 0; i < 2; i++) {
            choose(share, R.id.btnSaveToFile, 1);
            ServiceController<TextExportService> service = runService(nextExportIntent());
            if (i == 0) {
                share.findViewById(R.id.btnCancelExport).performClick();
            } else {
                share.onBackPressed();
            }
            assertEquals(TextExportService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            // idleUntil with a true condition runs the main looper for 10 ms once; with the sleep
            // in between, late posts from the stopped export run before the checks.
            AppTestSupport.idleUntil(() -> true);
            Thread.sleep(200);
            AppTestSupport.idleUntil(() -> true);
            assertNull(snackbarAction(share));
            assertEquals(View.GONE, share.findViewById(R.id.lCircularProgress).getVisibility());
            assertFalse(share.isFinishing());
        }
    }

    @Test
    public void aFailedExportToastsAndNotifies() throws Exception {
        TextVideoMessengerShareActivity share = ShareScreenTest.open("Nowhere", "square");
        choose(share, R.id.btnSaveToFile, 1);
        Intent intent = nextExportIntent();
        // Pointing the export at a folder that does not exist makes it fail.
        intent.putExtra(TextExportService.EXTRA_EXPORT_PATH, "/no/such/folder/out.mp4");
        ServiceController<TextExportService> service = runService(intent);
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        service.destroy();
        assertEquals(share.getString(R.string.notif_export_failed), ShadowToast.getTextOfLatestToast());
        // The failure shows the same string twice, in the toast and in the finished notification's
        // text.
        assertEquals(share.getString(R.string.notif_export_failed),
                finishedNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutEffectNamesTheSpinnerStopsAndAnExportStillRuns() throws Exception {
        String bundle = SXAndroidBridge.BUNDLE_PATH;
        // Pointing the static bundle path at a missing folder leaves the screen without effect
        // names. It is put back in the finally block so later tests see the real path.
        SXAndroidBridge.BUNDLE_PATH = new File(app.getCacheDir(), "no-bundle").getPath();
        final TextVideoMessengerShareActivity share;
        try {
            share = Robolectric.buildActivity(TextVideoMessengerShareActivity.class, new Intent().putExtra(
                    TextBaseActivity.EXTRA_DIRECTOR_INPUT, new SXDirectorInput<>(SXLegendProject.class))).setup().get();
            AppTestSupport.idleUntil(() -> share.findViewById(R.id.pbEffectProgress).getVisibility() == View.GONE);
        } finally {
            SXAndroidBridge.BUNDLE_PATH = bundle;
        }
        // Once the effect spinner is gone, the share controls are enabled, and an export still
        // finishes with a snackbar.
        assertTrue(share.findViewById(R.id.lShareControls).isEnabled());
        choose(share, R.id.btnSaveToFile, 1);
        ServiceController<TextExportService> service = runService(nextExportIntent());
        AppTestSupport.idleUntil(() -> snackbarAction(share) != null);
        service.destroy();
    }

    @Test
    public void theServiceRunsOnlyItsFirstStart() throws Exception {
        TextVideoMessengerShareActivity share = ShareScreenTest.open("First", "square");
        choose(share, R.id.btnSaveToFile, 1);
        Intent first = nextExportIntent();
        // The second intent copies the first and changes only the export path, to a file in the
        // cache.
        Intent second = new Intent(first).putExtra(TextExportService.EXTRA_EXPORT_PATH, new File(share.getCacheDir(), "second.mp4").getPath());
        ServiceController<TextExportService> service = runService(first);
        // A second start command arrives with start id 3 while the first export runs; only the
        // first start's file may appear.
        service.get().onStartCommand(second, 0, 3);
        String firstName = new File(first.getStringExtra(TextExportService.EXTRA_EXPORT_PATH)).getName();
        // The wait checks for the first export's file name inside the external directory, not at
        // the full path the intent carried.
        AppTestSupport.idleUntil(() -> new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH, firstName).exists());
        service.destroy();
        assertFalse(new File(share.getCacheDir(), "second.mp4").exists());
        assertFalse(new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH, "second.mp4").exists());
    }

    @Test
    public void theFinishedNotificationViewsASaveAndSharesAShare() {
        android.net.Uri uri = android.net.Uri.parse("content://video.AnimatedText.hypetext.animatedtype.files/exports/a.gif");
        int[] exportFor = {TextExportNotification.EXPORT_FOR_SAVE, TextExportNotification.EXPORT_FOR_SHARE};
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        int[] texts = {R.string.notif_export_finished_view, R.string.notif_export_finished_share};
        for (int i = 0; i < 2; i++) {
            // exportFor is static, so setting it picks save or share for the next
            // notifyExportFinished call.
            TextExportNotification.exportFor = exportFor[i];
            TextExportNotification.notifyExportFinished(app, uri, "image/gif");
            Notification notification = finishedNotification();
            assertEquals(actions[i], shadowOf(notification.contentIntent).getSavedIntent().getAction());
            assertEquals(app.getString(texts[i]), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // A later share of another file leaves the earlier share's content as it was
        android.app.PendingIntent first = finishedNotification().contentIntent;
        // A later share of another Uri must leave the earlier notification's PendingIntent
        // pointing at the first file's stream.
        TextExportNotification.notifyExportFinished(app, android.net.Uri.parse(uri + "2"), "image/gif");
        Intent chooser = shadowOf(first).getSavedIntent();
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
