/*
 * Drives whole rounds through the phone canvas with simulated key presses and checks the game
 * state, screens and stored scores that result. Helpers build on the base class's key, wait and
 * reflection calls: setUpSlots cycles the title screen's four slot modes and starts play, and
 * playLastHole repeats aim and shoot until the score card shows. Several tests read private fields
 * by name, so they depend on those field names. GameState.players and the GameResources flags are
 * static, so each test sets what it relies on before it starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoundTest extends PhoneTest {

    /** Path length of the computer's path that starts at shots row 0, 1, 3, 6 or 10. */
    private static int pathLength(int firstRow) {
        // Rows 0, 1, 3, 6 and 10 give lengths 1 to 5, and any other row also gives 5; for example,
        // a path from row 6 covers rows 6 to 9, which is 4 shots.
        return firstRow == 0 ? 1 : firstRow == 1 ? 2 : firstRow == 3 ? 3 : firstRow == 6 ? 4 : 5;
    }

    /** Sets the slot statuses on the slot screen, as cycled with fire, then starts the round. */
    private void setUpSlots(int[] statuses) throws Exception {
        chooseLanguage();
        fire();
        TitleScreen title = canvas().titleScreen;
        action(Canvas.DOWN, 1);
        for (int slot = 0; slot < 4; slot++) {
            // The loop only ends if pressing fire can reach the wanted status, and index 0 of
            // statuses is the slot reached by the first DOWN.
            while (((int[]) get(title, "slotModes"))[slot] != statuses[slot]) {
                fire();
            }
            action(Canvas.DOWN, 1);
        }
        fire();
        fire();
    }

    private void waitForScoreCard() throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                return canvas().getCurrentScreen() == canvas().scoreCardScreen;
            }
        });
    }

    @Test
    public void setupScreensChoosePlayersNamesAndCourse() throws Exception {
        chooseLanguage();
        fire();
        TitleScreen title = canvas().titleScreen;
        action(Canvas.UP, 1);
        fire();
        // UP then fire must leave slot 3 in mode 0.
        assertEquals(0, ((int[]) get(title, "slotModes"))[3]);
        action(Canvas.RIGHT, 1);
        fire();
        action(Canvas.DOWN, 1);
        fire();
        action(Canvas.RIGHT, 1);
        fire();
        action(Canvas.UP, 1);
        fire();
        action(Canvas.RIGHT, 1);
        fire();
        action(Canvas.RIGHT, 1);
        fire();
        assertEquals(6, getInt(title, "screenState"));
        action(Canvas.DOWN, 1);
        fire();
        action(Canvas.UP, 1);
        fire();
        action(Canvas.DOWN, 1);
        fire();
        GameState game = game();
        assertEquals(0, GameState.players[3].mode);
        assertEquals("EF", GameState.players[3].name);
        assertEquals(1, game.courseChoice);
        assertEquals(9, GameState.endHole);
        assertEquals(0, game.currentHole);
        assertSame(canvas().gameScreen, canvas().getCurrentScreen());
    }

    @Test
    public void humanShotRollsAndStops() throws Exception {
        newGame();
        GameState game = game();
        assertEquals(0, game.currentHole);
        assertEquals(0, game.currentPlayer);
        long startY = game.ball.fixedY;
        shoot(6);
        assertSame(canvas().gameScreen, canvas().getCurrentScreen());
        assertEquals(2, game.strokes);
        assertTrue(game.ball.fixedY < startY);
        // OR-ing the two velocities gives zero only when both are zero.
        assertEquals(0L, game.ball.velX | game.ball.velY);
        // The music-off test below expects null here.
        assertNotNull(GameResources.currentPlayer);
    }

    @Test
    public void courseMapScrollsWithinTheCourse() throws Exception {
        chooseLanguage();
        GameState.players[1].mode = 4;
        game().courseChoice = 3 + 2;
        canvas().restartGame(true);
        aim();
        press('0');
        CourseMapScreen map = canvas().mapScreen;
        assertSame(map, canvas().getCurrentScreen());
        action(Canvas.RIGHT, 40);
        // Forty RIGHT presses would pass the edge, so scrollX stops at 184, which is 360 minus
        // 176.
        assertEquals(360 - 176, getInt(map, "scrollX"));
        action(Canvas.DOWN, 5);
        assertEquals(240 - 220, getInt(map, "scrollY"));
        action(Canvas.LEFT, 1);
        // A single LEFT press moves the map back 8, to 176.
        assertEquals(360 - 176 - 8, getInt(map, "scrollX"));
        fire();
        assertSame(canvas().gameScreen, canvas().getCurrentScreen());
        assertEquals(1, screenState());
        // Two presses of '0' open the map and close it again, which leaves the game screen
        // showing.
        press('0');
        press('0');
        assertSame(canvas().gameScreen, canvas().getCurrentScreen());
    }

    @Test
    public void computerPlaysItsPathToTheScoreCard() throws Exception {
        setUpSlots(new int[] {3, 4, 4, 4});
        waitForScoreCard();
        GameState game = game();
        int score = GameState.players[0].values[0];
        assertEquals(game.strokes, score);
        // pathIndex has moved one row per stroke, so subtracting the score gives the starting row;
        // for a score of 3, pathIndex 6 gives row 3, and pathLength(3) is 3.
        assertEquals(score, pathLength(game.pathIndex - score));
    }

    @Test
    public void backKeySkipsTheComputerRollAndTheScoreCardGoesOn() throws Exception {
        setUpSlots(new int[] {1, 2, 4, 4});
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return screenState() == 2 && game().pathIndex > 0;
            }
        });
        press(GameResources.backKey);
        waitForScoreCard();
        // After the skip pathIndex has moved only one past the start row, yet the card holds the
        // full path length.
        assertEquals(pathLength(game().pathIndex - 1), GameState.players[0].values[0]);
        ScoreCardScreen card = canvas().scoreCardScreen;
        action(Canvas.DOWN, 2);
        assertEquals(2, getInt(card, "scrollRow"));
        // Three UP presses from row 2 stop at row 0.
        action(Canvas.UP, 3);
        assertEquals(0, getInt(card, "scrollRow"));
        fire();
        // Leaving the card moves on to the next player and stays on hole 0.
        assertEquals(1, game().currentPlayer);
        assertEquals(0, game().currentHole);
        assertSame(canvas().gameScreen, canvas().getCurrentScreen());
    }

    /** Plays the last hole alone, straight at the cup, until the score card shows. */
    private void playLastHole() throws Exception {
        GameState.players[1].mode = 4;
        game().courseChoice = 3 + 17;
        canvas().restartGame(true);
        while (canvas().getCurrentScreen() != canvas().scoreCardScreen) {
            aim();
            shoot(15);
        }
    }

    @Test
    public void roundEndPutsHumanTotalsInTheKeptTable() throws Exception {
        chooseLanguage();
        playLastHole();
        // The vibrations property reads "1" after the round, and the test with vibration off
        // expects "0".
        assertEquals("1", System.getProperty("vibrations"));
        int total = GameState.players[0].getTotal();
        fire();
        HighScoreScreen scores = canvas().highScoreScreen;
        assertSame(scores, canvas().getCurrentScreen());
        assertTrue(scores.hasHighlight());
        assertEquals(1, getInt(scores, "qualifyFlag"));
        press(GameResources.backKey);
        assertSame(canvas().titleScreen, canvas().getCurrentScreen());
        // A new screen loads the stored table, so this checks what was kept and not what is on
        // screen.
        HighScoreScreen stored = new HighScoreScreen(canvas());
        stored.loadScores();
        ScoreEntry first = (ScoreEntry) ((Vector) get(stored, "entries")).elementAt(0);
        assertEquals(total, first.strokes);
        assertEquals("APA", first.playerName);
    }

    @Test
    public void soundAndVibrationOffStartNeither() throws Exception {
        chooseLanguage();
        GameResources.musicOff = 1;
        GameResources.vibrationOff = 1;
        playLastHole();
        assertNull(GameResources.currentPlayer);
        assertEquals("0", System.getProperty("vibrations"));
    }

    @Test
    public void backKeyPausesAndContinueResumes() throws Exception {
        newGame();
        shoot(6);
        GameState game = game();
        long x = game.ball.fixedX;
        long y = game.ball.fixedY;
        press(GameResources.backKey);
        TitleScreen title = canvas().titleScreen;
        assertSame(title, canvas().getCurrentScreen());
        assertTrue(title.isContinueAvailable());
        game.ball.fixedX = 0;
        game.strokes = 0;
        action(Canvas.UP, 1);
        fire();
        aim();
        assertEquals(0, game.currentHole);
        assertEquals(0, game.currentPlayer);
        assertEquals(2, game.strokes);
        assertEquals(x, game.ball.fixedX);
        assertEquals(y, game.ball.fixedY);
    }
}
