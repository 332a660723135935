package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * An animated tile drawn from /res/<name>.png, a strip of square frames.
 */
public final class TextResource implements Animation
{
    // name -> Image, filled by preload
    private static Hashtable images = new Hashtable();

    private final String name;

    public TextResource(String name)
    {
        this.name = name;
    }

    /**
     * Loads and caches /res/<name>.png; an image that fails to load stays absent.
     */
    static void preload(String name)
    {
        if (images.containsKey(name))
            return;
        try
        {
            images.put(name, Image.createImage("/res/" + name + ".png"));
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Shows one frame every 200 ms of game time. A missing image draws nothing.
     */
    public final void draw(Graphics2 g, int x, int y)
    {
        Image image = (Image) images.get(name);
        if (image == null)
            return;
        int size = image.getHeight();
        int frame = (int) ((GameLoop.elapsedTime() / 200) % (image.getWidth() / size));
        g.setClip(x, y, size, size);
        g.drawImage(image, x - frame * size, y, 20);
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
    }
}
