/*
 * Tests the share screen under Robolectric. Each test first calls open(), which builds the
 * activity from a director input holding the text and waits for the effect list. It then calls
 * giveSurface(), which hands the preview a surface and waits until it renders. Only after those
 * two steps does a test drive playback, effect and colour picks, the settings dialog and
 * measuring. The @Before step clears the saved export preferences so that one test's quality and
 * ratio choices don't leak into the next.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.RadioButton;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.widgets.SXPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import video.AnimatedText.hypetext.animatedtype.AppTestSupport;
import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.helpers.TextExportPreferencesHelper;
import video.AnimatedText.hypetext.animatedtype.ui.adapters.TextColorPickerAdapter;
import video.AnimatedText.hypetext.animatedtype.ui.layouts.SquaredFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen as the editor's Start opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    @Before
    public void engineInstalled() throws Exception {
        // vsync as a phone has it, at each frame's time, not all at once (the preview asks every frame)
        ShadowChoreographer.setPaused(true);
        // Clearing happens before open() stores its ratio, so the only preferences a test sees are
        // the ones it set itself.
        new TextExportPreferencesHelper(RuntimeEnvironment.getApplication()).clear();
        AppTestSupport.waitForEngine();
    }

    /**
     * The ratio goes into the preferences before the activity is built. The method returns only
     * once the effect picker has items, because effect names arrive asynchronously.
     */
    static TextVideoMessengerShareActivity open(String text, String ratio) throws Exception {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setLegendText(text);
        new TextExportPreferencesHelper(RuntimeEnvironment.getApplication()).setAspectRatio(ratio);
        final TextVideoMessengerShareActivity share = Robolectric.buildActivity(TextVideoMessengerShareActivity.class,
                new Intent().putExtra(TextBaseActivity.EXTRA_DIRECTOR_INPUT, input)).setup().get();
        final RecyclerView effects = share.findViewById(R.id.rvEffectPicker);
        // The null check comes first because the adapter may not be set yet.
        AppTestSupport.idleUntil(() -> effects.getAdapter() != null && effects.getAdapter().getItemCount() > 0);
        return share;
    }

    /**
     * Hands the preview's TextureView listener a surface directly, then waits until the preview
     * reports rendering. If the preview has no TextureView child, texture stays null and the call
     * below throws a NullPointerException.
     */
    static void giveSurface(final SXPreview preview) throws Exception {
        TextureView texture = null;
        for (int i = 0; i < preview.getChildCount(); i++) {
            // When there are several TextureView children, the last one found wins.
            if (preview.getChildAt(i) instanceof TextureView) texture = (TextureView) preview.getChildAt(i);
        }
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
        AppTestSupport.idleUntil(() -> preview.isRendering());
    }

    @Test
    public void previewEffectsColoursAndSettings() throws Exception {
        final TextVideoMessengerShareActivity share = open("Hello big world", "square");
        assertEquals(View.GONE, share.findViewById(R.id.pbEffectProgress).getVisibility());
        assertTrue(share.findViewById(R.id.lShareControls).isEnabled());
        RecyclerView effects = share.findViewById(R.id.rvEffectPicker);
        assertEquals(22, effects.getAdapter().getItemCount());

        final SXPreview preview = share.findViewById(R.id.lPreview);
        giveSurface(preview);
        // three words: 0.5 s each plus 0.1 s a letter
        assertEquals(1000 + 800 + 1000, preview.getDuration());
        assertTrue(preview.isPlaying());
        // A click on the preview toggles between pause and play.
        preview.performClick();
        assertFalse(preview.isPlaying());
        preview.performClick();
        assertTrue(preview.isPlaying());
        int before = preview.getCurrentPosition();
        // With the choreographer paused, idleFor moves the main looper clock forward so frame
        // callbacks fire at their times. The sleep gives the render thread time to handle those
        // frames before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(100);
        assertTrue(preview.getCurrentPosition() > before);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The clicked adapter position becomes the project's effect index.
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, share.sxDirectorInput.project.effect);
        RecyclerView colours = share.findViewById(R.id.rvLegendColorPicker);
        TextColorPickerAdapter colourAdapter = (TextColorPickerAdapter) colours.getAdapter();
        assertEquals(SXLegendProject.COLORS.length, colourAdapter.getItemCount());
        assertEquals(share.sxDirectorInput.project.color, colourAdapter.getSelectedItem().name);
        // This picks a colour other than the selected one so the click must change it. For
        // example, if COLORS[0] is selected, then other is 1.
        int other = colourAdapter.getSelectedItem().equals(SXLegendProject.COLORS[1]) ? 2 : 1;
        colours.findViewHolderForAdapterPosition(other).itemView.performClick();
        assertEquals(SXLegendProject.COLORS[other].name, share.sxDirectorInput.project.color);

        share.findViewById(R.id.btnTune).performClick();
        // Running pending transactions makes the "tune" fragment findable right away.
        share.getSupportFragmentManager().executePendingTransactions();
        DialogFragment settings = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("tune");
        ((RadioButton) settings.getDialog().findViewById(R.id.rb720p)).setChecked(true);
        ((RadioButton) settings.getDialog().findViewById(R.id.rbLarge)).setChecked(true);
        ((AlertDialog) settings.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the positive button posted to the main looper run before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextExportPreferencesHelper prefs = new TextExportPreferencesHelper(share);
        assertEquals(720, prefs.getQuality());
        assertEquals("large", prefs.getAspectRatio());
        // The choice must reach both the stored preferences and the live director input.
        assertEquals("large", share.sxDirectorInput.parameters.aspect_ratio);
        // the preview reloads with the new ratio and lays itself out at 16:9
        AppTestSupport.idleUntil(() -> Math.abs(preview.getWidth() * 9 - preview.getHeight() * 16) < preview.getWidth() / 10);
    }

    @Test
    public void previewAndFrameWithOneSideUnspecifiedAnEarlySeekOrNoProgressView() throws Exception {
        TextVideoMessengerShareActivity share = open("Three short words", "large");
        SXPreview preview = share.findViewById(R.id.lPreview);
        // a seek past the three words, asked before the asset times are known, is dropped
        preview.seekToAsset(5, true);
        giveSurface(preview);
        // Playback still starts after the dropped seek.
        assertTrue(preview.isPlaying());

        // A SquaredFrameLayout given the same 16:9 ratio must size itself the same way as a
        // preview whose ratio is "large".
        SquaredFrameLayout frame = new SquaredFrameLayout(share);
        frame.setRatio(16, 9);
        for (View view : new View[]{preview, frame}) {
            // The second spec is 0, which is UNSPECIFIED, so the height comes from the ratio: 1600
            // × 9 / 16 = 900.
            view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
            assertEquals(900, view.getMeasuredHeight());
            // The reverse case: 900 × 16 / 9 = 1600.
            view.measure(0, View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            assertEquals(1600, view.getMeasuredWidth());
        }

        // built in code, without the layout's progress view, for a media controller
        SXPreview bare = new SXPreview(share);
        // A preview that has no surface isn't playing.
        assertFalse(bare.isPlaying());
        // Only requires that toggling without the progress view doesn't throw.
        bare.togglePause();
    }
}
