package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The push prompt shown when a blocking actor stands in the way: fire before it expires and the
 * player passes, else the game is over (see ExpiryTask).
 */
public final class PushAction extends Widget
{
    final Level owner;
    boolean pushed;
    private final Blocker blocker;
    private final String text;

    /**
     * Schedules the ExpiryTask 2000 ms from now.
     */
    public PushAction(Level owner, Blocker blocker)
    {
        this.owner = owner;
        this.blocker = blocker;
        text = Strings.localize("PUSH_PROMPT");
        FontInfo font = FontInfo.mediumPlain;
        width = font.getFont().stringWidth(text) + (Layout.padding << 1);
        setHeight(font.getAscent() + (Layout.padding << 1));
        setX((ScreenInfo.width - width) / 2);
        setY((ScreenInfo.height - getHeight()) / 2);
        new Timer().schedule(new ExpiryTask(this), 2000);
    }

    public final boolean isModal()
    {
        return true;
    }

    /**
     * Fire lets the player pass. Every key is consumed.
     */
    public final boolean handleInput(int keyCode, int action)
    {
        if (action == Canvas.FIRE)
        {
            pushed = true;
            blocker.blocking = false;
        }
        return true;
    }

    public final void paint(Graphics2 g)
    {
        g.setColor(0x000000);
        g.fillRect(getX(), getY(), width, getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(FontInfo.mediumPlain);
        g.drawString(text, ScreenInfo.width / 2, getY() + Layout.padding, Graphics.HCENTER | Graphics.TOP);
    }
}
