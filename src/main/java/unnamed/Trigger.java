/*
 * Holds tile triggers that show a localized popup when fired, and static readers that fill a Level
 * from a DataInputStream section by section. Each reader first reads an int count and then its
 * records, so the readers must be called in the order their sections appear in the stream.
 * readCellGrid creates the tiles that readTileFlags, readHoles and readTriggers index into, so it
 * must run before them. readTriggers attaches stream triggers to tiles and then adds four message
 * triggers at fixed cells.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Trigger {

    public int type; // 1=on step, 2=on covered goal, 3=on blocked move
    /**
     * Only an armed trigger fires; the no-argument constructor leaves it unarmed with type 0.
     */
    public boolean armed;
    private String message;
    /**
     * When set, the trigger disarms itself after its first successful fire.
     */
    private boolean oneShot;

    private Trigger(final int type, final String message, final boolean oneShot) {
        armed = true;
        this.type = type;
        this.message = message;
        this.oneShot = oneShot;
    }

    public Trigger() {
    }

    /**
     * The message key is localized, and that result is localized again before the popup shows.
     * Returns true only when a popup was shown.
     */
    public final boolean fire(final GameLoop parent) {
        if (armed) {
            final MessagePopup window =
                new MessagePopup(parent, Strings.localize(Strings.localize(this.message)));
            window.show();

            if (oneShot) {
                armed = false;
            }
            return true;
        }
        return false;
    }

    public static void readCollectables(DataInputStream src, Level level) throws IOException {
        // Each record is a string, x, y and a byte; the string and byte are skipped, so only the
        // position is kept.
        final int count = src.readInt();

        level.collectables = new Collectable[count];
        for (int i = 0 ; i < count; i++) {
            src.readUTF();
            final int x = src.readInt();
            final int y = src.readInt();
            src.readByte();

            level.collectables[i] = new Collectable(x, y);
        }
    }

    /**
     * The effect list is present in the stream only when a tile already exists at the trigger
     * cell. Tiles must therefore be loaded first, or the effect count is read from the wrong
     * bytes.
     */
    public static void readTriggers(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();
        level.triggerCells = new Position[count];

        for (int i = 0; i < count; ++i) {
            Sprite tile;
            final int x = src.readInt();
            final int y = src.readInt();
            level.triggerCells[i] = new Position(x, y);

            if ((tile = level.tileAt(level.triggerCells[i])) != null) {
                final int size = src.readInt();
                for (int j = 0; j < size; ++j) {
                    final int type = src.readInt();
                    final boolean oneShot = src.readBoolean();
                    // The stored index is one-based; zero means no effect, so that trigger is read
                    // but not attached. Triggers from the stream carry an empty message.
                    final int index = src.readInt() - 1;

                    final Trigger trigger = new Trigger(type, "", oneShot);
                    if (index >= 0) {
                         tile.addEffect(trigger);
                     }
                }
            }
        }

        // Fixed trigger positions replace the ones read above
        level.triggerCells = new Position[4];

        // These four cells must already hold tiles, since effects are added to tileAt's result
        // directly.
        level.triggerCells[0] = new Position(11, 71);
        level.triggerCells[1] = new Position(11, 80);
        level.triggerCells[2] = new Position(11, 81);
        level.triggerCells[3] = new Position(45, 113);

        final Trigger releaseMsg = new Trigger(1, "TRIGGER_GUARD_WARNING", true);
        // puzzleAlert is one instance shared by two tiles, so being one-shot, firing it from
        // either tile disarms it for both.
        final Trigger puzzleAlert = new Trigger(1, "TRIGGER_DUMB_WAITER", true);
        final Trigger spawnMsg = new Trigger(3, "TRIGGER_CHUTE_TOO_SOON", true);

        level.tileAt(level.triggerCells[0]).addEffect(releaseMsg);
        level.tileAt(level.triggerCells[1]).addEffect(puzzleAlert);
        level.tileAt(level.triggerCells[2]).addEffect(puzzleAlert);
        level.tileAt(level.triggerCells[3]).addEffect(spawnMsg);
    }

    public static void readMovers(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();
        level.switches = new Mover[count];

        for (int i = 0; i < count; ++i) {
            // Each record is flip, direction, x and y; the movers become level.switches, which run
            // checks for player contact and facing.
            final boolean flip = src.readBoolean();
            final byte dir = src.readByte();
            final int x = src.readInt();
            final int y = src.readInt();

            level.switches[i] = new Mover(x, y, dir, flip);
        }
    }

    public static void readHoles(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();
        level.holes = new Position[count];

        for (int i = 0; i < count; ++i) {
            Sprite tile;
            final int x = src.readInt();
            final int y = src.readInt();

            level.holes[i] = new Position(x, y);
            // Frame 34 marks a hole and is what tryMove accepts as a push destination. A hole
            // without a tile is recorded with no tile change.
            if ((tile = level.tiles[x][y]) != null) {
                tile.frame = 34;
                tile.rotation = 0;
            }
        }
    }

    public static void readEnemies(DataInputStream src, Level level) throws IOException {
        final int count  = src.readInt();
        level.enemies = new Enemy[count];

        for (int i = 0; i < count; ++i) {
            level.enemies[i] = new Enemy(src);
        }
    }

    public static void readBlocks(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();
        level.blocks = new Block[count];

        for (int i = 0; i < count; ++i) {
            // Each Block reads its own record from the stream.
            level.blocks[i] = new Block(src);
        }
    }

    public static void readDoors(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();
        level.doors = new Door[count];

        for (int i = 0; i < count; ++i) {
            final int x = src.readInt();
            final int y = src.readInt();
            final int thirdLink = src.readInt();
            final int firstLink = src.readInt();
            final int secondLink = src.readInt();
            final boolean open = src.readBoolean();
            final boolean locked = src.readBoolean();
            final byte dir = src.readByte();

            // The stream order (x, y, thirdLink, firstLink, secondLink, open, locked, dir) differs
            // from the constructor's argument order.
            level.doors[i] = new Door(firstLink, secondLink, x, y, thirdLink, open, locked, dir);
        }
    }

    public static void readCellGrid(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();
        // The header is the record count, the size of moveLog, and an ignored int. moveLog needs
        // room for every marker record, since targetIndex grows by one per marker.
        level.moveLog = new CellMarker[src.readInt()];
        src.readInt();

        int targetIndex = 0;
        for (int i = 0; i < count; i++) {
            Sprite tile;
            String name = null;
            boolean hasName;
            final int x = src.readInt();
            final int y = src.readInt();
            final byte rotation = src.readByte();
            final boolean marker = src.readBoolean();
            final byte frame = src.readByte();

            // Fetch animation name - if present
            hasName = src.readBoolean();
            // The name is read only when the flag is set, so name stays null otherwise.
            if (hasName) {
                name = src.readUTF();
                TextResource.preload(name);
            }

            // Cells are created on first reference, and later records for the same cell update the
            // existing tile.
            if ((tile = level.tiles[x][y]) == null) {
                tile = level.tiles[x][y] = new Sprite();
            }

            if (marker) {
                // A marker stores its frame as the tile's state, the value allTargetsFilled checks
                // for being non-zero.
                level.moveLog[targetIndex] = new CellMarker(frame, new Position(x, y));

                tile.state = frame;
                targetIndex++;
            } else if (frame == -1) {
                // A frame of -1 resets the cell but keeps the record's rotation.
                resetCell(tile);
                tile.rotation = rotation;
            } else {
                // frame is a signed byte, so bit 7 is set for every negative value; -1 was
                // already handled above.
                if ((frame & 0x80) > 0) {
                    // Other negative frames load an animation from name, which is null when no
                    // name was read, and leave rotation unchanged.
                    tile.animation = new TextResource(name);
                    resetCell(tile);
                } else {
                    tile.rotation = rotation;
                    tile.frame = frame;
                }
            }
        }
    }

    /**
     * Sets the flags of listed cells, which readCellGrid must already have created.
     */
    public static void readTileFlags(DataInputStream src, Level level) throws IOException {
        final int count = src.readInt();

        for (int i = 0; i < count; ++i) {
            final int x = src.readInt();
            final int y = src.readInt();
            final Sprite tile = level.tiles[x][y];

            // Each record is x and y, then the type byte and the solid, liquid and requiresWin
            // flags.
            tile.type = src.readByte();
            tile.solid = src.readBoolean();
            tile.liquid = src.readBoolean();
            tile.requiresWin = src.readBoolean();
        }
    }

    /**
     * Sets frame to 0 only for a visible cell, but always deactivates it.
     */
    private static void resetCell(final Sprite cell) {
        if (cell.isVisible()) {
            cell.frame = 0;
        }
        cell.active = false;
    }
}
