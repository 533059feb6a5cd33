/*
 * Previews the current text project in an SXPreview and lets the user change its effect, color and
 * aspect ratio, then export it as GIF or MP4 to save or share. Each change writes into the
 * inherited sxDirectorInput and reloads the preview, and exports read that same object. Effect
 * names come from a Python call made once SX data is installed, and the share controls stay
 * disabled until that call returns. Share-control actions set the saveToFileSelected,
 * shareSelected and fbMessengerShareSelected flags and then start an export. The export helper's
 * callbacks drive the progress UI and, on finish, branch on those flags to open a share intent or
 * a snackbar. The flags are reset after every finish, error or cancel.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import brivador.textonvideo.intromaker.introtext.TextShowGifActivity;
import brivador.textonvideo.intromaker.introtext.TextShowVideoActivity;

import com.google.gson.Gson;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.widgets.SXPreview;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextAdManager;
import video.AnimatedText.hypetext.animatedtype.helpers.TextExportProjectHelper;
import video.AnimatedText.hypetext.animatedtype.ui.adapters.TextAnimEffectPickerAdapter;
import video.AnimatedText.hypetext.animatedtype.ui.adapters.TextColorPickerAdapter;
import video.AnimatedText.hypetext.animatedtype.ui.dialogs.TextSettingsDialogFragment;
import video.AnimatedText.hypetext.animatedtype.ui.layouts.CircularProgressLayout;
import video.AnimatedText.hypetext.animatedtype.ui.layouts.ShareControlsLayout;
import video.AnimatedText.hypetext.animatedtype.ui.notifications.TextExportNotification;
import video.AnimatedText.hypetext.animatedtype.utils.TextShareUtils;

@SuppressLint("NewApi")
public class TextVideoMessengerShareActivity extends TextBaseActivity implements
        SXAndroidBridge.InstallationCallback,
        TextExportProjectHelper.Listener,
        TextAnimEffectPickerAdapter.OnEffectSelectedListener,
        TextColorPickerAdapter.OnColorSelectedListener,
        TextSettingsDialogFragment.SettingsDialogListener,
        ShareControlsLayout.OnShareActionListener {

    /**
     * Delay in milliseconds before the preview fade-in starts; with ANIM_DURATION of 400 the
     * preview is fully visible 900 ms after the first draw.
     */
    public static final int ANIM_START_DELAY = 500;
    public static final int PREMIUM_MESSAGE_DURATION = 10000;
    /**
     * Passed to Snackbar as a custom duration in milliseconds.
     */
    public static final int FINISHED_EXPORT_SNACKBAR_DURATION = 7000;
    public static final String ANALYTICS_ACTION_SAVE = "Save";
    public static final String ANALYTICS_ACTION_SHARE = "Share";
    public static final String ANALYTICS_ACTION_SHARE_FBM = "Share FBM";
    private static final long ANIM_DURATION = 400;

    CircularProgressLayout lCircularProgress;
    SXPreview lPreview;
    LinearLayout lRoot;
    ShareControlsLayout lShareControls;
    ProgressBar pbEffectProgress;
    RecyclerView rvEffectPicker;
    RecyclerView rvLegendColorPicker;
    private TextAnimEffectPickerAdapter effectPickerAdapter;
    /**
     * Identifier returned by the effect-names Python call, kept so onDestroy can cancel that call.
     */
    private String pyCallIdentifier;
    private TextExportProjectHelper exportProjectHelper;
    private TextColorPickerAdapter legendColorPickerAdapter;
    /**
     * Set by a save action and read in exportStarted and exportFinished to choose the post-export
     * behaviour.
     */
    private boolean saveToFileSelected;
    private boolean shareSelected;
    /**
     * Set only by the FB Messenger action together with shareSelected; shareGIF then skips the
     * generic share chooser.
     */
    private boolean fbMessengerShareSelected;
    /**
     * Snapshot of the aspect ratio taken in exportStarted, so later edits don't change what is
     * recorded for the running export.
     */
    private String exportAspectRatio;
    /**
     * Snapshot of the adapter's current marketing effect name, taken in exportStarted.
     */
    private String exportEffect;

    protected void starttaiomego() {}

    //region Activity overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created and given this activity as listener before the layout, so bind()
        // and every export callback have a target.
        setupExportProjectHelper();
        setContentView(R.layout.activity_share);
        TextAdManager.RequsetInterstial(this);
        lCircularProgress = findViewById(R.id.lCircularProgress);
        lPreview = findViewById(R.id.lPreview);
        lRoot = findViewById(R.id.lRoot);
        lShareControls = findViewById(R.id.lShareControls);
        pbEffectProgress = findViewById(R.id.pbEffectProgress);
        rvEffectPicker = findViewById(R.id.rvEffectPicker);
        rvLegendColorPicker = findViewById(R.id.rvLegendColorPicker);

        //setup preview click
        lPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lPreview.togglePause();
            }
        });
        //setup configuration button
        findViewById(R.id.btnTune).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextSettingsDialogFragment fragment = new TextSettingsDialogFragment();
                fragment.show(getSupportFragmentManager(), "tune");
                lPreview.pause();
            }
        });
        //cancel button
        findViewById(R.id.btnCancelExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelExportAction();
            }
        });

        exportProjectHelper.bind();
        // A random color is picked only on a fresh start, so a restored instance keeps its color;
        // for example, nextInt(7) returning 3 sets the name of COLORS[3], and index 7 or above is
        // never chosen.
        if (savedInstanceState == null) {
            sxDirectorInput.project.color = SXLegendProject.COLORS[new Random().nextInt(7)].name;
        }
        // The pickers read the project's effect and color for their initial selection, so they are
        // set up after the random color is assigned.
        setupEffectPicker();
        setupLegendColorPicker();
        setUpPreDrawBindings();
        setupShareControls();
        // Triggers onSXDataInstalled once the SX data is available.
        SXAndroidBridge.notifyWhenInstalled(this);
        startScene();
    }

    private void setupExportProjectHelper() {
        exportProjectHelper = new TextExportProjectHelper();
        exportProjectHelper.registerListener(this);
    }

    private void setupEffectPicker() {
        effectPickerAdapter = new TextAnimEffectPickerAdapter();
        // Preselects the project's current effect so the picker matches the preview.
        effectPickerAdapter.setSelection(sxDirectorInput.project.effect);
        effectPickerAdapter.setOnEffectSelectedListener(this);
        rvEffectPicker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEffectPicker.setHasFixedSize(true);
        // With no item animator, selection changes redraw items without change animations.
        rvEffectPicker.setItemAnimator(null);
    }

    private void setupLegendColorPicker() {
        legendColorPickerAdapter = new TextColorPickerAdapter(Arrays.asList(SXLegendProject.COLORS));
        legendColorPickerAdapter.setSelection(sxDirectorInput.project.color);
        legendColorPickerAdapter.setOnColorSelectedListener(this);
        rvLegendColorPicker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvLegendColorPicker.setHasFixedSize(true);
        rvLegendColorPicker.setItemAnimator(null);
    }

    private void setUpPreDrawBindings() {
        // Adapters are attached and the fade-in started on the first pre-draw pass, not in
        // onCreate.
        lRoot.getViewTreeObserver().addOnPreDrawListener(new IntroAnimationPreDrawListener());
    }

    private void startIntroAnimation() {
        // Starts fully transparent so the delayed animation fades the preview in from 0 to 1.
        lPreview.setAlpha(0F);
        lPreview.animate().alpha(1F)
                .setStartDelay(ANIM_START_DELAY)
                .setDuration(ANIM_DURATION)
                .setInterpolator(DECCELERATE_INTERPOLATOR);
    }

    private void setupShareControls() {
        // Disabled until the effect-name call reports success or error; both paths re-enable the
        // controls.
        lShareControls.setEnabled(false);
        lShareControls.setOnShareActionListener(this);

        // In the FB Messenger reply flow, the controls are limited to that single share target.
        if (isFBMessengerReplyFlow) {
            lShareControls.setFbMessengerOnlyMode();
        }
    }

    @Override
    public void onSXDataInstalled() {
        String contentJson = sxDirectorInput.toJson();
        // Passes the project as JSON to the Python function get_text_effect_names in
        // director.api.mobile; the result is a JSON array of effect names.
        pyCallIdentifier = SXPythonInterpreter.executeFunction("get_text_effect_names", "director.api.mobile", new String[]{contentJson},
                new SXPythonInterpreter.Listener() {
                    @Override
                    public void onError(String identifier, String error) {
                        // Without effect names the picker stays empty; exports still run with the
                        // project's effect.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbEffectProgress.setVisibility(View.GONE);
                                lShareControls.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String identifier, final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onThemeEffectsRetrieved(result);
                            }
                        });
                    }
                }
        );
    }

    private void onThemeEffectsRetrieved(String effectsJson) {
        // Parses a JSON string array, for example ["a","b"], into a two-element String[].
        String[] effects = new Gson().fromJson(effectsJson, String[].class);
        effectPickerAdapter.setEffects(effects);
        pbEffectProgress.setVisibility(View.GONE);
        lShareControls.setEnabled(true);
    }
    //endregion

    //region Scene filling

    private void startScene() {
        // Shows a spinning progress animation while the preview loads.
        lPreview.setProgressAnimation(R.anim.spinner_rotation);
        lPreview.load(sxDirectorInput);
    }

    @Override
    public void onColorSelected(SXLegendProject.LegendColor color) {
        sxDirectorInput.project.color = color.name;
        reloadPreview(false);
    }

    @Override
    public void onEffectSelected(int effect) {
        sxDirectorInput.project.effect = effect;
        reloadPreview(true);
    }

    private void reloadPreview(boolean updateEffectInPostRender) {
        // Used for color, effect and aspect-ratio changes, and only an effect change passes true.
        // Every change also clears the helper's saved path.
        lPreview.load(sxDirectorInput, updateEffectInPostRender);
        exportProjectHelper.resetSavedPath();
    }
    //endregion

    //region Activity methods

    @Override
    public void onBackPressed() {
        // While an export runs, Back cancels the export instead of leaving the screen.
        if (exportProjectHelper.isExportRunning()) {
            onCancelExportAction();
        } else {
            super.onBackPressed();
            TextAdManager.ShowInterstial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lPreview.start();
        // Restores the exporting or idle layout without animation when returning to the screen.
        setExportingUI(exportProjectHelper.isExportRunning(), false);
    }

    @Override
    protected void onPause() {
        // Playback is paused before the superclass pause.
        lPreview.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the effect-name Python call if it is still pending.
        SXPythonInterpreter.cancelCall(pyCallIdentifier);
        exportProjectHelper.unbind();
        if (exportProjectHelper != null) {
            exportProjectHelper.clearListener();
            exportProjectHelper = null;
        }
    }

    @Override
    public void onSettingsDialogDismissed(TextSettingsDialogFragment dialog) {
        lPreview.start();
        // The aspect ratio is always copied back, but the preview reloads only when the dialog
        // reports a change.
        sxDirectorInput.parameters.aspect_ratio = dialog.getSelectedAspectRatio();
        if (dialog.didChangeAspectRatio()) {
            reloadPreview(false);
        }
    }
    //endregion

    //region Share controls callback

    @Override
    public void onFbMessengerShareAction() {
        shareSelected = true;
        fbMessengerShareSelected = true;
        // The FB Messenger share uses a GIF export and sets both share flags.
        exportProjectHelper.startGIFExport(this, sxDirectorInput);
    }

    @Override
    public void onSaveAsGifAction() {
        saveToFileSelected = true;
        exportProjectHelper.startGIFExport(this, sxDirectorInput);
    }

    @Override
    public void onSaveAsMp4Action() {
        saveToFileSelected = true;
        // MP4 exports take their quality from the stored export preferences.
        exportProjectHelper.startMP4Export(this, sxDirectorInput, exportPrefHelper.getQuality());
    }

    @Override
    public void onShareAsGifAction() {
        shareSelected = true;
        exportProjectHelper.startGIFExport(this, sxDirectorInput);
    }

    @Override
    public void onShareAsMp4Action() {
        shareSelected = true;
        exportProjectHelper.startMP4Export(this, sxDirectorInput, exportPrefHelper.getQuality());
    }

    /**
     * Reached from the cancel button and from Back during an export. It cancels the export,
     * restores the controls with animation and clears the flags.
     */
    public void onCancelExportAction() {
        exportProjectHelper.cancelExport(this);
        setExportingUI(false);
        resetActionFlags();
    }
    //endregion

    //region Exporting

    @Override
    public void exportStarted(String format, int qualityValue) {
        // Clears the previous run's progress and shows text built from the format and quality
        // value.
        lCircularProgress.clearExportProgress();
        lCircularProgress.updateExportProgressText(getString(R.string.export_progress, format, qualityValue));
        setExportingUI(true);

        //remember options for export finished analytics event
        TextExportNotification.exportFor = saveToFileSelected
                ? TextExportNotification.EXPORT_FOR_SAVE : TextExportNotification.EXPORT_FOR_SHARE;
        exportAspectRatio = sxDirectorInput.parameters.aspect_ratio;
        exportEffect = effectPickerAdapter.getCurrentMarketingEffectName();
    }

    @Override
    public void exportProgress(int progressPc) {
        // Progress arrives as a percentage.
        lCircularProgress.setProgress(progressPc);
    }

    @Override
    public void exportFinished(String filePath, String format, int qualityValue) {
        setExportingUI(false);
        // Share is checked before save, so share handling wins if both flags are set.
        if (shareSelected) {
            shareContent(filePath, format);
        } else if (saveToFileSelected) {
            showFinishedSnackBar(filePath, format, qualityValue);
        }
        dispatchExportToAnalytics(format, qualityValue);
        // Flags are cleared only after sharing or the snackbar has read them.
        resetActionFlags();
    }

    @Override
    public void exportError() {
        Toast.makeText(this, getString(R.string.notif_export_failed), Toast.LENGTH_LONG).show();
        setExportingUI(false);
        resetActionFlags();
    }

    private void dispatchExportToAnalytics(String format, int qualityValue) {
    }

    private void resetActionFlags() {
        // Called after every finish, error and cancel, and each call also shows an interstitial
        // ad.
        saveToFileSelected = false;
        shareSelected = false;
        fbMessengerShareSelected = false;
        TextAdManager.ShowInterstial();
    }
    //endregion

    //region UI helpers

    private void setExportingUI(boolean enable) {
        // The one-argument form always animates the controls.
        setExportingUI(enable, true);
    }

    private void setExportingUI(boolean enable, boolean animate) {
        lCircularProgress.showExportProgressControls(enable);
        if (enable) {
            lShareControls.hideControls(animate);
            // Seeks the preview to position 4000 and pauses it, so it shows a still frame during
            // export.
            lPreview.seekTo(4000);
            lPreview.pause();
        } else {
            lShareControls.showControls(animate);
            // Playback resumes whenever the exporting UI is turned off.
            lPreview.start();
        }
    }

    private void shareContent(String filePath, String format) {
        // The snackbar action cancels the same finished notification.
        TextExportNotification.cancel(this, TextExportNotification.FINISHED_NOTIFICATION_ID);

        // Formats other than "gif" and "mp4" fall through and share nothing.
        switch (format) {
            case "gif":
                shareGIF(filePath);
                break;
            case "mp4":
                shareMP4(filePath);
                break;
        }
    }

    private void shareGIF(String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));
        String mimeType = "image/gif";
        // For the FB Messenger flow the generic share chooser is skipped.
        if (!fbMessengerShareSelected) {
            TextShareUtils.startShareIntent(this, uri, mimeType, getString(R.string.share_legend));
        }
    }

    private void shareMP4(String filePath) {
        TextShareUtils.startShareIntent(this, Uri.fromFile(new File(filePath)), "video/mp4", getString(R.string.share_legend));
    }

    private void showFinishedSnackBar(final String filePath, final String format, final int qualityValue) {
        // The snackbar text reports format and quality, and its "view" action opens the file
        // in-app.
        Snackbar.make(
                lRoot,
                getString(R.string.export_finished, format, qualityValue),
                FINISHED_EXPORT_SNACKBAR_DURATION)
                .setActionTextColor(getResources().getColor(R.color.style_color_pressed))
                .setAction(R.string.view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the file also cancels the finished-export notification.
                        TextExportNotification.cancel(TextVideoMessengerShareActivity.this,
                                TextExportNotification.FINISHED_NOTIFICATION_ID);
                        switch (format) {
                            case "gif":
                                viewGIF(filePath);
                                break;
                            case "mp4":
                                viewMP4(filePath);
                                break;
                        }
                    }
                })
                .show();
    }

    private void viewGIF(String filePath) {
        // Opens the in-app GIF viewer with the file path and the "show" extra set to false.
        startActivity(new Intent(this, TextShowGifActivity.class)
                .putExtra("path", filePath)
                .putExtra("show", false));
    }

    private void viewMP4(String filePath) {
        // Opens the in-app video viewer with the file path and the "show" extra set to false.
        startActivity(new Intent(this, TextShowVideoActivity.class)
                .putExtra("path", filePath)
                .putExtra("show", false));
    }
    //endregion

    //region Listeners

    class IntroAnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            // The listener removes itself first, so the intro setup runs only on the first
            // pre-draw.
            lRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            startIntroAnimation();
            // The pickers get their adapters only now, after the first layout pass.
            rvLegendColorPicker.setAdapter(legendColorPickerAdapter);
            rvEffectPicker.setAdapter(effectPickerAdapter);
            // Returning true lets this first frame draw.
            return true;
        }
    }
    //endregion
}
