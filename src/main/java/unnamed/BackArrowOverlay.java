/*
 * Modal widget that swallows every key. While the game clock is not paused, it draws the arrow
 * image at the left edge against the screen height, and the MENU key opens a TargetScreen built
 * from the owner's game loop.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class BackArrowOverlay extends Widget
{
	private Image arrowImage;
	final private GameScreen owner;

	BackArrowOverlay(GameScreen owner)
	{
		this.owner = owner;
		arrowImage = null;
		try
		{
			arrowImage = Image.createImage("/res/arrows.png");
		}
		catch (Exception ex)
		{
		}
	}

	public final boolean isModal()
	{
		return true;
	}

	public final boolean handleInput(int key, int type)
	{
		if (key == Screen.MENU && !GameLoop.isClockPaused())
		{
			AppState.getInstance().navigator.show(new TargetScreen(this.owner.loop));
		}
		return true;
	}

	public final void paint(Graphics2 graphics)
	{
		if (!GameLoop.isClockPaused())
			graphics.drawImage(arrowImage, 0, ScreenInfo.height, 36);
	}
}
