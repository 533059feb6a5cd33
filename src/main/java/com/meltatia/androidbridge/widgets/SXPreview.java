/*
 * Plays a preview of a director input inside a frame layout whose size follows the project's
 * aspect ratio. A load stores the input, shows the progress overlay and waits for the library data
 * install callback. A texture view is then created or reused; when its surface becomes available
 * an SXRenderThread is started and the Python interpreter is asked for the element end times. On
 * success those times are kept, listeners learn the duration, and the JSON parameters go to the
 * render thread with the current seek time. The MediaPlayerControl methods and the render
 * callbacks share seekTime, isPaused and assetTimes, and callbacks reach the overlays and listener
 * through post().
 */
package com.meltatia.androidbridge.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXProject;
import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.rendering.SXRenderThread;

import java.util.Locale;

/**
 * This class displays a preview of a genereted director input. It provide several utilities for
 * quickly displaying a video output in the app.
 * <p/>
 * The class implements the {@link MediaController.MediaPlayerControl} interface to allow the
 * easiest integration into application, using the cool media controller already implemented.
 */
@SuppressLint("NewApi")
public class SXPreview extends FrameLayout
        implements Choreographer.FrameCallback,
                   TextureView.SurfaceTextureListener,
                   MediaController.MediaPlayerControl,
                   SXAndroidBridge.InstallationCallback, SXRenderThread.Listener {

    /**
     * Caps the height handed to the renderer. For a 1080 pixel tall surface with a 16:9 ratio,
     * updateRenderDimensions yields 640 by (int) (640 * 16 / 9) = 1137.
     */
    public static final int MAX_RENDERING_HEIGHT = 640;
    /**
     * Bundle key under which onSaveInstanceState stores seekTime.
     */
    public final static String STATE_SEEK_POSITION = "STATE_SEEK_POSITION";

    private SXDirectorInput sxDirectorInput;
    private String pyCallIdentifier;

    private SXRenderThread sxRenderThread;

    private TextureView textureView;

    private boolean isPaused = false;
    /**
     * Width and height pair taken from the director input parameters; it starts at 1:1, so
     * getRatio returns 1 until a project with another ratio is loaded.
     */
    private double[] ratio = new double[]{1, 1};
    /**
     * Width and height sent to the renderer, recomputed on every surface availability or size
     * change and read by loadProject.
     */
    private int[] renderDimensions;
    private TextView debugRenderView;
    private TextView debugStateTextView;
    private View progressView;
    private Animation progressViewAnimation;
    private View pauseView;
    private View errorView;
    private Listener listener;
    /**
     * End time in seconds of each project element, as returned by get_elements_end_times; the last
     * entry is the duration. It is null until that call succeeds and again after unloadProject.
     */
    private double[] assetTimes;
    /**
     * Playback position in seconds, refreshed from the render thread by getCurrentPosition, set by
     * seekTo, zeroed by a load at start, saved in instance state, and passed to the render thread
     * on each project load.
     */
    private double seekTime = 0;
    /**
     * Asset index requested through seekToAsset before the asset times were known; -1 means none
     * is pending.
     */
    private int startAsset = -1;

    public SXPreview(Context context) { super(context); }

    public SXPreview(Context context, AttributeSet aSet) { super(context, aSet); }

    public SXPreview(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public SXPreview(Context context,
                                                              AttributeSet aSet,
                                                              int defStyleAttr,
                                                              int defStyleRes) {
        super(context, aSet, defStyleAttr, defStyleRes);
    }

    /**
     * Width over height, for example {16, 9} gives about 1.78.
     */
    private double getRatio() {
        return ratio[0] / ratio[1];
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // The screen stays on for as long as this view is shown.
        setKeepScreenOn(true);

        // These overlays come from the inflated layout and may be absent. Without
        // android.R.id.progress, isRendering counts the preview as rendering.
        progressView = findViewById(android.R.id.progress);
        // Optional pause overlay, faded in and out by showPauseAction and hidePauseAction.
        pauseView = findViewById(android.R.id.button1);
        errorView = findViewById(android.R.id.message);
    }

    /**
     * Adds the fps text view at the bottom end corner; only showDebugViews calls this.
     */
    private void setUpRenderDebugViews() {
        debugRenderView = new TextView(getContext());
        debugRenderView.setBackgroundColor(Color.GRAY);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                               ViewGroup.LayoutParams.WRAP_CONTENT,
                                               Gravity.BOTTOM | Gravity.END);
        addView(debugRenderView, params);
    }

    private void setUpStateTextView() {
        debugStateTextView = new TextView(getContext());
        debugStateTextView.setBackgroundColor(Color.GRAY);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                               ViewGroup.LayoutParams.WRAP_CONTENT,
                                               Gravity.BOTTOM | Gravity.START);
        addView(debugStateTextView, params);
    }

    /**
     * Loads a project inside the preview.
     *
     * @param project sx project.
     */
    public void load(SXProject project) {
        // A project is wrapped in a new director input, so loading it always keeps the current
        // seek time.
        SXDirectorInput directorInput = new SXDirectorInput(project);
        load(directorInput);
    }

    /**
     * Loads a director input inside the preview.
     *
     * @param directorInput director input to be used.
     */
    public void load(SXDirectorInput directorInput) {
        load(directorInput, false);
    }

    /**
     * Loads a director input inside the preview.
     *
     * @param directorInput director input to be used.
     * @param reloadAtStart Should the load start at the beginning of the project. If not, it will
     *                      continue at the current seek time (the one the project was paused or
     *                      seeked to).
     */
    public void load(SXDirectorInput directorInput, boolean reloadAtStart) {
        this.sxDirectorInput = directorInput;

        // Any load leaves the preview in the playing state and fades out the pause overlay.
        this.isPaused = false;
        hidePauseAction();

        // Without reloadAtStart, seekTime keeps the value from the last pause, seek or restored
        // state.
        if (reloadAtStart) seekTime = 0;

        // Handle ratio change
        double[] ratio = directorInput.parameters.getRatio();
        // Each component is compared separately, so 32:18 counts as a change from 16:9 even though
        // the quotients match.
        if (ratio[0] != this.ratio[0] || ratio[1] != this.ratio[1]) {
            // Save new ratio
            this.ratio = ratio;

            // With a render thread running, only a layout pass is requested and the rest of load
            // is skipped. The new measurement is expected to resize the surface so that
            // onSurfaceTextureSizeChanged calls load again, and that call, with the ratio now
            // equal, continues to the install step.
            if (sxRenderThread != null) {
                // Needs to reset layout
                requestLayout();
                return;
            }
        }

        // reset progress view and error view
        showProgress();
        // Progress is shown before waiting, so isRendering and isPlaying report false until the
        // first frame hides it.
        hideError();

        // Notify when sx data is available on device
        SXAndroidBridge.notifyWhenInstalled(this);
    }

    /**
     * Called once the library data is on the device; only then can the Python call run against it.
     */
    @Override public void onSXDataInstalled() {
        startProject();
    }

    private void startProject() {
        // A texture that is attached and already has its surface is reused by cancelling the
        // previous call and loading again. Otherwise a new texture view is added, and its
        // onSurfaceTextureAvailable starts the render thread and the load.
        if (isTextureViewAttached() && textureView.isAvailable()) {
            // Remove previous call if any
            unloadProject();
            // Launch new call with new sx data
            loadProject();
        } else {
            // create a new texture view if necessary
            // if not it will attach the render thread to the surface and launch the library
            setUpTextureView();
        }
    }

    private void setUpTextureView() {
        // Any previous texture view is removed first, so at most one is a child.
        destroySurface();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the texture behind the overlays and debug views.
        addView(textureView, 0, params);
    }

    private boolean isTextureViewAttached() {
        // indexOfChild returns -1 both when textureView is null and when it was removed.
        return indexOfChild(textureView) >= 0;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                      int height) {
        // Render dimensions follow the new height before the project is reloaded.
        updateRenderDimensions(width, height);

        // Check if ratio changed with new size
        int previousHeight = sxRenderThread.getSurfaceHeight();
        int previousWidth = sxRenderThread.getSurfaceWidth();
        sxRenderThread.setSurfaceSize(width, height);
        if (Math.abs(previousWidth * 100 / previousHeight -
                     width * 100 / height) > 1) {
            // Reload if ratio if changed
            load(sxDirectorInput);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The render thread is created with the display refresh rate and the surface size. The
        // listener is set before start so that every callback reaches this view.
        updateRenderDimensions(width, height);

        // Run the render thread
        sxRenderThread = SXRenderThread.newInstance(getDisplayRefreshRate(getContext()), surface, width, height);
        sxRenderThread.setListener(this);
        sxRenderThread.start();
        // Launches rendering
        loadProject();
    }

    private void updateRenderDimensions(int width, int height) {
        int renderingHeight = Math.min(height, MAX_RENDERING_HEIGHT);
        int renderingWidth = (int) (renderingHeight * getRatio());
        this.renderDimensions = new int[]{renderingWidth, renderingHeight};
    }

    private void loadProject() {
        // The capped render size is written into the parameters before serialization, so the
        // Python call and the render thread receive the same JSON string.
        sxDirectorInput.parameters.width = renderDimensions[0];
        sxDirectorInput.parameters.height = renderDimensions[1];
        final String paramsToParse = sxDirectorInput.toJson();
        // Runs asynchronously; the identifier is kept so unloadProject can cancel this call.
        pyCallIdentifier = SXPythonInterpreter.executeFunction("get_elements_end_times",
                                                               "director.api.mobile",
                                                               new String[]{paramsToParse},
                                                               new SXPythonInterpreter.Listener() {
                                                                   @Override
                                                                   public void onSuccess(
                                                                           String callIdentifier,
                                                                           String returnedValue) {
                                                                       // Save asset times
                                                                       assetTimes = new Gson()
                                                                               .fromJson(returnedValue,
                                                                                         double[].class);
                                                                       // A seek requested before the asset times were known
                                                                       // is applied now, at the start of that asset.
                                                                       // An index past the project's assets is dropped.
                                                                       if (startAsset > -1
                                                                               && startAsset < assetTimes.length) {
                                                                           seekTime =
                                                                                   getTimeForAsset(
                                                                                           startAsset,
                                                                                           true);
                                                                       }
                                                                       // Cleared whether the pending index was applied or
                                                                       // dropped, so it applies to only one load.
                                                                       startAsset = -1;
                                                                       // Listeners are told the duration before the project
                                                                       // is sent to the render thread.
                                                                       notifyDurationReady();
                                                                       updateRenderThread(
                                                                               paramsToParse);
                                                                   }

                                                                   @Override
                                                                   public void onError(
                                                                           String callIdentifier,
                                                                           String message) {
                                                                       // Routes the interpreter error to onError, which
                                                                       // posts ErrorRunnable; only the error overlay is
                                                                       // shown.
                                                                       SXPreview.this.onError(
                                                                               message);
                                                                   }
                                                               });
    }

    /**
     * When the handler is not yet available, no project is sent, yet play or pause is still
     * applied.
     */
    private void updateRenderThread(String paramsToParse) {
        // Launch playback
        SXRenderThread.RenderHandler sxRenderHandler = sxRenderThread.getHandler();
        if (sxRenderHandler != null) {
            sxRenderHandler.sendLoadProject(paramsToParse, seekTime,
                                            sxDirectorInput.project.hasAudio());
        }
        // isPaused is read when the interpreter answers, so a pause() issued while waiting still
        // takes effect.
        if (isPaused) {
            sxRenderThread.pause();
        } else {
            sxRenderThread.play();
        }
    }

    /**
     * The project is unloaded before the thread stops. Returning false leaves the SurfaceTexture
     * to this code, and finishRenderThread releases it.
     */
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        unloadProject();

        finishRenderThread(surface);

        return false;
    }

    private void unloadProject() {
        // Remove vsync
        Choreographer.getInstance().removeFrameCallback(this);
        // Cancel possible currently running call
        SXPythonInterpreter.cancelCall(pyCallIdentifier);

        // With no times, getDuration returns 0, isPlaying is false and seekToAsset stores its
        // index as pending.
        assetTimes = null;

        hidePauseAction();
        resetStatsViews();

        if (listener != null) listener.onProjectDestroyed();
    }

    /**
     * Sends shutdown, releases the surface, then joins, so the caller blocks until the render
     * thread has exited. The field is cleared afterwards, so the control methods then skip the
     * thread and use seekTime alone.
     */
    private void finishRenderThread(SurfaceTexture surface) {
        if (sxRenderThread != null) {
            SXRenderThread.RenderHandler sxRenderHandler = sxRenderThread.getHandler();
            if (sxRenderHandler != null) {
                sxRenderHandler.sendShutdown();
                surface.release();
                try {
                    sxRenderThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sxRenderThread = null;
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    /**
     * Resets all debug views.
     */
    public void resetStatsViews() {
        if (debugStateTextView != null) debugStateTextView.setText(null);
        if (debugRenderView != null) debugRenderView.setText(null);
    }

    /**
     * Seek to the given asset.
     *
     * @param assetIndex the index of the asset to seek to. If the asset times are not known yet,
     *                   the index is kept and used once they are. Indexes outside the project
     *                   bounds are ignored.
     * @param start      true to seek to the beginning of the asset, false to seek to the middle (if
     *                   the asset is not too short).
     */
    public void seekToAsset(int assetIndex, boolean start) {
        // The index is kept and applied in the interpreter's onSuccess once the times arrive.
        if (assetTimes == null) {
            startAsset = assetIndex;
            return;
        }
        // Indexes outside the known assets are ignored without effect.
        if (assetIndex >= 0 && assetIndex < assetTimes.length) {
            double time = getTimeForAsset(assetIndex, start);
            // seekTo takes milliseconds and truncates, so seekTime is then set to the exact time.
            seekTo((int) (time * 1000.0));
            seekTime = time;
        }
    }

    /**
     * An asset starts where the previous one ends, and asset 0 starts at 0. With times {4, 10,
     * 10.5}: asset 1 starts at 4 and its middle is min(5, 7) = 5; asset 2 starts at 10 and its
     * middle is min(11, 10.25) = 10.25.
     */
    private double getTimeForAsset(int assetIndex, boolean start) {
        double time = 0;
        if (assetIndex > 0) {
            time = assetTimes[assetIndex - 1];
        }
        if (!start) {
            // Seek to middle of the asset, max to 1 second
            time = Math.min(time + 1, time + (assetTimes[assetIndex] - time) / 2);
        }
        return time;
    }

    /**
     * Returns the index of the asset at the current playback position, or the pending start
     * asset (0 if none) when the asset times are not known.
     *
     * @return the index of the current asset.
     */
    public int getCurrentAssetIndex() {
        // Returns the first asset whose end, in milliseconds, is past the position; with times {4,
        // 10}, a position of 4500 ms gives 1. A position at or after the last end falls through to
        // the pending index or 0. Reading the position also refreshes seekTime.
        if (assetTimes != null) {
            int currentPosition = getCurrentPosition();
            for (int i = 0; i < assetTimes.length; i++) {
                if (currentPosition < (int) (assetTimes[i] * 1000)) {
                    return i;
                }
            }
        }
        return startAsset >= 0 ? startAsset : 0;
    }

    /**
     * Acts only when paused; the state text changes only when a render thread exists.
     */
    @Override public void start() {
        if (isPaused) {
            isPaused = false;
            hidePauseAction();
            if (sxRenderThread != null) {
                sxRenderThread.play();
                setStateText("Playing");
            }
        }
    }

    @Override public void pause() {
        if (!isPaused) {
            isPaused = true;
            showPauseAction();
            if (sxRenderThread != null) sxRenderThread.pause();
            setStateText("Paused");
        }
    }

    @Override public int getDuration() {
        // Duration is the last element's end time in milliseconds, or 0 before the times are
        // known.
        return assetTimes != null ? (int) (assetTimes[assetTimes.length - 1] * 1000) : 0;
    }

    @Override public int getCurrentPosition() {
        if (sxRenderThread != null) {
            // The position is cached so it survives the thread's shutdown and reaches
            // onSaveInstanceState.
            seekTime = sxRenderThread.position();
        }
        return (int) (seekTime * 1000);
    }

    @Override public void seekTo(int msec) {
        // Stored even without a render thread, so the next project load starts from this position.
        seekTime = msec / 1000.0;
        if (sxRenderThread != null) {
            sxRenderThread.seek(seekTime);
        }
    }

    @Override public boolean isPlaying() {
        // Playing requires not paused, the progress overlay hidden and the asset times known.
        return !isPaused && isRendering() && assetTimes != null;
    }

    public boolean isRendering() {
        // Without a progress view the preview always counts as rendering.
        return progressView == null || progressView.getVisibility() != View.VISIBLE;
    }

    @Override public int getBufferPercentage() {
        return 0;
    }

    @Override public boolean canPause() {
        return true;
    }

    @Override public boolean canSeekBackward() {
        return true;
    }

    @Override public boolean canSeekForward() {
        return true;
    }

    @Override public int getAudioSessionId() {
        return 0;
    }

    /**
     * While rendering, switches between playing and paused.
     */
    public void togglePause() {
        // Ignored while the progress overlay is visible.
        if (isRendering()) {
            if (isPaused) start();
            else pause();
        }
    }

    public void stop() {
        // Removes the texture view but leaves isPaused and seekTime as they are.
        hideProgress();
        destroySurface();
    }

    /**
     * Removes the texture view
     *
     * @return if the texture view has been detached
     */
    private boolean destroySurface() {
        if (!isTextureViewAttached()) return false;

        removeView(textureView);
        return true;
    }

    /**
     * Reposts itself before forwarding the frame time, so it runs on every vsync until the
     * callback is removed or the handler is gone, which ends the chain.
     */
    @Override public void doFrame(long frameTimeNanos) {
        if (sxRenderThread != null) {
            SXRenderThread.RenderHandler sxRenderHandler = sxRenderThread.getHandler();
            if (sxRenderHandler != null) {
                Choreographer.getInstance().postFrameCallback(this);
                sxRenderHandler.sendDoFrame(frameTimeNanos);
            }
        }
    }

    @Override public void readyToDraw() {
        // Starting the frame callbacks from the posted runnable keeps Choreographer use on the
        // view's thread.
        post(new ReadyToDrawRunnable());
    }

    @Override
    public void onRenderDebugUpdate(int fps, final int dfps, final double timePerFrame) {
        // For 60 fps, 2 dropped frames and 16.4 ms this gives "60fps-2drop-16.40"; Locale.US keeps
        // the decimal point.
        final String format = String.format(Locale.US, "%1$dfps-%2$ddrop-%3$.2f",
                                            fps, dfps, timePerFrame);

        post(new Runnable() {
            @Override
            public void run() {
                if (debugRenderView != null) debugRenderView.setText(format);
            }
        });
    }

    @Override public void onFirstFrame() {
        post(new FirstFrameRunnable());
    }

    @Override
    public void onError(String message) {
        post(new ErrorRunnable());
    }

    private void notifyDurationReady() {
        post(new DurationReadyRunnable());
    }

    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
            if (progressViewAnimation != null) {
                progressView.startAnimation(progressViewAnimation);
            }
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(GONE);
        }
    }

    private void showPauseAction() {
        // The overlay is shown only while rendering; FirstFrameRunnable shows it later if the
        // preview is still paused.
        if (pauseView != null && isRendering()) {
            pauseView.setVisibility(VISIBLE);
            pauseView.animate().setListener(null).alpha(1).setDuration(150);
        }
    }

    private void hidePauseAction() {
        if (pauseView != null) {
            // The view is made visible and faded to 0, and the end listener then sets it GONE.
            // Clearing the listener before each new animation keeps a pending hide from setting
            // GONE after a later show.
            pauseView.setVisibility(VISIBLE);
            pauseView.animate().setListener(null).alpha(0).setDuration(150).setListener(
                    new PauseAnimatorListener());
        }
    }

    private void showError() {
        if (errorView != null) {
            errorView.setVisibility(VISIBLE);
        }
    }

    private void hideError() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    private void setStateText(String message) {
        if (debugStateTextView != null) debugStateTextView.setText(message);
    }

    /**
     * Returns the refresh rate of the default display.
     *
     * @param context the Activity or Context to make the retrieval from
     * @return the refresh rate of the default display
     */
    public static double getDisplayRefreshRate(Context context) {
        // The display rate is passed to SXRenderThread.newInstance.
        return ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
    }

    /**
     * A spec of 0 is size 0 in UNSPECIFIED mode, which is how a missing dimension is detected;
     * that dimension is then derived from the other one and the ratio.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adjust size to ratio of the Sx project
        if (heightMeasureSpec == 0) {
            // Only width set: the height gets the width's mode and the size the ratio gives
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                    (int) (View.MeasureSpec.getSize(widthMeasureSpec) / getRatio()),
                    View.MeasureSpec.getMode(widthMeasureSpec)));
        } else if (widthMeasureSpec == 0) {
            // Only height set
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(
                    (int) (View.MeasureSpec.getSize(heightMeasureSpec) * getRatio()),
                    View.MeasureSpec.getMode(heightMeasureSpec)), heightMeasureSpec);
        } else {
            // Both width and height set
            // Try fill in width and adapt size to fill in height
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // At 1080x1920 with 16:9, the ideal height 607 fits, giving 1080x607; at 1080x500 it
            // does not, so the width becomes (int) (500 * 16 / 9) = 888.
            int idealHeight = (int) (width * (1 / getRatio()));
            // Take measurements that fits the most
            if (idealHeight > height) {
                width = (int) (height * getRatio());
            } else {
                height = idealHeight;
            }
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
    }

    public void setProgressAnimation(int progressAnimationResource) {
        // Only positive resource ids replace the animation; other values keep the previous one.
        if (progressAnimationResource > 0) {
            progressViewAnimation = AnimationUtils.loadAnimation(getContext(),
                                                                 progressAnimationResource);
        }
    }

    /**
     * Shows/hides debugging views.
     */
    public void showDebugViews(boolean show) {
        // Existing debug views are removed first, so repeated calls with true replace the views
        // rather than stacking them.
        removeView(debugRenderView);
        removeView(debugStateTextView);
        if (show) {
            setUpRenderDebugViews();
            setUpStateTextView();
        }
    }

    /**
     * onDurationReady, onFirstFrame and onReadyToDraw arrive through posted runnables, while
     * onProjectDestroyed is called directly from unloadProject.
     */
    public interface Listener {
        void onDurationReady();

        void onFirstFrame();

        void onProjectDestroyed();

        void onReadyToDraw();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the superclass state in a bundle together with seekTime.
     */
    @Override protected Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", superParcelable);
        bundle.putDouble(STATE_SEEK_POSITION, seekTime);
        return bundle;
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superParcelable = bundle.getParcelable("superState");
            // The restored position is used by the next load that does not start at the beginning.
            seekTime = bundle.getDouble(STATE_SEEK_POSITION);
            state = superParcelable;
        }
        super.onRestoreInstanceState(state);
    }

    class PauseAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs when the fade ends or is cancelled, since onAnimationEnd fires in both cases.
            pauseView.setVisibility(GONE);
        }
    }

    class ReadyToDrawRunnable implements Runnable {
        @Override
        public void run() {
            // Starts the vsync chain that drives doFrame.
            setStateText(isPaused ? "Paused" : "Playing");
            Choreographer.getInstance().postFrameCallback(SXPreview.this);
            if (listener != null) listener.onReadyToDraw();
        }
    }

    class FirstFrameRunnable implements Runnable {
        @Override
        public void run() {
            // Hiding progress first makes isRendering true, which showPauseAction needs to show
            // the overlay.
            hideProgress();
            hideError();
            if (isPaused) showPauseAction();
            if (listener != null) listener.onFirstFrame();
        }
    }

    class ErrorRunnable implements Runnable {
        @Override
        public void run() {
            showError();
            hideProgress();
        }
    }

    class DurationReadyRunnable implements Runnable {
        @Override
        public void run() {
            if (listener != null) listener.onDurationReady();
        }
    }
}
