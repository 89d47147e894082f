/*
 * Holds a source type, compared by ImagePicker against CAMERA, and a label that PickerDialog may
 * pass through Iconify.
 */
package picker;

/** One row of the picker dialog: where the image comes from, and the label shown. */
public class PickerItem {
    public static final int CAMERA = 1;
    public static final int GALLERY = 2;

    /**
     * Any value other than CAMERA is handled as the gallery.
     */
    final int type;
    final String label;

    public PickerItem(int type, String label) {
        this.type = type;
        this.label = label;
    }
}
