/*
 * One-method callback used by ImagePicker and PickerDialog.
 */
package picker;

/** Told when the picker, the camera or the gallery gave no image. */
public interface CancelListener {
    void onCancel();
}
