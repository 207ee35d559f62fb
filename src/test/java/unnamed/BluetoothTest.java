/*
 * Plays Bluetooth games between the phone under test and a BtPeer child process, both attached to
 * one BlueCove emulator service started on a free port before the tests. The tests press keys
 * through PhoneTest's helpers and read the peer's printed lines through peerLine to see what
 * crossed the link. Each peer is destroyed in a finally block, so a failing test does not leave it
 * running. Other tests inspect live threads and private fields to check that leaving a waiting
 * host ends it. One test reads a MoveMessage from a stream that hands out at most five bytes per
 * call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.rmi.Server;

/** Bluetooth games against a second phone (BtPeer) on BlueCove's emulator service. */
public class BluetoothTest extends PhoneTest {

    @BeforeClass
    public static void startEmulatorService() throws Exception {
        String port = String.valueOf(freePort());
        // The service runs inside this JVM, and the port stored in the property below is also
        // passed to the peer, so both phones reach the same service.
        Server.start(port);
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
    }

    private Process peer;
    private BufferedReader peerOutput;

    private void startPeer(String role) throws Exception {
        // The child reuses the test class path so it can load BtPeer and the game classes;
        // surefire sets this property when it runs the tests.
        String classPath = System.getProperty("surefire.test.class.path");
        // After the class name come the service port, the role, and power 9 and angle 100 for the
        // move the peer sends; stderr is merged so peerLine reads one stream.
        peer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classPath, BtPeer.class.getName(), System.getProperty("bluecove.emu.rmiRegistryPort"), role,
                "9", "100").redirectErrorStream(true).start();
        peerOutput = new BufferedReader(new InputStreamReader(peer.getInputStream()));
    }

    private String peerLine(String start) throws Exception {
        // Lines without the prefix are skipped, and reaching the end of the stream means the peer
        // exited before printing the line.
        for (String line = peerOutput.readLine(); line != null; line = peerOutput.readLine()) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        throw new AssertionError("the other phone ended");
    }

    private void waitForRound(final int you) throws Exception {
        waitFor(new Condition() {
            public boolean met() {
                // The local player sits at index you (0 when hosting, 1 when joining) and is named
                // YOU; the other must be OPP with mode 5.
                return canvas().getCurrentScreen() == canvas().gameScreen && "YOU".equals(GameState.players[you].name);
            }
        });
        assertEquals("OPP", GameState.players[1 - you].name);
        assertEquals(5, GameState.players[1 - you].mode);
    }

    @Test
    public void hostSendsItsShotsAndPlaysTheOtherPhones() throws Exception {
        openBluetooth(0);
        assertSame(canvas().hostScreen, canvas().getCurrentScreen());
        startPeer("join");
        try {
            waitForRound(0);
            aim();
            shoot(15);
            int power = canvas().gameScreen.power;
            // The peer prints MOVE followed by the power and angle of the first move it receives,
            // so field 1 must equal the power the meter stopped at.
            String[] move = peerLine("MOVE").split(" ");
            assertEquals(power, Integer.parseInt(move[1]));
            while (canvas().getCurrentScreen() != canvas().scoreCardScreen) {
                aim();
                shoot(15);
            }
            // Fire leaves the score card, and the next turn belongs to player 1, the peer.
            fire();
            final GameState game = game();
            assertEquals(1, game.currentPlayer);
            // The peer's shot (power 9, angle 100) must move the ball away from this x before
            // strokes reach 2 or the score card shows.
            long startX = game.ball.fixedX;
            waitFor(new Condition() {
                public boolean met() {
                    return game.strokes == 2 || canvas().getCurrentScreen() == canvas().scoreCardScreen;
                }
            });
            assertTrue(game.ball.fixedX != startX);
        } finally {
            peer.destroy();
        }
    }

    @Test
    public void backDuringThePowerMeterStopsIt() throws Exception {
        openBluetooth(0);
        startPeer("join");
        try {
            waitForRound(0);
            aim();
            fire();
            press(GameResources.backKey);
            assertSame(canvas().titleScreen, canvas().getCurrentScreen());
            // The first sleep lets a step already under way finish; two readings 300 ms apart must
            // then match, which shows the meter has stopped.
            Thread.sleep(100);
            int power = canvas().gameScreen.power;
            Thread.sleep(300);
            assertEquals(power, canvas().gameScreen.power);
        } finally {
            peer.destroy();
        }
    }

    /** Join game, and waits until the search has listed the hosts. */
    private void listHosts() throws Exception {
        openBluetooth(1);
        final DeviceListScreen list = canvas().joinScreen;
        waitFor(new Condition() {
            public boolean met() throws Exception {
                // devices stays null until the search has listed the hosts.
                return get(list, "devices") != null;
            }
        });
    }

    @Test
    public void joinToAHostThatHasGoneShowsTheHelpPage() throws Exception {
        startPeer("host");
        listHosts();
        // The one listed host is the peer; killing it and waiting for it to exit makes the
        // connection that fire starts fail.
        assertEquals(1, ((String[]) get(canvas().joinScreen, "devices")).length);
        peer.destroy();
        peer.waitFor();
        fire();
        waitForHelpPage();
    }

    @Test
    public void joinListsTheHostAndConnects() throws Exception {
        startPeer("host");
        listHosts();
        final DeviceListScreen list = canvas().joinScreen;
        try {
            assertEquals(1, ((String[]) get(list, "devices")).length);
            fire();
            waitForRound(1);
            // The peer prints CONNECTED once its end of the link is open.
            peerLine("CONNECTED");
        } finally {
            peer.destroy();
        }
    }

    /** The host's thread once it waits in acceptAndOpen, or null. */
    private static Thread waitingHost() {
        // Looks for a frame in BtServer whose callee, the frame just above it, is acceptAndOpen;
        // starting at 1 keeps frames[i - 1] in range.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            for (int i = 1; i < frames.length; i++) {
                if (frames[i].getClassName().equals(BtServer.class.getName())
                        && frames[i - 1].getMethodName().equals("acceptAndOpen")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void backLeavesTheWaitingHostAndClosesTheService() throws Exception {
        openBluetooth(0);
        assertTrue(GameResources.bluetoothGame);
        waitFor(new Condition() {
            public boolean met() {
                return waitingHost() != null;
            }
        });
        // Back must end this blocked thread within 30 s, return to the title and leave the
        // manager's server field null.
        Thread host = waitingHost();
        press(GameResources.backKey);
        host.join(30000);
        assertFalse(host.isAlive());
        assertSame(canvas().titleScreen, canvas().getCurrentScreen());
        assertNull(get(BtManager.getInstance(), "server"));
    }

    @Test
    public void moveMessageReadsBytesThatArriveInParts() throws Exception {
        MoveMessage sent = new MoveMessage();
        // 44 and 255 are the top of the power and angle ranges.
        sent.setX(44);
        sent.setY(255);
        final byte[] bytes = (byte[]) sent.getPayload();
        // Each read returns at most five bytes, so the eight payload bytes arrive as 5 then 3,
        // which makes MoveMessage.read loop.
        InputStream twoParts = new ByteArrayInputStream(bytes) {
            public synchronized int read(byte[] buffer, int offset, int length) {
                return super.read(buffer, offset, Math.min(length, 5));
            }
        };
        MoveMessage received = new MoveMessage();
        assertTrue(received.read(twoParts));
        assertEquals(44, received.getX());
        assertEquals(255, received.getY());
    }
}
