/*
 * Lists text animation effects as looping frame-animation previews and tracks one selected index.
 * setEffects supplies the effect names, and each bind resolves a name to a drawable resource in
 * the app package, plays it in the row's ImageView and shows a border on the selected row. A tap
 * goes through toggleSelection, which redraws the old and new rows and reports the new index to
 * the listener. Rows scale in with a staggered delay until the first enter animation finishes;
 * after that, binds show rows without animating.
 */
package video.AnimatedText.hypetext.animatedtype.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.datas.TextEffects;

@SuppressLint("NewApi")
public class TextAnimEffectPickerAdapter extends RecyclerView.Adapter<TextAnimEffectPickerAdapter.AnimEffectViewHolder> {

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    public static final int ANIM_DURATION = 300;
    public static final int ANIMATION_DELAY_FACTOR = 20;

    /**
     * Starts at 0, so the first effect shows as selected before any tap.
     */
    protected int selectedPosition = 0;
    /**
     * Set by LockAnimationsListener when any enter animation ends and never cleared, so the
     * stagger only runs for rows bound before that moment.
     */
    private boolean animationsLocked;

    private OnEffectSelectedListener onEffectSelectedListener;
    private String[] effects;

    @Override
    public AnimEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AnimEffectViewHolder animEffectViewHolder = new AnimEffectViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim_effect, parent, false)
        );
        animEffectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tapped before its position is known is ignored.
                int position = animEffectViewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggleSelection(position);
                }
            }
        });
        return animEffectViewHolder;
    }

    @Override
    public void onBindViewHolder(AnimEffectViewHolder holder, int position) {

        Context context = holder.itemView.getContext();

        runEnterAnimation(holder.itemView, position);
        // getIdentifier looks up a drawable whose resource name equals the effect string; that
        // drawable must be an AnimationDrawable for the cast in startAnimation.
        holder.startAnimation(context.getResources().getIdentifier(effects[position], "drawable", context.getPackageName()));
        // Set on every bind because a recycled holder keeps the border state of the row it showed
        // before.
        holder.setSelected(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return effects != null ? effects.length : 0;
    }

    private void runEnterAnimation(View view, int position) {
        if (!animationsLocked) {
            view.setScaleY(0);
            view.setScaleX(0);
            // The delay is position * 20 + 500 ms, so row 4 starts at 580 ms and ends 300 ms
            // later, overshooting past full size before settling at 1.
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setStartDelay(position * ANIMATION_DELAY_FACTOR + 500)
                    .setInterpolator(OVERSHOOT_INTERPOLATOR)
                    .setDuration(ANIM_DURATION)
                    .setListener(new LockAnimationsListener())
                    .start();
        }
    }

    public void toggleSelection(int pos) {

        // The selection only moves while a listener is set; tapping the row that is already
        // selected does nothing.
        if (selectedPosition != pos && onEffectSelectedListener != null) {

            int oldPos = selectedPosition;

            selectedPosition = pos;

            // Both rows are rebound so the old border hides and the new one shows.
            notifyItemChanged(oldPos);
            notifyItemChanged(pos);

            if (onEffectSelectedListener != null) {
                onEffectSelectedListener.onEffectSelected(pos);
            }
        }
    }

    public void setEffects(String[] effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        // Only stores the index; no row is redrawn until it is next bound.
        selectedPosition = position;
    }

    /**
     * Null while no effects are set; otherwise requires the selected index to be within range.
     */
    public String getCurrentMarketingEffectName() {
        return effects != null ? TextEffects.marketMap.get(effects[selectedPosition]) : null;
    }

    class LockAnimationsListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            animationsLocked = true;
        }
    }

    public class AnimEffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivEffectAnim;
        public View vSelectBorder;

        public AnimEffectViewHolder(View itemView) {
            super(itemView);
            ivEffectAnim = (ImageView) itemView.findViewById(R.id.ivEffectAnim);
            vSelectBorder = itemView.findViewById(R.id.vSelectBorder);
        }

        public void setSelected(boolean isSelected) {
            vSelectBorder.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        public void startAnimation(int drawableId) {
            // setBackgroundResource must come first so that getBackground returns this effect's
            // drawable before it is started.
            ivEffectAnim.setBackgroundResource(drawableId);
            ((AnimationDrawable) ivEffectAnim.getBackground()).start();
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int position);
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener onEffectSelectedListener) {
        this.onEffectSelectedListener = onEffectSelectedListener;
    }

}
