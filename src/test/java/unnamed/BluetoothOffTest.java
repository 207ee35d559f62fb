/*
 * Checks that hosting and joining both fall back to the Bluetooth help page when the emulator
 * stack is aimed at a port with no service behind it; the setup sets this once before either test.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** With no Bluetooth service to reach, hosting or joining shows the Bluetooth help page. */
public class BluetoothOffTest extends PhoneTest {

    @BeforeClass
    public static void pointAtNoService() throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        // freePort closes its socket before returning, so nothing answers on this port.
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(freePort()));
    }

    @Test
    public void hostShowsTheBluetoothHelpPage() throws Exception {
        openBluetooth(0);
        waitForHelpPage();
    }

    @Test
    public void joinShowsTheBluetoothHelpPage() throws Exception {
        openBluetooth(1);
        waitForHelpPage();
    }
}
