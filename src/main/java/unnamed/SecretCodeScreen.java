/*
 * Modal panel that slides in from the right, takes nine digits from keys 1 to 9 and compares them
 * with a fixed code, setting Level.solved on a full match. handleInput sets state to 0 while
 * entering, 1 for a wrong code and 2 for a right one. paint uses state to pick rows in the button
 * and digit images. BACK calls goBack and starts the slide out, and paint closes the panel once it
 * passes the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class SecretCodeScreen extends Widget
{
	
	private boolean slidingOut = true;
	private boolean slidingIn = false;
	/**
	 * -1 means the slide clock has not started. The next paint stamps the time, so each slide is
	 * timed from its first frame.
	 */
	private long openedAt;
	private byte enteredCount;
	private int slideOffset;
	private int state = 0;
	private byte[] enteredDigits = new byte[9];
	private byte[] expectedCode = {8, 9, 3, 6, 3, 8, 8, 8, 1};
	private Navigator navigator;
	
	private static Image numbersImage;
	private static Image buttonsImage;
	private static Image overlayImage;
	
	static {
		try {
			numbersImage = Image.createImage("/res/secretCodeNumbers.png");
			buttonsImage = Image.createImage("/res/secretCodeButtons.png");
			overlayImage = Image.createImage("/res/splash_overlay.png");
		} catch (Exception e) {}
	}
	
	/**
	 * Starts sliding in, which brings the panel in from the right edge. Sliding out moves it off
	 * and hides it.
	 */
	public SecretCodeScreen(Navigator navigator) {
		this.navigator = navigator;
		slidingIn = true;
		slidingOut = false;
		openedAt = -1;
	}

	public final boolean isModal() {
		return true;
	}

	public final boolean handleInput(int key, int type) {
		if(key == Screen.BACK) {
			navigator.goBack();
			slidingIn = false;
			slidingOut = true;
			openedAt = -1;
			return true;
		}
		// A key after a full entry wipes the digits and resets state to 0. If that key is a digit,
		// it becomes the first digit of the new attempt.
		if(enteredCount == enteredDigits.length) {
			state = 0;
			enteredCount = 0;
			for(int i = 0; i < enteredDigits.length; i++) {
				enteredDigits[i] = 0;
			}
		}
		// Keys other than '1' to '9' are consumed without adding a digit.
		switch(key) {
		case Canvas.KEY_NUM1: {
			enteredDigits[enteredCount++] = 1;
			break;
		}
		case Canvas.KEY_NUM2: {
			enteredDigits[enteredCount++] = 2;
			break;
		}
		case Canvas.KEY_NUM3: {
			enteredDigits[enteredCount++] = 3;
			break;
		}
		case Canvas.KEY_NUM4: {
			enteredDigits[enteredCount++] = 4;
			break;
		}
		case Canvas.KEY_NUM5: {
			enteredDigits[enteredCount++] = 5;
			break;
		}
		case Canvas.KEY_NUM6: {
			enteredDigits[enteredCount++] = 6;
			break;
		}
		case Canvas.KEY_NUM7: {
			enteredDigits[enteredCount++] = 7;
			break;
		}
		case Canvas.KEY_NUM8: {
			enteredDigits[enteredCount++] = 8;
			break;
		}
		case Canvas.KEY_NUM9: {
			enteredDigits[enteredCount++] = 9;
			break;
		}
		default: {
			break;
		}
		}
		// Compared only once the ninth digit arrives. The first mismatch sets state 1 and returns.
		if(enteredCount == enteredDigits.length) {
			for(int i = 0; i < enteredDigits.length; i++) {
				if(enteredDigits[i] != expectedCode[i]) {
					state = 1;
					return true;
				}
			}
			state = 2;
			Level.solved = true;
			
		}
		return true;
	}

	public final void paint(Graphics2 graphics) {
		long elapsedTime;
		if(openedAt == -1) {
			openedAt = System.currentTimeMillis();
		}
		elapsedTime = System.currentTimeMillis() - openedAt;
		// Moves width/500 pixels per millisecond, so a crossing takes about 500 ms on any screen.
		// For example, width 240 gives 0.48.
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
		
		graphics.drawImage(overlayImage, slideOffset, ScreenInfo.height, 36);
		graphics.setColor(0xff00ff);
		String message = "code";
		if(state == 0) {
			for(int i = 0; i < enteredDigits.length; i++) {
				message += enteredDigits[i];
			}
		} else if(state == 1) {
			message += " invalid";
		} else if(state == 2) {
			message += " valid";
		}
		
		// The three button frames sit side by side in one row. Shifting the image left by
		// state*cellWidth under a one-cell clip shows the frame for the current state.
		int cellWidth = buttonsImage.getWidth() / 3;
		int cellHeight = buttonsImage.getHeight();
		int x = (ScreenInfo.width - cellWidth * enteredDigits.length) / 2;
		int overlayHeight = overlayImage.getHeight();
		// Centres the buttons in the top three quarters of the overlay, which ends at the screen
		// height.
		int y = ScreenInfo.height - overlayHeight + ((int)(overlayHeight * 0.75) - cellHeight) / 2;
		// A 10-column, 3-row grid: the column is the digit value (0 for unfilled slots) and the
		// row is state.
		int digitWidth = numbersImage.getWidth() / 10;
		int digitHeight = numbersImage.getHeight() / 3;
		for(int i = 0; i < enteredDigits.length; i++) {
			graphics.setClip(x + slideOffset + cellWidth * i, y, cellWidth, cellHeight);
			graphics.drawImage(buttonsImage, x + slideOffset + i * cellWidth - state * cellWidth, y, 20);
			graphics.setClip(x + slideOffset + (cellWidth - digitWidth) / 2 + cellWidth * i, y + (cellHeight - digitHeight) / 2, digitWidth, digitHeight);
			graphics.drawImage(numbersImage, x + slideOffset + (cellWidth - digitWidth) / 2 - enteredDigits[i] * digitWidth + cellWidth * i, y + (cellHeight - digitHeight) / 2 - digitHeight * state, 20);
		}

		// Restores the full-screen clip so that later drawing is not cut to the last digit cell.
		graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
	}
	
}
