package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Builds a level in the level.dat format that GameScreen.load reads (big-endian, as
 * DataInputStream reads it); tests build small levels with it, and main() writes the shipped one.
 */
@SuppressWarnings("unchecked")
public final class LevelWriter
{
    // sections in file order after the header: cells, tile flags, holes, triggers, movers,
    // collectables, enemies, doors, blocks
    private final ByteArrayOutputStream[] sections = new ByteArrayOutputStream[9];
    private final int[] counts = new int[9];
    private final Hashtable tiles = new Hashtable();
    private int[] header = {46, 114, 0, 0, 0, 0, 0};
    private int markers;
    private ByteArrayOutputStream out;

    public LevelWriter()
    {
        for (int i = 0; i < sections.length; i++)
            sections[i] = new ByteArrayOutputStream();
    }

    /** grid size, start cell and facing (0 up, 1 left, 2 down, 3 right), end cell. */
    public LevelWriter header(int width, int height, int startX, int startY, int startDir, int endX, int endY)
    {
        header = new int[] {width, height, startX, startY, startDir, endX, endY};
        return this;
    }

    /**
     * one cell record: rotation is the record's first byte, frame its second (0-4 floor, 9 goal,
     * 5/6/8/10 wall, -1 inactive, another negative value with a name animates).
     */
    public LevelWriter cell(int x, int y, int rotation, boolean marker, int frame, String name)
    {
        tiles.put(x + "," + y, this);
        if (marker)
            markers++;
        section(0).i(x).i(y).b(rotation).z(marker).b(frame).z(name != null);
        return name == null ? this : s(name);
    }

    public LevelWriter floor(int x, int y)
    {
        return cell(x, y, 0, false, 0, null);
    }

    public LevelWriter wall(int x, int y)
    {
        return cell(x, y, 0, false, 6, null);
    }

    /** fills x0..x1, y0..y1 (inclusive) with cells of the given frame. */
    public LevelWriter rect(int x0, int y0, int x1, int y1, int frame)
    {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                cell(x, y, 0, false, frame, null);
        return this;
    }

    /** a pushable item (marker cell, sprite frame 33) on a floor cell. */
    public LevelWriter item(int x, int y)
    {
        return cell(x, y, 0, true, 33, null);
    }

    /** an animated, not walkable cell showing /res/name.png. */
    public LevelWriter animated(int x, int y, String name)
    {
        return cell(x, y, 0, false, -2, name);
    }

    /** floors at the cells the code adds fixed triggers to: (11,71), (11,80), (11,81), (45,113). */
    public LevelWriter fixedCells()
    {
        return floor(11, 71).floor(11, 80).floor(11, 81).floor(45, 113);
    }

    public LevelWriter flags(int x, int y, int type, boolean solid, boolean liquid, boolean requiresWin)
    {
        return section(1).i(x).i(y).b(type).z(solid).z(liquid).z(requiresWin);
    }

    public LevelWriter hole(int x, int y)
    {
        return section(2).i(x).i(y);
    }

    /** a trigger record with one effect; the effect is written only if a cell was added there. */
    public LevelWriter trigger(int x, int y, int type, boolean oneShot, int index)
    {
        section(3).i(x).i(y);
        return tiles.get(x + "," + y) == null ? this : i(1).i(type).z(oneShot).i(index);
    }

    /** a key switch; frame 0..3 draws sprite 37 + frame. */
    public LevelWriter mover(int x, int y, int frame, boolean hidden)
    {
        return section(4).z(hidden).b(frame).i(x).i(y);
    }

    public LevelWriter collectable(String name, int x, int y)
    {
        return section(5).s(name).i(x).i(y).b(0);
    }

    public LevelWriter enemy(int x, int y, int dir, int range, int period, boolean blocking)
    {
        return section(6).i(x).i(y).b(dir).i(range).i(period).z(blocking);
    }

    /** links a, b, c are 1-based door indexes, 0 = none. */
    public LevelWriter door(int x, int y, int a, int b, int c, boolean open, boolean locked, int dir)
    {
        return section(7).i(x).i(y).i(c).i(a).i(b).z(open).z(locked).b(dir);
    }

    public LevelWriter watcher(int x, int y, int dir, int period, boolean pushed, boolean stuck, boolean onGoal, boolean blocking)
    {
        return section(8).i(x).i(y).b(dir).i(period).z(pushed).z(stuck).z(onGoal).z(blocking);
    }

    public byte[] toBytes()
    {
        out = new ByteArrayOutputStream();
        for (int k = 0; k < header.length; k++)
            i(header[k]);
        i(counts[0]).i(markers).i(0);
        for (int k = 0; k < sections.length; k++)
        {
            if (k > 0)
                i(counts[k]);
            byte[] data = sections[k].toByteArray();
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private LevelWriter section(int index)
    {
        counts[index]++;
        out = sections[index];
        return this;
    }

    private LevelWriter i(int v)
    {
        return b(v >> 24).b(v >> 16).b(v >> 8).b(v);
    }

    private LevelWriter b(int v)
    {
        out.write(v);
        return this;
    }

    private LevelWriter z(boolean v)
    {
        return b(v ? 1 : 0);
    }

    /** writeUTF for ASCII text: a two-byte length, then the characters. */
    private LevelWriter s(String v)
    {
        b(v.length() >> 8).b(v.length());
        for (int k = 0; k < v.length(); k++)
            b(v.charAt(k));
        return this;
    }

    /**
     * Writes the shipped level to args[0]. Map (x right, y down; 46 x 114):
     * start (3,5) facing right, in room A (floor 2..6 x 2..8, wall ring x 1/7, y 1/9).
     * item (5,5), hole (7,5): hold right from the start to solve. liquid (5,7), solid (2,2),
     * requiresWin gate (4,9) -> (4,10) -> corridor y=11, x 4..38.
     * collectable 1 (8,12). doors (1-based): 1 (13,12) open, up, -> 2; 2 (14,14) open, down, -> 1,
     * in room P (13..15 x 15..17) with switch 0 at (15,17). 3 (18,10) closed, down, -> 4 (fire
     * facing up from (18,11)); 4 (18,7) closed, up, -> 3, in room Q (16..21 x 3..6) with switch 1
     * at (20,4). water (22,10), (23,10). 5 (24,12) open, up, links 2, 4, 6 (choice popup).
     * 7 (30,12) open, locked, up, -> 8; 8 (31,14) closed, down, -> 7, in room R (29..33 x 15..17)
     * with collectable 2 at (33,17). (36,12) key-locked type 2 (switch 1) into room E
     * (35..38 x 13..17): enemy from (35,15) right 3 cells and back, 600 ms a step, blocking;
     * goal (36,18) type 1 (switch 0) with a type-2 trigger. corridor x=11, y 12..113:
     * (11,71) guard warning; room W (6..16 x 72..78): blocking watcher (14,75) turning every
     * 3000 ms from left, alerted watcher (8,75) fixed facing left (fan x 5..7: stay out);
     * (11,80)/(11,81) dumb waiter; 6 (12,81) open, left, -> 5. corridor y=113, x 11..44;
     * end (45,113) key-locked type 1 (switch 0; refused move shows the chute message).
     */
    public static void main(String[] args) throws IOException
    {
        LevelWriter w = new LevelWriter().header(46, 114, 3, 5, 3, 45, 113);
        // room A: wall ring with the hole and the gate in it
        w.rect(1, 1, 7, 1, 6).rect(1, 9, 3, 9, 6).rect(5, 9, 7, 9, 6);
        w.rect(1, 2, 1, 8, 6).rect(7, 2, 7, 4, 6).rect(7, 6, 7, 8, 6);
        w.rect(2, 2, 6, 8, 0).floor(7, 5).floor(4, 9).floor(4, 10).item(5, 5);
        // corridor and rooms
        w.rect(4, 11, 38, 11, 0).floor(8, 12);
        w.floor(13, 12).floor(14, 14).rect(13, 15, 15, 17, 0);
        w.floor(18, 10).floor(18, 7).rect(16, 3, 21, 6, 0);
        w.animated(22, 10, "water").animated(23, 10, "water").floor(24, 12);
        w.floor(30, 12).floor(31, 14).rect(29, 15, 33, 17, 0);
        w.floor(36, 12).rect(35, 13, 38, 17, 0).cell(36, 18, 0, false, 9, null);
        // the way down, the watchers' room and the way to the end
        w.rect(11, 12, 11, 71, 0).rect(6, 72, 16, 78, 0).rect(11, 79, 11, 113, 0).floor(12, 81);
        w.rect(12, 113, 45, 113, 0);

        w.flags(2, 2, 0, true, false, false).flags(5, 7, 0, false, true, false);
        w.flags(4, 9, 0, false, false, true).flags(36, 12, 2, false, false, false);
        w.flags(36, 18, 1, false, false, false).flags(45, 113, 1, false, false, false);
        w.hole(7, 5).trigger(36, 18, 2, true, 1);
        w.mover(15, 17, 0, false).mover(20, 4, 1, false);
        w.collectable("coin", 8, 12).collectable("coin", 33, 17);
        w.enemy(35, 15, 3, 3, 600, true);
        w.door(13, 12, 2, 0, 0, true, false, 0).door(14, 14, 1, 0, 0, true, false, 2);
        w.door(18, 10, 4, 0, 0, false, false, 2).door(18, 7, 3, 0, 0, false, false, 0);
        w.door(24, 12, 2, 4, 6, true, false, 0).door(12, 81, 5, 0, 0, true, false, 1);
        w.door(30, 12, 8, 0, 0, true, true, 0).door(31, 14, 7, 0, 0, false, false, 2);
        w.watcher(14, 75, 1, 3000, false, false, false, true);
        w.watcher(8, 75, 1, 0, true, true, false, false);

        FileOutputStream file = new FileOutputStream(args[0]);
        file.write(w.toBytes());
        file.close();
    }
}
