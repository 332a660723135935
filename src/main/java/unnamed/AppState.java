package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * holds the application's main collaborators and a table of named properties
 * that can be saved to the record store.
 */
public final class AppState {

    /**
     * this constructor does not assign instance, and it replaces the static properties table,
     * dropping every earlier property.
     */
    AppState(MIDlet midlet, Resources resources, ScreenManager navigator, Display display) {
        this.midlet = midlet;
        this.resources = resources;
        this.navigator = navigator;
        this.display = display;
        properties = new Hashtable();
    }

    public static AppState getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Hashtable rejects a null name or value with NullPointerException. the previous value, or
     * null, is returned.
     */
    public static Object setProperty(String name, Object value) {
        return properties.put(name, value);
    }

    /**
     * Hashtable cannot hold null, so null here always means the name is absent.
     */
    public static Object getProperty(String name) {
        Object value;
        if ((value = properties.get(name)) == null) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * an unknown name throws before any store is opened; store failures are swallowed, and an
     * opened store is closed even when the write fails.
     */
    public static void saveProperty(String name) {
        Object value = getProperty(name);
        StoredValue record = new StoredValue(name, value);
        StateStore store;
        try {
            store = StateStore.open("the cactusappstate store", record);
            try {
                store.write(record);
            } finally {
                store.close();
            }
        } catch (Exception thrown) {
            return;
        }
    }
    static AppState instance;
    public final MIDlet midlet;
    public final Resources resources;
    public final ScreenManager navigator;
    public final Display display;
    static Hashtable properties;
}
