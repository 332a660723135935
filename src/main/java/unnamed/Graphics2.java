package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * a thin wrapper over an lcdui Graphics that remembers the FontInfo in use and lets text be
 * centred vertically.
 */
public final class Graphics2 {

    private final Graphics g;

    private FontInfo fontInfo;

    public Graphics2(Graphics g) {
        this.g = g;
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void clipRect(int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * draws a w x h region of a one-row sheet, starting at srcX, with its top-left corner at x, y.
     */
    public void drawRegion(Image img, int srcX, int w, int h, int transform, int x, int y) {
        g.drawRegion(img, srcX, 0, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void setFont(FontInfo f) {
        fontInfo = f;
        g.setFont(f.getFont());
    }

    public FontInfo getFontInfo() {
        return fontInfo;
    }

    /**
     * lcdui refuses VCENTER for text, so a VCENTER anchor becomes TOP with y moved up by half the
     * font height.
     */
    public void drawString(String s, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= g.getFont().getHeight() / 2;
        }
        g.drawString(s, x, y, anchor);
    }
}
