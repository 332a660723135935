package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * JUnit runner that starts MicroEmulator headless in this process and the MIDlet in it, then loads
 * each test class through the MIDlet's class loader: tests share the running game's classes and
 * resources (Strings reads /res through System.class, which only that loader serves), while JUnit
 * and the emulator come from the ordinary class path.
 */
public final class MidletRunner extends BlockJUnit4ClassRunner {

	private static MIDletClassLoader loader;

	public MidletRunner(Class testClass) throws Exception {
		super(midletLoader().loadClass(testClass.getName()));
	}

	private static synchronized MIDletClassLoader midletLoader() throws Exception {
		if (loader == null) {
			// sets up the device, the display and an in-memory record store, with no MIDlet yet
			Headless.main(new String[0]);
			loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
				public boolean classLoadByParent(String className) {
					return super.classLoadByParent(className) || className.startsWith("org.")
							|| className.equals(MidletRunner.class.getName());
				}
			};
			URL tests = MidletRunner.class.getProtectionDomain().getCodeSource().getLocation();
			loader.addURL(new File(new File(tests.toURI()).getParentFile(), "classes").toURI().toURL());
			loader.addURL(tests);
			MIDletResourceLoader.classLoader = loader;
			Method start = MIDletBridge.getMicroEmulator().getClass().getDeclaredMethod("startMidlet",
					new Class[] { Class.class, MIDletAccess.class });
			start.setAccessible(true);
			start.invoke(MIDletBridge.getMicroEmulator(), new Object[] {
					loader.loadClass("com.lorrolia.LorroLiaMidlet"), MIDletBridge.getMIDletAccess() });
		}
		return loader;
	}
}
