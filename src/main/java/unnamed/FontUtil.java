package unnamed;

import javax.microedition.lcdui.Font;

/**
 * font metrics for FontInfo, read from an lcdui Font without any device correction.
 */
final class FontUtil {

    /** 0: no device correction. */
    static int getFontFlag(Font font) {
        return 0;
    }

    static int getHeight(Font font) {
        return font.getHeight();
    }

    static int getAscent(Font font) {
        return font.getBaselinePosition();
    }

    static int getDescent(Font font) {
        return getAscent(font) - font.getHeight();
    }

    static int getLeading(Font font) {
        return font.getHeight() - font.getBaselinePosition();
    }

    static int stringWidth(Font font, String s) {
        return font.stringWidth(s);
    }
}
