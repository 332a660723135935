/*
 * When fired, closes the push action's screen, shows a game-over menu for its owner unless it was
 * pushed, then resumes the game clock.
 */
package unnamed;

import java.util.TimerTask;

final class ExpiryTask
  extends TimerTask
{
  private final PushAction pa;

  public final void run()
  {
    AppState
      .getInstance().navigator.close(this.pa);
    if (!this.pa.pushed) {
      AppState
        .getInstance().navigator.show(new GameOverMenu(this.pa.owner));
    }
    GameLoop.resumeClock();
  }

  ExpiryTask(PushAction action)
  {
    this.pa = action;
  }
}
