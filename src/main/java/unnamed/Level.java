/*
 * Holds one puzzle level: a column-major tile grid (tiles[x][y]), the player's cell and direction,
 * the enemies, blocks, switches, doors and collectables, the trigger cells, and a log of tile
 * states moved by pushing. reset restores the start state; it relies on revertMoves to put moved
 * states back before triggers are re-armed. Grid lookups go through neighbour and tileAt, which
 * return null off the grid. Direction 0 decreases y, 1 decreases x, 2 increases y and 3 increases
 * x. entitiesAt gathers the enemies and blocks that threaten a cell, judging blocks with
 * isThreatened and markThreat over a nine-slot danger table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Level
{
	public static GameScreen game;
	public int startDir;
	public long timeStamp;
	public int startX;
	public int startY;
	public int endY;
	public int playerX;
	public int playerY;
	public int moveDir;
	public int prevDir;
	public int moveCount;
	public int endX;
	public boolean won;
	public boolean liquidWarned = false;
	public Enemy[] enemies;
	public Position[] holes;
	public Mover[] switches;
	public Door[] doors;
	public Sprite[][] tiles;
	/**
	 * Each marker holds a cell's current position, its start position and the state saved there.
	 * pushItem moves current, and revertMoves moves it back and restores the saved state.
	 */
	public CellMarker[] moveLog;
	public Position[] triggerCells;
	/**
	 * Set to true by SecretCodeScreen when the full code matches.
	 */
	public static boolean solved = false;
	public Collectable[] collectables;
	public Block[] blocks;

	// Resets the level to its initial state.
	public final void reset()
	{
		liquidWarned = false;
		playerX = startX;
		playerY = startY;
		moveDir = -1;
		prevDir = startDir;
		moveCount = 0;
		GameLoop.resetClock();
		
		for (int i = 0; i < enemies.length; ++i)
			enemies[i].timer = 0;
		for (int i = 0; i < switches.length; ++i)
			switches[i].on = false;
		for (int i = 0; i < collectables.length; ++i) {
			Collectable collectable = collectables[i];
			collectable.collected = false;
			collectable.revealed = false;
		}

		won = false;

		// This must run after moveCount and the switches are reset but before the triggers are
		// re-armed, because it rewrites tile states.
		revertMoves();
		
		// Every Trigger in each on-grid trigger cell's tile effects is re-armed. A trigger cell
		// off the grid gives a null tile and is skipped.
		for (int i = 0, length = triggerCells.length; i < length; ++i) {
			Sprite goal;
			if ((goal = tileAt(triggerCells[i])) == null)
				continue;
			for (Enumeration triggers = goal.getEffects().elements(); triggers.hasMoreElements();)
				((Trigger)triggers.nextElement()).armed = true;
		}
	}

	public static void showBriefing(GameLoop loop)
	{
		new MessagePopup(loop, Strings.localize("BRIEFING")).show();
	}

	/**
	 * A mask of 0, or one equal to allSwitchesMask(), matches whatever the switches hold. Any
	 * other mask matches when at least one switch whose bit is set is on. With three switches
	 * (full mask 7), mask 5 matches if switch 0 or switch 2 is on.
	 */
	public final boolean matchesSwitchMask(int switchMask)
	{
		int numSwitches = switches == null ? 0 : switches.length;
		if (switchMask != 0 && switchMask != allSwitchesMask()){
			for (int i = 0; i < numSwitches; ++i)
				if (switches[i].on && (switchMask & 1 << i) != 0)
					return true;
			return false;
		}
		return true;
	}

	/**
	 * Sets one bit per switch index, so three switches give 7, and a null or empty array gives 0.
	 */
	public final byte allSwitchesMask()
	{
		int numSwitches = switches == null ? 0 : switches.length;
		byte switchMask = 0;
		for (int i = 0; i < numSwitches; ++i)
			switchMask |= 1 << i;
		return switchMask;
	}

	/**
	 * True only for a frame 9 tile whose type is at least 1 and below allSwitchesMask(). Null,
	 * off-grid and other rows give false.
	 */
	public final boolean isGoalCovered(Position pos)
	{
		Sprite i = tileAt(pos);
		if (i == null || i.frame != 9)
			return false;
		else if (i.type > 0 && i.type < allSwitchesMask())
			return true;
		return false;
	}

	/**
	 * Works in two passes. The first clears each marker's current cell and moves the marker back
	 * to its start cell. The second writes every saved state into the start cells. Splitting the
	 * passes keeps a clear from wiping a state that another marker restores, as when one marker's
	 * current cell is another's start cell.
	 */
	public final void revertMoves() {
		int numMarkers = moveLog == null ? 0 : moveLog.length;
		for (int j = 0; j < numMarkers; ++j) {
			CellMarker marker = moveLog[j];
			Position current = marker.current;
			Position previous = marker.previous;
			tiles[current.x][current.y].state = 0;
			// Coordinates are copied into the marker's own current Position rather than sharing
			// previous, because pushItem later mutates current in place.
			current.x = previous.x;
			current.y = previous.y;
		}
		for (int m = 0; m < numMarkers; ++m) {
			CellMarker marker = moveLog[m];
			Position previous = marker.previous;
			tiles[previous.x][previous.y].state = marker.savedState;
		}
	}
	
	/**
	 * True while the player stands on an item he is pushing: any nonzero state under the player
	 * counts. A level without tiles never counts as pushing.
	 */
	public final boolean isPushing() {
		if (tiles == null)
			return false;
		if (tiles[playerX][playerY].state != 0)
			return true;
		return false;
	}

	/**
	 * Returns a new Position one cell from (cellX, cellY), so (2,5) with direction 3 gives (3,5).
	 * It returns null when that cell is off the grid or tiles is null. Any other direction leaves
	 * both offsets at 0 and returns the cell itself.
	 */
	public final Position neighbour(int cellX, int cellY, int direction)
	{
		if (tiles == null)
			return null;
		int newX = 0;
		int newY = 0;
		if (direction == 0)
			newY--;
		if (direction == 2)
			newY++;
		if (direction == 1)
			newX--;
		if (direction == 3)
			newX++;
		newX = cellX + newX;
		newY = cellY + newY;
		if (newX >= 0 && newX < tiles.length)
		{
			// Rows are checked per column, so columns of different lengths are handled.
			if (newY >= 0 && newY < tiles[newX].length)
			{
				return new Position(newX, newY);
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	} // checks if neighboring cell exists

	/**
	 * Falls back to the door's own cell when the cell it faces is off the grid or the level has
	 * no tiles.
	 */
	public final Position positionOf(Door door)
	{
		// A null door yields null.
		if (door == null)
			return null;
		Position position;
		if ((position = neighbour(door.x, door.y, door.direction)) == null)
			position = new Position(door.x, door.y);
		return position;
	}

	/**
	 * Returns null for a null position, a missing grid or an index outside either dimension.
	 */
	public final Sprite tileAt(Position position)
	{
		if (position == null)
			return null;
		if (tiles == null)
			return null;
		if (position.x >= 0 && position.x < tiles.length)
		{
			if (position.y >= 0 && position.y < tiles[position.x].length)
			{
				return tiles[position.x][position.y];
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Moves the state on the player's cell one cell further along moveDir and moves the matching
	 * log marker with it. It expects a marker at the player's cell and an on-grid cell ahead.
	 * Without those, marker or the target tile is null and the dereference throws.
	 */
	public final void pushItem()
	{
		Position playFieldLocation;
		Sprite itemTile;
		// Computed from the fields before the locals shadow them; both hold the same values.
		Position otherSideOfBlock = neighbour(playerX, playerY, moveDir);
		int playerX = this.playerX;
		int playerY = this.playerY;
		int numMarkers = moveLog == null ? 0 : moveLog.length;
		CellMarker marker = null;
		
		// Iterate through the movement cell markers to find the marked cell
		for (int i = 0; i < numMarkers; ++i)
		{
			CellMarker candidate = moveLog[i];
			playFieldLocation = candidate.current;
			if (playFieldLocation.x == playerX && playFieldLocation.y == playerY)
			{
				marker = candidate;
				break;
			}
		}
		// move the cell state to the other side of the block
		Position marked;
		itemTile = tiles[(marked = marker.current).x][marked.y];
		tileAt(otherSideOfBlock).state = itemTile.state;
		itemTile.state = 0;
		// move the marker
		marked.x = otherSideOfBlock.x;
		marked.y = otherSideOfBlock.y;
	}

	public final Door doorAtPlayer()
	{
		return doorAt(playerX, playerY);
	}

	public final Door doorAt(int cellX, int cellY)
	{
		Door door;
		for (int i = 0, doorCount = doors == null ? 0 : doors.length; i < doorCount; ++i)
			if ((door = doors[i]).x == cellX && door.y == cellY)
				return doors[i];
		return null;
	} // check for a door at the given coordinates

	/**
	 * Looks for a door in the cell next to the player in the facing direction prevDir, and any
	 * other direction value matches nothing. With prevDir 1 and the player at (4,2), it finds a
	 * door at (3,2).
	 */
	public final Door doorInFront()
	{
		Door door;
		for (int i = 0, doorCount = doors == null ? 0 : doors.length; i < doorCount; ++i)
		{
			door = doors[i];
			switch (prevDir)
			{
			default:
				break;
			case 0:
				if (door.x == playerX && door.y == playerY - 1)
					return doors[i];
				break;
			case 2:
				if (door.x == playerX && door.y == playerY + 1)
					return doors[i];
				break;
			case 1:
				if (door.x == playerX - 1 && door.y == playerY)
					return doors[i];
				break;
			case 3:
				if (door.x == playerX + 1 && door.y == playerY)
					return doors[i];
				break;
			}
		}
		return null;
	}

	// collects the enemies and blocks that threaten the given cell
	public final Vector entitiesAt(int cellX, int cellY)
	{
		int numBlocks = blocks == null ? 0 : blocks.length;
		Vector entities = new Vector();
		// The cheap box test within three cells runs first, so coversCell and isThreatened only
		// see nearby entities. Enemies must also be active.
		for (int e = 0; e < enemies.length; ++e)
		{
			Position enemyLocation = new Position(enemies[e].x, enemies[e].y);
			if (Math.abs(cellX - enemyLocation.x) <= 3 && Math.abs(cellY - enemyLocation.y) <= 3 && enemies[e].coversCell(cellX, cellY) && enemies[e].active)
				entities.addElement(enemies[e]);
		}
		for (int b = 0; b < numBlocks; ++b)
		{
			Block block = blocks[b];
			Position location = block.position();
			if (Math.abs(cellX - location.x) <= 3 && Math.abs(cellY - location.y) <= 3 && isThreatened(cellX, cellY, block))
				entities.addElement(block);
		}
		return entities;
	}

	/**
	 * True when any element is a Block that is both active and pushed. Every element must be a
	 * Blocker, or the cast throws.
	 */
	public static boolean containsPushed(Vector agents) {
		Blocker entity;
		Block agent;
		for (Enumeration agentList = agents.elements(); agentList.hasMoreElements(); )
			if ((entity = (Blocker) agentList.nextElement()) instanceof Block && (agent = (Block) entity).active && agent.pushed)
				return true;
		return false;
	}

	public final boolean isBlockAt(int cellX, int cellY)
	{
		Block block;
		for (int i = 0, length = blocks.length; i < length; ++i)
		{
			Position entity;
			if (cellX == (entity = (block = blocks[i]).position).x && cellY == entity.y)
				return true;
		}
		return false;
	} // checks if a block stands on the cell

	/**
	 * A block threatens a cone ahead of it: one cell at distance 1, three at distance 2 and five
	 * at distance 3, which fill danger slots 0, 1 to 3, and 4 to 8. The cell is threatened only if
	 * some slot ends at 1, and the block's own cell never is.
	 */
	final private boolean isThreatened(int playerX, int playerY, Block baddie)
	{
		Position baddieGridPosition;
		if (playerX == (baddieGridPosition = baddie.position()).x && playerY == baddieGridPosition.y)
			return false;
		
		int secondCellOffset;
		int danger[] = new int[9];
		int direction = baddie.direction;

		// Directions 0 and 1 step toward lower coordinates. A block at (5,5) facing 2 checks row
		// y=6, then 7, then 8.
		secondCellOffset = 1;
		if (direction == 0 || direction == 1)
			secondCellOffset = -1;
		
		int baddieX = baddieGridPosition.x;
		int baddieY = baddieGridPosition.y;
		if (direction == 0 || direction == 2)
			baddieY += secondCellOffset;
		else
			baddieX += secondCellOffset;
		markThreat(playerX, playerY, baddieX, baddieY, danger, 0, direction, 1);
		if (direction == 0 || direction == 2)
			baddieY += secondCellOffset;
		else
			baddieX += secondCellOffset;
		markThreat(playerX, playerY, baddieX, baddieY, danger, 1, direction, 3);
		if (direction == 0 || direction == 2)
			baddieY += secondCellOffset;
		else
			baddieX += secondCellOffset;
		markThreat(playerX, playerY, baddieX, baddieY, danger, 4, direction, 5);
		for (int i = 0; i < danger.length; ++i)
			if (danger[i] == 1)
				return true;
		return false;
	}

	/**
	 * Walks lineCount cells centred on the given cell across the block's direction: x varies for
	 * directions 0 and 2, y for 1 and 3. For example, lineCount 3 at (5,7) visits x 4, 5 and 6.
	 * Tiles are indexed directly, so every visited cell must be on the grid.
	 */
	private void markThreat(int playerX, int playerY, int baddieX, int baddieY, int[] danger, int lineOffset, int linePos, int lineCount)
	{
		int lineCenter = lineCount / 2;
		for (int i = 0; i < lineCount; ++i)
		{
			int cellX = baddieX;
			int cellY = baddieY;
			if (linePos == 0 || linePos == 2)
				cellX = baddieX + i - lineCenter;
			else
				cellY = baddieY + i - lineCenter;
			Sprite position;
			
			// A hidden tile or a frame-9 tile blocks sight. Its slot and the slots behind it
			// become 2: slot 0 covers all nine, slot 1 covers 4 and 5, slot 2 covers 5 to 7, and
			// slot 3 covers 7 and 8.
			if ((position = tiles[cellX][cellY]) != null && (!position.isVisible() || position.frame == 9))
			{
				int row = lineOffset + i;
				int[] lineBuffer = danger;
				if (row == 0)
				{
					for (int lineBufferOffset = 0; lineBufferOffset < lineBuffer.length; ++lineBufferOffset)
						lineBuffer[lineBufferOffset] = 2;
				}
				else
				{
					lineBuffer[row] = 2;
					if (row < 4)
					{
						if (row == 1)
						{
							lineBuffer[5] = 2;
							lineBuffer[4] = 2;
						}
						else if (row == 2)
						{
							lineBuffer[7] = 2;
							lineBuffer[6] = 2;
							lineBuffer[5] = 2;
						}
						else
						{
							lineBuffer[8] = 2;
							lineBuffer[7] = 2;
						}
					}
				}
			}
			// This runs after the blocking check for the same cell, so a blocking tile on the
			// queried cell keeps its slot at 2.
			if (playerX == cellX && playerY == cellY)
				if (danger[i + lineOffset] != 2)
					danger[i + lineOffset] = 1;
		}
	}

}
