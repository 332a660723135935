package unnamed;

/**
 * Tracks a pushable item: the cell it is on now, the cell it started on and its saved state.
 */
public final class CellMarker
{
    public final int savedState;
    public final Position current;
    public final Position previous;

    /**
     * current is the given position itself; previous is a copy of it.
     */
    public CellMarker(int savedState, Position position)
    {
        this.savedState = savedState;
        current = position;
        previous = new Position(position.x, position.y);
    }
}
