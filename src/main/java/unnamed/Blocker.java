package unnamed;

/**
 * An actor on the board (enemy or watcher) that may block the player.
 */
public abstract class Blocker
{
    public boolean active = true;
    public boolean blocking;
}
