/*
 * Lets the user type a search query and download an image into a directory and file name given by
 * the caller, then returns the saved file to the caller. onCreate reads the two extras, sets up
 * the grid and search box, and the keyboard's search action calls performSearch.
 * startImageDownload creates a download helper, registers this activity as its listener and shows
 * a cancelable dialog. The helper reports back through onDLImageSuccess, which sets an OK result
 * with the file URI and finishes, or onDLImageError, which shows a toast. Cancelling the dialog,
 * directly or from onStop, clears the helper's listener.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextLegendConfig;
import video.AnimatedText.hypetext.animatedtype.helpers.TextDownloadImageHelper;
import video.AnimatedText.hypetext.animatedtype.utils.TextFileUtils;

@SuppressLint("NewApi")
public class TextVideoMessengerSearchActivity extends AppCompatActivity implements TextDownloadImageHelper.Listener {

    /**
     * Intent extra key for the save directory; when an extras bundle exists but lacks this key,
     * the app cache directory is used.
     */
    public static final String EXTRA_IMAGE_SAVE_DIR_PATH = ".extras.IMAGE_SAVE_DIR_PATH";
    /**
     * Intent extra key for the saved file name; when missing from a present extras bundle, a date
     * string for file names is used.
     */
    public static final String EXTRA_IMAGE_SAVE_NAME = ".extras.IMAGE_SAVE_NAME";
    public static final int REQUEST_CODE = 348;
    /**
     * Number of columns in the results grid.
     */
    private static final int COLUMN_COUNT = 3;
    Button btCancel;
    EditText etSearch;
    RelativeLayout lRoot;
    LinearLayout lSearchBoxContainer;
    View progressView;
    RecyclerView rvFlickrPhotos;
    /**
     * Stay null when the intent has no extras bundle, because both defaults are applied only
     * inside that check.
     */
    private String dirPath;
    /**
     * Holds the dialog shown only while a download runs; nulled again in cancelDownloadProgress.
     */
    private ProgressDialog progressDialog;
    private TextDownloadImageHelper downloadImageHelper;
    private String filename;
    private Animation progressAnimation;

    protected void starttaiomego() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr_search);
        btCancel = (Button) findViewById(R.id.btCancel);
        etSearch = (EditText) findViewById(R.id.etSearch);
        lRoot = (RelativeLayout) findViewById(R.id.lRoot);
        lSearchBoxContainer = (LinearLayout) findViewById(R.id.lSearchBoxContainer);
        progressView = findViewById(android.R.id.progress);
        rvFlickrPhotos = (RecyclerView) findViewById(R.id.rvFlickrPhotos);

        //setup cancel button
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //parse params
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the starting intent carried no extras.
        if (extras != null) {
            dirPath = extras.getString(EXTRA_IMAGE_SAVE_DIR_PATH, TextLegendConfig.getAppCache(this));
            filename = extras.getString(EXTRA_IMAGE_SAVE_NAME, TextFileUtils.getDateStringForFileName());
        }

        //animation
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.spinner_rotation);

        setUpFlickrPhotosList();
        setUpSearchBox();
    }

    private void setUpFlickrPhotosList() {
        // Vertical grid with reverseLayout set to true, so items are laid out starting from the
        // bottom.
        rvFlickrPhotos.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT, GridLayoutManager.VERTICAL, true));
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full re-layout on updates.
        rvFlickrPhotos.setHasFixedSize(true);
    }

    private void setUpSearchBox() {
        // Puts focus in the search box as soon as the screen opens.
        etSearch.requestFocus();
        etSearch.setOnEditorActionListener(new SearchEditorActionListener());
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
    protected void onStop() {
        super.onStop();
        // cancel() also fires DownloadCancelListener, so leaving the screen detaches the activity
        // from any running download.
        cancelDownloadProgress();
    }

    private void performSearch(String query) {
        // Called with the search box text when the keyboard's search action fires, and starts the
        // spinner animation on the progress view.
        showProgress();
    }

    private void startImageDownload(String url) {
        showDownloadProgress();
        // A new helper is made for each download, and this activity is registered so its success
        // and error callbacks arrive here.
        downloadImageHelper = new TextDownloadImageHelper();
        downloadImageHelper.registerListener(this);
        downloadImageHelper.downloadImageAndSave(this, url, dirPath, filename);
    }

    @Override
    public void onDLImageSuccess(File savedFile) {
        // The dialog is dismissed before finishing so it is not left attached to a finishing
        // activity.
        cancelDownloadProgress();
        setResultAndFinish(savedFile);
    }

    @Override
    public void onDLImageError(String errMsg) {
        cancelDownloadProgress();
        Toast.makeText(this, R.string.flickr_search_error, Toast.LENGTH_LONG).show();
    }

    private void setResultAndFinish(File file) {
        Intent intent = new Intent();
        // The result carries a file: URI for the saved image in the intent's data field.
        intent.setData(Uri.fromFile(file));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDownloadProgress() {
        // Indeterminate and cancelable: back or an outside tap cancels the dialog and runs
        // DownloadCancelListener.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.flickr_download_progress), true, true, new DownloadCancelListener());
    }

    private void cancelDownloadProgress() {
        if (progressDialog != null) {
            // Nulling the field after cancel makes repeated calls, such as a success followed by
            // onStop, do nothing.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation(progressAnimation);
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    class DownloadCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Detaches this activity from the running download so a later success or error
            // callback does not reach it.
            downloadImageHelper.clearListener();
        }
    }

    class SearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action triggers a search; other editor actions are
            // ignored.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(etSearch.getText().toString());
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        }
    }

}
