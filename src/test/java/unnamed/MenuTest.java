package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends PhoneTest {

    @Test
    public void firstStartShowsLanguagesThenMainMenu() throws Exception {
        TitleScreen title = canvas().titleScreen;
        assertSame(title, canvas().getCurrentScreen());
        assertEquals(3, getInt(title, "screenState"));
        fire();
        assertEquals(0, getInt(title, "screenState"));
        assertEquals(1, getInt(title, "firstVisible"));
        assertEquals("New game", GameResources.texts[1]);
    }
}
