/*
 * Modal panel that shows joined menu text, wrapped to seven eighths of the screen width, on an
 * overlay that slides in from the right. UP and DOWN scroll it by whole lines. When hintMenuIndex
 * is 0 or more, only the entries before it are joined, and that entry is appended unwrapped as the
 * final line. The final line is drawn underlined and highlighted, and FIRE starts a HintTask
 * thread while it is visible. The constructor freezes the navigator, BACK calls goBack and starts
 * the slide out, and paint closes the panel past the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class TextMenuScreen extends Widget
{
	
	private boolean slidingOut = true;
	private boolean slidingIn = false;
	private Navigator navigator;
	private long startTime = -1;
	private String[] lines;
	private int slideOffset;
	private String joinedText;
	private String extraLine = null;
	private boolean hasHint = false;
	private int visibleLines;
	private int lineHeight;
	private int topLine;
	private int visibleHeight;
	
	private static Image overlayImage;
	private static Image arrowsImage;
	
	static {
		try {
			overlayImage = Image.createImage("/res/splash_overlay.png");
			arrowsImage = Image.createImage("/res/menu_arrows.png");
		} catch (Exception e) {}
	}
	
	public TextMenuScreen(String[] menu, Navigator navigator, int hintMenuIndex) {
		// Entries from hintMenuIndex onward are left out of the joined text. With four entries and
		// index 3, entries 0 to 2 are joined and entry 3 becomes the last line.
		int menuLength = hintMenuIndex >= 0 ? hintMenuIndex : menu.length;
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < menuLength; i++) {
			buffer.append(menu[i]);
		}
		joinedText = buffer.toString();
		this.navigator = navigator;
		width = ScreenInfo.width / 8 * 7;
		String[] wrappedLines = Collectable.wrapText(joinedText, width, FontInfo.mediumPlain.getFont());
		if(hintMenuIndex >= 0) {
			extraLine = menu[hintMenuIndex];
			String[] wrappedLinesWithExtra = new String[wrappedLines.length + 1];
			System.arraycopy(wrappedLines, 0, wrappedLinesWithExtra, 0, wrappedLines.length);
			wrappedLinesWithExtra[wrappedLines.length] = extraLine;
			lines = wrappedLinesWithExtra;
		} else {
			lines = wrappedLines;
		}
		this.navigator.freeze();
		slidingIn = true;
		slidingOut = false;
		startTime = -1;
		lineHeight = FontInfo.mediumPlain.getAscent();
		// The text area is 65 percent of the overlay height, and visibleLines counts the whole
		// lines that fit. An overlay of 200 with line height 16 gives 130 pixels and 8 lines.
		visibleHeight = (int) (overlayImage.getHeight() * 0.65);
		visibleLines = visibleHeight / lineHeight;
	}

	public final boolean isModal() {
		return true;
	}

	public final boolean handleInput(int key, int type) {
		if(key == Screen.BACK) {
			navigator.goBack();
			slidingIn = false;
			slidingOut = true;
			startTime = -1;
		} else if(type == Canvas.UP) {
			if(topLine > 0) {
				topLine--;
			}
		} else if(type == Canvas.DOWN) {
			// topLine stops at lines.length minus visibleLines, so the last page stays full. With
			// fewer lines than fit, the limit is negative and DOWN does nothing.
			if(topLine < (lines.length - visibleLines)) {
				topLine++;
			}
		}
		// hasHint comes from the last paint, so FIRE starts the hint only if the extra line was on
		// screen then.
		if(type == Canvas.FIRE && key != Canvas.KEY_NUM5 && hasHint) {
			Thread thread = new Thread(new HintTask(this));
			thread.start();
		}
		return true;
	}

	public final void paint(Graphics2 graphics) {
		graphics.setFont(FontInfo.mediumPlain);
		long elapsedTime;
		if(startTime == -1) {
			startTime = System.currentTimeMillis();
		}
		elapsedTime = System.currentTimeMillis() - startTime;
		double animationSpeed = ScreenInfo.width / 500.0;
		if(slidingOut) {
			slideOffset = (int)(elapsedTime * animationSpeed);
			if(slideOffset > ScreenInfo.width) {
				AppState.getInstance().navigator.close(this);
			}
		} else if(slidingIn) {
			slideOffset = ScreenInfo.width - (int)(elapsedTime * animationSpeed);
			slideOffset = Math.max(slideOffset, 0);
			if(slideOffset == 0) {
				slidingIn = false;
			}
		}
		// Half the leftover pixels of the text area centre the lines. For example, 130 % 16 = 2
		// gives an offset of 1.
		int extraTextOffset = visibleHeight % lineHeight / 2;
		int y = ScreenInfo.height - overlayImage.getHeight() + (int)(overlayImage.getHeight() * 0.1);
		graphics.setColor(0xffffff);
		hasHint = false;
		graphics.drawImage(overlayImage, slideOffset, ScreenInfo.height, 36);
		for(int i = 0; i < Math.min(lines.length, visibleLines); i++) {
			// The font and colour change only for the extra line. No later line is drawn in this
			// frame, and the next paint sets them again.
			if(i + topLine == lines.length - 1 && extraLine != null) {
				graphics.setFont(FontInfo.mediumUnderlined);
				graphics.setColor(0xccff);
				hasHint = true;
			}
			graphics.drawString(lines[i + topLine], slideOffset + ScreenInfo.width / 2, extraTextOffset + y + lineHeight * i + lineHeight / 2, 3);
		}

		// The up arrow is the top half of the image and the down arrow the bottom half. Each is
		// shown through a clip one half-width wide, centred horizontally at the screen bottom.
		int arrowXOffset = (ScreenInfo.width - arrowsImage.getWidth() / 2) / 2;
		int arrowYOffset = ScreenInfo.height - arrowsImage.getHeight();
		int arrowWidth = arrowsImage.getWidth() / 2;
		int arrowHeight = arrowsImage.getHeight() / 2;
		boolean canScrollUp = topLine != 0;
		boolean canScrollDown = topLine < (lines.length - visibleLines);
		
		if (canScrollUp) {
			graphics.setClip(arrowXOffset, arrowYOffset, arrowWidth, arrowHeight);
			graphics.drawImage(arrowsImage, arrowXOffset, arrowYOffset, 20);
		}
		
		if (canScrollDown) {
			graphics.setClip(arrowXOffset, arrowYOffset + arrowHeight, arrowWidth, arrowHeight);
			graphics.drawImage(arrowsImage, arrowXOffset, arrowYOffset, 20);
		}
	}
	
	/**
	 * Gives other classes the unwrapped extra entry, or null when none was given.
	 */
	static String getExtraLine(TextMenuScreen screen) {
		return screen.extraLine;
	}
	
}
