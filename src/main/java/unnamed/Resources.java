package unnamed;

/**
 * shared rendering state; the board sets rendering.
 */
public final class Resources {

    public boolean rendering;
}
