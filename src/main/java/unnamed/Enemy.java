package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy patrolling back and forth along a straight line of cells.
 */
public final class Enemy extends Blocker
{
    public int x;
    public int y;
    // steps taken since the clock was reset
    public int timer;
    private final int startX;
    private final int startY;
    // 0 up (y-1), 1 left (x-1), 2 down (y+1), 3 right (x+1)
    private final int direction;
    // cells walked before turning back
    private final int range;
    // ms per step
    private final int period;
    // direction of the next step
    private int heading;

    /**
     * Reads the record: int x, int y, byte direction, int range, int period, boolean blocking.
     */
    public Enemy(DataInputStream src) throws IOException
    {
        x = startX = src.readInt();
        y = startY = src.readInt();
        heading = direction = src.readByte();
        range = src.readInt();
        period = src.readInt();
        blocking = src.readBoolean();
    }

    /**
     * Takes one more step once the game time allows it. The position always follows timer, so
     * after Level.reset zeroes timer the enemy is back on its start cell.
     */
    public final void update(Level level)
    {
        if ((GameLoop.elapsedTime() - GameLoop.getStartTime()) / period > timer)
            timer++;

        // example: range 3 gives phases 0..5 and offsets 0 1 2 3 2 1.
        int phase = timer % (2 * range);
        int offset = phase <= range ? phase : 2 * range - phase;
        heading = phase < range ? direction : (direction + 2) % 4;
        x = startX;
        y = startY;
        if (direction == 0)
            y -= offset;
        else if (direction == 1)
            x -= offset;
        else if (direction == 2)
            y += offset;
        else if (direction == 3)
            x += offset;
    }

    public final boolean coversCell(int cellX, int cellY)
    {
        return x == cellX && y == cellY;
    }

    public final void draw(Graphics2 g, int originX, int originY)
    {
        Sprite.draw(g, 35, heading, originX + x * Sprite.spriteSize, originY + y * Sprite.spriteSize);
    }
}
