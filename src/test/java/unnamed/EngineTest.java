/*
 * Unit tests, run under MidletRunner, that check engine parts directly rather than through play:
 * localized strings, the StoredValue record format, the StateStore record store, the SceneStack
 * lifecycle, image helpers, the pausable clock, text wrapping and how ScreenManager hands a key
 * down the widget list. Several tests touch shared singletons: the scene stack, the clock,
 * Widget.list and the navigator's modal flag. Each of those tests counts what it changed and
 * undoes it in a finally block, so the running MIDlet is left as it was found.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's jobs 14-17 and the rules the game rests on: clock, text wrapping, key dispatch. */
@RunWith(MidletRunner.class)
public class EngineTest {

	/** A screen that counts its lifecycle calls. */
	static class Counting extends Screen {
		int entered, resumed, disposed;
		public boolean isModal() { return false; }
		public void enter() { entered++; }
		public void resume() { resumed++; }
		public void dispose() { disposed++; }
	}

	/** A widget that counts the keys it gets. */
	static class Probe extends Widget {
		/**
		 * modal and take set what the probe reports to the dispatcher; got and lastKey record
		 * every key it is offered, whether it takes it or not.
		 */
		boolean modal, take;
		int got, lastKey;
		public boolean isModal() { return modal; }
		public boolean handleInput(int key, int action) { got++; lastKey = key; return take; }
		public void paint(Graphics2 g) { }
	}

	@Test
	public void stringsReadCopyAndMissingKeyIsItself() {
		// A key that exists must come back as its text, not as the key itself; the checks that
		// follow expect carriage returns stripped, a one-character value kept and the last line of
		// the resource read.
		String briefing = Strings.localize("BRIEFING");
		assertFalse("BRIEFING read", "BRIEFING".equals(briefing));
		assertEquals("CRLF cut", -1, briefing.indexOf('\r'));
		assertEquals("one-char value", ".", Strings.localize("PERIOD"));
		assertFalse("last line read", "PUSH_PROMPT".equals(Strings.localize("PUSH_PROMPT")));
		assertEquals("missing key", "NO_SUCH_KEY", Strings.localize("NO_SUCH_KEY"));
	}

	@Test
	public void storedValueRoundTripsEachTagAndRefusesOthers() throws Exception {
		// One value of each stored type (Integer, Boolean, Long, Byte, String); each must come
		// back from toBytes then fromBytes with an equal key and value.
		Object[] values = { new Integer(-7), Boolean.TRUE, new Long(1L << 40), new Byte((byte) -3), "text" };
		for (int i = 0; i < values.length; i++) {
			StoredValue v = new StoredValue("k" + i, values[i]);
			StoredValue back = (StoredValue) v.fromBytes(v.toBytes());
			assertEquals("key " + i, "k" + i, back.key);
			assertEquals("value " + i, values[i], back.value);
		}
		Object[] bad = { new Short((short) 1), null };
		for (int i = 0; i < bad.length; i++) {
			try {
				new StoredValue("k", bad[i]).toBytes();
				fail("accepted " + bad[i]);
			} catch (IllegalArgumentException expected) {
			}
		}
		// A hand-built record, an int, a UTF key, then an int, carrying a tag fromBytes does not
		// know; it must be refused with IllegalStateException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(9);
		data.writeUTF("k");
		data.writeInt(1);
		StoredValue proto = new StoredValue("p", "v");
		try {
			proto.fromBytes(out.toByteArray());
			fail("unknown tag read");
		} catch (IllegalStateException expected) {
		}
		try {
			// Two bytes end the stream early; the EOFException must reach the caller as itself,
			// not wrapped in another exception.
			proto.fromBytes(new byte[] { 0, 0 });
			fail("truncated read");
		} catch (Exception e) {
			assertTrue("unwrapped: " + e, e instanceof EOFException);
		}
	}

	@Test
	public void stateStoreReplacesKeyAndReadsAllBack() throws Exception {
		String name = "enginetest store";
		StoredValue proto = new StoredValue("p", "v");
		StateStore store = StateStore.open(name, proto);
		try {
			store.write(new StoredValue("a", new Integer(1)));
			store.write(new StoredValue("b", "two"));
			// Writing key a again must replace its record, so size stays 2; reopening then proves
			// both records were kept.
			store.write(new StoredValue("a", new Integer(3)));
			assertEquals("replaced, not added", 2, store.size());
			store.close();
			store = StateStore.open(name, proto);
			assertEquals("reopened size", 2, store.size());
			Hashtable read = new Hashtable();
			for (int i = 0; i < store.size(); i++) {
				StoredValue v = (StoredValue) store.get(i);
				read.put(v.key, v.value);
			}
			assertEquals("new value", new Integer(3), read.get("a"));
			assertEquals("other key", "two", read.get("b"));
		} finally {
			// A failure from close is ignored so the record store is still deleted and a later run
			// starts empty.
			try {
				store.close();
			} catch (Exception closed) {
			}
			RecordStore.deleteRecordStore(name);
		}
		try {
			AppState.saveProperty("noSuchProperty");
			fail("unknown property saved");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void sceneStackEntersOnceAndDisposesAtLastUse() {
		SceneStack stack = SceneStack.getInstance();
		Counting s = new Counting(), t = new Counting();
		// pushed counts entries still on the shared stack, so the finally block pops exactly those
		// if an assertion fails midway.
		int pushed = 0;
		try {
			SceneStack.push(s);
			pushed++;
			// A second push of s must not enter it again but resumes it again: after two pushes
			// entered is 1 and resumed is 2.
			SceneStack.push(s);
			pushed++;
			SceneStack.push(t);
			pushed++;
			assertEquals("entered once", 1, s.entered);
			assertEquals("resumed on each push", 2, s.resumed);
			assertEquals("t entered", 1, t.entered);
			stack.popToPinned();
			assertEquals("no pin pops nothing", 0, t.disposed);
			stack.pop();
			pushed--;
			assertEquals("t at its last use", 1, t.disposed);
			assertEquals("s still used", 0, s.disposed);
			// Popping the upper s entry leaves one use of s on the stack, so its dispose waits for
			// the final pop.
			stack.pop();
			pushed--;
			assertEquals("s still used once", 0, s.disposed);
			stack.pop();
			pushed--;
			assertEquals("s at its last use", 1, s.disposed);
			assertEquals("t disposed once", 1, t.disposed);
		} finally {
			for (; pushed > 0; pushed--) {
				stack.pop();
			}
		}
	}

	@Test
	public void imageToolsTranslucentCheckerAndBlend() {
		// An opaque colour, the opaque key colour and a transparent pixel: the first should keep
		// its RGB with alpha 0x66, and the other two should end fully transparent.
		int[] px = { 0xff336699, 0xffff00ff, 0x00123456 };
		Image out = ImageTools.toTranslucent(Image.createRGBImage(px, 3, 1, true));
		int[] got = new int[3];
		out.getRGB(got, 0, 3, 0, 0, 3, 1);
		assertEquals("translucent", 0x66336699, got[0]);
		assertEquals("key colour", 0, got[1] >>> 24);
		assertEquals("transparent stays", 0, got[2] >>> 24);
		// Alpha is expected to be 0xff where x + y is even and 0 elsewhere, so (0,0) is opaque and
		// (1,0) clear.
		Image checker = ImageTools.createCheckerImage(5, 3);
		int[] c = new int[15];
		checker.getRGB(c, 0, 5, 0, 0, 5, 3);
		for (int i = 0; i < 15; i++) {
			int x = i % 5, y = i / 5;
			assertEquals("alpha at " + x + "," + y, (x + y) % 2 == 0 ? 0xff : 0, c[i] >>> 24);
		}
		// Per channel, 50 percent of 0xff gives 0x7f and of 0 gives 0, hence 0x7f007f; at 100
		// percent the first colour comes back whole.
		assertEquals("50%", 0x7f007f, ImageTools.blendColors(0xff0000, 0x0000ff, 50));
		assertEquals("100%", 0x123456, ImageTools.blendColors(0x123456, 0xabcdef, 100));
	}

	@Test
	public void clockPausesNestAndFreezeTime() throws Exception {
		// The running game may already hold the clock paused, so the state is saved and the timing
		// checks run only if the clock was running.
		boolean was = GameLoop.isClockPaused();
		int pauses = 0;
		try {
			GameLoop.pauseClock();
			pauses++;
			GameLoop.pauseClock();
			pauses++;
			long frozen = GameLoop.elapsedTime();
			Thread.sleep(40);
			assertEquals("frozen", frozen, GameLoop.elapsedTime());
			GameLoop.resumeClock();
			pauses--;
			assertTrue("one resume of two", GameLoop.isClockPaused());
			GameLoop.resumeClock();
			pauses--;
			assertEquals("as found", was, GameLoop.isClockPaused());
			if (!was) {
				long resumed = GameLoop.elapsedTime();
				// The 40 ms spent paused must not count, so less than 30 ms may separate frozen
				// and resumed.
				assertTrue("pause not counted", resumed - frozen < 30);
				Thread.sleep(40);
				assertTrue("runs again", GameLoop.elapsedTime() - resumed >= 30);
				// A resume with no open pause must be ignored; the single pause after it must
				// still stop the clock.
				GameLoop.resumeClock();
				GameLoop.pauseClock();
				pauses++;
				assertTrue("resume without pause ignored", GameLoop.isClockPaused());
				GameLoop.resumeClock();
				pauses--;
				assertFalse("runs", GameLoop.isClockPaused());
			}
		} finally {
			for (; pauses > 0; pauses--) {
				GameLoop.resumeClock();
			}
		}
	}

	@Test
	public void wrapTextFitsBreaksAndKeepsLongWords() {
		Font font = FontInfo.mediumPlain.getFont();
		int width = font.stringWidth("aa bb");
		// Expected trace: aa bb and cc dd each fill a line, the newline forces ee alone, the
		// twelve-letter word is too wide for any line and is kept whole on its own line, and ff
		// ends the text.
		String[] lines = Collectable.wrapText("aa bb cc dd\nee xxxxxxxxxxxx ff", width, font);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			joined.append(lines[i]).append('|');
			// Only lines containing a space are held to the width, since a single overlong word
			// may exceed it.
			if (lines[i].indexOf(' ') >= 0) {
				assertTrue("fits: " + lines[i], font.stringWidth(lines[i]) <= width);
			}
		}
		assertEquals("lines", "aa bb|cc dd|ee|xxxxxxxxxxxx|ff|", joined.toString());
	}

	@Test
	public void keyPressedStopsAtTakerOrModalAndSkipsDisabled() {
		ScreenManager nav = AppState.getInstance().navigator;
		Probe lower = new Probe(), upper = new Probe();
		// lower is modal so that keys it passes on stop there and never reach widgets listed
		// beneath it.
		lower.modal = true;
		nav.setModal(false);
		Widget.list.addElement(lower);
		Widget.list.addElement(upper);
		try {
			// Trace: upper neither takes nor is modal, so the key goes on to lower (both at 1);
			// then upper takes it (lower stays 1); then upper is modal and the key stops there;
			// then disabled upper is skipped, its count staying 3 while lower reaches 2; last, a
			// modal screen keeps the key at the top widget.
			nav.keyPressed(50);
			assertEquals("passed down", 1, lower.got);
			assertEquals("key code", 50, upper.lastKey);
			upper.take = true;
			nav.keyPressed(50);
			assertEquals("taken", 1, lower.got);
			upper.take = false;
			upper.modal = true;
			nav.keyPressed(50);
			assertEquals("modal stops", 1, lower.got);
			upper.enabled = false;
			nav.keyPressed(50);
			assertEquals("disabled skipped", 3, upper.got);
			assertEquals("reached lower", 2, lower.got);
			upper.enabled = true;
			upper.modal = false;
			nav.setModal(true);
			nav.keyPressed(50);
			assertEquals("modal screen", 2, lower.got);
			assertEquals("top got it", 4, upper.got);
		} finally {
			nav.setModal(false);
			Widget.list.removeElement(upper);
			Widget.list.removeElement(lower);
		}
	}
}
