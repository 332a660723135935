package unnamed;

/**
 * a thread that shows one widget.
 */
public final class TaskThread extends Thread {

    private final Widget widget;

    public TaskThread(Widget w) {
        widget = w;
    }

    public void run() {
        AppState.getInstance().navigator.show(widget);
    }
}
