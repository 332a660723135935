/*
 * Wraps a MIDP font with metrics read through FontUtil. Static initialisers build the shared
 * instances once, all on the proportional face (64): small plain and bold, and medium plain, bold
 * and underlined.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontInfo
{
	
	private FontInfo(Font font) {
		this.font = font;
		fontFlag = FontUtil.getFontFlag(font);
		FontUtil.getHeight(font);
		ascent = FontUtil.getAscent(font);
		descent = FontUtil.getDescent(font);
		// lineHeight starts as ascent minus descent and then grows by the leading. Leading is read
		// only when the font flag is 0 and stays 0 otherwise.
		lineHeight = ascent - descent;
		if(fontFlag == 0) {
			leading = FontUtil.getLeading(font);
		}
		lineHeight += leading;
		// getAscent returns this padded value, so ascent 12 with leading 2 gives 14;
		// TextMenuScreen uses it as its line height.
		ascent += leading;
		FontUtil.stringWidth(font, "M");
	}
	
	private int fontFlag;
	private int ascent;
	private int descent;
	private int lineHeight;
	private int leading;
	private Font font;
	
	public final Font getFont() {
		return font;
	}
	
	public final int getLeading() {
		return leading;
	}

	protected final int getFontFlag() {
		return fontFlag;
	}
	
	public final int getAscent() {
		return ascent;
	}
	
	public static FontInfo smallPlain = new FontInfo(Font.getFont(64, 0, 8));
	public static FontInfo smallBold = new FontInfo(Font.getFont(64, 1, 8));
	public static final FontInfo mediumPlain;
	public static final FontInfo mediumBold;
	public static final FontInfo mediumUnderlined;
	
	static {
		// this instance is created but not kept
		new FontInfo(Font.getFont(64, 4, 8));
		mediumPlain = new FontInfo(Font.getFont(64, 0, 0));
		mediumBold = new FontInfo(Font.getFont(64, 1, 0));
		mediumUnderlined = new FontInfo(Font.getFont(64, 4, 0));
		// this instance is created but not kept
		new FontInfo(Font.getFont(64, 0, 16));
	}
	
}
