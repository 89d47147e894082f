/*
 * Settings read directly by the picker package: ImagePicker uses the size limits, crop and chooser
 * title, and PickerDialog uses the items and useIconify.
 */
package picker;

/** What the picker shows and how it shapes the image. */
public class PickerOptions {
    /**
     * Upper bounds in pixels for the saved image; save never enlarges an image.
     */
    int maxWidth = 1920;
    int maxHeight = 1920;
    boolean crop;
    /**
     * Empty by default, so the dialog shows no rows until setItems.
     */
    PickerItem[] items = {};
    /**
     * Null leaves the chooser without a title.
     */
    String galleryName;
    boolean useIconify;

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setItems(PickerItem... items) {
        this.items = items;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }

    public void setUseIconify(boolean useIconify) {
        this.useIconify = useIconify;
    }
}
