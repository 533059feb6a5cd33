/*
 * Shows a fixed list of text colour pairs, each row sampling a font colour and a background
 * colour, and tracks at most one selected row. Taps go through toggleSelection, which rebinds the
 * previous and new rows and hands the chosen LegendColor to the listener. setSelection preselects
 * by name without redrawing, and getSelectedItem reads the current choice back. Rows scale in with
 * staggered delays until the first enter animation completes.
 */
package video.AnimatedText.hypetext.animatedtype.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.meltatia.androidbridge.models.SXLegendProject;

import java.util.List;

import video.AnimatedText.hypetext.animatedtype.R;

@SuppressLint("NewApi")
public class TextColorPickerAdapter extends RecyclerView.Adapter<TextColorPickerAdapter.LegendColorViewHolder> {

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    public static final int ANIM_DURATION = 300;
    public static final int ANIMATION_DELAY_FACTOR = 20;
    /**
     * A selected row shows its foreground sample at 87% of its size on each axis.
     */
    public static final float SCALE_REDUCTION_SELECTION = .87f;

    private int selectedItem = -1; //So that first item is compared as false on init
    private List<SXLegendProject.LegendColor> legendColors;
    private OnColorSelectedListener onColorSelectedListener;
    /**
     * Becomes true when the first enter animation ends and stays true, so later binds skip the
     * scale-in.
     */
    private boolean animationsLocked;

    public TextColorPickerAdapter(List<SXLegendProject.LegendColor> legendColors) {
        if (legendColors == null) {
            throw new IllegalArgumentException("legendColors must not be null");
        }
        this.legendColors = legendColors;
    }

    @Override
    public TextColorPickerAdapter.LegendColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LegendColorViewHolder legendColorViewHolder =  new LegendColorViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_legend_color, parent, false));

        legendColorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(legendColorViewHolder.getAdapterPosition());
            }
        });
        return legendColorViewHolder;
    }


    @Override
    public void onBindViewHolder(TextColorPickerAdapter.LegendColorViewHolder legendColorViewHolder, int position) {

        runEnterAnimation(legendColorViewHolder.itemView, position);

        SXLegendProject.LegendColor currentLegendColor = legendColors.get(position);
        // The font colour is used twice, for the sample text and as the fill of vBackgroundSample,
        // while bgColor fills vForegroundSample.
        legendColorViewHolder.tvTextColorSample.setTextColor(currentLegendColor.fontColor);
        legendColorViewHolder.vForegroundSample.setBackgroundColor(currentLegendColor.bgColor);
        legendColorViewHolder.vBackgroundSample.setBackgroundColor(currentLegendColor.fontColor);

        // Set on every bind so a recycled holder does not keep the scale left over from its
        // previous row.
        legendColorViewHolder.setSelected(selectedItem == position);
    }

    private void runEnterAnimation(View view, int position) {
        if (!animationsLocked) {
            view.setScaleY(0);
            view.setScaleX(0);
            // The delay grows 20 ms per row from a 500 ms base: row 0 starts at 500 ms and row 10
            // at 700 ms, each running 300 ms.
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

    @Override
    public int getItemCount() {
        return legendColors.size();
    }

    public void toggleSelection(int pos) {

        // A repeated tap on the selected row is a no-op. On the first tap, oldPos is still -1 from
        // the field's initial value.
        if (selectedItem != pos) {

            int oldPos = selectedItem;
            selectedItem = pos;

            notifyItemChanged(oldPos);
            notifyItemChanged(pos);

            if (onColorSelectedListener != null) {
                onColorSelectedListener.onColorSelected(legendColors.get(pos));
            }
        }
    }

    public void setSelection(String gradientName) {
        // indexOf returns the first element equal to a LegendColor built from the name with zero
        // colours, so the match depends on how LegendColor defines equals. It gives -1 when
        // nothing matches. Rows are not notified and update on their next bind.
        selectedItem = legendColors.indexOf(new SXLegendProject.LegendColor(gradientName, 0, 0));
    }

    public SXLegendProject.LegendColor getSelectedItem() {
        // Requires a selection: while selectedItem is -1, List.get throws
        // IndexOutOfBoundsException.
        return legendColors.get(selectedItem);
    }

    class LockAnimationsListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            animationsLocked = true;
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(SXLegendProject.LegendColor color);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    public class LegendColorViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTextColorSample;
        public View vBackgroundSample, vForegroundSample;

        public LegendColorViewHolder(View itemView) {
            super(itemView);
            tvTextColorSample = (TextView) itemView.findViewById(R.id.tvTextColorSample);
            vBackgroundSample = itemView.findViewById(R.id.vBackgroundSample);
            vForegroundSample = itemView.findViewById(R.id.vForegroundSample);
        }

        public void setSelected(boolean isSelected) {
            // Unselected rows go back to 1f, which undoes a shrink left from an earlier selection.
            vForegroundSample.setScaleX(isSelected ? SCALE_REDUCTION_SELECTION : 1f);
            vForegroundSample.setScaleY(isSelected ? SCALE_REDUCTION_SELECTION : 1f);
        }
    }
}
