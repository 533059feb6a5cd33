/*
 * These Robolectric tests cover TextMainActivity, the editor. Each test builds the editor with
 * setup(), acts through clicks or its action methods, and reads what it started from the shadow's
 * queue of started activities. Results from the picker, UCrop and the camera are fed back with
 * receiveResult, in the order the editor started them. The share screen's SXLegendProject is
 * unpacked from EXTRA_DIRECTOR_INPUT to check its text and media path. Some tests write shared
 * state first: the export aspect ratio, the rate-app counters, or a MediaStore content provider.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.AnimatedText.hypetext.animatedtype.AppTestSupport;
import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.helpers.TextDownloadImageHelper;
import video.AnimatedText.hypetext.animatedtype.helpers.TextExportPreferencesHelper;
import video.AnimatedText.hypetext.animatedtype.helpers.TextRateThisAppHelper;
import video.AnimatedText.hypetext.animatedtype.ui.layouts.ToolbeltLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor, as the home screen's Start opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The editor's default and reset texts are expected to come from this resource array, so tests
     * check membership rather than one exact string.
     */
    private final List<String> quotes = Arrays.asList(
            RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.quotes));

    private TextMainActivity open(Intent intent) {
        // setup() takes the editor through create, start, resume and visible, so views are laid
        // out and findViewById works right away.
        return Robolectric.buildActivity(TextMainActivity.class, intent).setup().get();
    }

    private static void idle() {
        // This runs whatever the main looper has due within the next second of fake time, so
        // posted and delayed work such as toolbelt animations or dialog clicks has happened before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The editor frame as laid out on screen keeps the saved ratio. */
    private static void assertFrameRatio(TextMainActivity editor, float ratio) {
        // A width above zero proves layout ran. The ratio is then compared with a 0.01 tolerance,
        // so the "large" setting's 16/9 ≈ 1.778 passes as a float.
        View frame = editor.findViewById(R.id.lLegendSquare);
        assertTrue(frame.getWidth() > 0);
        assertEquals(ratio, frame.getWidth() / (float) frame.getHeight(), 0.01f);
    }

    private static SXLegendProject project(Intent intent) {
        // The share screen gets the project inside an SXDirectorInput parcel, not as separate
        // extras.
        SXDirectorInput<SXLegendProject> input = intent.getParcelableExtra(TextBaseActivity.EXTRA_DIRECTOR_INPUT);
        return input.project;
    }

    private static Intent receive(Activity activity, int resultCode, Intent data) {
        // Each call takes the oldest started intent off the queue and answers it. Two calls in a
        // row therefore answer the chooser first and then the crop, and the intent is returned so
        // the caller can check what was launched.
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    @Test
    public void editTextPictureAndGoToTheShareScreen() {
        TextMainActivity editor = open(new Intent());
        assertFrameRatio(editor, 1f);
        EditText text = editor.findViewById(R.id.etLegendText);
        assertTrue(quotes.contains(text.getText().toString()));
        text.setText("Hello there");
        // The counter shows the characters left: 60 minus the 11 of "Hello there" gives 49.
        assertEquals(String.valueOf(60 - 11), ((TextView) editor.findViewById(R.id.tvStatusText)).getText());

        // Pick a picture, crop it, and see it set in the project
        editor.onPickMediaAction();
        // Answering the chooser with a content Uri makes the editor start UCrop with that Uri as
        // its input; the next receive answers that crop.
        Intent chooser = receive(editor, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
        // The chooser wraps the real request, an ACTION_GET_CONTENT intent, in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File cropped = new File(editor.getCacheDir(), "cropped.jpg");
        // The crop result points at cropped.jpg in the cache, and that path is the one expected
        // later as the project's media file.
        Intent crop = receive(editor, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        assertEquals(Uri.parse("content://media/picked/1"), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // Open the toolbelt, then start: the share screen gets the project
        View toggle = editor.findViewById(R.id.btnFabToggleToolbelt);
        // The first click opens the toolbelt; after the idle, a click on the same toggle while it
        // is open starts the share screen instead.
        toggle.performClick();
        idle();
        toggle.performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextVideoMessengerShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Hello there", project(share).getLegendText());
        assertEquals(cropped.getPath(), project(share).getMediaFilePath());
        // The fallback is true, so reading false shows the editor really put the extra and set it
        // to false.
        assertFalse(share.getBooleanExtra(TextBaseActivity.EXTRA_IS_FB_REPLY_FLOW, true));

        // Delete the picture: text only again, with a new quote
        editor.findViewById(R.id.btnFabDeleteMedia).performClick();
        // Deleting the picture replaces the typed "Hello there" with a quote from the array.
        assertTrue(quotes.contains(text.getText().toString()));
        toggle.performClick();
        share = shadowOf(editor).getNextStartedActivity();
        assertNull(project(share).getMediaFilePath());
        assertTrue(quotes.contains(project(share).getLegendText()));
    }

    @Test
    public void takenPhotoGoesThroughTheMediaStoreAndAWideCrop() {
        // The "large" ratio makes the frame 16:9 and the crop request 16 by 9; it is cleared at
        // the end of the test.
        new TextExportPreferencesHelper(RuntimeEnvironment.getApplication()).setAspectRatio("large");
        // The camera path asks the MediaStore authority for a content Uri, so this stub is
        // registered in its place before the editor starts.
        Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<TextMainActivity> controller = Robolectric.buildActivity(TextMainActivity.class, new Intent()).setup();
        assertFrameRatio(controller.get(), 16f / 9);
        controller.get().findViewById(R.id.btnFabCapturePhoto).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the editor is recreated while the camera app is in front
        TextMainActivity editor = controller.recreate().get();
        // The camera result goes to the recreated instance, so it must still know where the photo
        // is being written after recreation.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        // The first broadcast the app sent carries the photo's Uri, which must end in .jpg.
        Uri photo = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData();
        assertTrue(photo.getPath(), photo.getPath().endsWith(".jpg"));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(photo, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(16f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(9f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        new TextExportPreferencesHelper(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void aFailedCropOrAPickWithoutPictureKeepsThePictureAndToasts() {
        TextMainActivity editor = open(new Intent());
        editor.onPickMediaAction();
        // A pick result without data gets the error toast and starts no crop.
        receive(editor, Activity.RESULT_OK, new Intent());
        assertEquals(editor.getString(R.string.error_background_pick), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // The toast shadow is cleared so the next assertion sees only the toast from the failed
        // crop.
        ShadowToast.reset();
        editor.onPickMediaAction();
        receive(editor, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/2")));
        // UCrop.RESULT_ERROR with an exception in EXTRA_ERROR gets the same toast as a pick
        // without data.
        receive(editor, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new RuntimeException("bad")));
        assertEquals(editor.getString(R.string.error_background_pick), ShadowToast.getTextOfLatestToast());
        editor.onStartAction();
        // The project sent to the share screen has no media path, so the picked but uncropped
        // picture never became the background.
        assertNull(project(shadowOf(editor).getNextStartedActivity()).getMediaFilePath());
    }

    @Test
    public void blankTextFallsBackToTheProjectTextAndTextSurvivesRecreation() {
        ActivityController<TextMainActivity> controller = Robolectric.buildActivity(TextMainActivity.class, new Intent()).setup();
        EditText text = controller.get().findViewById(R.id.etLegendText);
        text.setText("Mine");
        // The first pause stores "Mine". Without it, the whitespace-only text set next would fall
        // back to the starting quote instead.
        controller.pause().resume();
        text.setText("   ");
        // After a pause with whitespace-only text, the field shows the last stored text again, so
        // blank text never reaches the project.
        controller.pause().resume();
        assertEquals("Mine", text.getText().toString());

        Bundle state = new Bundle();
        // The state saved before destroy is handed to a new editor's setup, which must put "Mine"
        // back in the field.
        controller.saveInstanceState(state).pause().stop().destroy();
        TextMainActivity recreated = Robolectric.buildActivity(TextMainActivity.class, new Intent()).setup(state).get();
        assertEquals("Mine", ((EditText) recreated.findViewById(R.id.etLegendText)).getText().toString());
    }

    @Test
    public void feedbackMailsTheTextWithDeviceDetailsAndEmptyFeedbackSendsNothing() {
        TextMainActivity editor = open(new Intent());
        // Empty feedback is sent first and then "Great app". Only one chooser may follow, which
        // the null read at the end checks.
        for (String feedback : new String[]{"", "Great app"}) {
            editor.findViewById(R.id.btnFeedback).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etFeedback)).setText(feedback);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(editor.getString(R.string.mail_feedback_recipient), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(editor.getString(R.string.mail_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body starts with the typed feedback and carries the device details, including
        // the "App version: 1.0" line.
        assertTrue(body, body.startsWith("Great app") && body.contains("App version: 1.0"));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void replyFlowShowsStepBackAndTravelsToTheShareScreen() {
        // An ACTION_PICK intent puts the editor in the reply flow: the step-back button shows, and
        // the share screen is started for a result.
        TextMainActivity editor = open(new Intent(Intent.ACTION_PICK));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnStepBack).getVisibility());
        editor.onStartAction();
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertTrue(share.getBooleanExtra(TextBaseActivity.EXTRA_IS_FB_REPLY_FLOW, false));
        assertEquals(View.GONE, open(new Intent()).findViewById(R.id.btnStepBack).getVisibility());
    }

    @Test
    public void aTapOutsideOrBackClosesAnOpenToolbeltBeforeLeaving() {
        TextMainActivity editor = open(new Intent());
        ToolbeltLayout toolbelt = editor.findViewById(R.id.lMediaToolbelt);
        editor.findViewById(R.id.btnFabToggleToolbelt).performClick();
        idle();
        assertTrue(toolbelt.isOpened());
        // A tap on the root layout closes the open toolbelt.
        editor.findViewById(R.id.lRoot).performClick();
        idle();
        assertFalse(toolbelt.isOpened());
        editor.findViewById(R.id.btnFabToggleToolbelt).performClick();
        idle();
        // With the toolbelt open, the first Back only closes it; the second Back finishes the
        // editor.
        editor.onBackPressed();
        idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void searchScreenCancelsBackToTheEditor() {
        TextMainActivity editor = open(new Intent());
        editor.onSearchAction();
        Intent search = shadowOf(editor).getNextStartedActivity();
        TextVideoMessengerSearchActivity screen = Robolectric.buildActivity(TextVideoMessengerSearchActivity.class, search).setup().get();
        screen.findViewById(R.id.btCancel).performClick();
        // Cancel returns RESULT_CANCELED and finishes, so the editor gets no search result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDownloadedImageThatCannotBeSavedIsReportedOnlyAsAnError() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "found.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 8 by 8 PNG is written so the source can be read and only the save step can
            // fail.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the output folder is a plain file, so nothing can be written under it
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken");
        // createNewFile returns true only when nothing had that name, so the output "folder" is
        // known to be a plain file.
        assertTrue(notAFolder.createNewFile());
        final List<String> reports = new ArrayList<>();
        TextDownloadImageHelper.Listener listener = new TextDownloadImageHelper.Listener() {
            @Override
            public void onDLImageSuccess(File file) {
                reports.add("saved " + file);
            }

            @Override
            public void onDLImageError(String errorMessage) {
                reports.add("error");
            }
        };
        TextDownloadImageHelper helper = new TextDownloadImageHelper();
        helper.registerListener(listener);
        // The arguments are the context, the source Uri as a string, the output folder and the
        // file name.
        helper.downloadImageAndSave(RuntimeEnvironment.getApplication(), Uri.fromFile(picture).toString(), notAFolder.getPath(), "found");
        AppTestSupport.idleUntil(() -> !reports.isEmpty());
        // After the first report, a short sleep and another idle give a late second report time to
        // arrive; exactly one "error" and no "saved" must remain.
        Thread.sleep(100);
        idle();
        assertEquals(Arrays.asList("error"), reports);
    }

    @Test
    public void rateDialogComesOnceLaunchesAndDaysAreEnoughAndLaterStartsOver() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(TextRateThisAppHelper.PREFERENCE_KEY, 0);
        // Four days in milliseconds: 4 × 24 × 60 × 60 × 1000 = 345,600,000.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        prefs.edit().putLong(TextRateThisAppHelper.KEY_FIRST_LAUNCH_DATE, fourDaysAgo)
                .putInt(TextRateThisAppHelper.KEY_LAUNCH_TIMES, 5).commit();
        open(new Intent());
        // With the date four days back and five launches stored, the first open shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putLong(TextRateThisAppHelper.KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis()).commit();
        // With the first-launch date set to now, this open also shows nothing.
        open(new Intent());
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putLong(TextRateThisAppHelper.KEY_FIRST_LAUNCH_DATE, fourDaysAgo).commit();
        // This open has the same four-day date as the first one, and only the launches counted by
        // the opens in between differ, yet the dialog now shows.
        open(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button, "later", sets the stored launch count back to 0, so the count starts
        // over.
        assertEquals(0, prefs.getInt(TextRateThisAppHelper.KEY_LAUNCH_TIMES, -1));

        prefs.edit().putLong(TextRateThisAppHelper.KEY_FIRST_LAUNCH_DATE, fourDaysAgo)
                .putInt(TextRateThisAppHelper.KEY_LAUNCH_TIMES, 9).commit();
        TextMainActivity editor = open(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(editor).getNextStartedActivity();
        // The positive button opens the store page for this package over http.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + editor.getPackageName()), store.getData());
        ShadowDialog.reset();
        // After rating, opening the editor again shows no dialog.
        open(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The phone's media store, as far as the camera intent asks it: file paths get content Uris. */
    public static class DeviceMediaProvider extends ContentProvider {
        /**
         * Whatever method is called, the reply holds the same fixed content Uri under
         * EXTRA_STREAM. The other operations return null or 0, and the camera path does not use
         * them.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
