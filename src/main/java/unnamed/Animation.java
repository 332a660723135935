package unnamed;

/**
 * Something drawn over a tile, such as an animated tile.
 */
public interface Animation
{
    void draw(Graphics2 g, int x, int y);
}
