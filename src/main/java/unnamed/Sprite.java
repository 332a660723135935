package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * game-space sprites drawn from a shared sprite sheet. on some devices a
 * pre-rotated sheet is used instead of drawing regions with transforms.
 */
public final class Sprite
{

    public Sprite()
    {
        animation = null;
        active = true;
        effects = new Vector();
    }

    public static void draw(Graphics2 canvas, int column, int row, int screenColumn, int screenRow)
    {
        // the rotated sheet holds the sprite rows stacked vertically. one cell is clipped and the
        // sheet is shifted under it.
        if (!standardLayout)
        {
            canvas.setClip(screenColumn, screenRow, spriteSize, spriteSize);
            canvas.drawImage(spriteSheet, screenColumn - column * spriteSize, screenRow - row * spriteSize, 20);
            canvas.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        }
        else
        {
            // the standard sheet is one row. rows 0-3 pass 0, 6, 3 and 5, which in MIDP's Sprite
            // constants mean no transform, 270, 180 and 90 degree rotation; any other row passes
            // 0.
            canvas.drawRegion(spriteSheet, column * spriteSize, spriteSize, spriteSize, row == 0 ? 0 : (row != 1 ? (row != 2 ? (row == 3 ? 5 : 0) : 3) : 6), screenColumn, screenRow);
        }
    }

    public final void addEffect(Trigger effect)
    {
        effects.addElement(effect);
    }

    public final Vector getEffects()
    {
        return effects;
    }

    public final boolean hasState()
    {
        return state != 0;
    }
    
    public final boolean isVisible()
    {
        // visible only while active, with row 0-4 or 9.
        if((row > 4 && row != 9) || !active)
            return false;
        return true;
    }

    public Animation animation;
    public int column;
    public int row;
    public boolean flipped;
    public byte type;
    // set by the level loader and only read afterwards
    public boolean solid;
    public boolean liquid;
    public boolean requiresWin;
    public boolean active;
    public boolean paused;
    public int state;
    private static Image spriteSheet;
    public static int spriteSize;
    private Vector effects;
    private static boolean standardLayout;

    static
    {
        standardLayout = true;
        // the rotated sheet is chosen when the platform string contains either device model.
        if (ScreenInfo.platform.indexOf("6630") != -1 || ScreenInfo.platform.indexOf("N70") != -1)
            standardLayout = false;
        try
        {
            if (!standardLayout)
            {
                spriteSheet = Image.createImage("/res/sprites_gamespace_rotated.png");
                // the rotated sheet is four cells tall; the standard one is a single cell tall.
                spriteSize = spriteSheet.getHeight() / 4;
            }
            else
            {
                spriteSheet = Image.createImage("/res/sprites_gamespace.png");
                spriteSize = spriteSheet.getHeight();
            }
        }
        catch (Exception e)
        {
            ;
        }
    }
}
