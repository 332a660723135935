package unnamed;

/**
 * the quit action and the key-state flush.
 */
public final class Input {

    private static Input instance;

    private Input() {
    }

    public static Input getInstance() {
        if (instance == null) {
            instance = new Input();
        }
        return instance;
    }

    /** ends the MIDlet. */
    public void release() {
        AppState.getInstance().midlet.notifyDestroyed();
    }

    /** reading the key states drops the latched presses. */
    public static void flush() {
        AppState.getInstance().navigator.getKeyStates();
    }
}
