/*
 * Walks the main menu on a fresh phone for each test: the language page on first start, the
 * options, the about text, the high score table and exit. To check what was stored, several tests
 * build a new TitleScreen or HighScoreScreen and load it from the record store. Private fields
 * such as cursor, screenState, state and entries are read through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest extends PhoneTest {

    /** Main menu items, from Continue (0) to Exit (6); the cursor starts on New game. */
    private void openMainItem(int item) throws Exception {
        // Only DOWN is pressed, so the loop ends when moving down brings the cursor to the item.
        while (getInt(canvas().titleScreen, "cursor") != item) {
            action(Canvas.DOWN, 1);
        }
        fire();
    }

    @Test
    public void firstStartShowsLanguagesThenMainMenu() throws Exception {
        TitleScreen title = canvas().titleScreen;
        assertSame(title, canvas().getCurrentScreen());
        // screenState 3 is the language page shown on first start; after the choice it is 0, the
        // main menu.
        assertEquals(3, getInt(title, "screenState"));
        chooseLanguage();
        assertEquals(0, getInt(title, "screenState"));
        assertFalse(title.isContinueAvailable());
        assertEquals("New game", GameResources.texts[1]);
        // Leaving the title keeps the settings, so the next start opens the main menu.
        openMainItem(5);
        // loadSettings returns false here, as it does after exit, while before anything is saved
        // it returns true.
        assertFalse(new TitleScreen(canvas()).loadSettings());
    }

    @Test
    public void optionsAreKeptWhenTheTitleIsLeft() throws Exception {
        chooseLanguage();
        openMainItem(3);
        // These fires and DOWN presses on the options page switch music and then vibration off,
        // while the language stays at index 0.
        fire();
        fire();
        action(Canvas.DOWN, 1);
        fire();
        action(Canvas.DOWN, 1);
        fire();
        assertEquals(1, GameResources.musicOff);
        action(Canvas.DOWN, 1);
        fire();
        action(Canvas.DOWN, 1);
        fire();
        assertEquals(1, GameResources.vibrationOff);
        assertEquals(0, GameResources.languageIndex);
        press(GameResources.backKey);
        openMainItem(5);
        // The statics are cleared first, so values of 1 after loading must come from storage.
        GameResources.musicOff = 0;
        GameResources.vibrationOff = 0;
        assertFalse(new TitleScreen(canvas()).loadSettings());
        assertEquals(1, GameResources.musicOff);
        assertEquals(1, GameResources.vibrationOff);
    }

    @Test
    public void aboutTextScrolls() throws Exception {
        chooseLanguage();
        openMainItem(5);
        final ScoreScreen about = canvas().scoreScreen;
        assertSame(about, canvas().getCurrentScreen());
        waitFor(new Condition() {
            public boolean met() {
                // Scrolling is tried only after a paint has found text beyond the screen.
                return about.hasMoreText;
            }
        });
        action(Canvas.DOWN, 1);
        assertEquals(1, about.scrollLine);
        // Two UP presses from 1 stop at 0, so the scroll does not go above the first line.
        action(Canvas.UP, 2);
        assertEquals(0, about.scrollLine);
        press(GameResources.backKey);
        assertSame(canvas().titleScreen, canvas().getCurrentScreen());
        String text = GameResources.texts[64];
        // texts holds line breaks as a backslash followed by n, while aboutText holds real
        // newlines; the last paragraph must match on both sides.
        assertEquals(text.substring(text.lastIndexOf("\\n") + 2),
                GameResources.aboutText.substring(GameResources.aboutText.lastIndexOf('\n') + 1));
        // A last paragraph shorter than the cut at a break is drawn whole.
        GameResources.aboutText = "Minigolf \n\nAim.";
        // A 176 by 220 image gives paint a Graphics the size of the screen without using the
        // display.
        about.paint(Image.createImage(176, 220).getGraphics());
        assertFalse(about.hasMoreText);
    }

    @Test
    public void highScoreTableIsResetOnlyWhenNotEmpty() throws Exception {
        chooseLanguage();
        openMainItem(4);
        HighScoreScreen scores = canvas().highScoreScreen;
        assertSame(scores, canvas().getCurrentScreen());
        press(GameResources.rightKey);
        // Right reaches state 1 on the empty table, and state 2, where yes resets the table, only
        // once the first entry holds a score.
        assertEquals(1, getInt(scores, "state"));
        ((ScoreEntry) ((java.util.Vector) get(scores, "entries")).elementAt(0)).set("ABC", 40);
        press(GameResources.rightKey);
        assertEquals(2, getInt(scores, "state"));
        scores.commandAction((Command) get(scores, "yesCommand"), null);
        press(GameResources.backKey);
        assertSame(canvas().titleScreen, canvas().getCurrentScreen());
        HighScoreScreen stored = new HighScoreScreen(canvas());
        stored.loadScores();
        // The stored first entry has 99 strokes again, so the ABC entry with 40 was not kept.
        assertEquals(99, ((ScoreEntry) ((java.util.Vector) get(stored, "entries")).elementAt(0)).strokes);
    }

    @Test
    public void exitKeepsSettingsAndEndsTheGame() throws Exception {
        chooseLanguage();
        assertTrue(new TitleScreen(canvas()).loadSettings());
        openMainItem(6);
        // Exit ends the MIDlet, leaving its display null, and the saved settings make loadSettings
        // return false.
        assertNull(canvas().midlet.display);
        assertFalse(new TitleScreen(canvas()).loadSettings());
    }
}
