/*
 * Plays the running game end to end through MicroEmulator. Tests run in name order: job01Start
 * stores the GameLoop, its Level and the emulator's key access in static fields that every later
 * test uses, and lastJob10FinishAndJob09Quit sorts last because it ends the MIDlet. Tests move the
 * player with keys through walk and press, or place him directly with put. They then poll shared
 * state with await until the game loop has acted. Popups are found on top of Widget.list and
 * closed by handing them fire, and restart after each test puts the level and widget list back to
 * their starting state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The jobs of the running game: the MIDlet started by MidletRunner, played through MicroEmulator's
 * keys and the game's own loop on the shipped level (see LevelWriter.main for its map).
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

	static DisplayAccess keys;
	static MIDletAccess access;
	static GameLoop loop;
	static Level level;

	abstract static class Until {
		abstract boolean met();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Polls the condition every 5 ms and fails the test once 5 seconds pass without it holding.
	 */
	static void await(String what, Until until) {
		long end = System.currentTimeMillis() + 5000;
		while (!until.met()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static Widget top() {
		return (Widget) Widget.list.lastElement();
	}

	/** waits for a widget of the class on top; popups ignore keys for their first 500 ms. */
	static Widget awaitTop(final Class type) {
		await(type.getName(), new Until() {
			boolean met() {
				return type.isInstance(top());
			}
		});
		// 20 ms beyond that window, so the next key is not ignored.
		sleep(520);
		return top();
	}

	static void press(int key) {
		keys.keyPressed(key);
		keys.keyReleased(key);
	}

	/** closes the popup on top with fire, as ScreenManager hands it the key. */
	static void close(Widget popup) {
		// After the fire key the popup must have taken itself off the widget list.
		popup.handleInput(SELECT, 8);
		assertFalse(Widget.list.contains(popup));
	}

	static void put(int x, int y, int dir) {
		// Locks the level so the game loop never sees a half-moved player; moveDir -1 marks him
		// standing, which walk also waits for.
		synchronized (level) {
			level.playerX = x;
			level.playerY = y;
			level.prevDir = dir;
			level.moveDir = -1;
		}
	}

	static void awaitAt(final int x, final int y) {
		await("at " + x + "," + y, new Until() {
			boolean met() {
				return level.playerX == x && level.playerY == y;
			}
		});
	}

	static void at(int x, int y) {
		assertEquals("x", x, level.playerX);
		assertEquals("y", y, level.playerY);
	}

	/** holds a direction until the player moves or 300 ms pass, then waits until he stands. */
	static void walk(int key) {
		int x = level.playerX, y = level.playerY;
		keys.keyPressed(key);
		long end = System.currentTimeMillis() + 300;
		// The key is released as soon as the player's cell changes, so one walk normally moves him
		// one cell.
		while (level.playerX == x && level.playerY == y && System.currentTimeMillis() < end) {
			sleep(2);
		}
		keys.keyReleased(key);
		await("standing", new Until() {
			boolean met() {
				// A popup that pauses the clock can halt a step midway, so a paused clock also
				// counts as done.
				return level.moveDir == -1 || GameLoop.isClockPaused();
			}
		});
	}

	static void noPopupFor(long ms) {
		sleep(ms);
		assertFalse("no popup", top() instanceof MessagePopup);
	}

	/** every test leaves the game as retry does: level reset, only the three base widgets. */
	@After
	public void restart() {
		// Everything above the three base widgets is closed, top first.
		while (Widget.list.size() > 3) {
			AppState.getInstance().navigator.close(top());
		}
		synchronized (level) {
			level.reset();
		}
		Level.solved = false;
		// Key states are read and dropped so nothing pressed during this test carries into the
		// next.
		AppState.getInstance().navigator.getKeyStates();
	}

	@Test
	public void job01Start() {
		loop = (GameLoop) AppState.getProperty("gameEngine");
		level = loop.level;
		access = MIDletBridge.getMIDletAccess(AppState.getInstance().midlet);
		keys = access.getDisplayAccess();
		// Board, clock display and back arrow must be the first three widgets; restart and several
		// waits rely on that count of three.
		assertTrue(Widget.list.elementAt(0) instanceof TileBoardView);
		assertTrue(Widget.list.elementAt(1) instanceof ClockDisplay);
		assertTrue(Widget.list.elementAt(2) instanceof BackArrowOverlay);
		// The level opens with a briefing popup that pauses the clock, with the player at (3,5).
		Widget briefing = awaitTop(MessagePopup.class);
		assertTrue("briefing pauses the clock", GameLoop.isClockPaused());
		at(3, 5);
		press(SELECT);
		await("briefing closed", new Until() {
			boolean met() {
				return Widget.list.size() == 3;
			}
		});
		assertFalse(GameLoop.isClockPaused());
	}

	@Test
	public void job02Walk() {
		// After the first step, each put places the player facing a different blocker, and walk
		// must leave him where he stood.
		walk(UP);
		at(3, 4);
		put(2, 3, 1);
		walk(LEFT);
		at(2, 3); // wall tile
		put(4, 10, 1);
		walk(LEFT);
		at(4, 10); // null cell
		put(4, 8, 2);
		walk(DOWN);
		at(4, 8); // requiresWin before the win
		put(18, 11, 0);
		walk(UP);
		at(18, 11); // closed door
		noPopupFor(100);
		put(44, 113, 3);
		walk(RIGHT);
		at(44, 113); // key-locked tile: its type-3 trigger speaks once
		close(awaitTop(MessagePopup.class));
		// A second step against the same tile must not raise its message again.
		walk(RIGHT);
		noPopupFor(100);
	}

	@Test
	public void job03Push() {
		// Two steps right push an item one cell ahead of the player.
		walk(RIGHT);
		walk(RIGHT);
		assertTrue("item pushed ahead", level.tiles[6][5].hasState());
		walk(DOWN);
		walk(DOWN); // onto the liquid: warned once, items back
		at(5, 7);
		close(awaitTop(MessagePopup.class));
		assertTrue(level.tiles[5][5].hasState());
		assertFalse(level.tiles[6][5].hasState());
		walk(UP);
		walk(DOWN);
		// Stepping onto the liquid again must not warn a second time.
		noPopupFor(450);
		// From (4,5), three steps right push the item into the hole at (7,5), which solves the
		// level and shows a message.
		put(4, 5, 3);
		walk(RIGHT);
		walk(RIGHT);
		walk(RIGHT);
		close(awaitTop(MessagePopup.class));
		assertTrue("solved", level.won);
		assertTrue("hole filled", level.tiles[7][5].hasState());
		put(4, 8, 2);
		walk(DOWN);
		at(4, 9); // requiresWin opens
	}

	@Test
	public void job04Keys() {
		put(36, 11, 2);
		walk(DOWN);
		at(36, 11); // locked by switch 1
		put(15, 16, 2);
		walk(DOWN);
		close(awaitTop(MessagePopup.class));
		assertTrue("stepped on", level.switches[0].on);
		// Standing at (19,4) facing right, fire is held down until switch 1 turns on; after that
		// the lock at (36,11) lets him through.
		put(19, 4, 3);
		keys.keyPressed(SELECT);
		await("fire facing", new Until() {
			boolean met() {
				return level.switches[1].on;
			}
		});
		keys.keyReleased(SELECT);
		close(awaitTop(MessagePopup.class));
		put(36, 11, 2);
		walk(DOWN);
		at(36, 12);
	}

	@Test
	public void job05Collectables() {
		// Stepping onto (8,12) picks up the first collectable; returning to that cell afterwards
		// must show nothing.
		put(8, 11, 2);
		walk(DOWN);
		close(awaitTop(MessagePopup.class));
		assertTrue(level.collectables[0].collected);
		walk(UP);
		walk(DOWN);
		noPopupFor(450);
	}

	@Test
	public void job06Triggers() {
		put(11, 70, 2);
		walk(DOWN);
		close(awaitTop(MessagePopup.class));
		walk(UP);
		walk(DOWN);
		noPopupFor(450); // one-shot
		put(11, 79, 2);
		walk(DOWN);
		close(awaitTop(MessagePopup.class));
		walk(DOWN);
		noPopupFor(450); // (11,81) shares the trigger of (11,80)
		// From (36,17) the step down is refused until switch 0 is set on directly.
		put(36, 17, 2);
		walk(DOWN);
		at(36, 17); // a covered goal needs its switch
		level.switches[0].on = true;
		walk(DOWN);
		at(36, 18);
		close(awaitTop(MessagePopup.class)); // type 2 on the covered goal
	}

	@Test
	public void job07Doors() {
		// Doors move the player through the game loop, so awaitAt polls for the destination
		// instead of checking at once.
		put(13, 11, 2);
		walk(DOWN); // open door 1 leads to door 2, facing down
		awaitAt(14, 15);
		put(18, 11, 0);
		keys.keyPressed(SELECT); // fire at closed door 3 leads to door 4
		awaitAt(18, 6);
		keys.keyReleased(SELECT);
		put(30, 11, 2);
		walk(DOWN);
		at(30, 12); // locked door 7 before the code
		// Setting the static solved flag unlocks door 7; job12Menu sets the same flag by entering
		// the secret code.
		Level.solved = true;
		walk(UP);
		walk(DOWN);
		awaitAt(31, 15);
		put(24, 11, 2);
		walk(DOWN); // door 5 has three links
		Widget choice = awaitTop(MessagePopup.class);
		choice.handleInput(DOWN, 6);
		choice.handleInput(SELECT, 8);
		awaitAt(11, 81); // door 6, the third link
	}

	/**
	 * Returns whichever of blocks 0 and 1 has the asked-for blocking flag; the shipped level is
	 * expected to hold one of each.
	 */
	static Block watcher(boolean blocking) {
		return level.blocks[0].blocking == blocking ? level.blocks[0] : level.blocks[1];
	}

	@Test
	public void job08Actors() {
		final Enemy enemy = level.enemies[0];
		final int enemyX = enemy.x;
		final Block blocking = watcher(true);
		final int facing = blocking.direction;
		// One cell left of the blocking watcher, facing left, the player is in its view and a
		// PushAction prompt appears; answering it with fire clears blocking and must not end the
		// game.
		put(blocking.position.x - 1, blocking.position.y, 1); // in its fan
		PushAction prompt = (PushAction) awaitTop(PushAction.class);
		prompt.handleInput(SELECT, 8);
		await("prompt gone", new Until() {
			boolean met() {
				return !GameLoop.isClockPaused();
			}
		});
		assertFalse("passed", blocking.blocking);
		assertFalse(top() instanceof GameOverMenu);
		// Blocking is restored and the prompt is left unanswered, so the game-over menu follows
		// and closing it retries.
		blocking.blocking = true;
		put(blocking.position.x - 1, blocking.position.y, 1);
		awaitTop(PushAction.class);
		close(awaitTop(GameOverMenu.class)); // waited too long: retry
		// The non-blocking watcher ends the game at once, both when the player is in its view and
		// when he stands on its own cell.
		Block alerted = watcher(false);
		put(alerted.position.x - 1, alerted.position.y, 1);
		close(awaitTop(GameOverMenu.class));
		put(alerted.position.x, alerted.position.y, 1);
		close(awaitTop(GameOverMenu.class));
		// Actors keep moving with the clock: the first enemy leaves its start column and the
		// blocking watcher turns.
		await("patrol", new Until() {
			boolean met() {
				return enemy.x != enemyX;
			}
		});
		await("watcher turns", new Until() {
			boolean met() {
				return blocking.direction != facing;
			}
		});
	}

	@Test
	public void job09GameOver() throws Exception {
		put(20, 11, 3);
		// startTime is private and static, so reflection sets it to the current elapsed time less
		// 600500 ms; the test then expects the game-over menu.
		Field start = GameLoop.class.getDeclaredField("startTime");
		start.setAccessible(true);
		start.setLong(null, GameLoop.elapsedTime() - 600500);
		GameOverMenu menu = (GameOverMenu) awaitTop(GameOverMenu.class);
		close(menu); // retry
		at(3, 5);
		// Retry restarts the clock, so less than a second may have passed since the new start
		// time.
		assertTrue("clock reset", GameLoop.elapsedTime() - GameLoop.getStartTime() < 1000);
	}

	@Test
	public void job11Clock() throws Exception {
		// pauseApp must freeze game time and startApp must resume it without counting the 50 ms in
		// between.
		access.pauseApp();
		long frozen = GameLoop.elapsedTime();
		sleep(50);
		assertEquals(frozen, GameLoop.elapsedTime());
		access.startApp();
		assertFalse(GameLoop.isClockPaused());
		sleep(20);
		assertTrue("runs again, less the pause", GameLoop.elapsedTime() - frozen < 50);
		assertTrue(GameLoop.elapsedTime() > frozen);
	}

	static boolean opened;

	@Test
	public void job12Menu() {
		// The opened help link is detected through the emulator log: any message naming help.html
		// sets opened.
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				opened |= event.getMessage().indexOf("help.html") >= 0;
			}
		});
		// The menu key opens the menu and pauses the clock; its first entry replays the briefing,
		// the second opens help, the third the secret code screen.
		press(Screen.MENU);
		final TargetScreen menu = (TargetScreen) awaitTop(TargetScreen.class);
		assertTrue(GameLoop.isClockPaused());
		press(SELECT);
		close(awaitTop(MessagePopup.class)); // the briefing again
		press(DOWN);
		press(SELECT);
		TextMenuScreen help = (TextMenuScreen) awaitTop(TextMenuScreen.class);
		assertFalse("frozen", menu.visible);
		// Thirty DOWN presses scroll the help text until the link line is on screen.
		for (int i = 0; i < 30; i++) {
			press(DOWN);
		}
		sleep(500); // painted with the link line on screen
		press(SELECT);
		await("link opened", new Until() {
			boolean met() {
				return opened;
			}
		});
		press(Screen.BACK);
		await("help gone", new Until() {
			boolean met() {
				return top() == menu && menu.visible;
			}
		});
		press(DOWN);
		press(SELECT);
		awaitTop(SecretCodeScreen.class);
		String wrong = "123456789", right = "893638881";
		// Each digit char is passed to press as its character value. The wrong code must leave
		// Level.solved false.
		for (int i = 0; i < 9; i++) {
			press(wrong.charAt(i));
		}
		sleep(100);
		assertFalse(Level.solved);
		for (int i = 0; i < 9; i++) {
			press(right.charAt(i));
		}
		await("solved", new Until() {
			boolean met() {
				return Level.solved;
			}
		});
		press(Screen.BACK);
		await("code screen gone", new Until() {
			boolean met() {
				return top() == menu;
			}
		});
		AppState.getInstance().navigator.getKeyStates();
		press(Screen.BACK);
		await("menu closed", new Until() {
			boolean met() {
				// Leaving the menu must resume the clock and leave only the three base widgets.
				return !GameLoop.isClockPaused() && Widget.list.size() == 3;
			}
		});
	}

	/**
	 * Takes the colour of the resource image's top-left pixel and reports whether the popup,
	 * painted onto a blank screen-sized image, has any pixel of that RGB, alpha ignored.
	 */
	static boolean shows(Widget popup, String resource) throws Exception {
		int[] colour = new int[1];
		Image.createImage(resource).getRGB(colour, 0, 1, 0, 0, 1, 1);
		Image screen = Image.createImage(ScreenInfo.width, ScreenInfo.height);
		popup.paint(new Graphics2(screen.getGraphics()));
		int[] pixels = new int[ScreenInfo.width * ScreenInfo.height];
		screen.getRGB(pixels, 0, ScreenInfo.width, 0, 0, ScreenInfo.width, ScreenInfo.height);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == (colour[0] & 0xffffff)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void job13Popups() throws Exception {
		put(2, 3, 1); // facing a wall, so fire does nothing else
		String text = "";
		// Forty words with a newline after every seventh give more lines than the popup shows at
		// once, so scroll arrows must be drawn.
		for (int i = 0; i < 40; i++) {
			text += "word" + i + (i % 7 == 0 ? "\n" : " ");
		}
		new MessagePopup(loop, text).show();
		Widget popup = awaitTop(MessagePopup.class);
		assertTrue(GameLoop.isClockPaused());
		assertTrue("scroll arrows", shows(popup, "/res/popup_arrows.png"));
		assertFalse(shows(popup, "/res/key0.png"));
		press(SELECT);
		await("closed", new Until() {
			boolean met() {
				return !GameLoop.isClockPaused();
			}
		});
		// A %key0 marker is expected to draw the key0 image; this popup is only painted, never
		// shown.
		Widget icon = new MessagePopup(loop, "%key0 A key.");
		assertTrue("icon", shows(icon, "/res/key0.png"));
		assertFalse(shows(icon, "/res/popup_arrows.png"));
	}

	@Test
	public void lastJob10FinishAndJob09Quit() throws Exception {
		// With switch 0 on, stepping right from (44,113) finishes the level and records a best
		// time.
		level.switches[0].on = true;
		put(44, 113, 3);
		walk(RIGHT);
		Widget finish = awaitTop(MessagePopup.class);
		int best = ((Integer) AppState.getProperty("bestTime")).intValue();
		AppState.getInstance().navigator.close(finish);
		synchronized (level) {
			level.reset();
		}
		level.switches[0].on = true;
		// Waiting best + 500 ms before the second finish makes that run slower than the first.
		sleep(best + 500);
		put(44, 113, 3);
		walk(RIGHT);
		finish = awaitTop(MessagePopup.class);
		StateStore store = StateStore.open("the cactusappstate store", new StoredValue(null, null));
		assertEquals(1, store.size());
		assertEquals("the first, lower time stays", new Integer(best), ((StoredValue) store.get(0)).value);
		store.close();
		MIDlet midlet = AppState.getInstance().midlet;
		MIDletContext context = MIDletBridge.getMIDletContext(midlet);
		finish.handleInput(SELECT, 8); // confirming ends the MIDlet
		assertNull(MIDletBridge.getMIDletContext(midlet));
		// The context was removed when the MIDlet ended; it is registered again so the game-over
		// menu's second entry can be checked to quit too.
		MIDletBridge.registerMIDletContext(context); // back, to quit from the game-over menu
		MIDletBridge.setCurrentMIDlet(midlet);
		Widget menu = new GameOverMenu(level);
		menu.handleInput(DOWN, 6);
		menu.handleInput(SELECT, 8);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
