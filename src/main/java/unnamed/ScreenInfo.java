package unnamed;

/**
 * the size of the full-screen canvas (set by ScreenManager) and the platform name.
 */
public final class ScreenInfo {

    public static int width;

    public static int height;

    public static String platform = System.getProperty("microedition.platform");
}
