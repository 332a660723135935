package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * the full-screen canvas: paints every visible widget of Widget.list on its own thread and hands
 * key presses to the widgets from the top down.
 */
public final class ScreenManager extends GameCanvas implements ScreenHandler, Runnable {

    /** the modality of the top screen; when set, only the top enabled widget gets a key. */
    private boolean modal;

    public ScreenManager() {
        super(false);
        setFullScreenMode(true);
        Widget.list = new Vector();
        ScreenInfo.width = getWidth();
        ScreenInfo.height = getHeight();
    }

    public void show(Widget w) {
        Widget.list.addElement(w);
    }

    public void close(Widget w) {
        Widget.list.removeElement(w);
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public static void report(Exception e) {
        e.printStackTrace();
    }

    /**
     * the paint loop: clears the screen, paints the visible widgets bottom-up, flushes.
     */
    public void run() {
        Graphics2 g2 = new Graphics2(getGraphics());
        while (true) {
            int w = ScreenInfo.width;
            int h = ScreenInfo.height;
            g2.setClip(0, 0, w, h);
            g2.setColor(0);
            g2.fillRect(0, 0, w, h);
            Widget[] widgets = snapshot();
            for (int i = 0; i < widgets.length; i++) {
                if (widgets[i].visible) {
                    g2.setClip(0, 0, w, h);
                    try {
                        widgets[i].paint(g2);
                    } catch (Exception e) {
                        report(e);
                    }
                }
            }
            flushGraphics();
            GameLoop.sleepBriefly();
        }
    }

    /**
     * hands the key to the enabled widgets from the top down; stops after the first that takes
     * it or is modal, or after the first at all while the top screen is modal.
     */
    protected void keyPressed(int keyCode) {
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        Widget[] widgets = snapshot();
        for (int i = widgets.length - 1; i >= 0; i--) {
            Widget widget = widgets[i];
            if (!widget.enabled) {
                continue;
            }
            if (widget.handleInput(keyCode, action) || widget.isModal() || modal) {
                break;
            }
        }
    }

    /** a copy of Widget.list, so widgets may show or close others while being walked. */
    private static Widget[] snapshot() {
        Vector list = Widget.list;
        synchronized (list) {
            Widget[] widgets = new Widget[list.size()];
            list.copyInto(widgets);
            return widgets;
        }
    }
}
