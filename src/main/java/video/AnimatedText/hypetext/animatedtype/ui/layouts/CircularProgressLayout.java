/*
 * The progress bar and text are found in onFinishInflate, so the layout must be inflated from XML
 * with those two children. Until then both fields are null and every method but
 * showExportProgressControls would throw.
 */
package video.AnimatedText.hypetext.animatedtype.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import video.AnimatedText.hypetext.animatedtype.R;

/**
 * The export's progress, out of 100, with a line of text and the cancel button; shown only while
 * an export runs.
 */
public class CircularProgressLayout extends LinearLayout {

    private ProgressBar pbExportProgress;
    private TextView tvExportProgress;

    public CircularProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pbExportProgress = (ProgressBar) findViewById(R.id.pbExportProgress);
        tvExportProgress = (TextView) findViewById(R.id.tvExportProgress);
    }

    /**
     * Resets only the bar; the text keeps what it last showed.
     */
    public void clearExportProgress() {
        setProgress(0);
    }

    public void updateExportProgressText(String text) {
        tvExportProgress.setText(text);
    }

    public void setProgress(int progress) {
        pbExportProgress.setProgress(progress);
    }

    public void showExportProgressControls(boolean show) {
        // GONE, unlike INVISIBLE, also frees the space the controls take up.
        setVisibility(show ? VISIBLE : GONE);
    }
}
