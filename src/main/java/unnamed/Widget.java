/*
 * Gives on-screen elements a position, size and visible and enabled flags; subclasses supply
 * modality, key handling and painting.
 */
package unnamed;

import java.util.Vector;

/**
 * base class for UI elements drawn above the game world. subclasses handle
 * their own input and rendering.
 */
public abstract class Widget
{
    protected int x;
    
    protected int y;
    
    public int width;
    
    protected int height;
    
    public boolean visible = true;
    
    public boolean enabled = true;
    
    public static Vector list;
    
    public abstract boolean isModal();
    
    /**
     * In the shown subclasses, the modal popups always return true and ClockDisplay returns false.
     */
    public abstract boolean handleInput(int keyCode, int action);

    public abstract void paint(Graphics2 canvas);
    
    public final int getHeight()
    {
        return height;
    }
    
    public final void setHeight(int value)
    {
        height = value;
    }

    public final int getX()
    {
        return x;
    }

    public final void setX(int value)
    {
        x = value;
    }

    public final int getY()
    {
        return y;
    }

    public final void setY(int value)
    {
        y = value;
    }
}
