package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A watcher: it stands on one cell and looks ahead in a three-cell fan, turning on a period.
 */
public final class Block extends Blocker
{
    public Position position;
    // 0 up, 1 left, 2 down, 3 right
    public int direction;
    // its fan ends the game
    public final boolean pushed;
    public final boolean stuck;
    public final boolean onGoal;
    private final int startDirection;
    // ms per quarter turn, 0 = fixed
    private final int period;

    /**
     * Reads the record: int x, int y, byte direction, int period, boolean pushed, boolean stuck,
     * boolean onGoal, boolean blocking.
     */
    public Block(DataInputStream src) throws IOException
    {
        int x = src.readInt();
        int y = src.readInt();
        position = new Position(x, y);
        direction = startDirection = src.readByte();
        period = src.readInt();
        pushed = src.readBoolean();
        stuck = src.readBoolean();
        onGoal = src.readBoolean();
        blocking = src.readBoolean();
    }

    public final Position position()
    {
        return position;
    }

    /**
     * Turns a quarter every period ms of game time; a period of 0 keeps the start direction.
     */
    public final void update(Level level)
    {
        if (period > 0)
            direction = (int) ((startDirection + (GameLoop.elapsedTime() - GameLoop.getStartTime()) / period) % 4);
    }
}
