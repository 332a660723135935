/*
 * Unit tests of Level built from bytes rather than from the shipped level. LevelWriter assembles a
 * level, fixedCells adds the cells every level is expected to carry, and GameScreen.load parses
 * the result. Each test then calls Level methods directly, without the game loop, to check one
 * part of the rules: switch masks, covered goals, grid geometry, pushing and undo, the loader's
 * sections, the view fans of watchers, and how actors move with time.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class LevelTest
{
	static Level load(LevelWriter w) throws Exception
	{
		return GameScreen.load(new DataInputStream(new ByteArrayInputStream(w.fixedCells().toBytes())));
	}

	static Position p(int x, int y)
	{
		return new Position(x, y);
	}

	/**
	 * Three movers give the level three switches, as the allSwitchesMask value 7 shows.
	 */
	static Level threeSwitches(LevelWriter w) throws Exception
	{
		return load(w.mover(1, 1, 0, false).mover(2, 1, 0, false).mover(3, 1, 0, false));
	}

	@Test
	public void switchMasks() throws Exception
	{
		Level l = threeSwitches(new LevelWriter());
		// 7 sets bits 0 to 2. Masks 0 and 7 match with every switch off while 5 does not; once
		// switch 1 is on, 2 matches and 5 still fails until switch 2 is on too.
		assertEquals("all", 7, l.allSwitchesMask());
		assertTrue("0", l.matchesSwitchMask(0));
		assertTrue("7", l.matchesSwitchMask(7));
		assertFalse("none on", l.matchesSwitchMask(5));
		l.switches[1].on = true;
		assertFalse("bit clear", l.matchesSwitchMask(5));
		assertTrue("bit set", l.matchesSwitchMask(2));
		l.switches[2].on = true;
		assertTrue("switch 2", l.matchesSwitchMask(5));
	}

	@Test
	public void goalCoveredNeedsRow9AndPartialType() throws Exception
	{
		LevelWriter w = new LevelWriter();
		// Cells (20..24,20) get types 1, 6, 0, 7, 1, and the first four carry 9 in their cell
		// data; only types 1 and 6 with that 9 count as covered.
		int[] types = {1, 6, 0, 7, 1};
		for (int i = 0; i < 5; i++)
			w.cell(20 + i, 20, 0, false, i < 4 ? 9 : 0, null).flags(20 + i, 20, types[i], false, false, false);
		Level l = threeSwitches(w);
		boolean[] covered = {true, true, false, false, false};
		for (int i = 0; i < 5; i++)
			assertEquals("goal " + i, covered[i], l.isGoalCovered(p(20 + i, 20)));
		assertFalse("null", l.isGoalCovered(null));
		assertFalse("off grid", l.isGoalCovered(p(46, 20)));
	}

	@Test
	public void geometry() throws Exception
	{
		Level l = load(new LevelWriter().door(10, 10, 0, 0, 0, true, false, 3).door(0, 0, 0, 0, 0, true, false, 0));
		// Expected neighbours of (5,5): direction 0 is up, 1 left, 2 down, 3 right, and 7 gives
		// the same cell.
		int[][] d = {{5, 4}, {4, 5}, {5, 6}, {6, 5}, {5, 5}};
		for (int i = 0; i < 5; i++)
		{
			Position n = l.neighbour(5, 5, i == 4 ? 7 : i);
			assertEquals("x " + i, d[i][0], n.x);
			assertEquals("y " + i, d[i][1], n.y);
		}
		assertNull("top", l.neighbour(0, 0, 0));
		assertNull("left", l.neighbour(0, 0, 1));
		// The grid ends at (45,113), so a step past any edge gives null.
		assertNull("bottom", l.neighbour(45, 113, 2));
		assertNull("right", l.neighbour(45, 113, 3));
		// The door at (10,10) faces right and resolves to the cell ahead, x 11; the door at (0,0)
		// faces up, has no cell ahead and keeps its own row 0.
		Position a = l.positionOf(l.doors[0]), b = l.positionOf(l.doors[1]);
		assertEquals("ahead", 11, a.x);
		assertEquals("own", 0, b.y);
		assertNull("tile -x", l.tileAt(p(-1, 0)));
		assertNull("tile +y", l.tileAt(p(0, 114)));
		l.playerX = 10;
		l.playerY = 11;
		// doorInFront goes by prevDir: moveDir 2 is ignored, and prevDir 0 from (10,11) faces the
		// door at (10,10).
		l.moveDir = 2;
		l.prevDir = 0;
		assertSame("prevDir", l.doors[0], l.doorInFront());
		l.prevDir = 2;
		assertNull("behind", l.doorInFront());
	}

	void push(Level l, int x, int y)
	{
		l.playerX = x;
		l.playerY = y;
		l.moveDir = 3;
		l.pushItem();
	}

	@Test
	public void pushItemThenRevertMoves() throws Exception
	{
		Level l = load(new LevelWriter().cell(6, 5, 0, true, 34, null).item(5, 5).floor(7, 5));
		Sprite[] t = {l.tiles[5][5], l.tiles[6][5], l.tiles[7][5]};
		// The item on the player's cell (6,5) moves right onto (7,5), and the first move log entry
		// points at x 7.
		push(l, 6, 5);
		assertEquals("ahead", 34, t[2].state);
		assertEquals("cleared", 0, t[1].state);
		assertEquals("marker", 7, l.moveLog[0].current.x);
		// the second item moves onto the first one's previous cell
		push(l, 5, 5);
		assertEquals("second", 33, t[1].state);
		// revertMoves must restore all three states and set each log entry's current cell back to
		// where it started.
		l.revertMoves();
		int[] s = {33, 34, 0};
		for (int i = 0; i < 3; i++)
			assertEquals("state " + i, s[i], t[i].state);
		assertEquals("back 0", 6, l.moveLog[0].current.x);
		assertEquals("back 1", 5, l.moveLog[1].current.x);
	}

	@Test
	public void loaderSections() throws Exception
	{
		LevelWriter w = new LevelWriter().floor(2, 2).hole(2, 2).hole(3, 3);
		w.trigger(22, 30, 1, false, 1).floor(20, 30).trigger(20, 30, 1, false, 0);
		w.floor(21, 30).trigger(21, 30, 2, true, 1);
		w.cell(4, 4, 0, false, -1, null).animated(5, 4, "water");
		w.door(30, 40, 2, 0, 3, true, false, 1).door(31, 40, 1, 0, 0, false, true, 2);
		Level l = load(w);
		// A hole shows frame 34. The trigger at (20,30) is dropped while the one at (21,30) is
		// kept. (11,71), (45,113) and the pair (11,80) and (11,81) come from fixedCells, and the
		// pair shares one Trigger object.
		assertEquals("hole", 34, l.tiles[2][2].frame);
		assertEquals("dropped", 0, l.tiles[20][30].getEffects().size());
		Vector e = l.tiles[21][30].getEffects();
		assertEquals("kept", 2, ((Trigger) e.elementAt(0)).type);
		assertEquals("fixed 1", 1, ((Trigger) l.tiles[11][71].getEffects().elementAt(0)).type);
		assertEquals("fixed 3", 3, ((Trigger) l.tiles[45][113].getEffects().elementAt(0)).type);
		assertSame("shared", l.tiles[11][80].getEffects().elementAt(0), l.tiles[11][81].getEffects().elementAt(0));
		assertFalse("inactive", l.tiles[4][4].isVisible());
		assertFalse("animated", l.tiles[5][4].isVisible());
		assertNotNull("animation", l.tiles[5][4].animation);
		Door a = l.doors[0], b = l.doors[1];
		assertEquals("count", 2, a.linkCount());
		assertEquals("a", 2, a.linkAt(0));
		assertEquals("b", 0, a.linkAt(1));
		assertEquals("c", 3, a.linkAt(2));
		assertEquals("cell", 30, a.x);
		assertEquals("dir", 1, a.direction);
		assertTrue("open", a.open && !a.locked);
		assertTrue("locked", b.locked && !b.open);
	}

	@Test
	public void threatFan() throws Exception
	{
		// The watcher at (20,50) faces right: its fan covers (21,50), (23,48) and (23,50), but not
		// its own cell, the cell behind it, the wall at (22,51) or (22,52) and (23,52) beyond it.
		// The one at (30,60) faces up past the inactive cell (30,59), which hides (30,58) and
		// (29,57).
		LevelWriter w = new LevelWriter().wall(22, 51).cell(30, 59, 0, false, -1, null);
		w.watcher(20, 50, 3, 0, false, false, false, true).watcher(30, 60, 0, 0, false, false, false, true);
		w.watcher(10, 50, 3, 0, true, false, false, false).enemy(40, 40, 3, 2, 1000, true);
		Level l = load(w);
		int[][] yes = {{21, 50}, {23, 48}, {23, 50}};
		int[][] no = {{20, 50}, {19, 50}, {22, 52}, {22, 51}, {23, 52}, {30, 58}, {29, 57}};
		for (int i = 0; i < yes.length; i++)
			assertEquals("yes " + i, 1, l.entitiesAt(yes[i][0], yes[i][1]).size());
		for (int i = 0; i < no.length; i++)
			assertEquals("no " + i, 0, l.entitiesAt(no[i][0], no[i][1]).size());
		assertFalse("calm", Level.containsPushed(l.entitiesAt(21, 50)));
		assertTrue("alerted", Level.containsPushed(l.entitiesAt(11, 50)));
		assertTrue("block cell", l.isBlockAt(20, 50));
		assertFalse("fan cell", l.isBlockAt(21, 50));
		assertSame("enemy", l.enemies[0], l.entitiesAt(40, 40).elementAt(0));
		// Inactive enemies and watchers must vanish from entitiesAt.
		l.enemies[0].active = false;
		l.blocks[2].active = false;
		assertEquals("inactive enemy", 0, l.entitiesAt(40, 40).size());
		assertFalse("inactive alerted", Level.containsPushed(l.entitiesAt(11, 50)));
	}

	@Test
	public void actorsFollowTimeAndTimer() throws Exception
	{
		int big = Integer.MAX_VALUE;
		Level l = load(new LevelWriter().enemy(10, 10, 3, 3, big, true).enemy(10, 20, 0, 2, big, true)
				.enemy(10, 30, 3, 3, 1, true).watcher(5, 5, 2, 0, false, false, false, true)
				.watcher(6, 6, 1, big, false, false, false, true));
		Enemy r = l.enemies[0], u = l.enemies[1];
		// As its timer is set to 0 through 6, enemy 0 moves right over 3 cells and back (offsets
		// 0,1,2,3,2,1,0), and enemy 1 moves up over 2 (0,1,2,1); update must keep the timer set
		// here.
		int[] off = {0, 1, 2, 3, 2, 1, 0};
		for (int k = 0; k < 7; k++)
		{
			r.timer = k;
			r.update(l);
			assertEquals("timer kept", k, r.timer);
			assertEquals("right " + k, 10 + off[k], r.x);
			assertEquals("row", 10, r.y);
			u.timer = k;
			u.update(l);
			assertEquals("up " + k, 20 - (k % 4 == 3 ? 1 : k % 4), u.y);
		}
		Enemy f = l.enemies[2];
		// Enemy 2 takes one step per update only once the clock has run more than 10 ms, so
		// otherwise the check is skipped.
		if (GameLoop.elapsedTime() - GameLoop.getStartTime() > 10)
		{
			f.update(l);
			f.update(l);
			assertEquals("one step per update", 2, f.timer);
			assertEquals("walked", 12, f.x);
		}
		// Watcher 0 must keep facing 2; watcher 1, turned to 3, must be back at its starting
		// direction 1 after one update.
		l.blocks[0].update(l);
		assertEquals("fixed", 2, l.blocks[0].direction);
		l.blocks[1].direction = 3;
		l.blocks[1].update(l);
		assertEquals("from start", 1, l.blocks[1].direction);
	}
}
