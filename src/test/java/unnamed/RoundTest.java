package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest extends PhoneTest {

    @Test
    public void humanShotRollsAndStops() throws Exception {
        newGame();
        GameState game = game();
        assertEquals(0, game.currentHole);
        assertEquals(0, game.currentPlayer);
        long startY = game.ball.fixedY;
        shoot(6);
        assertSame(canvas().menuScreen, canvas().getCurrentScreen());
        assertEquals(2, game.strokes);
        assertTrue(game.ball.fixedY < startY);
        assertEquals(0L, game.ball.velX | game.ball.velY);
    }
}
