/*
 * A DialogFragment whose newInstance stores options and the listener in fields. onCreateDialog
 * makes one row per PickerItem, passing labels through Iconify when asked. A tap hands that item's
 * type to ImagePicker.start; backing out calls the cancel listener.
 */
package picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.joanzapata.iconify.Iconify;

/** A dialog listing the picker's items; a tap starts the camera or the gallery. */
public class PickerDialog extends DialogFragment {
    public static final String TAG = "PickerDialog";

    private PickerOptions options;
    private FileSelectListener listener;
    private CancelListener cancelListener;

    public static PickerDialog newInstance(PickerOptions options, FileSelectListener listener) {
        PickerDialog dialog = new PickerDialog();
        dialog.options = options;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Returns this, so it can follow newInstance in one chain.
     */
    public PickerDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] labels = new CharSequence[options.items.length];
        for (int i = 0; i < labels.length; i++) {
            String label = options.items[i].label;
            // Iconify replaces keys such as "{icon-camera}" with font glyphs.
            labels[i] = options.useIconify ? Iconify.compute(requireContext(), label) : label;
        }
        return new AlertDialog.Builder(requireContext()).setItems(labels, (d, which) -> ImagePicker.start(
                requireActivity(), options, options.items[which].type, listener, cancelListener)).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached only when the dialog is dismissed without a choice; after a tap, ImagePicker
        // calls its own listeners.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
