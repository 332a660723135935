package unnamed;

/**
 * layout constants: the popup's text margin.
 */
public final class Layout {

    public static int padding = 6;
}
