/*
 * Sends the high-score table from the score form to the local score server and checks the result,
 * error and cancel forms. startScoreServer runs once per class, and the server keeps its passwords
 * and scores across tests, so each test sends under its own name. openForm puts a score in the
 * table and opens the form, and send fills in the name and password, fires the save command and
 * waits for the given state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sending the high-score table to the score server stand-in from stubs/. */
public class ScoresTest extends PhoneTest {

    @BeforeClass
    public static void startScoreServer() throws Exception {
        String port = String.valueOf(freePort());
        // ScoreServer sits in the default package and can only be reached by name, so its main is
        // called by reflection and starts the server on the free port.
        Class.forName("ScoreServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {port});
        System.setProperty("score.url", "http://localhost:" + port + "/score");
    }

    private HighScoreScreen scores;

    /** A round's end puts a score in the table; the left soft key opens the form. */
    private void openForm(String url) throws Exception {
        chooseLanguage();
        ScoreUploader.serverUrl = url;
        game().loadGameAssets();
        scores = canvas().highScoreScreen;
        scores.insertScore(33, "AL");
        canvas().showScreen(5);
        press(GameResources.leftKey);
        // State 3 is where the name and password fields can be filled in.
        assertEquals(3, getInt(scores, "state"));
    }

    private void send(String name, String password, final int endState) throws Exception {
        ((TextField) get(scores, "nameField")).setString(name);
        ((TextField) get(scores, "passwordField")).setString(password);
        command("saveCommand");
        waitFor(new Condition() {
            public boolean met() throws Exception {
                // The upload runs on its own thread, so the state is polled.
                return getInt(scores, "state") == endState;
            }
        });
    }

    private void command(String name) throws Exception {
        // This calls the listener directly and passes null as the displayable.
        scores.commandAction((Command) get(scores, name), null);
    }

    private String title(String form) throws Exception {
        return ((Form) get(scores, form)).getTitle();
    }

    @Test
    public void sendShowsThePositionAndKeepsTheServerTexts() throws Exception {
        openForm(System.getProperty("score.url"));
        send("ANN", "pw", 7);
        assertEquals(200, ScoreUploader.responseCode);
        assertEquals(GameResources.texts[58], title("resultForm"));
        assertNotNull(ScoreUploader.posValue);
        assertEquals(ScoreUploader.serialNumber, get(scores, "serialNumber"));
        command("nameCommand");
        assertEquals(4, getInt(scores, "state"));
        // The name command moves to state 4, and the info form's first item holds the server's
        // help text.
        assertEquals(ScoreUploader.helpInfo, ((StringItem) ((Form) get(scores, "infoForm")).get(0)).getText());
    }

    @Test
    public void wrongPasswordAsksToTryAgain() throws Exception {
        openForm(System.getProperty("score.url"));
        send("BOB", "pw", 7);
        // The first send stores "pw" for BOB, so the server rejects the second password with 401.
        send("BOB", "other", 7);
        assertEquals(401, ScoreUploader.responseCode);
        assertEquals(GameResources.texts[56], title("resultForm"));
        command("yesCommand");
        final Object form = get(scores, "mainForm");
        waitFor(new Condition() {
            public boolean met() {
                // The display changes asynchronously, so the test waits for the main form.
                return canvas().midlet.display.getCurrent() == form;
            }
        });
    }

    @Test
    public void noServerShowsTheError() throws Exception {
        // A freshly freed port has no listener, so the connection fails.
        openForm("http://localhost:" + freePort() + "/score");
        send("CAT", "pw", 7);
        assertEquals(GameResources.texts[60], title("resultForm"));
    }

    @Test
    public void cancelStopsTheSending() throws Exception {
        // The socket accepts connections but never answers, which leaves the upload waiting until
        // it is cancelled.
        ServerSocket silent = new ServerSocket(0);
        openForm("http://localhost:" + silent.getLocalPort() + "/score");
        // The test waits only for state 8, the state the screen is in while it waits for the
        // reply.
        send("DAN", "pw", 8);
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return ((ScoreUploader) get(scores, "submitTask")).connection != null;
            }
        });
        command("continueCommand");
        // Closing the socket after the cancel ends the blocked connection, and the screen then
        // reaches state 9.
        silent.close();
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return getInt(scores, "state") == 9;
            }
        });
        assertEquals(GameResources.texts[69], title("confirmForm"));
    }
}
