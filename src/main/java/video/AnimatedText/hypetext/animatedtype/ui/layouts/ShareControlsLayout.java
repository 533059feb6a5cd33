/*
 * A bar with a save-to-file button and a share button. Each button opens a popup menu, and the
 * chosen item is passed to a registered OnShareActionListener. showControls and hideControls slide
 * both buttons down by 2.5 times the bar's height and back, with staggered delays; controlsShowed
 * records the state that was last requested. A one-shot pre-draw listener plays the entry slide
 * once the bar has been measured. Messenger-only mode keeps the share button hidden and re-adds
 * the children with share first.
 */
package video.AnimatedText.hypetext.animatedtype.ui.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import video.AnimatedText.hypetext.animatedtype.R;

@SuppressLint({"NewApi"})
public class ShareControlsLayout extends LinearLayout {

    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    private static final long ANIM_DURATION = 400;

    // Starts true so the first pre-draw plays the intro; calling hideControls before the first
    // draw clears it, and the intro is then skipped.
    private boolean controlsShowed = true;

    private OnShareActionListener onShareActionListener;

    private boolean fbMessengerMode;

    public ShareControlsLayout(Context context) {
        super(context);
        init();
    }

    public ShareControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareControlsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    ImageButton btnSaveToFile;
    ImageButton btnShare;

    private void init() {
        // Inflating with attachToRoot true returns this layout, so the lookups below search the
        // inflated children.
        View container = LayoutInflater.from(getContext()).inflate(R.layout.view_share_controls, this, true);
        btnSaveToFile = (ImageButton) container.findViewById(R.id.btnSaveToFile);
        btnShare = (ImageButton) container.findViewById(R.id.btnShare);

        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupExportMenu(v, R.menu.share_menu);
            }
        });

        btnSaveToFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupExportMenu(v, R.menu.save_to_file_menu);
            }
        });

        // Registered before measurement so the slide-in runs at the first frame, when getHeight is
        // no longer zero.
        setUpIntroAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dims the whole bar to 30 percent opacity while disabled, on top of disabling each
        // button.
        setAlpha(enabled ? 1 : 0.3f);
        btnSaveToFile.setEnabled(enabled);
        btnShare.setEnabled(enabled);
    }

    private void showPopupExportMenu(View v, int menuRes) {
        // A fresh menu is built on every click, anchored to the tapped button; both menu resources
        // share one listener type, so item ids from either are routed through the same switch.
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(getPopupMenuListener());
        popupMenu.show();
    }

    private PopupMenu.OnMenuItemClickListener getPopupMenuListener() {
        return new ExportMenuItemClickListener();
    }

    private void setUpIntroAnimation() {
        getViewTreeObserver().addOnPreDrawListener(new IntroAnimationPreDrawListener());
    }

    public void showControls(boolean animated) {
        // Requests for the current state are ignored, and the flag flips at once rather than when
        // the animation ends, so repeated calls do not restart the slide.
        if( !controlsShowed) {
            showControls(true, animated, 0);
            controlsShowed = true;
        }
    }

    public void hideControls(boolean animated) {
        if(controlsShowed) {
            showControls(false, animated, 0);
            controlsShowed = false;
        }
    }

    private void showControls(boolean show, boolean animated, int startDelay) {
        // The slide distance scales with bar height; for example, a height of 48 px gives 120 px.
        // Before layout the height is 0, so translation is 0 and the instant branch below is taken
        // even if an animation was asked for.
        final int translation = (int) (getHeight() * 2.5);

        // Button enabled state is only synced while the bar itself is enabled, so a disabled bar
        // stays disabled through show and hide.
        if(isEnabled()) {
            // set enabled when actually visible
            btnShare.setEnabled(show);
            btnSaveToFile.setEnabled(show);
        }

        if (!animated || translation <= 0) {
            if(show) {
                allViewVisible();
            } else {
                allViewInvisible();
            }
            return;
        }

        // Showing animates from translation down to 0, and hiding animates from 0 to translation;
        // the start positions are set in showShare and showSaveToFile.
        final int translationY = show ? 0 : translation;
        final Interpolator interpolator = show ? OVERSHOOT_INTERPOLATOR : ACCELERATE_INTERPOLATOR;

        // Both buttons must be visible during a hide, or the slide-out would not be seen; the save
        // button's end listener makes them invisible afterwards.
        allViewVisible();

        // The save button starts 200 ms after startDelay and the share button 100 ms after, so
        // share leads and save finishes last, which is why the final visibility is set from save's
        // listener.
        showSaveToFile(show, startDelay, translation, translationY, interpolator);

        if( !fbMessengerMode ) {
            showShare(show, startDelay, translation, translationY, interpolator);
        }
    }

    private void showShare(boolean show, int startDelay, int translation, int translationY, Interpolator interpolator) {
        // Jumps to the start position first so each animation always runs from a fixed point,
        // whatever translation a previous run left.
        btnShare.setTranslationY(show ? translation : 0);
        btnShare.animate()
                .translationY(translationY)
                .setInterpolator(interpolator)
                .setStartDelay(startDelay + 100)
                .setDuration(ANIM_DURATION)
                .start();
    }

    private void showSaveToFile(final boolean show, int startDelay, int translation, int translationY, Interpolator interpolator) {
        btnSaveToFile.setTranslationY(show ? translation : 0);
        btnSaveToFile.animate()
                .setListener(null)
                .translationY(translationY)
                .setInterpolator(interpolator)
                .setStartDelay(startDelay + 200)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end, a show clears leftover translation and keeps the buttons
                        // visible, and a hide makes them invisible so they no longer take taps.
                        if(show) {
                            allViewVisible();
                        } else {
                            allViewInvisible();
                        }
                    }
                }).start();
    }

    private void allViewVisible() {
        btnSaveToFile.setTranslationY(0);
        btnShare.setTranslationY(0);
        btnSaveToFile.setVisibility(VISIBLE);
        // In messenger mode the share button's visibility is left alone, so it stays INVISIBLE as
        // setFbMessengerOnlyMode set it.
        if(!fbMessengerMode) {
            btnShare.setVisibility(VISIBLE);
        }
    }

    private void allViewInvisible() {
        btnSaveToFile.setVisibility(INVISIBLE);
        if(!fbMessengerMode) {
            btnShare.setVisibility(INVISIBLE);
        }
    }

    // Needs init to have run, since it uses both buttons. The share button stays as a child but
    // INVISIBLE (it still takes space), and it is re-added before the save button, which is shrunk
    // to 80 percent.
    public void setFbMessengerOnlyMode() {
        fbMessengerMode = true;

        btnSaveToFile.setScaleX(0.8f);
        btnSaveToFile.setScaleY(0.8f);

        btnShare.setVisibility(INVISIBLE);
        btnShare.setEnabled(false);
        removeAllViews();

        addView(btnShare);
        addView(btnSaveToFile);
    }

    public void setOnShareActionListener(OnShareActionListener onShareActionListener) {
        this.onShareActionListener = onShareActionListener;
    }

    // Removes itself on its first call, so the intro runs only once; returning true lets that
    // frame draw. The 500 ms delay is added to each button's own stagger.
    class IntroAnimationPreDrawListener implements android.view.ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);

            if(controlsShowed) {
                showControls(true, true, 500);
            }

            return true;
        }
    }

    class ExportMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning false with no listener tells the menu the click was not handled; with a
            // listener it returns true even for ids not matched below.
            if(onShareActionListener == null) return false;

            switch (item.getItemId()) {
                case R.id.share_gif:
                    onShareActionListener.onShareAsGifAction();
                    break;
                case R.id.share_mp4:
                    onShareActionListener.onShareAsMp4Action();
                    break;
                case R.id.save_to_gif:
                    onShareActionListener.onSaveAsGifAction();
                    break;
                case R.id.save_to_mp4:
                    onShareActionListener.onSaveAsMp4Action();
                    break;
            }

            return true;
        }
    }


    // Callbacks for the chosen menu items; the share and save entries map one-to-one to the menu
    // item ids in ExportMenuItemClickListener.
    public interface OnShareActionListener {
        void onShareAsGifAction();
        void onShareAsMp4Action();
        void onSaveAsGifAction();
        void onSaveAsMp4Action();
        void onFbMessengerShareAction();
    }

}
