/*
 * Runs the game's update loop on its own thread and keeps a pausable game clock in static fields.
 * Each pass of run locks the shared Level, then updates enemies and handles fire-key door actions,
 * the finish check, collisions, pickups, switches, stepped player movement, tile triggers and
 * pushes, then updates blocks and yields. Player steps go through tryMove, which checks the target
 * cell and back-dates the level's time stamp so steps stay evenly spaced. pauseClock and
 * resumeClock nest by counting, and elapsedTime subtracts all paused time, so code that pauses the
 * clock around transitions or pushes keeps that time out of the finishing time and the ten-minute
 * limit.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

public class GameLoop implements Runnable {

    /**
     * Checked at the top of each pass; once false, run returns after the current pass finishes.
     */
    public boolean running = true;
    /**
     * Shared with the tasks and popups started from run, such as GameOverMenu and PushAction; run
     * holds its lock for each pass.
     */
    public Level level;
    /**
     * Minimum milliseconds between consecutive steps while a direction is held; run compares it
     * with the time since level.timeStamp.
     */
    public static int stepDelay = 350;
    /**
     * Number of outstanding pauseClock calls; the clock counts as paused while this is above zero.
     */
    private static int pauseDepth = 0;

    /**
     * Total milliseconds spent paused, subtracted from wall-clock time by elapsedTime.
     */
    private static long pausedTotal = 0L;

    /**
     * Wall-clock time of the outermost pauseClock call, set only when the depth goes from zero to
     * one.
     */
    private static long pauseStart;

    // Time the game started, in milliseconds
    private static long startTime;

    /**
     * Key under which the best finishing time is kept in AppState and saved.
     */
    private static String bestTimeKey = "bestTime";

    // Initialize with level and record the start time
    public GameLoop(final Level level) {
        this.level = level;

        // startTime is static, so constructing a loop restarts the ten-minute limit and the
        // finishing-time base for every instance.
        startTime = System.currentTimeMillis();
    }

    // Returns whether the current player movement was successful
    private boolean tryMove(final long delayTime) {
        final int x = this.level.playerX;
        final int y = this.level.playerY;
        final int keys = AppState.getInstance().navigator.getKeyStates();
        // Directions: 0 up, 1 left, 2 down, 3 right
        final int dir = (keys & GameCanvas.LEFT_PRESSED) > 0 ? 1 : (keys & GameCanvas.RIGHT_PRESSED) > 0 ? 3
            : (keys & GameCanvas.UP_PRESSED) > 0 ? 0 : (keys & GameCanvas.DOWN_PRESSED) > 0 ? 2 : -1;
        // Keys are checked in the order left, right, up, down, so holding left and up yields dir 1
        // and the target (x - 1, y); with no key, dir is -1 and the method returns false below.
        final int dX = dir == 1 ? x - 1 : dir == 3 ? x + 1 : x;
        final int dY = dir == 0 ? y - 1 : dir == 2 ? y + 1 : y;

        if (dir == -1) {
            return false;
        }

        // prevDir is updated even when the move later fails, so pressing toward a wall still turns
        // the player; the switch check in run uses prevDir to find the facing cell.
        this.level.prevDir = dir;

        final Position target = new Position(dX, dY);
        
        // Cannot move onto a tile whose type is not enabled
        Sprite tile = this.level.tileAt(new Position(dX, dY));

        // Type 0 and a type equal to the all-switches mask always pass; any other type passes only
        // when it matches the current switch mask.
        final boolean locked =
            tile != null
                && tile.type != 0
                && tile.type != this.level.allSwitchesMask()
                && !this.level.matchesSwitchMask(tile.type);

        if (locked) {
            // Fire any enabled blocked-move triggers
            final Enumeration triggers = tile.getEffects().elements();
            while (triggers.hasMoreElements()) {
                final Trigger trigger = (Trigger) triggers.nextElement();
                // Only armed type 3 (blocked move) triggers fire here, and the move is refused
                // whether or not any trigger fires.
                if (trigger.armed) {
                    switch (trigger.type) {
                        case 3:
                            trigger.fire(this);
                            break;
                    }
                }
            }
            return false;
        }

        // Make sure directional requirements are met
        boolean valid = false;

        // A missing tile refuses the move; otherwise the checks run in the order door, visibility,
        // win requirement, covered goal, then push room.
        tile = this.level.tileAt(target);
        if (tile == null) {
            valid = false;
        } else {
            Door door = this.level.doorAt(dX, dY);

            // A door at the target blocks only while it is closed; a cell without a door is not
            // blocked by this check.
            if (door != null && !door.open) {
                valid = false;
            } else if (!tile.isVisible()) {
                valid = false;
            } else if (tile.requiresWin && !this.level.won) {
                valid = false;
            } else if (this.level.isGoalCovered(target) && !this.level.matchesSwitchMask(tile.type)) {
                valid = false;
            } else {
                // A tile with state holds a pushable item. The move is allowed only if the next
                // cell in the same direction exists, has no state, and has frame 0 to 4 or frame 34.
                if (tile.hasState()) {
                    // neighbour gives the cell beyond the target in the same direction, where the
                    // item would land. Frame 34 is the frame readHoles gives hole cells, so items
                    // can be pushed into holes.
                    Position next = this.level.neighbour(dX, dY, dir);
                    Sprite cell = next.x >= this.level.tiles.length ? null
                                : next.y >= this.level.tiles[next.x].length ? null : this.level.tiles[next.x][next.y];

                    if (cell == null) {
                        valid = false;
                    } else if (cell.hasState()) {
                        valid = false;
                    } else {
                        valid = cell.frame <= 4 || cell.frame == 34;
                    }
                } else {
                    valid = true;
                }
            }
        }

        if (!valid) {
            return false;
        }

        // Commit the move
        this.level.playerX = dX;
        this.level.playerY = dY;
        this.level.moveDir = this.level.prevDir = dir;
        // Back-dating by delayTime carries leftover time into the next step. For example, with
        // stepDelay 350, a step taken at 380 ms passes an excess of 30, so the next step starts
        // counting 30 ms early.
        this.level.timeStamp = GameLoop.elapsedTime() - delayTime;
        return true;
    }

    // Returns the door to transition to, or shows the door's popup when it links to several
    private Door resolveDoor(final Door linked, final boolean alt) {
        // A door comes back only for an open single-link door, or for any single-link door when
        // alt is true; run passes true for the fire key and false when the player walks onto a
        // door.
        if (linked == null) {
            return null;
        }
        Door next = null;
        // A locked door leads nowhere until Level.solved is set, even with alt.
        if (linked.locked && !Level.solved) {
            next = null;
        } else {
            final int size = linked.linkCount();

            if (linked.open || alt) {
                // Grab target door reference
                final int index = linked.linkAt(0) - 1;

                // Initiate transition if only one door is linked to
                if (size == 1) {
                    // Links are stored one-based, so link 1 selects doors[0]. With several links,
                    // a MessagePopup built from the door is shown instead and null is returned.
                    next = this.level.doors[index];
                } else {
                    (new MessagePopup(this, this.level, linked)).show();
                }
            }
        }
        return next;
    }

    /**
     * Returns the first entity whose blocking flag is set, or null when none is; each element is
     * treated as a Blocker.
     */
    private static Blocker findActiveSprite(final Vector candidates) {
        for (Enumeration items = candidates.elements(); items.hasMoreElements();) {
            final Blocker sprite = (Blocker) items.nextElement();
            if (sprite.blocking) {
                return sprite;
            }
        }
        return null;
    }

    /**
     * The widget runs on a new TaskThread and this returns at once, so the update loop keeps going
     * meanwhile.
     */
    private static void startTask(final Widget window) {
        (new TaskThread(window)).start();
    }

    private static long updateBestTime(final long time) {
        int bestTime;
        
        try {
            // Load stored values into the application state
            try {
                // All stored values are copied into AppState first, so a previously saved best
                // time is found; failures while loading are ignored.
                StateStore rs = StateStore.open("the cactusappstate store", new StoredValue(null, null));

                for (int i = 0; i < rs.size(); i++) {
                    final StoredValue value = (StoredValue) rs.get(i);
                    
                    AppState.setProperty(value.key, value.value);
                }
                
                rs.close();
            } catch (final Exception e) {
            }

            // If reading or casting the stored value throws, the current time becomes the best
            // time and is saved.
            bestTime = ((Integer) AppState.getProperty(bestTimeKey)).intValue();
        } catch (final Exception ex) {
            AppState.setProperty(bestTimeKey, new Integer((int) time));
            AppState.saveProperty(bestTimeKey);
            return time;
        }

        // A strictly better stored time is kept and returned; an equal or slower one is replaced.
        // For example, best 90000 and time 85000 saves and returns 85000.
        if (bestTime < time) {
            return bestTime;
        }

        AppState.setProperty(bestTimeKey, new Integer((int) time));
        AppState.saveProperty(bestTimeKey);
        return time;
    }

    //
    // Format time as mm:ss:hh (hundredths)
    //
    private static String formatTime(final long time) {
        // For 75430 ms: 75 seconds gives minutes 1 and seconds 15, and 7543 % 100 gives hundredths
        // 43, so the result is 01:15:43. Minutes are not capped, so 100 or more print three
        // digits.
        final long timeInSeconds = time / 1000;
        final int minutes = (int) (timeInSeconds / 60);
        final int seconds = (int) (timeInSeconds % 60);
        final int hSeconds = (int) ((time / 10) % 100);

        final String minutesMod = minutes < 10 ? "0" : "";
        final String secondsMod = seconds < 10 ? "0" : "";
        final String hSecondsMod = hSeconds < 10 ? "0" : "";

        return minutesMod + minutes + ":" + secondsMod + seconds + ":" + hSecondsMod + hSeconds;
    }

    // Returns whether the fire key alone is pressed
    private static boolean isFirePressed() {
        final int keyStates = AppState.getInstance().navigator.getKeyStates();
        // Equality with FIRE_PRESSED means fire held together with any other key counts as not
        // pressed.
        return keyStates == GameCanvas.FIRE_PRESSED;
    }

    // Returns whether all target squares contain movable items
    private boolean allTargetsFilled() {
        // A null holes array counts as no holes, so the result is true. A hole whose state
        // is 0 is empty.
        final int length = this.level.holes == null ? 0 : this.level.holes.length;
        // Each hole's cell in level.tiles must exist, since its state is read without a null
        // check.
        for (int v = 0; v < length; ++v) {
            final Position hole = this.level.holes[v];
            if (this.level.tiles[hole.x][hole.y].state == 0) {
                return false;
            }
        }
        return true;
    }

    // Start a transition between levels
    public final void startTransition(final Door exit, final Door target) {
        // The clock is paused before the thread starts, so the transition's time stays out of
        // elapsedTime until a matching resumeClock call.
        GameLoop.pauseClock();
        final Thread thread = new Thread(new Transition(this, exit, target));
        thread.start();
    }

    // Pause the clock
    public static void pauseClock() {
        // Only the outermost pause records pauseStart; nested pauses just raise the depth, so one
        // paused period spans them all.
        synchronized (GameLoop.class) {
            if (!GameLoop.isClockPaused()) {
                GameLoop.pauseStart = System.currentTimeMillis();
            }
            ++pauseDepth;
        }
    }

    // Resume the clock
    public static void resumeClock() {
        synchronized (GameLoop.class) {
            // Extra resumes while not paused do nothing, so the depth never drops below zero.
            // Paused time is added only when the last pause ends: pausing at 1000 and 1500, then
            // resuming at 2000 and 3000, adds 2000 ms.
            if (!GameLoop.isClockPaused()) {
                return;
            }
            --pauseDepth;
            if (!GameLoop.isClockPaused()) {
                pausedTotal += System.currentTimeMillis() - pauseStart;
            }
        }
    }

    // Return elapsed time in milliseconds
    public static long elapsedTime() {
        // While paused the value is frozen at pauseStart minus pausedTotal. The result is wall
        // time less paused time, not time since start, so callers subtract startTime.
        return GameLoop.isClockPaused() ? pauseStart - pausedTotal : System.currentTimeMillis() - pausedTotal;
    }

    // Return time in milliseconds when the game was started
    public static long getStartTime() {
        return startTime;
    }

    // Main update thread
    public void run() {
        Position spawnPoint;

        // Each pass holds the level's lock, so it does not interleave with other code that also
        // locks the level.
        while (this.running) {
            try {
                update: {
                    // While the clock is paused the whole update is skipped and the loop only
                    // yields.
                    if (!GameLoop.isClockPaused()) {
                        synchronized (this.level) {
                            // End game after 10 minutes
                            if (GameLoop.elapsedTime() - startTime > 600000) {
                                GameLoop.startTask(new GameOverMenu(this.level));
                            } else {
                                // Update enemies
                                for (int i = 0; i < this.level.enemies.length; i++) {
                                    final Enemy enemy = this.level.enemies[i];
                                    // Enemies update on every pass, not once per player step.
                                    enemy.update(this.level);
                                }

                                final boolean fire = GameLoop.isFirePressed();

                                // Perform action upon a linked object if present
                                if (fire) {
                                    final Door front = this.level.doorInFront();
                                    // alt is true here, so the fire key opens a transition through
                                    // a door in front even when it is not open. break update skips
                                    // the rest of the pass, including block updates.
                                    final Door linked = resolveDoor(front, true);
                                    if (linked != null) {
                                        // Stop current movement
                                        this.level.moveDir = -1;
                                        this.startTransition(linked, front);
                                        break update;
                                    }
                                }

                                // Detect end once player is at the end position
                                boolean atEnd =
                                    this.level.endX == this.level.playerX
                                        && this.level.endY == this.level.playerY;

                                // Show the finishing time and the best time
                                if (atEnd) {
                                    // Paused time is excluded, and updateBestTime both stores a
                                    // new best and returns the best to show.
                                    final long elapsedTime = GameLoop.elapsedTime() - GameLoop.startTime;
                                    final MessagePopup window =
                                        new MessagePopup(this, Strings.localize("GAME_FINISHED") + " " +
                                                         GameLoop.formatTime(elapsedTime) +
                                                         Strings.localize("PERIOD") + "\n\n" +
                                                         Strings.localize("BEST_SCORE") + " " +
                                                         GameLoop.formatTime(GameLoop.updateBestTime(elapsedTime)) + Strings.localize("PERIOD"));
                                    window.markClosing();
                                    window.show();
                                }

                                // Consider collision with level blocks
                                if (this.level.isBlockAt(this.level.playerX, this.level.playerY)) {
                                    // Standing on a block cell, or sharing a cell with a pushed
                                    // entity, ends the game; a blocking entity instead pauses the
                                    // clock and starts a PushAction.
                                    GameLoop.startTask(new GameOverMenu(this.level));
                                } else {
                                    // Check player collision with moving items
                                    final Vector entities = this.level.entitiesAt(this.level.playerX, this.level.playerY);
                                    if (Level.containsPushed(entities)) {
                                        GameLoop.startTask(new GameOverMenu(this.level));
                                    } else {
                                        final Blocker blocker = GameLoop.findActiveSprite(entities);

                                        if (blocker != null) {
                                            GameLoop.pauseClock();
                                            GameLoop.startTask(new PushAction(this.level, blocker));
                                        } else {
                                            // Pick up collectables at the player's position
                                            for (int k = 0; k < this.level.collectables.length; ++k) {
                                                // The collected flag keeps each collectable's popup
                                                // from showing again on later passes.
                                                if (!this.level.collectables[k].collected &&
                                                        this.level.playerX == this.level.collectables[k].x &&
                                                        this.level.playerY == this.level.collectables[k].y) {
                                                    this.level.collectables[k].collected = true;
                                                    this.level.collectables[k].revealed = true;

                                                    final MessagePopup window =
                                                        new MessagePopup(this, Strings.localize("COLLECTABLE_MESSAGE"));

                                                    window.show();
                                                }
                                            }

                                            // Activate any switches depending on the player and their direction
                                            for (int k = 0; k < this.level.switches.length; ++k) {
                                                // A switch turns on when the player stands on it or
                                                // when fire alone is pressed while facing it;
                                                // switches already on are skipped.
                                                boolean activating = false;

                                                // Activate switches on collision
                                                if (!this.level.switches[k].on &&
                                                        this.level.playerX == this.level.switches[k].x &&
                                                        this.level.playerY == this.level.switches[k].y) {
                                                    activating = true;
                                                }

                                                // Activate the switch in front of the player when fire is pressed
                                                if (!this.level.switches[k].on && GameLoop.isFirePressed()) {
                                                    // The facing cell is one step from the player along
                                                    // prevDir; with prevDir 3 at (5, 7) it is (6, 7).
                                                    final int facingX = this.level.playerX + (this.level.prevDir == 3 ? 1 : this.level.prevDir == 1 ? -1 : 0);
                                                    final int facingY = this.level.playerY + (this.level.prevDir == 2 ? 1 : this.level.prevDir == 0 ? -1 : 0);
                                                    if (facingX == this.level.switches[k].x && facingY == this.level.switches[k].y) {
                                                        activating = true;
                                                    }
                                                }

                                                if (activating) {
                                                    this.level.switches[k].on = true;

                                                    // Popup keys are looked up by switch index, so
                                                    // acquisitionPopupKeys needs an entry for every
                                                    // switch. A null or blank text still turns the
                                                    // switch on but shows no popup.
                                                    final String text =
                                                        Strings.localize(Strings.acquisitionPopupKeys[k]);

                                                    boolean blank;
                                                    if (text == null) {
                                                        blank = true;
                                                    } else {
                                                        blank = "".equals(text.trim());
                                                    }

                                                    if (!blank) {
                                                        final MessagePopup window =
                                                            new MessagePopup(this, text);

                                                        window.show();
                                                    }
                                                }
                                            }

                                            // Attempt to move the player if necessary
                                            if (this.level.moveDir == -1) {
                                                // With no movement in progress a pressed key moves
                                                // at once with no carried time; a successful move
                                                // sets moveDir, so later steps wait for stepDelay.
                                                tryMove(0);
                                            } else if (GameLoop.elapsedTime() - this.level.timeStamp >= GameLoop.stepDelay) {
                                                // With timeStamp 1000 and elapsed time 1380, 380 >=
                                                // 350, so excess is 30 and is passed to tryMove.
                                                final long excess = GameLoop.elapsedTime() - this.level.timeStamp - GameLoop.stepDelay;
                                                final Sprite tile = this.level.tiles[this.level.playerX][this.level.playerY];

                                                // Standing on liquid before the level is won reverts
                                                // moves. The warning appears only once, because
                                                // liquidWarned stays set.
                                                if (!this.level.won && tile.liquid) {
                                                    if (!this.level.liquidWarned) {
                                                        this.level.liquidWarned = true;

                                                        final MessagePopup window =
                                                            new MessagePopup(this, Strings.localize("SOKOBAN_WARNING"));

                                                        window.show();
                                                    }
                                                    // revertMoves runs on every step spent on liquid
                                                    // while the level is not won, not only the first.
                                                    this.level.revertMoves();
                                                }

                                                // Fire the triggers of the current tile
                                                spawnPoint = new Position(this.level.playerX, this.level.playerY);

                                                // These are the triggers of the tile the player is
                                                // on before this step's move.
                                                final Enumeration triggers = tile.getEffects().elements();
                                                while (triggers.hasMoreElements()) {
                                                    final Trigger trigger = (Trigger) triggers.nextElement();

                                                    if (trigger.armed) {
                                                        // Type 1 fires on every armed step; type 2 fires
                                                        // only when the goal at the player's cell is covered
                                                        // and that tile's type matches the switch mask.
                                                        Sprite destSprite = this.level.tileAt(spawnPoint);
                                                        switch (trigger.type) {
                                                            case 1:
                                                                trigger.fire(this);
                                                                break;
                                                            case 2:
                                                                if (this.level.isGoalCovered(spawnPoint)) {
                                                                    // Verify enabler mask is matched
                                                                    if (this.level.matchesSwitchMask(destSprite.type)) {
                                                                        trigger.fire(this);
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }

                                                // Push the item the player walked onto
                                                if (this.level.isPushing()) {
                                                    // won becomes true only when every hole has a
                                                    // non-zero state after the push; it unlocks tiles
                                                    // marked requiresWin and stops the liquid reverts.
                                                    this.level.pushItem();

                                                    if (allTargetsFilled()) {
                                                        this.level.won = true;

                                                        final MessagePopup window =
                                                            new MessagePopup(this, Strings.localize("SOKOBAN_SOLVED"));

                                                        window.show();
                                                    }
                                                }

                                                final Door current = this.level.doorAtPlayer();
                                                // alt is false, so walking onto a closed door does
                                                // not start a transition.
                                                Door linked = resolveDoor(current, false);

                                                if (linked != null) {
                                                    // Stop current movement
                                                    this.level.moveDir = -1;
                                                    this.startTransition(linked, current);
                                                } else {
                                                    // A failed move sets moveDir to -1, so the next pass
                                                    // takes the idle branch and moves as soon as a key
                                                    // allows.
                                                    if (!tryMove(excess)) {
                                                        this.level.moveDir = -1;
                                                    }
                                                }
                                            }

                                            // Update blocks
                                            final int rowCount = this.level.blocks.length;
                                            // Blocks update on every pass that reaches here,
                                            // independent of stepDelay.
                                            for (int y = 0; y < rowCount; ++y) {
                                                final Block block = this.level.blocks[y];
                                                block.update(this.level);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Activate other threads
                Thread.yield();
            } catch (final Exception ex) {
                // Any exception ends run and so stops this loop thread; running is left unchanged.
                return;
            }
        }
    }

    // Resets game timer
    public static void resetClock() {
        // Clears outstanding pauses without adding their time, so the clock runs again at once
        // from the new start time.
        startTime = System.currentTimeMillis();
        pausedTotal = 0L;
        pauseDepth = 0;
    }

    // Return whether the clock is deactivated
    public static boolean isClockPaused() {
        return pauseDepth > 0;
    }

    //
    // Sleep for about 10 ms, resuming after interruptions
    //
    static void sleepBriefly() {
        // If interrupted, sleeping resumes with the time left until endTime; an interrupt after 4
        // ms leaves about 6 ms, and a non-positive remainder ends the loop.
        long sleepTime = 10L;
        final long endTime = System.currentTimeMillis() + 10L;

        while (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
                sleepTime = 0L;
            } catch (final InterruptedException e) {
                sleepTime = endTime - System.currentTimeMillis();
            }
        }
    }
}
