package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ball's rules, played through GameState.updatePhysics on the game's own holes. */
public class PhysicsTest extends PhoneTest {

    private GameState game;

    private HoleData hole(int index) {
        game = game();
        game.loadGameAssets();
        game.currentHole = index;
        game.backgroundImage = game.levelSet.getBackground(index);
        game.course = game.levelSet.getHole(index);
        game.courseWidth = LevelSet.mapWidth;
        game.courseHeight = LevelSet.mapHeight;
        return game.course;
    }

    private void place(int x, int y, int power, int angle) throws Exception {
        java.lang.reflect.Field done = GameState.class.getDeclaredField("holeDone");
        done.setAccessible(true);
        done.setBoolean(game, false);
        game.ball.fixedX = MathUtil.toFixed(x);
        game.ball.fixedY = MathUtil.toFixed(y);
        shot(power, angle);
    }

    private void shot(int power, int angle) {
        game.ball.launch(power, angle);
        game.ballStopped = false;
        game.countdown = -1;
    }

    /** Steps until the ball stops; returns the smallest y it reached, in pixels. */
    private int roll() {
        int top = Integer.MAX_VALUE;
        for (int step = 0; game.updatePhysics(); step++) {
            top = Math.min(top, MathUtil.toScreen(game.ball.fixedY));
            assertTrue(step < 5000);
        }
        return top;
    }

    private boolean sunk() throws Exception {
        return ((Boolean) get(game, "holeDone")).booleanValue();
    }

    @Test
    public void everyOfferedPathSinksInItsNumberOfShots() throws Exception {
        int[] firstRows = {0, 1, 3, 6, 10};
        for (int index = 0; index < 18; index++) {
            HoleData hole = hole(index);
            for (int length = 1; length <= 5; length++) {
                int row = firstRows[length - 1];
                if (hole.shots[row][1] == 255) {
                    assertTrue(index != 17 || row != 0);
                    continue;
                }
                place(hole.startX, hole.startY, 0, 0);
                for (int shot = 0; shot < length; shot++) {
                    assertFalse("hole " + index + " path " + length, sunk());
                    shot(hole.shots[row + shot][1], hole.shots[row + shot][0]);
                    roll();
                }
                assertTrue("hole " + index + " path " + length, sunk());
            }
        }
    }

    @Test
    public void wallsSlopesZonesTunnelAndCup() throws Exception {
        // An inner wall bounces the ball back.
        hole(1);
        place(40, 180, 12, 192);
        assertTrue(roll() >= 115);
        assertTrue(MathUtil.toScreen(game.ball.fixedY) > 115);
        // A slope pushes a ball at rest down to the flat.
        hole(3);
        place(180, 110, 0, 0);
        roll();
        assertTrue(MathUtil.toScreen(game.ball.fixedX) < 150);
        // Off the course, or at rest in a penalty zone: back to the start.
        HoleData hole = hole(0);
        place(5, 5, 0, 0);
        game.updatePhysics();
        assertTrue(game.ballStopped);
        assertEquals(MathUtil.toFixed(hole.startX), game.ball.fixedX);
        hole = hole(4);
        place(88, 110, 0, 0);
        roll();
        assertTrue(game.ballStopped);
        assertEquals(MathUtil.toFixed(hole.startY), game.ball.fixedY);
        // A raised zone draws the ball higher.
        hole(5);
        place(60, 120, 0, 0);
        game.updatePhysics();
        assertEquals(117, game.ball.screenY);
        // The tunnel carries the ball into the other part of the course.
        hole(7);
        place(100, 110, 8, 0);
        roll();
        assertTrue(MathUtil.toScreen(game.ball.fixedX) > 170);
        // A fast ball rolls over the cup, a slow one drops.
        hole = hole(0);
        place(hole.cupX, hole.cupY + 30, 30, 192);
        for (int step = 0; step < 3; step++) {
            game.updatePhysics();
        }
        assertTrue(MathUtil.toScreen(game.ball.fixedY) < hole.cupY);
        assertFalse(sunk());
        place(hole.cupX, hole.cupY + 10, 4, 192);
        roll();
        assertTrue(sunk());
    }

    @Test
    public void cameraLooksAheadOfABallRollingLeft() throws Exception {
        hole(2);
        place(300, 180, 0, 0);
        game.ball.screenX = 300;
        game.ball.screenY = 180;
        game.ball.velX = -MathUtil.toFixed(10);
        game.centerCamera();
        assertEquals(300 - (176 - 10), game.cameraX);
        assertFalse(game.isBallOutOfBounds());
    }
}
