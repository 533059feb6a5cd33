/*
 * Robolectric tests that start from the home screen: a gallery button opens TextMyImageActivity, a
 * grid item opens a GIF or video viewer, and the "more" popup leads to the privacy policy or the
 * store. Files are made straight in the external "Animated Text" folder, and each opened screen is
 * built from the intent its caller started, as the shadow recorded it, so extras reach it as in
 * the app. The gallery grid is filled later, so every gallery is awaited until its adapter is set.
 * aMissingFolderGivesAnEmptyGallery checks that a test starts without that folder.
 */
package brivador.textonvideo.intromaker.introtext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import video.AnimatedText.hypetext.animatedtype.AppTestSupport;
import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.ui.activities.TextPrivacyPolicyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The galleries and their viewers, and the privacy policy, opened from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The folder both galleries list and the viewers delete from.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Animated Text");

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    private TextStartActivity home() {
        return Robolectric.buildActivity(TextStartActivity.class).setup().get();
    }

    /**
     * Clicks the button on a fresh home screen and builds the gallery from the intent that click
     * started.
     */
    private TextMyImageActivity openGallery(int button) throws Exception {
        TextStartActivity home = home();
        home.findViewById(button).performClick();
        final TextMyImageActivity gallery = Robolectric.buildActivity(TextMyImageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final GridView grid = gallery.findViewById(R.id.gallryGridView);
        // The adapter appears only once the gallery has read the folder, so the looper is run
        // until it is set.
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null);
        return gallery;
    }

    private static File create(File folder, String name) throws Exception {
        File file = new File(folder, name);
        // Fails if a file of that name is already there, so each file is known to be new.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void galleriesListTheirKindAndADeleteInTheViewerRemovesTheRow() throws Exception {
        // Two files of each kind and one of neither; each gallery must list only its own two.
        folder.mkdirs();
        create(folder, "one.gif");
        create(folder, "two.gif");
        create(folder, "one.mp4");
        create(folder, "two.mp4");
        create(folder, "notes.txt");

        int[] buttons = {R.id.btn_gif, R.id.btn_video};
        Class<?>[] viewers = {TextShowGifActivity.class, TextShowVideoActivity.class};
        // Pass 0 is the GIF gallery and pass 1 the video one, in the same folder; the GIF deleted
        // in pass 0 leaves both videos for pass 1, so its count of 2 still holds.
        for (int kind = 0; kind < 2; kind++) {
            TextMyImageActivity gallery = openGallery(buttons[kind]);
            GridView grid = gallery.findViewById(R.id.gallryGridView);
            assertEquals(2, grid.getAdapter().getCount());
            String extension = kind == 0 ? ".gif" : ".mp4";
            assertTrue(((String) grid.getAdapter().getItem(0)).endsWith(extension));
            assertTrue(((String) grid.getAdapter().getItem(1)).endsWith(extension));

            String path = (String) grid.getAdapter().getItem(1);
            // Clicks position 1 with id 1; no item view is needed for the listener.
            grid.performItemClick(null, 1, 1);
            Intent open = shadowOf(gallery).getNextStartedActivity();
            assertEquals(viewers[kind].getName(), open.getComponent().getClassName());
            assertEquals(path, open.getStringExtra("path"));
            // "show" true is what makes a viewer show its delete button, as the next test checks
            // with false.
            assertTrue(open.getBooleanExtra("show", false));

            Activity viewer = Robolectric.buildActivity(viewers[kind].asSubclass(Activity.class), open).setup().get();
            viewer.findViewById(R.id.btn_delete).performClick();
            assertFalse(new File(path).exists());
            assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
            assertTrue(viewer.isFinishing());
            // Deleting also removes the file's row through the files content URI of external
            // storage.
            assertEquals(MediaStore.Files.getContentUri("external"),
                    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeletedUris().get(0));
            // The recorded deletions are cleared so the next pass finds its own at index 0.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeletedUris().clear();

            // Handing RESULT_OK back to the gallery makes it reload, so its count drops from 2 to
            // 1.
            shadowOf(gallery).receiveResult(open, Activity.RESULT_OK, null);
            assertEquals(1, grid.getAdapter().getCount());
            assertTrue(((String) grid.getAdapter().getItem(0)).endsWith(extension));
        }
    }

    @Test
    public void aMissingFolderGivesAnEmptyGallery() throws Exception {
        // The galleries must cope with a folder that was never made.
        assertFalse(folder.exists());
        GridView grid = openGallery(R.id.btn_video).findViewById(R.id.gallryGridView);
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * With "show" false the delete button is GONE, and sharing still works.
     */
    @Test
    public void viewersShareTheirFileAndDeleteOnlyWhenShown() throws Exception {
        folder.mkdirs();
        File video = create(folder, "clip.mp4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TextShowVideoActivity.class)
                .putExtra("path", video.getPath()).putExtra("show", false);
        TextShowVideoActivity viewer = Robolectric.buildActivity(TextShowVideoActivity.class, open).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_delete).getVisibility());
        viewer.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type comes from the video viewer's getMimeType override.
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Already gone: nothing happens
        File gif = create(folder, "gone.gif");
        // This intent names no component; the viewer only needs its extras.
        TextShowGifActivity gifViewer = Robolectric.buildActivity(TextShowGifActivity.class,
                new Intent().putExtra("path", gif.getPath()).putExtra("show", true)).setup().get();
        // The file goes away after the viewer has opened it.
        assertTrue(gif.delete());
        gifViewer.findViewById(R.id.btn_delete).performClick();
        // Delete on a missing file leaves the viewer open, while back closes it.
        assertFalse(gifViewer.isFinishing());
        gifViewer.findViewById(R.id.btn_back).performClick();
        assertTrue(gifViewer.isFinishing());
    }

    @Test
    public void privacyPolicyIsTheRemotePageOnlineAndTheBundledOneOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Runs the same path once online and once offline.
        for (boolean online : new boolean[]{true, false}) {
            // A connected Wi-Fi network stands for online; no active network at all for offline.
            shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            // Clearing the toasts stops the offline pass from seeing any left over from before,
            // and the online pass is checked for none at all.
            ShadowToast.reset();
            TextStartActivity home = home();
            home.findViewById(R.id.btn_more).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.llprivacy).performClick();
            // Picking the privacy item must also close the popup.
            assertFalse(popup.isShowing());
            TextPrivacyPolicyActivity policy = Robolectric.buildActivity(TextPrivacyPolicyActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl();
            if (online) {
                // A prefix of "http" accepts both http and https pages.
                assertTrue(url, url.startsWith("http"));
                assertNull(ShadowToast.getLatestToast());
            } else {
                // Offline, the policy is loaded from the app's assets and a toast asks for a
                // connection.
                assertEquals("file:///android_asset/Privacypolicy.html", url);
                assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void rateUsOpensTheStorePage() {
        TextStartActivity home = home();
        home.findViewById(R.id.btn_more).performClick();
        LinearLayout rate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.llrateus);
        rate.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URL is built from the package name of the app under test.
        assertEquals("http://play.google.com/store/apps/details?id=" + home.getPackageName(), store.getDataString());
    }
}
