package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's screen: loads the level, shows the board, clock and back arrow, and runs the loop.
 */
public final class GameScreen extends Screen
{
    public GameLoop loop;
    private TileBoardView board;
    private ClockDisplay clock;
    private BackArrowOverlay backArrow;

    public final boolean isModal()
    {
        return false;
    }

    public final void enter() throws Exception
    {
        DataInputStream src = new DataInputStream(getClass().getResourceAsStream("/res/level.dat"));
        Level level = load(src);
        src.close();
        level.reset();
        loop = new GameLoop(level);
        AppState.setProperty("gameEngine", loop);

        ScreenHandler navigator = AppState.getInstance().navigator;
        board = new TileBoardView(ScreenInfo.width, ScreenInfo.height, level);
        clock = new ClockDisplay();
        backArrow = new BackArrowOverlay(this);
        navigator.show(board);
        navigator.show(clock);
        navigator.show(backArrow);

        new Thread(loop).start();
        Level.showBriefing(loop);
    }

    public final void resume()
    {
    }

    public final void dispose()
    {
        loop.running = false;
        ScreenHandler navigator = AppState.getInstance().navigator;
        navigator.close(board);
        navigator.close(clock);
        navigator.close(backArrow);
    }

    /**
     * Reads level.dat: the header (width, height, start x, y and direction, end x and y), then
     * every section through the Trigger readers. The order is fixed by the file format.
     */
    static Level load(DataInputStream src) throws IOException
    {
        Level level = new Level();
        int width = src.readInt();
        int height = src.readInt();
        level.tiles = new Sprite[width][height];
        level.startX = src.readInt();
        level.startY = src.readInt();
        level.startDir = src.readInt();
        level.endX = src.readInt();
        level.endY = src.readInt();

        Trigger.readCellGrid(src, level);
        Trigger.readTileFlags(src, level);
        Trigger.readHoles(src, level);
        Trigger.readTriggers(src, level);
        Trigger.readMovers(src, level);
        Trigger.readCollectables(src, level);
        Trigger.readEnemies(src, level);
        Trigger.readDoors(src, level);
        Trigger.readBlocks(src, level);
        return level;
    }
}
