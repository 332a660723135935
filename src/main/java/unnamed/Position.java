package unnamed;

/**
 * A mutable cell position on the board.
 */
public final class Position
{
    public int x;
    public int y;

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
