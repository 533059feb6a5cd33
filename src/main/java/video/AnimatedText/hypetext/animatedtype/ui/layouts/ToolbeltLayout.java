/*
 * A cluster of floating buttons around a toggle button. The first tap on the toggle fans three
 * secondary buttons out sideways with a fade and overshoot; later taps report a start action.
 * Three flags (isOpening, isOpened, isClosing) are set when an animation begins and cleared by end
 * listeners on the capture-photo button, whose animation is the last one configured. The toggle
 * rotates half a turn and swaps its icon at the start of each transition. Taps on the secondary
 * buttons are forwarded to OnToolbeltActionListener only when one is set.
 */
package video.AnimatedText.hypetext.animatedtype.ui.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import video.AnimatedText.hypetext.animatedtype.R;

@SuppressLint({"NewApi"})
public class ToolbeltLayout extends FrameLayout {

    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    private static final long ANIM_DURATION = 400;
    // The slide distance in pixels, equal to one fab size, so each button moves roughly one
    // button-width from the toggle.
    private float translationValue;

    private boolean isClosing = false;
    private boolean isOpened = false;
    private boolean isOpening = false;

    private OnToolbeltActionListener onToolbeltActionListener;

    public ToolbeltLayout(Context context) {
        super(context);
        init();
    }

    public ToolbeltLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbeltLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbeltLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    ImageButton btnFabCapturePhoto;
    ImageButton btnFabDeleteMedia;
    ImageButton btnFabPickMedia;
    ImageButton btnFabToggleToolbelt;

    private void init() {
        // getDimension already converts the dimen to pixels for the screen density.
        translationValue = getResources().getDimension(R.dimen.btn_fab_size);

        View container = LayoutInflater.from(getContext()).inflate(R.layout.view_toolbelt, this, true);
        btnFabCapturePhoto = (ImageButton) container.findViewById(R.id.btnFabCapturePhoto);
        btnFabDeleteMedia = (ImageButton) container.findViewById(R.id.btnFabDeleteMedia);
        btnFabPickMedia = (ImageButton) container.findViewById(R.id.btnFabPickMedia);
        btnFabToggleToolbelt = (ImageButton) container.findViewById(R.id.btnFabToggleToolbelt);

        btnFabCapturePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onToolbeltActionListener != null) {
                    onToolbeltActionListener.onCapturePhotoAction();
                }
            }
        });

        btnFabDeleteMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onToolbeltActionListener != null) {
                    onToolbeltActionListener.onDeleteMediaAction();
                }
            }
        });

        btnFabPickMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onToolbeltActionListener != null) {
                    onToolbeltActionListener.onPickMediaAction();
                }
            }
        });

        btnFabToggleToolbelt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens when neither opened nor opening; otherwise the tap reports the start
                // action. While closing, isOpened is still true, so the openToolbelt call returns
                // without effect until the close ends.
                if (  !(isOpened || isOpening) || isClosing ) {
                    openToolbelt(true);
                } else if (onToolbeltActionListener != null) {
                    onToolbeltActionListener.onStartAction();
                }
            }
        });

        // Secondary buttons start hidden and stacked under the toggle, which is the closed state
        // that the open animation expects.
        resetFabsInitialState();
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
        btnFabToggleToolbelt.setEnabled(enabled);
        btnFabCapturePhoto.setEnabled(enabled);
        btnFabDeleteMedia.setEnabled(enabled);
        btnFabPickMedia.setEnabled(enabled);
    }

    private void resetFabsInitialState() {
        resetFab(btnFabCapturePhoto);
        resetFab(btnFabDeleteMedia);
        resetFab(btnFabPickMedia);
    }

    private void resetFab(View v) {
        // INVISIBLE, not just transparent, so the stacked buttons do not catch taps meant for the
        // toggle.
        v.setVisibility(INVISIBLE);
        v.setAlpha(0f);
        v.setTranslationX(0);
    }

    public void openToolbelt(boolean animated) {
        // isOpening is set before the animation starts, so a second call during it is ignored.
        if( isOpening || isOpened ) {
            return;
        }

        if (animated) {
            performOpenAnimation();
        } else {
            isOpened = true;
            btnFabCapturePhoto.setTranslationX(translationValue);
        }
    }

    private void performOpenAnimation() {
        isOpening = true;

        // Rotates from -180 to 0 over 200 ms (half of ANIM_DURATION); the animator starts on the
        // next frame without an explicit start().
        btnFabToggleToolbelt.setRotation(-180);

        btnFabToggleToolbelt.animate()
                .rotation(0)
                .setDuration(ANIM_DURATION / 2)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setListener(new ShowPlayIconListener());

        btnFabDeleteMedia.setVisibility(VISIBLE);
        // The final offsets, with a fab size of 56 px, are: delete +56 px (right), pick -56 px
        // (left) and capture -106.4 px (1.9 times, further left).
        btnFabDeleteMedia.animate()
                .alpha(1)
                .translationX(translationValue)
                .setDuration(ANIM_DURATION)
                .setInterpolator(OVERSHOOT_INTERPOLATOR);

        btnFabPickMedia.setVisibility(VISIBLE);
        btnFabPickMedia.animate()
                .alpha(1)
                .translationX(-translationValue)
                .setDuration(ANIM_DURATION)
                .setInterpolator(OVERSHOOT_INTERPOLATOR);

        btnFabCapturePhoto.setVisibility(VISIBLE);
        btnFabCapturePhoto.animate()
                .alpha(1)
                .translationX(-translationValue * 1.9f)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new MarkOpenedListener());
    }

    public void closeToolbelt(boolean animated) {
        // A close during opening is ignored, because isOpened only becomes true when the open
        // animation ends.
        if ( isClosing || !isOpened ) {
            return;
        }

        if (animated) {
            performCloseAnimation();
        } else {
            // The immediate path resets the buttons at once and never touches isClosing.
            isOpened = false;
            resetFabsInitialState();
        }

    }

    private void performCloseAnimation() {
        isClosing = true;

        btnFabToggleToolbelt.setRotation(180);

        // The toggle's previous listener is replaced, so ShowPlayIconListener does not fire again
        // during a close.
        btnFabToggleToolbelt.animate().rotation(0)
                .setDuration(ANIM_DURATION / 2)
                .setInterpolator(new LinearInterpolator())
                .setListener(new ShowCheckIconListener());

        btnFabDeleteMedia.animate()
                .alpha(0)
                .translationX(0)
                .setDuration(ANIM_DURATION)
                .setInterpolator(OVERSHOOT_INTERPOLATOR);

        btnFabPickMedia.animate()
                .alpha(0)
                .translationX(0)
                .setDuration(ANIM_DURATION)
                .setInterpolator(OVERSHOOT_INTERPOLATOR);

        btnFabCapturePhoto.animate()
                .alpha(0)
                .translationX(0)
                .setDuration(ANIM_DURATION)
                .setInterpolator(OVERSHOOT_INTERPOLATOR)
                .setListener(new MarkClosedListener());
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOnToolbeltActionListener(OnToolbeltActionListener onToolbeltActionListener) {
        this.onToolbeltActionListener = onToolbeltActionListener;
    }

    class ShowPlayIconListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animator) {
            // The icon swaps at the start of the rotation, so the new icon turns into place.
            btnFabToggleToolbelt.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }

    class MarkOpenedListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            isOpened = true;
            isOpening = false;
        }
    }

    class ShowCheckIconListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animator) {
            btnFabToggleToolbelt.setImageResource(R.drawable.ic_check_black_24dp);
        }
    }

    class MarkClosedListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Returns the faded buttons to INVISIBLE at x 0, ready for the next open, and only
            // then clears both flags.
            resetFabsInitialState();
            isClosing = false;
            isOpened = false;
        }
    }

    public interface OnToolbeltActionListener {
        void onPickMediaAction();
        void onCapturePhotoAction();
        void onDeleteMediaAction();
        void onStartAction();
        void onSearchAction();
    }

}
