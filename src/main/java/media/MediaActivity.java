/*
 * An activity base whose camera and gallery calls both go through open. Open builds PickerOptions
 * with only the crop flag set and passes them to ImagePicker.start.
 */
package media;

import androidx.appcompat.app.AppCompatActivity;

import picker.FileSelectListener;
import picker.ImagePicker;
import picker.PickerItem;
import picker.PickerOptions;

/** An activity that can fetch an image from the device's camera or gallery. */
public class MediaActivity extends AppCompatActivity {
    public void openCamera(boolean useCrop, FileSelectListener listener) {
        open(PickerItem.CAMERA, useCrop, listener);
    }

    public void openGallery(boolean useCrop, FileSelectListener listener) {
        open(PickerItem.GALLERY, useCrop, listener);
    }

    private void open(int type, boolean useCrop, FileSelectListener listener) {
        PickerOptions options = new PickerOptions();
        options.setCrop(useCrop);
        // No cancel listener is given, so a cancelled pick calls nothing; size limits keep their
        // 1920 default.
        ImagePicker.start(this, options, type, listener, null);
    }
}
