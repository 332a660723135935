package unnamed;

import java.util.Vector;

/**
 * the pool of screen entries that SceneStack pushes: one entry per screen.
 */
public final class ScreenPool {

    private static ScreenPool instance;

    private final Vector entries = new Vector();

    private ScreenPool() {
    }

    public static ScreenPool getInstance() {
        if (instance == null) {
            instance = new ScreenPool();
        }
        return instance;
    }

    /**
     * the index of the screen's entry; a new entry is appended for a screen not yet pooled.
     */
    int indexOf(Screen screen) {
        for (int i = 0; i < entries.size(); i++) {
            if (((ScreenEntry) entries.elementAt(i)).screen == screen) {
                return i;
            }
        }
        entries.addElement(new ScreenEntry(screen));
        return entries.size() - 1;
    }

    ScreenEntry entryAt(int index) {
        return (ScreenEntry) entries.elementAt(index);
    }

    /** drops every entry; SceneStack calls this once its stack is empty. */
    void trim() {
        entries.removeAllElements();
    }
}
