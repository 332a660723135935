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

    public static void draw(Graphics2 canvas, int frame, int rotation, int x, int y)
    {
        // the rotated sheet holds one row of frames per rotation, stacked vertically. one cell is
        // clipped and the sheet is shifted under it.
        if (!standardLayout)
        {
            canvas.setClip(x, y, spriteSize, spriteSize);
            canvas.drawImage(spriteSheet, x - frame * spriteSize, y - rotation * spriteSize, 20);
            canvas.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        }
        else
        {
            // the standard sheet is one row. rotations 0-3 pass 0, 6, 3 and 5, which in MIDP's
            // Sprite constants mean no transform, 270, 180 and 90 degree rotation; any other
            // rotation passes 0.
            canvas.drawRegion(spriteSheet, frame * spriteSize, spriteSize, spriteSize, rotation == 0 ? 0 : (rotation != 1 ? (rotation != 2 ? (rotation == 3 ? 5 : 0) : 3) : 6), x, y);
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
        // visible only while active, with frame 0-4 or 9.
        if((frame > 4 && frame != 9) || !active)
            return false;
        return true;
    }

    public Animation animation;
    public int rotation;
    public int frame;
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
