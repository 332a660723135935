package unnamed;

/**
 * A door on the board, linking to up to three other doors.
 */
public final class Door
{
    public int x;
    public int y;
    public int direction;
    public boolean open;
    public boolean locked;
    public boolean hidden = false;
    // 1-based indexes into Level.doors, 0 = no link
    private int firstLink;
    private int secondLink;
    private int thirdLink;

    public Door(int firstLink, int secondLink, int x, int y, int thirdLink, boolean open, boolean locked, int direction)
    {
        this.firstLink = firstLink;
        this.secondLink = secondLink;
        this.x = x;
        this.y = y;
        this.thirdLink = thirdLink;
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
        if (firstLink != 0)
            count++;
        if (secondLink != 0)
            count++;
        if (thirdLink != 0)
            count++;
        return count;
    }

    /**
     * Link 0, 1 or 2 (firstLink, secondLink or thirdLink).
     */
    public final int linkAt(int i)
    {
        return i == 0 ? firstLink : (i == 1 ? secondLink : thirdLink);
    }
}
