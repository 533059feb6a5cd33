/*
 * Dialog for picking export quality and aspect ratio through two radio groups. On creation it
 * reads the stored values through TextExportPreferencesHelper, checks the matching buttons and
 * tags each button with the value it stands for. Only after that does it install the change
 * listener. Each change is written straight back to preferences, so OK merely dismisses. On
 * dismissal the host activity, which must implement SettingsDialogListener, is called back and can
 * read the chosen values and ask whether the aspect ratio differs from the one stored when the
 * dialog opened.
 */
package video.AnimatedText.hypetext.animatedtype.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltatia.androidbridge.exporter.SXFileExporter;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.helpers.TextExportPreferencesHelper;

public class TextSettingsDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    RadioGroup rgAspectRatio, rgQuality;
    RadioButton rb1080p, rb720p, rb512p, rbSquare, rbLarge;
    TextView tvVideoExportOnly;

    int selectedQuality;
    String selectedAspectRatio;

    /**
     * Values as read when the dialog was created; didChangeAspectRatio compares against
     * savedAspectRatio.
     */
    private int savedQuality;
    private String savedAspectRatio;

    SettingsDialogListener listener;

    TextExportPreferencesHelper exportPreferencesWrapper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        exportPreferencesWrapper = new TextExportPreferencesHelper(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // No parent is passed because AlertDialog.Builder.setView supplies the container.
        View v = inflater.inflate(R.layout.dialog_settings, null);

        rb1080p = (RadioButton) v.findViewById(R.id.rb1080p);
        rb512p = (RadioButton) v.findViewById(R.id.rb512p);
        rb720p = (RadioButton) v.findViewById(R.id.rb720p);
        rbLarge = (RadioButton) v.findViewById(R.id.rbLarge);
        rbSquare = (RadioButton) v.findViewById(R.id.rbSquare);
        rgAspectRatio = (RadioGroup) v.findViewById(R.id.rgAspectRatio);
        rgQuality = (RadioGroup) v.findViewById(R.id.rgExportQuality);
        tvVideoExportOnly = (TextView) v.findViewById(R.id.tvVideoExportOnly);

        setupChoices();
        return buildSettingsDialog(activity, v);
    }

    private void setupChoices() {
        // Both fields start equal, so didChangeAspectRatio stays false until another ratio is
        // picked. The helper must return a non-null string, since equals is called on it.
        selectedAspectRatio =  savedAspectRatio = exportPreferencesWrapper.getAspectRatio();

        // A stored value other than "large" or "square" leaves the buttons as the layout defines
        // them.
        if (savedAspectRatio.equals("large")) {
            rbLarge.setChecked(true);
        } else if (savedAspectRatio.equals("square")) {
            rbSquare.setChecked(true);
        }

        selectedQuality = savedQuality = exportPreferencesWrapper.getQuality();

        if (savedQuality == SXFileExporter.QUALITY_512P) {
            rb512p.setChecked(true);
        } else if (savedQuality == SXFileExporter.QUALITY_720P) {
            rb720p.setChecked(true);
        } else if (savedQuality == SXFileExporter.QUALITY_1080P) {
            rb1080p.setChecked(true);
        }

        manageVideoExportOnlyVisibility(savedQuality);

        // Tags carry each button's stored value; onCheckedChanged reads them back instead of
        // mapping view ids to values.
        rbLarge.setTag("large");
        rbSquare.setTag("square");
        rb512p.setTag(SXFileExporter.QUALITY_512P);
        rb720p.setTag(SXFileExporter.QUALITY_720P);
        rb1080p.setTag(SXFileExporter.QUALITY_1080P);

        // Listeners are attached after the initial setChecked calls, so restoring the saved
        // choices does not trigger onCheckedChanged and its preference writes.
        rgAspectRatio.setOnCheckedChangeListener(this);
        rgQuality.setOnCheckedChangeListener(this);
    }

    private Dialog buildSettingsDialog(Activity activity, View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setView(v)
                .setPositiveButton(android.R.string.ok, new OkClickListener()).create();

        return alert.create();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int groupId = group.getId();

        if (groupId == R.id.rgExportQuality) {
            View qualityButton = group.findViewById(checkedId);
            // Every quality button must carry a boxed Integer tag, as set in setupChoices, for
            // this cast.
            selectedQuality = (Integer) qualityButton.getTag();
            // Saved immediately rather than when OK is pressed.
            exportPreferencesWrapper.setQuality(selectedQuality);
            manageVideoExportOnlyVisibility(selectedQuality);
        } else if (groupId == R.id.rgAspectRatio) {
            View aspectRatioButton = group.findViewById(checkedId);
            selectedAspectRatio = (String) aspectRatioButton.getTag();
            exportPreferencesWrapper.setAspectRatio(selectedAspectRatio);
        }
    }

    private void manageVideoExportOnlyVisibility(int quality) {
        // The note is shown only for qualities above 512P; INVISIBLE keeps its space, so the
        // layout does not shift when the note toggles.
        tvVideoExportOnly.setVisibility(quality > SXFileExporter.QUALITY_512P ? View.VISIBLE : View.INVISIBLE);
    }

    class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Choices are already saved, so OK only closes the dialog.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // listener is assigned in onAttach; the host is notified before the base class finishes
        // dismissal.
        listener.onSettingsDialogDismissed(this);
        super.onDismiss(dialog);
    }

    public String getSelectedAspectRatio() {
        return selectedAspectRatio;
    }

    public int getSelectedQuality() {
        return selectedQuality;
    }

    public boolean didChangeAspectRatio() {
        return !savedAspectRatio.equals(selectedAspectRatio);
    }

    public interface SettingsDialogListener {
        void onSettingsDialogDismissed(TextSettingsDialogFragment settingsDialogFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            listener = (SettingsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SettingsDialogListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
