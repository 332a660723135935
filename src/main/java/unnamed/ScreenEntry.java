package unnamed;

/**
 * the pool's entry for one screen, as SceneStack keeps it on its stack.
 */
public final class ScreenEntry {

    public final Screen screen;

    ScreenEntry(Screen screen) {
        this.screen = screen;
    }
}
