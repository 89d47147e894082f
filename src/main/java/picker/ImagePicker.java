/*
 * start builds either a camera intent that writes to a fixed cache file through the FileProvider,
 * or a gallery chooser. It then registers a result callback and launches the intent. On RESULT_OK,
 * the callback hands the camera file or the returned Uri to save, which decodes, optionally crops,
 * scales and writes a new JPEG. Any exception is logged and treated as a cancel, so the listener
 * is called only with a saved file.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.lorvotix.npl.NPLApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import log.ErrorLogger;

/**
 * Starts the device's camera or gallery and turns its answer into a JPEG in the app's files:
 * cut to a centred square when crop is asked, then scaled to fit the maximum size.
 */
public class ImagePicker {
    public static void start(ComponentActivity activity, PickerOptions options, int type,
                             FileSelectListener listener, CancelListener cancelListener) {
        Intent intent;
        File photo = null;
        if (type == PickerItem.CAMERA) {
            // A fixed name, so each capture overwrites the last one; mkdirs creates the camera
            // folder on first use.
            photo = new File(activity.getCacheDir(), "camera/capture.jpg");
            photo.getParentFile().mkdirs();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, NPLApplication.FILE_PROVIDER_AUTHORITY, photo));
        } else {
            intent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), options.galleryName);
        }
        // For the camera, save reads the captured file back; for the gallery this is null and the
        // result's data Uri is used.
        final Uri photoUri = photo != null ? Uri.fromFile(photo) : null;
        // Every call registers under the same key, "picker".
        activity.getActivityResultRegistry().register("picker", new ActivityResultContracts.StartActivityForResult(), result -> {
            File file = null;
            if (result.getResultCode() == Activity.RESULT_OK) {
                try {
                    // A result with no intent or no Uri throws here and ends as a cancel.
                    file = save(activity, photoUri != null ? photoUri : result.getData().getData(), options);
                } catch (Exception e) {
                    ErrorLogger.logException(e, true);
                }
            }
            if (file != null) {
                listener.onFileSelected(file);
            } else if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }).launch(intent);
    }

    private static File save(Context context, Uri uri, PickerOptions options) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it cannot decode; the next line then throws, and
            // start treats that as a cancel.
            bitmap = BitmapFactory.decodeStream(in);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (options.crop) {
            // For example, 4000x3000 becomes a 3000 square, taken from x 500, y 0.
            w = h = Math.min(w, h);
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        // Capped at 1, so images are only shrunk. For example, a 3000 square with 1920 limits
        // scales by 0.64 to 1920x1920; an uncropped 4000x3000 takes min(0.48, 0.64) and becomes
        // 1920x1440.
        float scale = Math.min(1f, Math.min((float) options.maxWidth / w, (float) options.maxHeight / h));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
        // A timestamped name in the files directory, so every pick makes a new file, which nothing
        // here removes.
        File file = new File(context.getFilesDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
