package unnamed;

import java.util.TimerTask;

/**
 * <p>A scheduled action.
 */
public class ScheduledAction extends TimerTask {

	/**
	 * <p>The action-id.
	 */
	public int action;

	/**
	 * Set only for actions 2 to 5; null for action 6.
	 */
	public GameScreen game;

	/**
	 * <p>Constructs the {@code ScheduledAction}.
	 * @param action The action-id
	 * @param game The game screen to act on
	 */
	public ScheduledAction(int action, GameScreen game) {
		this.action = action;
		this.game = game;
	}

	/**
	 * Set only for action 6; null for the other actions.
	 */
	public HighScoreScreen screen;
	public ScheduledAction(HighScoreScreen screen) {
		this.action = 6;
		this.screen = screen;
	}
	
	/**
	 * <p>Executes the scheduled action.
	 */
	public void run() {
		switch(action) {
            case 2:
            	game.rollBall();
                break;

            case 3:
                game.runPowerMeter();
                break;

            case 4:
                game.runAimMeter();
                break;

            case 5:
                // Cancelled before proceed so a repeating schedule does not fire again. Unknown
                // action ids do nothing.
                this.cancel();
                game.proceed();
                break;
            case 6:
            	screen.repaintIfActive();
            	break;
		}
	}
}
