package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * the engine's MIDlet: the first start builds the screen manager and the application state and
 * pushes the game's first screen; a later start resumes the game.
 */
public abstract class EngineMidlet extends MIDlet {

    private boolean started;

    protected void startApp() {
        if (started) {
            resumeGame();
            return;
        }
        started = true;
        ScreenManager manager = new ScreenManager();
        AppState.instance = new AppState(this, new Resources(), manager, Display.getDisplay(this));
        Strings.init();
        AppState.getInstance().display.setCurrent(manager);
        new Thread(manager).start();
        SceneStack.push(createScreen());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** the first screen of the game. */
    public abstract Screen createScreen();

    /** called when the MIDlet starts again after a pause. */
    protected abstract void resumeGame();
}
