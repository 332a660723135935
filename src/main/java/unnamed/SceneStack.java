package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A stack of screens with a use count per screen. A screen is entered when it
 * is first pushed, and disposed once no entry on the stack refers to it.
 */
public final class SceneStack {

	/**
	 * The Stack of screens.
	 */
	private static Vector screenStack = null;

	/**
	 * How many stack entries refer to each screen.
	 */
	private static Hashtable screenUseCounts = null;

	/**
	 * This class's single instance.
	 */
	private static SceneStack instance = null;

	/**
	 * The depth where the Stack is pinned.
	 */
	private int pinnedDepth = -1;

	/**
	 * Returns the game's singular Scene Manager.
	 */
	public static SceneStack getInstance() {
		if (instance == null) {
			instance = new SceneStack();
		}
		return instance;
	}

	/**
	 * Constructor. Constructs the stacks and hashtables.
	 */
	private SceneStack() {
		SceneStack.screenStack = new Vector();
		SceneStack.screenUseCounts = new Hashtable();
	}

	/**
	 * Pops the top entry, disposing its screen once no entry refers to it.
	 */
	public final void pop() {
		// The stack must not be empty. Vector.elementAt(-1) throws.
		Screen screen = ((ScreenEntry) SceneStack.screenStack
				.elementAt(SceneStack.screenStack.size() - 1)).screen;
		// A missing count or a count of 1 means this is the last entry, so the screen is disposed.
		// Otherwise the count drops by one.
		if ((SceneStack.screenUseCounts.get(screen) == null)
				|| (((Integer) SceneStack.screenUseCounts.get(screen))
						.intValue() == 1)) {
			SceneStack.screenUseCounts.remove(screen);
			screen.dispose();
		} else {
			SceneStack.screenUseCounts.put(screen, new Integer(((Integer) SceneStack.screenUseCounts
					.get(screen)).intValue() - 1));
		}
		SceneStack.screenStack.removeElementAt(SceneStack.screenStack.size() - 1);
		// An empty stack lets the pool trim.
		if (SceneStack.screenStack.size() == 0) {
			(ScreenPool.getInstance()).trim();
		}
		// The pin is cleared once the stack drops below it.
		if (SceneStack.screenStack.size() < pinnedDepth) {
			pinnedDepth = -1;
		}
	}

	/**
	 * Applies the modality of the screen at the top of the stack and resumes
	 * it.
	 */
	public static void showTop() {
		final ScreenHandler nav;
		final Screen s;

		nav = (AppState.getInstance()).navigator;
		if (SceneStack.screenStack.size() > 0) {
			ScreenEntry se = (ScreenEntry) SceneStack.screenStack
					.elementAt(SceneStack.screenStack.size() - 1);

			nav.setModal((se.screen).isModal());
			try {
				s = se.screen;
				s.resume();
			} catch (Exception e) {
				ScreenManager
						.report(e);
			}
		}
	}

	/**
	 * Pushes a given screen onto the stack.
	 */
	public static void push(final Screen scr) {
		int screenIndex;

		// Look up the screen's entry in the pool.
		screenIndex = (ScreenPool.getInstance())
				.indexOf(scr);
		// Creates the stack and use counts if reset or not yet built.
		getInstance();
		ScreenEntry entry = (ScreenPool.getInstance())
				.entryAt(screenIndex);
		try {
			if (SceneStack.screenStack.size() > 0) {
				SceneStack.screenStack
						.elementAt(SceneStack.screenStack.size() - 1);
			}
		} catch (Exception e) {
			AppState.getInstance();
			ScreenManager.report(e);
		}
		SceneStack.screenStack.addElement(entry);
		Screen s = entry.screen;

		// enter runs only on a screen's first push. The count is set to 1 even if enter threw.
		if (!SceneStack.screenUseCounts.containsKey(s)) {
			try {
				s.enter();
			} catch (Exception e) {
				AppState.getInstance();
				ScreenManager.report(e);
			}
			SceneStack.screenUseCounts.put(s, new Integer(1));
		} else {
			SceneStack.screenUseCounts.put(s, new Integer(((Integer) SceneStack.screenUseCounts
					.get(s)).intValue() + 1));
		}
		getInstance();
		showTop();
	}

	/**
	 * Whether a depth is pinned.
	 */
	public final boolean hasPinnedDepth() {
		if (pinnedDepth >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pops entries until the stack is no deeper than the pinned depth, then
	 * shows the top. With no pinned depth nothing is popped.
	 */
	public final void popToPinned() {
		// Pops until the size equals pinnedDepth.
		while (hasPinnedDepth() && SceneStack.screenStack.size() > pinnedDepth) {
			pop();
		}
		showTop();
	}

	/**
	 * Drops the stack, the use counts and the instance.
	 */
	public static void reset() {
		// getInstance rebuilds everything after this.
		SceneStack.screenStack = null;
		SceneStack.screenUseCounts = null;
		instance = null;
	}
}
