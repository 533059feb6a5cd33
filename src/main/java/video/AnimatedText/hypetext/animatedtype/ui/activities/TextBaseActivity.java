/*
 * Base for activities that carry an SXDirectorInput and a reply-flow flag from screen to screen.
 * onCreate restores both from saved state when the activity is recreated, otherwise from the
 * launching Intent. onSaveInstanceState writes them back under the same keys, and
 * startNextActivity passes them on to the next screen. After restoring, initSXLegendModel makes
 * sure a director input exists and sets its aspect ratio from the stored export preference.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;

import video.AnimatedText.hypetext.animatedtype.helpers.TextExportPreferencesHelper;

public abstract class TextBaseActivity extends AppCompatActivity {

    protected static final String EXTRA_FB_THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
    protected static final String EXTRA_IS_FB_REPLY_FLOW = "com.facebook.orca.extra.IS_REPLY";
    /**
     * Same string as the service's director-input key; activities use it for both Intent extras
     * and saved state.
     */
    protected static final String EXTRA_DIRECTOR_INPUT = "video.AnimatedText.hypetext.animatedtype.extras.DIRECTOR_INPUT";
    protected static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1273;
    protected static final int REQUEST_CODE_BACK_TO_FB_MESSENGER = 10;
    protected static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    protected static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    protected static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    protected boolean isFBMessengerReplyFlow;

    protected TextExportPreferencesHelper exportPrefHelper;
    protected SXDirectorInput<SXLegendProject> sxDirectorInput;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exportPrefHelper = new TextExportPreferencesHelper(this);
        // A recreated activity takes its values from saved state, which holds any changes made
        // since launch; the Intent holds only the values it was launched with.
        if (savedInstanceState != null) {
            sxDirectorInput = savedInstanceState.getParcelable(EXTRA_DIRECTOR_INPUT);
            isFBMessengerReplyFlow = savedInstanceState.getBoolean(EXTRA_IS_FB_REPLY_FLOW);
        } else {
            Intent intent = getIntent();
            sxDirectorInput = intent.getParcelableExtra(EXTRA_DIRECTOR_INPUT);
            isFBMessengerReplyFlow = intent.getBooleanExtra(EXTRA_IS_FB_REPLY_FLOW, false);
        }
        initSXLegendModel();
    }

    private void initSXLegendModel() {
        // The input is null when neither saved state nor the Intent carried one; a new input for
        // SXLegendProject is then created.
        if (sxDirectorInput == null) {
            sxDirectorInput = new SXDirectorInput<>(SXLegendProject.class);
        }
        // This runs on every creation, restores included, so the preference's aspect ratio always
        // replaces whatever ratio the input carried in.
        sxDirectorInput.parameters.aspect_ratio = exportPrefHelper.getAspectRatio();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads when savedInstanceState is non-null.
        outState.putParcelable(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        outState.putBoolean(EXTRA_IS_FB_REPLY_FLOW, isFBMessengerReplyFlow);
        super.onSaveInstanceState(outState);
    }

    public void startNextActivity(Activity activity, Class<?> nextActivityClass) {
        // The Intent is built against the given activity, but the extras come from this instance's
        // fields.
        Intent intent = new Intent(activity, nextActivityClass);
        intent.putExtra(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        intent.putExtra(EXTRA_IS_FB_REPLY_FLOW, isFBMessengerReplyFlow);
        // In the reply flow the next screen is started for a result with
        // REQUEST_CODE_BACK_TO_FB_MESSENGER, so its result can come back to the launching
        // activity; otherwise it is a plain start.
        if (isFBMessengerReplyFlow) {
            activity.startActivityForResult(intent, REQUEST_CODE_BACK_TO_FB_MESSENGER);
        } else {
            activity.startActivity(intent);
        }
    }
}
