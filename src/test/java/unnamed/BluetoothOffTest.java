package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** With no Bluetooth service to reach, hosting or joining shows the Bluetooth help page. */
public class BluetoothOffTest extends PhoneTest {

    @BeforeClass
    public static void pointAtNoService() throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(freePort()));
    }

    @Test
    public void hostShowsTheBluetoothHelpPage() throws Exception {
        showsTheHelpPage(0);
    }

    @Test
    public void joinShowsTheBluetoothHelpPage() throws Exception {
        showsTheHelpPage(1);
    }

    /** Main menu, Bluetooth game, then Host game (0) or Join game (1). */
    private void showsTheHelpPage(int item) throws Exception {
        chooseLanguage();
        action(Canvas.DOWN, 1);
        fire();
        action(Canvas.DOWN, item);
        fire();
        waitForHelpPage();
    }
}
