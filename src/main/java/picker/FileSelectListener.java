/*
 * Callback that receives the saved JPEG file from ImagePicker.
 */
package picker;

import java.io.File;

/** Gets the image file that the camera or the gallery gave. */
public interface FileSelectListener {
    void onFileSelected(File file);
}
