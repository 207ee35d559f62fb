package unnamed;

import static org.junit.Assert.assertEquals;


import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** With no Bluetooth service to reach, hosting shows the Bluetooth help page. */
public class BluetoothOffTest extends PhoneTest {

    @BeforeClass
    public static void pointAtNoService() throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(freePort()));
    }

    @Test
    public void hostShowsTheBluetoothHelpPage() throws Exception {
        chooseLanguage();
        action(Canvas.DOWN, 1);
        fire();
        fire();
        waitFor(new Condition() {
            public boolean met() {
                return canvas().getCurrentScreen() == canvas().infoScreen;
            }
        });
        assertEquals(HelpScreen.helpPage, getInt(canvas().infoScreen, "page"));
    }
}
