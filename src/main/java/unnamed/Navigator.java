package unnamed;

/**
 * a menu that a sub-screen hides while it is open and returns to when it closes.
 */
public interface Navigator {

    void freeze();

    void goBack();
}
