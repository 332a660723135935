package unnamed;

/**
 * moves the player through a door: to the cell the exit door faces, facing its direction, then
 * resumes the clock that startTransition paused.
 */
public final class Transition implements Runnable {

    private final GameLoop loop;

    private final Door exit;

    /**
     * target is the door the player came through; the move needs only the exit.
     */
    public Transition(GameLoop loop, Door exit, Door target) {
        this.loop = loop;
        this.exit = exit;
    }

    public void run() {
        Level level = loop.level;
        synchronized (level) {
            Position p = level.positionOf(exit);
            level.playerX = p.x;
            level.playerY = p.y;
            level.prevDir = exit.direction;
            level.moveDir = -1;
        }
        GameLoop.resumeClock();
    }
}
