package unnamed;

/**
 * shows and closes widgets, and takes the modality of the top screen.
 */
public interface ScreenHandler {

    void show(Widget w);

    void close(Widget w);

    void setModal(boolean modal);
}
