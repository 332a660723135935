package unnamed;

/**
 * Draws one watcher (Block) on the board.
 */
public final class TileAnimator
{
    private final Block block;

    public TileAnimator(Block block)
    {
        this.block = block;
    }

    /**
     * Draws the watcher only when its cell lies in the drawn range (upper bounds exclusive).
     */
    public final void draw(Graphics2 g, int minX, int minY, int maxX, int maxY, int originX, int originY)
    {
        int x = block.position.x;
        int y = block.position.y;
        if (minX <= x && x < maxX && minY <= y && y < maxY)
            Sprite.draw(g, 36, block.direction, originX + x * Sprite.spriteSize, originY + y * Sprite.spriteSize);
    }
}
