/*
 * Runs one golf shot as a sequence of numbered states: aiming with the keys (1), a rising power
 * meter (3), a rising aim-offset meter (4), the ball rolling (2), and a two-second pause screen
 * (5). setState resets that state's values and, for 2 to 5, schedules a ScheduledAction on the
 * shared game timer. runPowerMeter advances to 4 and runAimMeter to 2 by calling setState
 * themselves. The cancelled and stopRequested flags are shared by key input, the timer work and
 * abort/resume, and they end the meter and roll loops early.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen implements InputHandler {
    public int aimAngle;
    public int pressCount;
    public int power;
    public int aimOffset;
    public GameCanvas display = null;
    private GameState game = null;
    private int state;
    private ScheduledAction task;
    /**
     * Set by FIRE in states 3 and 4, and by abort, to end the current meter loop.
     */
    private boolean stopRequested;
    /**
     * Once set, the loops stop, and no state change, launch or shot-end logic runs after them.
     */
    private boolean cancelled;

    public GameScreen(GameCanvas display) {
        this.display  = display;
        this.game     = GameState.getInstance();
        this.aimAngle = -1;
    }

    public void reset() {
        // An angle of -1 makes the next setState(1) aim again at the cup.
        this.aimAngle     = -1;
        this.stopRequested = false;
    }

    public void setState(int newState) {
        this.state     = newState;
        this.cancelled = false;

        switch (newState) {
            case 1:
                this.pressCount = 0;
                if (this.aimAngle <= -1)
                    this.aimAngle =
                        MathUtil.initialAngle(game.ball, game.course.cupX, game.course.cupY);
                break;
            case 3:
                this.power     = 0;
                this.stopRequested = false;
                // The loop for each state runs on the timer, not on the thread that calls
                // setState.
                task = new ScheduledAction(3, this);
                game.timer.schedule(task, 0L);
                break;
            case 4:
                this.aimOffset   = 0;
                this.stopRequested = false;
                task = new ScheduledAction(4, this);
                game.timer.schedule(task, 0L);
                break;
            case 5:
                this.display.setMusic(false);
                task = new ScheduledAction(5, this);
                // The pause screen moves on by itself after 2000 ms unless FIRE cancels this task
                // first.
                game.timer.schedule(task, 2000L);
                break;
            case 2:
                task = new ScheduledAction(2, this);
                game.timer.schedule(task, 0L);
                break;
        }
    }

    public void keyPressed(int keyCode) {
        if (keyCode == GameResources.backKey) {
            // While the ball rolls, the back key does nothing if the current player's mode is 0.
            if (state == 2 && game.players[game.currentPlayer].mode == 0)
                return;
            display.handleFire();
            return;
        }

        int gameAction = this.display.getGameAction(keyCode);

        switch (state) {
            case 1:
                if (keyCode == '0')
                    display.showScreen(3);
                else
                    moveCursor(gameAction);
                break;
            case 4:
            case 3:
                if (gameAction == GameCanvas.FIRE)
                    this.stopRequested = true;
                break;
            case 5:
                if (gameAction == GameCanvas.FIRE) {
                    task.cancel();
                    task = null;
                    proceed();
                }
                break;
        }
        this.display.repaint();
    }

    public void keyReleased(int keyCode) {
        // Releasing a key resets the hold count, so rotation starts again at its slowest speed.
        this.pressCount = 0;
    }

    public void keyRepeated(int keyCode) {
        // Only aiming repeats keys, so that holding a key keeps turning the aim faster.
        if (state == 1)
            keyPressed(keyCode);
    }

    public void paint(Graphics graphics) {
        switch (state) {
            case 1:
                game.paintPreview(graphics, this.aimAngle);
                break;
            case 2:
                game.paintGame(graphics);
                break;
            case 3:
                game.paintMeterBar(graphics, this.power, true);
                break;
            case 4:
                game.paintMeterBar(graphics, this.aimOffset, false);
                break;
            case 5:
                game.paintTitle(graphics);
                break;
        }
    }

    public void moveCursor(int gameAction) {
        // The hold count stops at 20, so the step goes from 1 up to (20>>1)+1 = 11. Angles wrap on
        // a 256-step circle: 250 + 11 = 261, which becomes 5.
        if (this.pressCount < 20)
            this.pressCount++;

        // holding a key speeds up the rotation
        int pressVelocity = (this.pressCount >> 1) + 1;

        switch (gameAction) {
            case GameCanvas.RIGHT:
            case GameCanvas.DOWN:
                this.aimAngle += pressVelocity;
                if (this.aimAngle > 255)
                    this.aimAngle -= 256;
                break;
            case GameCanvas.LEFT:
            case GameCanvas.UP:
                this.aimAngle -= pressVelocity;
                if (this.aimAngle < 0)
                    this.aimAngle += 256;
                break;
            case GameCanvas.FIRE:
                this.display.setMusic(false);
                setState(3);
                break;
        }
    }

    public void runPowerMeter() {
        while (!this.stopRequested && this.power < 45 && !this.cancelled) {
            this.power++;
            this.display.repaint();
            try {
                Thread.sleep(50L);
            } catch (Exception ex) {}
        }

        // A meter that ran to the end is pulled back to 44, so power stays within 1..44 unless
        // FIRE is pressed at once.
        if (this.power == 45)
            this.power--;

        if (this.cancelled)
            return;

        setState(4);
    }

    public void runAimMeter() {
        while (!this.stopRequested && !this.cancelled && this.aimOffset < 43) {
            this.aimOffset++;
            this.display.repaint();
            try {
                Thread.sleep(50L);
            } catch (Exception ex) {}
        }

        if (this.cancelled)
            return;

        // A full run is capped at 42. Subtracting 21 then centres the offset on -21..21. For
        // example, stopping at 30 gives 9, and an aim of 250 becomes 259, which wraps to 3.
        if (this.aimOffset == 43)
            this.aimOffset--;

        this.aimOffset -= 21;
        this.aimAngle += this.aimOffset;

        if (this.aimAngle < 0)
            this.aimAngle += 256;
        else if (this.aimAngle > 255)
            this.aimAngle -= 256;

        game.ball.launch(this.power, this.aimAngle);

        // In a Bluetooth game the final power and angle go into the move queue so the other device
        // can replay the shot.
        if (GameResources.bluetoothGame)
            BtManager.getInstance().queueMove(this.power, this.aimAngle);

        // abort can run during the launch, so the flag is checked again before moving to the
        // rolling state.
        if (this.cancelled)
            return;

        setState(2);
    }

    public void rollBall() {
        if (game.countdown <= 0)
            GameResources.playSound(0);

        // The loop redraws every 50 ms until updatePhysics returns false or the shot is cancelled.
        while (game.updatePhysics() && !this.cancelled) {
            this.display.repaint();
            try {
                Thread.sleep(50L);
            } catch (Exception ex) {}
        }

        if (!this.cancelled) {
            this.task.cancel();
            this.task = null;
            game.aimBall();
            this.display.repaint();
            try {
                Thread.sleep(250L);
            } catch (Exception ex) {}
        }

        // Resetting the aim means the next aiming state points at the cup again.
        this.aimAngle = -1;

        if (!this.cancelled)
            game.onShotEnd();
    }

    public void proceed() {
        // A player in mode 5 skips shot preparation and goes straight to the rolling state, with
        // no task scheduled.
        if (game.players[game.currentPlayer].mode != 5) {
            display.setMusic(true);
            game.prepareShot();
        } else {
            if (GameResources.bluetoothGame) {
                BtManager.getInstance().allowRequests();
                game.beginShot();
            }
            this.state = 2;
        }
        this.display.repaint();
    }

    public void setRunning(boolean running) {
        if (running) {
            if (this.state == 1) {
                this.display.resumeFromPause();
            } else if (this.state == 2) {
                // Resuming while the ball rolls ends the hole at once, and the score is taken from
                // how far along the path the ball got.
                abort();
                this.task = null;
                // For example, a pathIndex of 8 gives 4 strokes, 2 or 3 give 2, and 1 or less
                // gives 1.
                if (game.pathIndex > 10)
                    game.strokes = 5;
                else if (game.pathIndex > 6)
                    game.strokes = 4;
                else if (game.pathIndex > 3)
                    game.strokes = 3;
                else if (game.pathIndex > 1)
                    game.strokes = 2;
                else
                    game.strokes = 1;

                game.players[game.currentPlayer].values[game.currentHole] = game.strokes;
                this.display.showScreen(4);
                this.display.scoreCardScreen.initCard();
            }
        } else if (this.state >= 2 && this.state <= 4 && this.task != null) {
            abort();
            // Outside Bluetooth play, a shot paused while in progress is rolled back to its saved
            // undo state.
            if (!GameResources.bluetoothGame)
                game.restoreUndo();
        }
    }

    public void abort() {
        this.cancelled = true;
        if (this.task != null) {
            // Only a pending task needs its loop stopped. The cancelled flag alone still blocks
            // any state change that follows.
            this.stopRequested = true;
            this.task.cancel();
        }
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void resume() {
        this.cancelled = false;
        // Only the state whose task was cut short is scheduled again. Meters keep their current
        // value, because setState is not called here.
        if (this.task != null) {
            switch (this.state) {
                case 3:
                case 4:
                case 2:
                    this.stopRequested = false;
                    this.task = new ScheduledAction(this.state, this);
                    game.timer.schedule(this.task, 0L);
                    break;
            }
        }
    }
}
