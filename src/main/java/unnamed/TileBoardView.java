package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the board scrolled around the player, who stays at the centre tile, and consumes all input
 * while shown.
 */
public final class TileBoardView extends Widget {

	private static Image normalSheet;

	private static Image pushSheet;

	/**
	 * Displays with fewer than three alpha levels get a checker pattern with fully transparent
	 * gaps; others get a blank tile made 0x66 translucent.
	 */
	private static final Image checkerTile = ((AppState.getInstance()).display.numAlphaLevels() < 3) ? ImageTools
			.createCheckerImage(Sprite.spriteSize, Sprite.spriteSize)
			: ImageTools
					.toTranslucent(Image.createImage(Sprite.spriteSize,
							Sprite.spriteSize));

	private int visibleCols;

	private int visibleRows;

	private int halfCols;

	private int halfRows;

	private final int originX;

	private final int originY;

	private final TileAnimator[] tileAnimators;

	private Level board;

	private boolean isRendering = false;

	private int offsetX;

	private int offsetY;

	/**
	 * Time per pixel of movement between two tiles.
	 */
	private static final int frameTicks = GameLoop.stepDelay / Sprite.spriteSize;

	/**
	 * Frames per direction in the player spritesheet.
	 */
	private static int frameCount;

	/**
	 * Time between two player animation frames.
	 */
	private static int frameIntervalTicks;

	private int frameIndex;

	private long lastFrameTime;

	/**
	 * Class constructor: populates the fields, and creates animators for all
	 * animating tiles on the board.
	 */
	public TileBoardView(final int w, final int h, final Level data) {
		setX(0);
		setY(0);
		width = w;
		setHeight(h);
		board = data;
		// Top-left of the centre tile where the player is drawn. For example, width 176 and tile
		// 16 give (176 - 16) >> 1 = 80.
		originX = getX() + ((width - Sprite.spriteSize) >> 1);
		originY = getY() + ((getHeight() - Sprite.spriteSize) >> 1);

		// One extra tile covers a partly shown column or row. For example, 176 / 16 + 1 = 12,
		// which is made odd as 13, giving halfCols 7.
		visibleCols = (w / Sprite.spriteSize) + 1;
		visibleRows = (h / Sprite.spriteSize) + 1;

		// Keep the visible area an odd number of tiles wide and high.
		if ((visibleCols % 2) == 0) {
			visibleCols++;
		}
		// One more than half, so the tile that scrolls in at the edge during a move is also drawn.
		halfCols = ((visibleCols - 1) >> 1) + 1;
		if ((visibleRows % 2) == 0) {
			visibleRows++;
		}
		halfRows = ((visibleRows - 1) >> 1) + 1;

		// One animator per block, in the same index order as the level's blocks.
		tileAnimators = new TileAnimator[data.blocks.length];
		for (int i = 0, c = tileAnimators.length; i < c; i++) {
			tileAnimators[i] = new TileAnimator(data.blocks[i]);
		}
	}

	/**
	 * Consumes every input.
	 */
	public final boolean handleInput(final int keyCode, final int action) {
		return true;
	}

	/**
	 * Draws the switches, and a highlight on switches next to the player while
	 * the player stands still.
	 */
	private void drawSwitches(final Graphics2 g, final int ox, final int oy) {
		for (int i = 0; i < board.switches.length; i++) {
			Sprite tile = board.tileAt(new Position(board.switches[i].x,
					board.switches[i].y));
			// Switches on visible tiles are drawn until picked up. Hidden ones are drawn only once the
			// level is won.
			if ((tile != null) && (tile.isVisible())) {
				Mover switch_ = board.switches[i];
				boolean won = board.won;

				if (!switch_.on && (won || !switch_.hidden)) {
					// Resets the clip, because paint narrows it to this widget's bounds.
					g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
					Sprite.draw(g, 0x25 + switch_.frame, 0, ox + switch_.x
							* Sprite.spriteSize, oy + switch_.y
							* Sprite.spriteSize);
				}

			} else if (board.moveDir == -1) {
				boolean neighboring = false;
				int sx = board.switches[i].x;
				int sy = board.switches[i].y;
				if (((board.playerX + 1) == sx) && (board.playerY == sy)) {
					neighboring = true;
				} else if (((board.playerX - 1) == sx)
						&& (board.playerY == sy)) {
					neighboring = true;
				} else if ((board.playerX == sx)
						&& ((board.playerY + 1) == sy)) {
					neighboring = true;
				} else if ((board.playerX == sx)
						&& ((board.playerY - 1) == sy)) {
					neighboring = true;
				}
				if (neighboring) {
					Mover switch_ = board.switches[i];

					if (!switch_.on) {
						g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
						Sprite.draw(g, 0x29, 0, ox + switch_.x
								* Sprite.spriteSize, oy + switch_.y
								* Sprite.spriteSize);
					}
				}
			}
		}
	}

	/**
	 * Converts board coordinates to pixels, via multiplying by the dimensions
	 * of the sprite.
	 */
	private static Position toPixels(final Position pos) {
		return new Position(pos.x * Sprite.spriteSize, pos.y
				* Sprite.spriteSize);
	}

	/**
	 * Converts any given coordinates for the board to screen coordinates.
	 */
	private Position toScreen(final Position pos) {
		Position playerPosition = toPixels(new Position(board.playerX,
				board.playerY));
		// Subtracts the scroll offset so that mid-move the board slides while the player stays at
		// originX/originY.
		int px = playerPosition.x - offsetX;
		int py = playerPosition.y - offsetY;
		return new Position(pos.x - px + originX, pos.y - py + originY);
	}

	/**
	 * Render the tiles onto the game screen.
	 */
	public final void paint(final Graphics2 g) {
		if (isRendering) {
			return;
		}
		// Holds the board's lock for the whole frame, so all drawing sees one board state against
		// code that also locks it.
		synchronized (board) {
			// Guard against re-entrant painting and flag that rendering is in
			// progress.
			isRendering = true;
			AppState.getInstance().resources.rendering = true;

			if (board.moveDir != -1) {
				long now = GameLoop.elapsedTime();
				long timeElapsed = now - board.timeStamp;
				// Advances the walking frame on the first frame of a move, or once
				// frameIntervalTicks have passed.
				if ((!(lastFrameTime != -1)
						|| !((GameLoop.elapsedTime() - lastFrameTime) < frameIntervalTicks))) {
					frameIndex++;
					frameIndex %= frameCount;
					// Frame 0 is the standing pose, so it is skipped while moving.
					if (frameIndex == 0) {
						frameIndex = 1;
					}
					lastFrameTime = now;
				}

				// Pixels travelled so far. For example, with tile 16 and frameTicks 10, 50 ticks
				// give 5 pixels, leaving an offset of 11.
				int numFrames = (int) (timeElapsed / frameTicks);
				offsetY = 0;
				offsetX = 0;
				// The offset is the distance still to cover, signed by direction, and it reaches
				// zero as the move completes.
				switch (board.moveDir) {
				case 0:
					offsetY = -(Sprite.spriteSize - numFrames);
					break;

				case 1:
					offsetX = -(Sprite.spriteSize - numFrames);
					break;

				case 2:
					offsetY = Sprite.spriteSize - numFrames;
					break;

				case 3:
					offsetX = Sprite.spriteSize - numFrames;
				}
			} else {
				offsetY = 0;
				offsetX = 0;
				frameIndex = 0;
				// -1 makes the next move advance a frame immediately.
				lastFrameTime = -1;
			}
			int ox = offsetX;
			int oy = offsetY;
			Graphics2 g2;

			g2 = g;

			// Set up the view.
			g.setColor(0);
			// clipRect intersects with the current clip rather than replacing it.
			g.clipRect(getX(), getY(), width, getHeight());

			// Screen position of board cell (0,0). For example, with width 176, tile 16, playerX 3
			// and ox 0: 88 - 48 - 8 = 32.
			int gridOriginX = getX() + (width >> 1) - (board.playerX
					* Sprite.spriteSize - ox) - (Sprite.spriteSize >> 1);
			int gridOriginY = (getY() + (getHeight() >> 1))
					- ((board.playerY * Sprite.spriteSize) - oy)
					- (Sprite.spriteSize >> 1);
			TileBoardView v;

			// Tiles drawn are halfCols/halfRows plus one on each side, clamped to the board, with
			// exclusive upper bounds. tiles is indexed [x][y].
			int minX = Math.max(0, board.playerX - halfCols - 1);
			int maxX = Math.min(board.tiles.length, board.playerX + halfCols
					+ 1);
			int y1 = Math.max(0, board.playerY - halfRows - 1);
			int y2 = Math.min(board.tiles[0].length, board.playerY + halfRows
					+ 1);

			v = this;
			Position pos = null;

			// Now start displaying the actual sprites.
			for (int x1 = minX; x1 < maxX; x1++) {
				for (int y = y1; y < y2; y++) {

					Sprite s1 = v.board.tiles[x1][y];
					Position px = toPixels((pos = new Position(x1, y)));
					px = v.toScreen(px);
					if (s1 != null) {
						// Solid tiles use frame 5 until won. Frames 0-4 are replaced by block
						// status: stuck on goal beats stuck, which beats free. Enemies are
						// ignored.
						int state = s1.frame;
						if ((s1.solid) && (!v.board.won)) {
							state = 5;
						} else {
							Vector ents = v.board.entitiesAt(x1, y);
							if (state <= 4) {
								Block b;

								state = 0;

								int completed = 0;

								int good = completed;
								int bad = good;
								for (Enumeration e = ents.elements(); e
										.hasMoreElements();) {
									Object next = e.nextElement();
									if (!(next instanceof Enemy)) {
										if (next instanceof Block) {
											b = (Block) next;
											if (b.stuck && b.onGoal) {
												++completed;
											} else if (b.stuck) {
												++bad;
											} else {
												++good;
											}
										}
									}
								}
								if (completed > 0) {
									state = 1;
								} else if (bad > 0) {
									state = 3;
								} else if (good > 0) {
									state = 2;
								}
							}
						}

						// A covered goal under the player uses frame 9. Elsewhere the bit length
						// of the ground type is added; for example, type 4 (binary 100) adds 3,
						// and type 0 adds nothing.
						if (v.board.isGoalCovered(pos)) {
							if ((pos.x == v.board.playerX)
									&& (pos.y == v.board.playerY)) {
								state = 9;
							} else {
								int ground = v.board.tileAt(pos).type;
								int goalNumber = 0;
								while (ground > 0) {
									ground >>= 1;
									goalNumber++;
								}
								state += goalNumber;
							}
						}

						// Pick the edge piece from the neighbouring tiles.
						try {
							int round = 0;
							int frame = 4;
							int sake = 0;
							boolean right = false;
							boolean left = false;
							boolean above = false;
							boolean bottom = false;
							try {
								Sprite t = board.tileAt(new Position(pos.x + 1,
										pos.y));
								if (t.frame == 10 || t.frame == 5 || t.frame == 6
										|| t.frame == 8) {
									round++;
									right = true;
								}
							} catch (Exception e) {
							}
							try {
								Sprite t = board.tileAt(new Position(pos.x,
										pos.y + 1));
								if (t.frame == 10 || t.frame == 5 || t.frame == 6
										|| t.frame == 8) {
									round++;
									bottom = true;
								}
							} catch (Exception e) {
							}
							try {
								Sprite t = board.tileAt(new Position(pos.x - 1,
										pos.y));
								if (t.frame == 10 || t.frame == 5 || t.frame == 6
										|| t.frame == 8) {
									round++;
									left = true;
								}
							} catch (Exception e) {
							}
							try {
								Sprite t = board.tileAt(new Position(pos.x,
										pos.y - 1));
								if (t.frame == 10 || t.frame == 5 || t.frame == 6
										|| t.frame == 8) {
									round++;
									above = true;
								}
							} catch (Exception e) {
							}
							// One neighbour selects frame 44, two select 45, more select 46.
							// Opposite pairs are forced to 46 below.
							if (round == 1) {
								frame = 44;
							}
							if (round == 2) {
								frame = 45;
							}
							if (round > 2) {
								frame = 46;
							}
							// Later checks override earlier ones: a single right neighbour wins,
							// and each corner pair sets its own orientation.
							if (above) {
								sake = 0;
							}
							if (bottom) {
								sake = 2;
							}
							if (left) {
								sake = 1;
							}
							if (right) {
								sake = 3;
							}
							if (above && left) {
								sake = 0;
							}
							if (above && right) {
								sake = 3;
							}
							if (bottom && left) {
								sake = 1;
							}
							if (bottom && right) {
								sake = 2;
							}
							if (bottom && above) {
								frame = 46;
							}
							if (left && right) {
								frame = 46;
							}
							Sprite.draw(g2, frame, sake, px.x, px.y);
						} catch (Exception e) {
						}
						// Frame 4 draws no base sprite.
						if (state != 4) {
							Sprite.draw(g2, state, s1.rotation, px.x, px.y);
						}
						// The tile's overlay is skipped on the player's own cell.
						if ((s1.state != 0)
								&& ((v.board.playerX != x1) || (v.board.playerY != y))) {
							Sprite.draw(g2, s1.state, 0, px.x, px.y);
						}
					}
				}
			}
			g2 = g;
			v = this;

			// While pushing, the player tile's overlay is drawn one tile beyond the centre in the
			// move direction. When standing still it is not shifted.
			if (board.isPushing()) {
				int ox1 = v.originX;
				int oy1 = v.originY;
				Sprite pc = v.board.tiles[v.board.playerX][v.board.playerY];
				int ds = Sprite.spriteSize;

				switch (board.moveDir) {
				case 0:
					oy1 -= ds;
					break;
				case 1:
					ox1 -= ds;
					break;
				case 3:
					ox1 += ds;
					break;
				case 2:
					oy1 += ds;
					break;
				}
				Sprite.draw(g2, pc.state, 0, ox1, oy1);
			}

			// Starts up to six cells further left and up, so animations anchored just outside the
			// drawn range still appear.
			int effectsMinX = Math.max(0, minX - 6);
			int effectsMinY = Math.max(0, y1 - 6);

			v = this;
			// Now do the effects.
			for (int x = effectsMinX; x < maxX; x++) {
				for (int y = effectsMinY; y < y2; y++) {
					pos = new Position(x, y);
					Sprite t = v.board.tiles[x][y];
					Position p = v.toScreen(toPixels(pos));
					if ((t != null) && (t.animation != null)) {
						t.animation.draw(g2, p.x, p.y);
					}
				}
			}
			// Draw order sets layering: tiles, push overlay, animations, switches, collectables,
			// arrows, player, tile animators, enemies, then the goal overlay on top.
			drawSwitches(g, gridOriginX, gridOriginY);
			v = this;
			final Graphics2 g3 = g;
			// Collectables are drawn only on visible tiles and until collected.
			for (int i = 0; i < v.board.collectables.length; i++) {
				Sprite tile;
				if ((((tile = v.board.tileAt(new Position(v.board.collectables[i].x,
						v.board.collectables[i].y))) != null)) && (tile.isVisible())) {

					Collectable collectable = v.board.collectables[i];

					if (!collectable.collected) {
						g3.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
						Sprite.draw(g3, (42), 0, gridOriginX + collectable.x
								* Sprite.spriteSize, gridOriginY + collectable.y
								* Sprite.spriteSize);
					}
				}
			}
			drawDoorArrows(g, gridOriginX, gridOriginY);
			drawPlayer(g);

			v = this;
			int max = tileAnimators.length;
			for (int i = 0; i < max; i++) {
				// Animators receive the drawn tile range and the grid origin.
				v.tileAnimators[i].draw(g, minX, y1, maxX, y2, gridOriginX,
						gridOriginY);
			}

			v = this;
			for (int i = 0; i < v.board.enemies.length; i++) {
				v.board.enemies[i].draw(g, gridOriginX, gridOriginY);
			}
			drawOverlays(g);
		}
		// Allow painting again.
		isRendering = false;
	}

	/**
	 * Draws the overlay, which displays the collected goals at the bottom right
	 * of the screen as you complete them.
	 */
	private void drawOverlays(final Graphics2 g) {
		// Icons are laid right to left from the bottom-right corner. Switch icons are spaced one
		// pixel wider than collectable icons.
		int switches = board.switches == null ? 0 : board.switches.length;
		int x = ScreenInfo.width - Sprite.spriteSize;
		int y = ScreenInfo.height - Sprite.spriteSize;

		for (int i = 0; i < switches; i++) {
			if (board.switches[i].on) {
				g.drawImage(checkerTile, x, y, Graphics.TOP | Graphics.LEFT);
				Sprite.draw(g, (0x25 + i), 0, x, y);
				x -= Sprite.spriteSize + 1;
			}
		}
		for (int i = 0; i < board.collectables.length; i++) {
			if (board.collectables[i].collected) {
				g.drawImage(checkerTile, x, y, Graphics.TOP | Graphics.LEFT);
				Sprite.draw(g, 0x2a, 0, x, y);
				x -= Sprite.spriteSize;
			}
		}
	}

	/**
	 * Draws an arrow for each visible door, pointing in the door's
	 * direction, plus one arrow at the board's end cell.
	 */
	private void drawDoorArrows(final Graphics2 g, final int ox, final int oy) {
		for (int i = 0; i < board.doors.length; i++) {
			Door door = board.doors[i];

			// Doors are shown unless hidden, and locked ones only once Level.solved. The
			// arrow points in the door's direction, and it sits on the neighbouring
			// cell.
			if (!door.hidden
					&& ((!door.locked) || (Level.solved))) {
				int direction = door.direction;
				Position pos = board.neighbour(door.x, door.y, direction);
				drawDirectionalArrow(pos, direction, g, ox, oy);
			}
		}
		// One arrow is always drawn at the end cell (endX/endY) in direction 1.
		drawDirectionalArrow(
				new Position(board.endX, board.endY), 1, g, ox, oy);
	}

	/**
	 * Draws an arrow at `x,y', in the direction of `dir'. `ox, oy' specify the
	 * current offsets..
	 */
	private static void drawDirectionalArrow(final Position coords,
			final int dir, final Graphics2 g, final int ox, final int oy) {
		// Slides 0..spriteSize-1 pixels once per second. For example, tile 16 at 500 ms gives 8.
		int f = (int) ((GameLoop.elapsedTime() % 1000L) * Sprite.spriteSize / 1000L);
		int dx = 0, dy = 0, df = 0;

		switch (dir) {
		case 0:
			dy = f;
			break;
		case 1:
			dx = f;
			break;
		case 2:
			dy = 0 - f;
			break;
		case 3:
			dx = 0 - f;
			break;
		}

		// Frame is (dir + 2) % 4. An unknown dir gets no slide and frame 0.
		switch (dir) {
		case 0:
			df = 2;
			break;
		case 1:
			df = 3;
			break;
		case 2:
			df = 0;
			break;
		case 3:
			df = 1;
			break;
		}
		Sprite.draw(g, 0x2b, df, coords.x * Sprite.spriteSize + ox + dx,
				coords.y * Sprite.spriteSize + oy + dy);
	}

	/**
	 * Draws the player's sprite at the centre of the view.
	 */
	private void drawPlayer(final Graphics2 g) {
		// Clips to one tile so only one cell of the sheet shows. For example, frameIndex 2 and
		// prevDir 1 give frame 9, and the sheet is shifted 144 pixels left.
		g.setClip(originX, originY, Sprite.spriteSize, Sprite.spriteSize);
		int frame = (frameIndex << 2) + board.prevDir;
		if (!board.isPushing()) {
			g.drawImage(normalSheet,
					originX - frame * Sprite.spriteSize, originY, Graphics.TOP
							| Graphics.LEFT);
		} else {
			// The push sheet is indexed one group of four lower than the walking sheet.
			frame -= 4;
			g.drawImage(pushSheet,
					originX - frame * Sprite.spriteSize, originY, Graphics.TOP
							| Graphics.LEFT);
		}
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
	}

	/**
	 * Check for modal. We're modal.
	 */
	public final boolean isModal() {
		return true;
	}

	/**
	 * Rejects sheets that are not one tile high, not whole tiles wide, or without a multiple of
	 * four frames (four per frame group).
	 */
	private static Image loadSheet(final String resource) throws IOException {
		Image sheet = Image.createImage(resource);
		if (sheet.getHeight() != Sprite.spriteSize) {
			throw new IllegalStateException((new StringBuffer())
					.append("Spritesheet ").append(resource).append(
							" needs to be same height as the tiles.")
					.toString());
		}
		if (sheet.getWidth() % Sprite.spriteSize != 0) {
			throw new IllegalStateException((new StringBuffer())
					.append("Spritesheet ").append(resource).append(
							" width needs to be exact multiple of height.")
					.toString());
		}
		int fc = sheet.getWidth() / Sprite.spriteSize;

		if (fc % 4 != 0) {
			throw new IllegalStateException((new StringBuffer()).append(
					"Spritesheet ").append(resource).append(
					" number of frames must be exact multiple of 4, but was ")
					.append(fc).append(".").toString());
		}
		return sheet;
	}

	static {
		try {
			normalSheet = loadSheet("/res/lewis_normal.png");
			// Frames per direction. A full walking cycle lasts stepDelay; for example, 16 frames
			// give 4, and stepDelay 200 gives 50 ticks each.
			frameCount = (normalSheet.getWidth() / Sprite.spriteSize) / 4;
			frameIntervalTicks = GameLoop.stepDelay / frameCount;
			pushSheet = loadSheet("/res/lewis_push.png");
		} catch (IOException ioex) {
			// A failure here fails class initialisation, so this view can never be created.
			throw new IllegalStateException(
					"Couldn't find the Lewis spritesheets.");
		}
	}
}
