package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.runner.RunWith;

/** Helpers for tests that drive the running game through its canvas. */
@RunWith(PhoneRunner.class)
public abstract class PhoneTest {

    protected GameState game() {
        return GameState.getInstance();
    }

    protected GameCanvas canvas() {
        return game().canvas;
    }

    protected void press(int keyCode) {
        canvas().keyPressed(keyCode);
    }

    /** Presses the key of a Canvas game action (Canvas.UP, FIRE, ...) the given number of times. */
    protected void action(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            press(canvas().getKeyCode(gameAction));
        }
    }

    protected void fire() {
        action(Canvas.FIRE, 1);
    }

    /** First start: picks the first language, which leads to the main menu. */
    protected void chooseLanguage() {
        fire();
    }

    /** From the main menu: New game, Start on the slot screen, Start on the setup screen. */
    protected void newGame() throws Exception {
        chooseLanguage();
        fire();
        fire();
        fire();
        aim();
    }

    /** Main menu, Bluetooth game, then Host game (0) or Join game (1). */
    protected void openBluetooth(int item) {
        chooseLanguage();
        action(Canvas.DOWN, 1);
        fire();
        action(Canvas.DOWN, item);
        fire();
    }

    protected int screenState() throws Exception {
        return getInt(canvas().gameScreen, "state");
    }

    /** Skips the title card of a turn and waits until the player aims. */
    protected void aim() throws Exception {
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return screenState() == 5 || screenState() == 1;
            }
        });
        if (screenState() == 5) {
            fire();
        }
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return screenState() == 1;
            }
        });
    }

    /**
     * One shot as a player makes it: fire starts the power meter, fire stops it at about power,
     * fire stops the aim meter near its centre; returns once the ball has stopped.
     */
    protected void shoot(final int power) throws Exception {
        final GameScreen screen = canvas().gameScreen;
        fire();
        waitFor(new Condition() {
            public boolean met() {
                return screen.power >= power;
            }
        });
        fire();
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return screenState() == 4 && screen.aimOffset >= 21;
            }
        });
        fire();
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return canvas().getCurrentScreen() != screen || screenState() == 1;
            }
        });
    }

    /** Waits until the Bluetooth help page shows. */
    protected void waitForHelpPage() throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                return canvas().getCurrentScreen() == canvas().helpScreen;
            }
        });
        assertEquals(HelpScreen.helpPage, getInt(canvas().helpScreen, "page"));
    }

    /** A local port that nothing listens on. */
    protected static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    protected static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static int getInt(Object owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    /** Waits up to thirty seconds for the condition, checked every 20 ms. */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected interface Condition {
        boolean met() throws Exception;
    }
}
