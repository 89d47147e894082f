/*
 * Iconify icons: each constant's key is its name with dashes, for example icon_camera becomes
 * "icon-camera", used in labels as "{icon-camera}".
 */
package icons;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * The app's icons, drawn from assets/iconfont.ttf (a copy of DejaVu Sans): a fisheye for the
 * camera and a framed square for a picture.
 */
public enum IconFont implements Icon {
    icon_camera('\u25C9'),
    icon_picture('\u25A3');

    /**
     * Shared by every constant; it lists values(), so a constant added later is included without
     * change here.
     */
    private static final IconFontDescriptor DESCRIPTOR = new IconFontDescriptor() {
        @Override
        public String ttfFileName() {
            return "iconfont.ttf";
        }

        @Override
        public Icon[] characters() {
            return values();
        }
    };

    private final char character;

    IconFont(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }

    public IconFontDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
