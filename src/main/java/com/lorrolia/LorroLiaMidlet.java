/*
 * Connects the app lifecycle to the game clock: pausing the app also pauses GameLoop's clock,
 * resuming resumes it, and new screens are GameScreen instances. Exceptions from the property
 * lookup or clock calls are ignored.
 */
package com.lorrolia;

import unnamed.AppState;
import unnamed.EngineMidlet;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.Screen;

public class LorroLiaMidlet extends EngineMidlet {

    protected final void resumeGame() {
        try {
            AppState.getProperty("gameEngine");
            GameLoop.resumeClock();
        } catch (Exception ex) { }
    }

    public final Screen createScreen() {
        return new GameScreen();
    }

    protected void pauseApp() {
        super.pauseApp();
        try {
            AppState.getProperty("gameEngine");
            GameLoop.pauseClock();
        } catch (Exception ex) { }
    }
}
