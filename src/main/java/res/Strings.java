package res;

import com.lorvotix.npl.R;

/** The string ids that the app layer reads, as aapt makes them in R. */
public final class Strings {
    public static final int low_memory = R.string.low_memory;
    public static final int billing_not_ready = R.string.billing_not_ready;
    public static final int billing_unavailable = R.string.billing_unavailable;
    public static final int billing_error = R.string.billing_error;
    public static final int acknowledge_warning = R.string.acknowledge_warning;
    public static final int restore_failed = R.string.restore_failed;
    public static final int purchase_not_found = R.string.purchase_not_found;
    public static final int purchase_restored = R.string.purchase_restored;
    public static final int purchase_success = R.string.purchase_success;
    public static final int picker_prefix = R.string.picker_prefix;
    public static final int camera = R.string.camera;
    public static final int gallery = R.string.gallery;

    private Strings() {
    }
}
