package media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lorvotix.npl.MainActivity;
import com.lorvotix.npl.NPLApplication;
import com.lorvotix.npl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import picker.PickerDialog;

/** Camera, gallery and the picker dialog, answered as the device's apps would answer. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private File result;

    @Before
    public void setUp() {
        // FileProvider keeps each authority's roots, made under the first test's data dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
    private int cancels;

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    // Answers the camera (the image goes to the file shared as EXTRA_OUTPUT) or the gallery (a file Uri)
    // with a 3000x2000 image.
    private void answer(Intent intent) throws Exception {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        File file = new File(activity.getCacheDir(), "source.jpg");
        if (out != null) {
            file = new File(activity.getCacheDir(), "camera/" + out.getLastPathSegment());
            assertEquals("content://" + NPLApplication.FILE_PROVIDER_AUTHORITY + "/camera/" + file.getName(), out.toString());
        } else {
            data = new Intent().setData(Uri.fromFile(file));
        }
        try (OutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data);
    }

    private String size() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getPath(), o);
        return result.getParent().equals(activity.getFilesDir().getPath()) + " " + o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void cameraScalesToFit() throws Exception {
        NPLApplication.openCamera(activity, false, f -> result = f);
        Intent intent = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        answer(intent);
        assertEquals("true 1920x1280", size());
    }

    @Test
    public void galleryCropsToSquare() throws Exception {
        NPLApplication.openGallery(activity, true, f -> result = f);
        Intent intent = started();
        assertEquals(Intent.ACTION_GET_CONTENT, intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        answer(intent);
        assertEquals("true 1920x1920", size());
    }

    private ListView showDialog() {
        NPLApplication.showOpenDialog(activity, f -> result = f, () -> cancels++, false);
        shadowOf(Looper.getMainLooper()).idle();
        PickerDialog dialog = (PickerDialog) activity.getSupportFragmentManager().findFragmentByTag(PickerDialog.TAG);
        return ((AlertDialog) dialog.getDialog()).getListView();
    }

    @Test
    public void dialogListsIconifiedItemsAndPicksFromGallery() throws Exception {
        ListView list = showDialog();
        String prefix = activity.getString(R.string.picker_prefix);
        assertEquals("\u25C9 " + prefix + activity.getString(R.string.camera), list.getAdapter().getItem(0).toString());
        assertEquals("\u25A3 " + prefix + activity.getString(R.string.gallery), list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        Intent intent = started();
        assertEquals("DefaultGallery", intent.getStringExtra(Intent.EXTRA_TITLE));
        answer(intent);
        assertEquals("true 1920x1280", size());
        assertEquals(0, cancels);
    }

    @Test
    public void cancelledDialogAndCameraReachCancelListener() {
        showDialog().performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(1, cancels);
        showDialog();
        ((PickerDialog) activity.getSupportFragmentManager().findFragmentByTag(PickerDialog.TAG)).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cancels);
        assertEquals(null, result);
    }
}
