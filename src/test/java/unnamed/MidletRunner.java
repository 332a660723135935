package unnamed;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * JUnit runner that starts the MIDlet once in MicroEmulator, headless and in this process, then
 * loads each test class through the MIDlet's class loader, so that tests share the running game's
 * classes and resources (Strings reads /res through System.class, which only that loader serves).
 */
public final class MidletRunner extends BlockJUnit4ClassRunner {

	private static ClassLoader loader;

	public MidletRunner(Class testClass) throws Exception {
		super(midletLoader().loadClass(testClass.getName()));
	}

	private static synchronized ClassLoader midletLoader() throws Exception {
		if (loader == null) {
			String testClasses = new File(MidletRunner.class.getProtectionDomain().getCodeSource()
					.getLocation().toURI()).getPath();
			Headless.main(new String[] { "--appclassloader", "delegating", "--appclasspath", testClasses,
					"com.lorrolia.LorroLiaMidlet" });
			loader = MIDletResourceLoader.classLoader;
		}
		return loader;
	}
}
