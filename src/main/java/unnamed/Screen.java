package unnamed;

/**
 * a screen on the SceneStack, with its lifecycle hooks and the soft key codes.
 */
public abstract class Screen {

    /** the left soft key, which opens the in-game menu. */
    public static final int MENU = -6;

    /** the right soft key. */
    public static final int BACK = -7;

    public abstract boolean isModal();

    /** runs when the screen is first pushed. */
    public abstract void enter() throws Exception;

    /** runs whenever the screen becomes the top of the stack. */
    public abstract void resume();

    /** runs once no stack entry refers to the screen. */
    public abstract void dispose();
}
