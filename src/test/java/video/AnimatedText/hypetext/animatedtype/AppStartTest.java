/*
 * These Robolectric tests start the app from the activity the package manager names as its
 * launcher, move the main looper's clock forward, and check that the splash opens
 * TextStartActivity on a timer. They then click the home screen's buttons and check what each one
 * opens. The permissions are granted on the application before any launch that expects the timed
 * hand-off. The refusal test launches without them, so the splash asks for permissions instead.
 * The first test also resets SXAndroidBridge's static install flag and waits for the engine data
 * before it starts anything.
 */
package video.AnimatedText.hypetext.animatedtype;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupWindow;

import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import brivador.textonvideo.intromaker.introtext.TextMyImageActivity;
import brivador.textonvideo.intromaker.introtext.TextStartActivity;
import video.AnimatedText.hypetext.animatedtype.ui.activities.TextMainActivity;
import video.AnimatedText.hypetext.animatedtype.ui.activities.TextSplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts from its launcher, as a phone starts it, and the home screen opens what its
 * buttons name. Run alone, it prints what it reached (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The splash asks for these three permissions. The refusal test sends the same array back with
     * one of them denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Activity launch() throws Exception {
        // Taking the package manager's launch intent follows whatever activity the manifest marks
        // as launcher, instead of naming one here; if the package has none, the intent is null and
        // the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException when the launcher class is not an Activity, so a
        // wrong manifest entry fails the test here.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void appStartsFromItsLauncherToTheHomeScreen() throws Exception {
        // The flag is reset before the callback is registered, so the wait below needs a real
        // install to set it again and cannot pass on a value left from before.
        SXAndroidBridge.isInstalled = false;
        final AtomicBoolean notified = new AtomicBoolean();
        SXAndroidBridge.InstallationCallback callback = new SXAndroidBridge.InstallationCallback() {
            @Override
            public void onSXDataInstalled() {
                notified.set(true);
            }
        };
        SXAndroidBridge.notifyWhenInstalled(callback);
        // idleUntil runs the main looper for 10 ms between checks, so anything the install posts
        // to the main thread runs while it waits; it fails after 20 s.
        AppTestSupport.idleUntil(() -> SXAndroidBridge.isInstalled);
        assertTrue(notified.get());
        // list() returns null when the effects folder is missing, so an install without it fails
        // at the length read below.
        String[] effects = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, "effects").list();
        System.out.println("Application: engine data installed, " + effects.length + " effects in " + SXAndroidBridge.LIB_DATA_INSTALL_PATH);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity splash = launch();
        System.out.println("Launcher: " + splash.getClass().getSimpleName());
        // The two idle steps bracket the splash delay: nothing has started after 2900 ms, and the
        // home screen has started by 3100 ms, so the delay lies between 2.9 and 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(TextStartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        System.out.println("After 3 s: " + home.getComponent().getShortClassName());

        // The home screen is built from the exact intent the splash sent, so any extras it carried
        // reach TextStartActivity as they would on a device.
        TextStartActivity start = Robolectric.buildActivity(TextStartActivity.class, home).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(TextMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Video and GIF both open TextMyImageActivity; only the "extention" extra, "mp4" or "gif",
        // tells them apart.
        start.findViewById(R.id.btn_video).performClick();
        Intent video = shadowOf(start).getNextStartedActivity();
        assertEquals(TextMyImageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("mp4", video.getStringExtra("extention"));
        start.findViewById(R.id.btn_gif).performClick();
        assertEquals("gif", shadowOf(start).getNextStartedActivity().getStringExtra("extention"));
        start.findViewById(R.id.btn_more).performClick();
        // More starts no activity and shows a popup, so the check reads the latest popup window
        // from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        System.out.println("Home screen: Start, Video, GIF and More answer");
    }

    @Test
    public void splashWithARefusedPermissionToastsAndFinishes() throws Exception {
        Activity splash = launch();
        // Without granted permissions, the launch starts the system's permission-request activity
        // instead of the timer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // Request code 201 is passed back with the second of the three permissions denied.
        splash.onRequestPermissionsResult(201, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Four seconds is past the 3 s timer, so a null here shows the refused splash never opens
        // the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashCancelsTheHomeScreenAndARecreatedSplashOpensItOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity splash = launch();
        // Back is pressed before the timer runs out, and the 4 s idle that follows goes past it.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // turned during the wait
        splash = Robolectric.buildActivity(TextSplashScreenActivity.class).setup().recreate().get();
        // After the recreated splash waits 4 s, the first read finds the home screen and the
        // second read finds nothing, so the home screen opens once and not once per instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(TextStartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
