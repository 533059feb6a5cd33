/*
 * Lets the user edit a legend text and attach a background image, then moves on to the share
 * screen. Text edits are written into the inherited sxDirectorInput.project by saveLegendText,
 * which runs on pause, before the next step and whenever a random quote is placed; the project
 * also holds the current media file path. Images from the picker, the camera or the search screen
 * all come back through onActivityResult and go through beginCrop, and a successful crop replaces
 * the previous media file. The stored aspect-ratio preference ("large" gives 16:9, anything else
 * 1:1) sets both the preview square and the crop frame. An intro slide-in runs once, on the first
 * pre-draw pass.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextLegendConfig;
import video.AnimatedText.hypetext.animatedtype.helpers.TextRateThisAppHelper;
import video.AnimatedText.hypetext.animatedtype.ui.layouts.SquaredFrameLayout;
import video.AnimatedText.hypetext.animatedtype.ui.layouts.ToolbeltLayout;
import video.AnimatedText.hypetext.animatedtype.utils.TextCommonUtils;
import video.AnimatedText.hypetext.animatedtype.utils.TextDeviceUtils;
import video.AnimatedText.hypetext.animatedtype.utils.TextFileUtils;
import video.AnimatedText.hypetext.animatedtype.utils.TextUiUtils;

/**
 * Receives the toolbelt's pick, capture, search, delete and start actions and routes them into the
 * pick, crop and share flow.
 */
@SuppressLint("NewApi")

public class TextMainActivity extends TextBaseActivity implements ToolbeltLayout.OnToolbeltActionListener {

    /**
     * Request codes tell the results apart in onActivityResult. The search flow uses
     * TextVideoMessengerSearchActivity.REQUEST_CODE.
     */
    private static final int REQUEST_IMAGE_PICK = 2454;
    private static final int REQUEST_IMAGE_CAPTURE = 2453;
    private static final int VIDEO_DURATION_LIMIT = 6;

    /**
     * Slide-in length in milliseconds for the toolbelt, the status counter and the feedback
     * button.
     */
    private static final int ANIM_DURATION_FAB = 400;

    // intro anim
    public static final int ANIM_START_DELAY = 300;
    /**
     * Used for the toolbelt and the legend content, so they arrive after the top button, status
     * counter and feedback button, which use the 300 ms delay.
     */
    public static final int ANIM_START_DELAY_LONG = 700;

    /**
     * Used only by toggleTopButton.
     */
    private static final long ANIM_DURATION_TOPBUTTON = 400;
    private static final long ANIM_DURATION_CONTENT = 500;
    private static final long ANIM_DURATION_CONTENT_RESIZE = 400;

    Button btnFeedback;

    Button btnStepBack;

    EditText etLegendText;

    ImageView ivLegendMedia;

    SquaredFrameLayout lLegendSquare;

    RelativeLayout lRoot;

    ToolbeltLayout lToolbelt;

    TextView tvStatusText;

    private Uri photoCaptureURI;
    private static final String STATE_PHOTO_CAPTURE_URI = "photoCaptureURI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnFeedback = (Button) findViewById(R.id.btnFeedback);
        btnStepBack = (Button) findViewById(R.id.btnStepBack);
        etLegendText = (EditText) findViewById(R.id.etLegendText);
        ivLegendMedia = (ImageView) findViewById(R.id.ivLegendMedia);
        lLegendSquare = (SquaredFrameLayout) findViewById(R.id.lLegendSquare);
        lRoot = (RelativeLayout) findViewById(R.id.lRoot);
        lToolbelt = (ToolbeltLayout) findViewById(R.id.lMediaToolbelt);
        tvStatusText = (TextView) findViewById(R.id.tvStatusText);

        // The feedback dialog sends mail only when the field is not empty; cancel, or OK with an
        // empty field, just closes it.
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TextMainActivity.this);

                ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_feedback, null);
                final EditText etFeedback = (EditText) viewGroup.findViewById(R.id.etFeedback);

                builder.setView(viewGroup);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setNeutralButton(R.string.help, new HelpClickListener());

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Retrieve Feedback Text

                        String cardfeedbackcontent = etFeedback.getText().toString();

                        if (!cardfeedbackcontent.isEmpty()) {

                            // The user's text comes first, followed by the mail_feedback_body
                            // format string filled with five device values in this order.
                            String mailbody = "" + cardfeedbackcontent + getString(R.string.mail_feedback_body,
                                    TextDeviceUtils.getDeviceName(),
                                    TextDeviceUtils.getAndroidVersion(),
                                    TextDeviceUtils.getBuildName(),
                                    TextDeviceUtils.getLanguage(),
                                    TextDeviceUtils.getAppVersion());
                            TextCommonUtils.sendEmail(TextMainActivity.this,
                                    getString(R.string.mail_feedback_recipient),
                                    getString(R.string.mail_feedback_subject),
                                    mailbody);
                        }
                        return;
                    }
                });

                builder.show();
            }
        });
        btnStepBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass directly, skipping this class's override that would first
                // close an open toolbelt; the button is shown only in the reply flow.
                TextMainActivity.super.onBackPressed();
            }
        });

        etLegendText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the characters left, e.g. with a limit of 100 and 37 typed it shows 63.
                tvStatusText.setText(String.valueOf(getResources()
                        .getInteger(R.integer.text_max_length) - editable.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
        });
        // A tap on the empty background closes the toolbelt.
        lRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lToolbelt.closeToolbelt(true);
            }
        });

        checkReplyFromMessengerApp(getIntent());
        setupLegendTextCustomFont();
        // A random quote is placed only on a fresh start; after recreation onRestoreInstanceState
        // decides the text from the project.
        if (savedInstanceState == null) {
            setLegendTextWithRandomQuote();
        }
        lToolbelt.setOnToolbeltActionListener(this);

        // Defers the intro animation until the views are measured.
        setUpPreDrawBindings();
        rateThisAppSetup();
    }

    protected void starttaiomego(){}

    private void rateThisAppSetup() {

        TextRateThisAppHelper.onCreate(this);
        TextRateThisAppHelper.showRateDialogIfNeeded(this);
    }

    /**
     * A launch with ACTION_PICK marks the inherited reply-flow flag and reveals the step-back
     * button.
     */
    private void checkReplyFromMessengerApp(Intent intent) {
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            isFBMessengerReplyFlow = true;
            btnStepBack.setVisibility(View.VISIBLE);
        }
    }

    private void setupLegendTextCustomFont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Gibson-SemiBold.ttf");
        etLegendText.setTypeface(typeface);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera may outlive this instance; its result is read from this Uri.
        outState.putParcelable(STATE_PHOTO_CAPTURE_URI, photoCaptureURI);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored so that a camera result arriving after recreation can still find its file.
        photoCaptureURI = savedInstanceState.getParcelable(STATE_PHOTO_CAPTURE_URI);

        String text = sxDirectorInput.project.getLegendText();

        // Empty text, or text that matches one of the stock quotes exactly, is replaced by a new
        // random quote; only custom text is put back unchanged.
        if (text == null || text.isEmpty() || isRandomQuote(text)) {
            setLegendTextWithRandomQuote();
            etLegendText.clearFocus();
        } else {
            etLegendText.setText(text);
            etLegendText.clearFocus();
        }

        String mediaFile = sxDirectorInput.project.getMediaFilePath();
        if (mediaFile != null) {
            // Parses the plain path string as a Uri, so the result has no scheme.
            Uri fileUri = Uri.parse(String.valueOf(new File(mediaFile)));
            ivLegendMedia.setImageURI(fileUri);
        }
    }

    /**
     * Saves at once, so the project holds the quote even before any pause.
     */
    private void setLegendTextWithRandomQuote() {
        etLegendText.setText(pickRandomQuote());
        saveLegendText();
    }

    private void saveLegendText() {
        String legendText = etLegendText.getText().toString();
        // Whitespace-only input such as "   " is not stored; the field reverts to the project's
        // last saved text.
        if (legendText.trim().isEmpty()) {
            etLegendText.setText(sxDirectorInput.project.getLegendText());
            etLegendText.clearFocus();
        } else {
            sxDirectorInput.project.setLegendText(legendText);
        }
    }

    private String pickRandomQuote() {
        String[] quotes = getResources().getStringArray(R.array.quotes);
        // nextInt(length) yields 0 to length-1, so the quotes array must not be empty, since
        // nextInt(0) throws.
        return quotes[new Random().nextInt(quotes.length)];
    }

    private boolean isRandomQuote(String legendText) {
        String[] quotes = getResources().getStringArray(R.array.quotes);
        List<String> quotesList = Arrays.asList(quotes);
        // Exact, case-sensitive match, so a quote the user edited even slightly counts as custom
        // text.
        return quotesList.contains(legendText);
    }


    private void setUpPreDrawBindings() {
        // Start intro animation on lRoot after preDraw pass
        lRoot.getViewTreeObserver().addOnPreDrawListener(new IntroAnimationPreDrawListener());
    }

    /**
     * Each view is first shifted off its place and then animated back to 0; the toolbelt starts
     * two button sizes below its resting spot.
     */
    private void startIntroAnimation() {
        toggleTopButton(btnStepBack, true);

        int actionButtonSize = getResources().getDimensionPixelOffset(R.dimen.btn_fab_size);

        lToolbelt.setTranslationY(2 * actionButtonSize);
        lToolbelt.animate()
                .translationY(0)
                .setInterpolator(OVERSHOOT_INTERPOLATOR)
                .setStartDelay(ANIM_START_DELAY_LONG)
                .setDuration(ANIM_DURATION_FAB)
                .start();

        tvStatusText.setTranslationY(TextUiUtils.dpToPx(30));
        // These two animators have no start() call; a ViewPropertyAnimator starts on the next
        // frame anyway.
        tvStatusText.animate()
                .translationY(0)
                .setDuration(ANIM_DURATION_FAB)
                .setStartDelay(ANIM_START_DELAY);

        btnFeedback.setTranslationY(TextUiUtils.dpToPx(30));
        btnFeedback.animate()
                .translationY(0)
                .setDuration(ANIM_DURATION_FAB)
                .setStartDelay(ANIM_START_DELAY);

        // Shifted down by a full screen height so the square and the text rise from below.
        lLegendSquare.setTranslationY(TextUiUtils.getScreenHeight(this));
        lLegendSquare.animate()
                .translationY(0)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setDuration(ANIM_DURATION_CONTENT)
                .setStartDelay(ANIM_START_DELAY_LONG);

        etLegendText.setTranslationY(TextUiUtils.getScreenHeight(this));
        etLegendText.animate()
                .translationY(0)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setDuration(ANIM_DURATION_CONTENT)
                .setStartDelay(ANIM_START_DELAY_LONG);
    }


    /**
     * With visible true the button starts one button height above (e.g. -48 px for a 48 px height)
     * and drops to 0; with false it rises from 0 to that offset.
     */
    private void toggleTopButton(View button, boolean visible) {
        int translation = -getResources().getDimensionPixelOffset(R.dimen.button_height_normal);
        button.setTranslationY(visible ? translation : 0);
        button.animate()
                .translationY(visible ? 0 : translation)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setDuration(ANIM_DURATION_TOPBUTTON)
                .setStartDelay(ANIM_START_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update aspect ratio of lLegendSquare
        updateAspectRatioFromPrefs();
    }


    /**
     * Runs on every resume, so a preference changed while the screen was away takes effect on
     * return.
     */
    private void updateAspectRatioFromPrefs() {
        String aspectRatioString = exportPrefHelper.getAspectRatio();
        float[] aspectRatio;

        if (aspectRatioString.equals("large")) {
            aspectRatio = new float[]{16, 9};
        } else {
            aspectRatio = new float[]{1, 1};
        }

        lLegendSquare.setRatio(aspectRatio[0], aspectRatio[1]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the project text current whenever the screen leaves the foreground.
        saveLegendText();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open toolbelt and only then leaves the screen.
        if (lToolbelt.isOpened()) {
            lToolbelt.closeToolbelt(true);
        } else {
            super.onBackPressed();
        }
    }


    public void onNextStep() {
        // Saved first so the share screen reads the latest text from the project.
        saveLegendText();
        startNextActivity(TextMainActivity.this, TextVideoMessengerShareActivity.class);
    }

    @Override
    public void onPickMediaAction() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the chooser to sources that return images that can be opened as
        // a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.hint_pick_media_from_disk)), REQUEST_IMAGE_PICK);
    }

    @Override
    public void onCapturePhotoAction() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored before the launch because the camera returns no Uri; onActivityResult reads this
        // field.
        photoCaptureURI = Uri.fromFile(createCaptureImageFile());

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoCaptureURI);
        try {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
        }
    }

    private File createCaptureImageFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The name carries the timestamp down to seconds; Locale.US keeps the digits the same
        // under any device locale.
        return new File(folder, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
    }

    @Override
    public void onSearchAction() {
        Intent intent = new Intent(this, TextVideoMessengerSearchActivity.class);
        // The search screen saves its image into the app cache under a dated name; its result
        // returns with REQUEST_CODE and is cropped like a picked image.
        intent.putExtra(TextVideoMessengerSearchActivity.EXTRA_IMAGE_SAVE_DIR_PATH, TextLegendConfig.getAppCache(this));
        intent.putExtra(TextVideoMessengerSearchActivity.EXTRA_IMAGE_SAVE_NAME, TextFileUtils.getDateStringForFileName());
        startActivityForResult(intent, TextVideoMessengerSearchActivity.REQUEST_CODE);
    }

    @Override
    public void onDeleteMediaAction() {
        // Runs before setupLegendForText because clearPreviousMedia reads the media path from the
        // project.
        clearPreviousMedia();
        ivLegendMedia.setImageDrawable(null);
        sxDirectorInput.project.setupLegendForText();
        setLegendTextWithRandomQuote();
        etLegendText.clearFocus();
    }

    private void clearPreviousMedia() {
        String currentMediaFile = sxDirectorInput.project.getMediaFilePath();
        // If previous media was a file, delete it
        if (currentMediaFile != null) {
            // The boolean result of delete is not checked.
            new File(currentMediaFile).delete();
        }
    }

    @Override
    public void onStartAction() {
        onNextStep();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled here; crop failures come with UCrop.RESULT_ERROR and
        // are handled below.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_PICK || requestCode == TextVideoMessengerSearchActivity.REQUEST_CODE) {
                Uri uri = data.getData();
                if (uri != null) {
                    beginCrop(uri);
                } else {
                    Toast.makeText(TextMainActivity.this, R.string.error_background_pick, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The captured photo is registered with the media store before it is cropped.
                TextCommonUtils.addFileToMediaStore(this, photoCaptureURI);
                beginCrop(photoCaptureURI);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCrop(data);
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void beginCrop(Uri source) {
        // The crop writes into a new cache file, and the frame uses the same ratio rule as the
        // preview square.
        Uri destination = TextFileUtils.getRandomCachedFile(this);
        // aspectx, aspecty
        float[] aspectRatio;
        String aspectRatioString = exportPrefHelper.getAspectRatio();
        if (aspectRatioString.equals("large")) {
            aspectRatio = new float[]{16, 9};
        } else {
            aspectRatio = new float[]{1, 1};
        }

        // Customize feel here
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.style_color_primary_dark));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.style_color_accent));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.style_color_primary));

        // Launches the crop screen; its result comes back to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(source, destination)
                .withAspectRatio(aspectRatio[0], aspectRatio[1])
                .withOptions(options)
                .start(this);
    }

    private void handleCrop(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The old media file is deleted only after a crop succeeds, so a failed crop keeps the
            // current image.
            clearPreviousMedia();
            Picasso.with(TextMainActivity.this).load(resultUri).fit().centerCrop().into(ivLegendMedia);
            // The project switches to image mode pointing at the cropped file, which
            // clearPreviousMedia will delete next time.
            sxDirectorInput.project.setupLegendForImage(resultUri.getPath());

        } else {
            Toast.makeText(TextMainActivity.this, R.string.error_background_pick, Toast.LENGTH_LONG).show();
        }
    }

    private void handleCropError(Intent result) {
        UCrop.getError(result);
        Toast.makeText(TextMainActivity.this, R.string.error_background_pick, Toast.LENGTH_SHORT).show();

    }

    class IntroAnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Removes itself first so the intro runs only once; returning true lets this frame
            // draw.
            lRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            startIntroAnimation();
            return true;
        }
    }

    class HelpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }
}
