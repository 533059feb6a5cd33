/*
 * A FrameLayout that sizes itself to a width-to-height ratio, set by setRatio and defaulting to 1
 * (square).
 */
package video.AnimatedText.hypetext.animatedtype.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquaredFrameLayout extends FrameLayout {
    private double ratio = 1;

    public SquaredFrameLayout(Context context) {
        super(context);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For example, setRatio(16, 9) stores about 1.78.
     */
    public void setRatio(double width, double height) {
        this.ratio = width / height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With one side unspecified, the other side's mode is kept and its size follows the ratio.
        if (heightMeasureSpec == 0) {
            // For example, with ratio 16/9 and a width of 900, the height becomes (int) 506.25 =
            // 506.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.getMode(widthMeasureSpec)));
        }else if(widthMeasureSpec == 0){
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.getMode(heightMeasureSpec)),
                    heightMeasureSpec);
        } else {
            // When both sides are constrained, the largest box of the ratio that fits is chosen
            // and forced EXACTLY. For example, with ratio 16/9 and 1000x500: calculatedHeight 562
            // exceeds 500, so the box becomes 888x500.
            int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
            int calculatedHeight = (int) (originalWidth * (1 / ratio));
            int finalWidth, finalHeight;
            if (calculatedHeight > originalHeight) {
                finalWidth = (int) (originalHeight * ratio);
                finalHeight = originalHeight;
            } else {
                finalWidth = originalWidth;
                finalHeight = calculatedHeight;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
        }
    }
}
