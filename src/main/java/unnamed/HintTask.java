package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * opens the link line of a text screen through the MIDlet's platformRequest.
 */
final class HintTask implements Runnable {

    private final TextMenuScreen screen;

    HintTask(TextMenuScreen screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            AppState.getInstance().midlet.platformRequest(TextMenuScreen.getExtraLine(screen));
        } catch (ConnectionNotFoundException e) {
        }
    }
}
