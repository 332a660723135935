package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A collection of image filters and processors.
 */
public final class ImageTools {

	/**
	 * Mask for alpha values.
	 */
	private static int alphaMask = 0xff000000;

	/**
	 * RGB mask.
	 */
	public static int rgbMask = 0x00ffffff;

	/**
	 * Colour to use as the key color.
	 */
	private static int keyColor = 0x00ff00ff;

	/**
	 * Color for opaque black pixels.
	 */
	public static int opaqueBlack = 0xff000000;

	/**
	 * White pixels.
	 */
	public static int white = 0xffffffff;

	/**
	 * Converts a palette image to a translucent image.
	 */
	public static Image toTranslucent(final Image image) {
		final Image image1;
		int m = image.getWidth();
		int n = image.getHeight();
		int size = m * n;
		int[] rgb = new int[size];

		image.getRGB(rgb, 0, m, 0, 0, m, n);
		for (int i = 0; i < rgb.length; i++) {
			// Key-coloured and fully transparent pixels become fully transparent. Others keep
			// their RGB with alpha 0x66; for example, 0xFF336699 becomes 0x66336699.
			if ((((rgb[i] & rgbMask) != keyColor) && ((rgb[i] & alphaMask) != 0))) {
				rgb[i] &= rgbMask;
				rgb[i] |= 0x66000000;
			} else {
				rgb[i] = 0;
			}
		}
		image1 = Image.createRGBImage(rgb, m, n, true);
		return image1;
	}

	/**
	 * Generates a checkered image with the given dimensions, transparent
	 * between the checks.
	 */
	public static Image createCheckerImage(final int width, final int height) {
		final Image image, image1;
		image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(keyColor);
		g.fillRect(0, 0, width, height);
		g.setColor(0xcccccc);
		// Every other pixel, shifted one on odd rows: row 0 fills x = 0, 2, 4 and row 1 fills x =
		// 1, 3, 5.
		for (int i = 0; i < width; i += 2) {
			for (int j = 0; j < height; j++) {
				g.fillRect(i + (j % 2), j, 1, 1);
			}
		}
		int h = height;
		int w = width;
		Image result = image;
		int[] rgb = new int[w * h];

		result.getRGB(rgb, 0, result.getWidth(), 0, 0, result.getWidth(),
				result.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			if ((((rgb[i] & rgbMask) == keyColor))) {
				rgb[i] = 0;
			}
		}
		image1 = Image.createRGBImage(rgb, w, h, true);
		return image1;
	}

	/**
	 * Blends together two colours to create a third; `ratio' is the
	 * percentage of colour `c1', the rest is taken from `c2'.
	 */
	public static int blendColors(final int c1, final int c2, final int ratio) {
		final int r1 = (c1 >> 16) & 0xff;
		final int g1 = (c1 >> 8) & 0xff;
		final int b1 = c1 & 0xff;
		final int r2 = (c2 >> 16) & 0xff;
		final int g2 = (c2 >> 8) & 0xff;
		final int b2 = c2 & 0xff;
		final int rn = (r1 * ratio + r2 * (100 - ratio)) / 100;
		final int gn = (g1 * ratio + g2 * (100 - ratio)) / 100;
		final int bn = (b1 * ratio + b2 * (100 - ratio)) / 100;

		return (rn << 16) | (gn << 8) | bn;
	}

	/**
	 * Initialize black, white and colour key colours.
	 */
	static {
		// Reads back how the display stores these colours, so keyColor matches what getRGB
		// returns. The stored values keep only the RGB bits.
		Image temp = Image.createImage(1, 3);
		Graphics g0 = temp.getGraphics();

		g0.setColor(keyColor);
		g0.fillRect(0, 0, 1, 1);
		g0.setColor(opaqueBlack);
		g0.fillRect(0, 1, 1, 1);
		g0.setColor(white);
		g0.fillRect(0, 2, 1, 1);
		int i = 0;
		int[] rgb = new int[3];

		i = 0;
		temp.getRGB(rgb, 0, temp.getWidth(), 0, 0, temp.getWidth(), temp
				.getHeight());
		keyColor = rgb[i] & rgbMask;
		i = 1;
		opaqueBlack = rgb[i] & rgbMask;
		i = 2;
		white = rgb[i] & rgbMask;
	}
}
