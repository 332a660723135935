package unnamed;

/**
 * A key switch: picked up once, when stepped on or faced with fire.
 */
public final class Mover
{
    public final int x;
    public final int y;
    public final int frame;
    public final boolean hidden;
    public boolean on;

    Mover(int x, int y, int frame, boolean hidden)
    {
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.hidden = hidden;
    }
}
