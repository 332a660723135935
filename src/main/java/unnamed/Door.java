package unnamed;

/**
 * A door (marker) on the board, linking to up to three other markers.
 */
public final class Door
{
    public int x;
    public int y;
    public int direction;
    public boolean open;
    public boolean locked;
    public boolean hidden = false;
    // 1-based marker indexes, 0 = no link
    private int a;
    private int b;
    private int c;

    public Door(int a, int b, int x, int y, int c, boolean open, boolean locked, int direction)
    {
        this.a = a;
        this.b = b;
        this.x = x;
        this.y = y;
        this.c = c;
        this.open = open;
        this.locked = locked;
        this.direction = direction;
    }

    /**
     * The number of non-zero links.
     */
    public final int linkCount()
    {
        int count = 0;
        if (a != 0)
            count++;
        if (b != 0)
            count++;
        if (c != 0)
            count++;
        return count;
    }

    /**
     * Link 0, 1 or 2 (a, b or c).
     */
    public final int linkAt(int i)
    {
        return i == 0 ? a : (i == 1 ? b : c);
    }
}
