/*
 * Keeps a five-entry score table, places a new score in it with insertScore, blinks the newly
 * placed rows on the canvas and stores everything in one record through saveScores and loadScores,
 * which must read and write fields in the same order. showScreen switches the canvas to this
 * object and starts a 300 ms blink task when insertScore recorded a row. From the table, keys lead
 * to a reset prompt or to the name form. The save command hands the table, name and password to a
 * ScoreUploader. onResult turns an upload outcome into a result form and stores the returned texts
 * per language and the serial number for the next save.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Five-entry high-score table drawn on the game canvas, plus the forms for entering a name and
 * password and submitting the table. The state field decides what keys and commands do: 1 is the
 * table on the canvas, 2 the reset prompt in resetForm, 3 mainForm, 4 infoForm, 7 resultForm, 8 a
 * submission in progress and 9 the prompt shown after onResult(2).
 */
public class HighScoreScreen implements InputHandler, CommandListener {
    /**
     * Three colours that drawEntries cycles through for highlighted rows, moving one step per
     * paint.
     */
    private static final int[] BLINK_COLORS = {0xFFFFFF, 0xFFFF00, 0xFF0000};

    /**
     * Holds five ScoreEntry objects in table order; insertScore keeps the count at five by
     * dropping the last element after each insertion.
     */
    private Vector entries;
    /**
     * Reused entry: insertScore fills it with the new score, and after an insertion it holds the
     * entry pushed off the end of the table.
     */
    private ScoreEntry pendingEntry;
    private GameCanvas display;

    /**
     * Last used slot of highlightIndices; -1 means no row blinks, which isHighlighted,
     * hasHighlight and showScreen all rely on.
     */
    private int highlightIndex;
    private int[] highlightIndices;

    private int state;

    private Command startCommand;
    private Command backCommand;
    private Command helpCommand;
    private Command saveCommand;
    private Command nameCommand;
    private Command yesCommand;
    private Command noCommand;
    private Command retryCommand;
    private Command continueCommand;

    private Form mainForm;
    private Form infoForm;
    private Form resultForm;
    private Form resetForm;
    private Form confirmForm;

    private TextField nameField;
    private TextField passwordField;

    /**
     * Last name read from nameField; it is saved and restored into nameField by fillNameForm. The
     * password is never written by saveScores.
     */
    private String playerName;
    private String password;
    /**
     * Kept in step with ScoreUploader.serialNumber by onResult and loadScores, and saved as an
     * empty string while null.
     */
    private String serialNumber;

    /**
     * One text per language, indexed by GameResources.languageIndex; a null slot makes
     * fillNameForm and fillInfoForm fall back to a built-in text.
     */
    private String[] loginTexts;
    private String[] helpTexts;

    /**
     * Set to 1 when insertScore places a score and cleared by a 200 upload result or resetScores;
     * while it is 1 leftKey opens mainForm and drawHints shows the left hint.
     */
    private int qualifyFlag;
    /**
     * saveScores writes nothing unless this is true; insertScore, onResult and resetScores set it.
     */
    private boolean dirty;
    private int localeIndex;
    private int blinkIndex;

    /**
     * Non-null only from showScreen until stopBlink; stopBlink cancels it.
     */
    private ScheduledAction blinkTask;
    private GameState gameData;
    /**
     * Created on the first save command and reused for later submissions.
     */
    private ScoreUploader submitTask;

    public HighScoreScreen(GameCanvas gameCanvas) {
        this.display = gameCanvas;
        this.entries = new Vector(5);

        // Five placeholder entries so elementAt(0) to elementAt(4) work in every method before
        // loadScores runs.
        int i = 0;
        while (i < 5) {
            entries.addElement(new ScoreEntry());
            ++i;
        }

        this.pendingEntry = new ScoreEntry();
        this.dirty = false;

        loginTexts = new String[GameResources.languageNames.length];
        helpTexts = new String[GameResources.languageNames.length];

        // initForms ends in fillNameForm and fillInfoForm, which index loginTexts and helpTexts,
        // so both arrays must be allocated before this call.
        initForms();
        serialNumber = null;

        this.gameData = GameState.getInstance();
        // Room for four highlighted rows; highlightIndex -1 means none are in use yet.
        this.highlightIndices = new int[4];
        this.highlightIndex = -1;
    }

    /**
     * The forms and text fields are created only once; later language changes go through
     * showScreen, which relabels and reuses them.
     */
    private void initForms() {
        localeIndex = GameResources.languageIndex;

        if (mainForm == null) {
            mainForm = new Form("");
            infoForm = new Form("");
            resultForm = new Form("");
            resetForm = new Form("");
            confirmForm = new Form("");
            nameField = new TextField("", "", 40, 0);
            // Both fields accept up to 40 characters; 0x10000 is the TextField.PASSWORD
            // constraint, which masks the password as it is typed.
            passwordField = new TextField("", "", 40, 0x10000);
        }

        createCommands();
        updateLabels();
        attachListeners();
    }

    /**
     * Also rebuilds the contents of mainForm and infoForm from the stored texts, discarding
     * whatever items they held.
     */
    private void updateLabels() {
        localeIndex = GameResources.languageIndex;
        mainForm.setTitle(GameResources.texts[42]);
        infoForm.setTitle(GameResources.texts[5]);
        resetForm.setTitle(GameResources.texts[52]);
        nameField.setLabel(GameResources.texts[43]);
        passwordField.setLabel(GameResources.texts[44]);
        fillNameForm();
        fillInfoForm();
    }

    /**
     * Command type 2 is BACK and 1 is SCREEN; startCommand has priority 1 and the rest 2.
     * saveCommand and retryCommand share the label texts[51].
     */
    private void createCommands() {
        startCommand = new Command(GameResources.texts[36], 2, 1);
        yesCommand = new Command(GameResources.texts[54], 1, 2);
        noCommand = new Command(GameResources.texts[55], 1, 2);
        saveCommand = new Command(GameResources.texts[51], 1, 2);
        nameCommand = new Command(GameResources.texts[5], 1, 2);
        continueCommand = new Command(GameResources.texts[49], 1, 2);
        retryCommand = new Command(GameResources.texts[51], 1, 2);
    }

    /**
     * state 0 makes keyPressed and paint do nothing until showScreen calls activate.
     */
    public void insertScore(int strokes, String name) {
        state = 0;
        pendingEntry.set(name, strokes);
        blinkTask = null;

        int size = entries.size();
        int i2 = 0;
        while (i2 < size) {
            // Wherever the stored entry's compareTo against the pending one returns 1, the pending
            // entry goes in at that row and the row is recorded for blinking. The scan then goes
            // on with the displaced entry as pendingEntry.
            if (((ScoreEntry) entries.elementAt(i2)).compareTo(pendingEntry) == 1) {
                highlightIndex++;
                highlightIndices[highlightIndex] = i2;
                blinkIndex = 0;
                // Insert, then drop the sixth element so the table stays at five; the dropped
                // entry becomes the new pendingEntry.
                entries.insertElementAt(pendingEntry, i2);
                pendingEntry = (ScoreEntry) entries.lastElement();
                entries.removeElementAt(entries.size() - 1);
                dirty = true;
                qualifyFlag = 1;
            }
            ++i2;
        }
    }

    public void showScreen() {
        // Forms are relabelled only when the language changed since they were last built.
        if (localeIndex != GameResources.languageIndex) {
            localeIndex = GameResources.languageIndex;
            // releaseForms must run while the old Command objects still exist, because
            // removeCommand needs those references. createCommands then replaces them with newly
            // labelled ones, and attachListeners adds those back.
            releaseForms();
            updateLabels();
            createCommands();
            attachListeners();
        }

        activate();

        // A blink task is started only when insertScore recorded a row; it runs at once and then
        // every 300 ms on the shared game timer.
        if (highlightIndex >= 0) {
            blinkTask = new ScheduledAction(this);
            gameData.timer.schedule(blinkTask, 0L, 300L);
        }
    }

    /**
     * A first entry with 99 strokes counts as an empty table; the reset key and its hint are then
     * disabled.
     */
    private boolean isFirstEntryEmpty() {
        return ((ScoreEntry) entries.firstElement()).strokes == 99;
    }

    /**
     * Only states 8, 9 and 10 change the display; any other value just sets state. startCommand is
     * taken off the canvas every time and is put back only for state 10.
     */
    private void setState(int newState) {
        state = newState;
        display.removeCommand(startCommand);

        if (state == 8) {
            // confirmForm is emptied and its old commands removed first, so each visit shows one
            // message and only the commands of that state.
            clearForm(confirmForm);
            confirmForm.removeCommand(retryCommand);
            confirmForm.removeCommand(startCommand);
            confirmForm.addCommand(continueCommand);
            confirmForm.setTitle(GameResources.texts[67]);
            confirmForm.append(GameResources.texts[68]);
            display.setDisplayable(confirmForm);
        } else if (state == 9) {
            confirmForm.removeCommand(continueCommand);
            confirmForm.removeCommand(startCommand);
            clearForm(confirmForm);
            confirmForm.addCommand(retryCommand);
            confirmForm.addCommand(startCommand);
            confirmForm.setTitle(GameResources.texts[69]);
            confirmForm.append(GameResources.texts[70]);
            display.setDisplayable(confirmForm);
        } else if (state == 10) {
            display.addCommand(startCommand);
            display.setDisplayable(display);
        }
    }

    /**
     * Returns to the table view in state 1 and routes canvas commands back to this object.
     */
    private void activate() {
        state = 1;

        int i = qualifyFlag;
        if (i == 1) {
        }

        if (!isFirstEntryEmpty()) {
        }

        display.setCommandListener(this);
        display.setDisplayable(display);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        // The same Command can mean different things on different forms, so most branches dispatch
        // on state; every path ends in the repaint at the bottom.
        if (command == startCommand) {
            int i = state;
            if (i == 1) {
                startGame();
            } else if (i == 4) {
                state = 3;
                display.setDisplayable(mainForm);
            } else if (i == 8) {
                // In state 8, startCommand and continueCommand both cancel the running submission.
                submitTask.cancel();
            } else if (i == 9) {
                activate();
            }
        } else if (command == helpCommand) {
            state = 2;
            display.setDisplayable(resetForm);
        } else if (command != yesCommand && command != noCommand) {
            if (command == backCommand) {
                state = 3;
                stopBlink();
                display.setDisplayable(mainForm);
            } else if (command == saveCommand) {
                // confirmForm is shown before the fields are read, so its message is on screen
                // while the submission starts.
                setState(8);
                playerName = nameField.getString();
                // Form-feed characters are removed from the name and the password before they are
                // sent or saved.
                if (playerName.indexOf('\f') >= 0) {
                    playerName = stripFormFeeds(playerName);
                }
                password = passwordField.getString();
                if (password.indexOf('\f') >= 0) {
                    password = stripFormFeeds(password);
                }
                // Only the field is emptied; the password stays in the password field of this
                // object for the send below.
                passwordField.setString("");
                if (submitTask == null) {
                    submitTask = new ScoreUploader(this);
                }
                submitTask.send(entries, playerName, password, GameResources.texts[65]);
            } else if (command == nameCommand) {
                state = 4;
                display.setDisplayable(infoForm);
            } else if (command == continueCommand || command == retryCommand) {
                int i2 = state;
                if (i2 == 8) {
                    submitTask.cancel();
                } else if (i2 == 9) {
                    activate();
                } else {
                    activate();
                }
            }
        } else {
            int i3 = state;
            if (i3 == 2) {
                // In the reset prompt, yes clears the table; either answer returns to the table
                // view.
                if (command == yesCommand) {
                    resetScores();
                }
                activate();
            } else if (i3 == 7) {
                // State 7 with yes and no comes from a 401 result: yes reopens mainForm to enter
                // credentials again, no returns to the table.
                if (command == yesCommand) {
                    display.setDisplayable(mainForm);
                } else {
                    activate();
                }
            }
        }

        display.repaint();
    }

    public void onResult(int result) {
        // Result 2 shows the retry prompt through setState(9). Any other value shows resultForm in
        // state 7. Only result 0 reads ScoreUploader.responseCode: 200 shows the position, 401
        // asks yes or no, and any other code shows the same error text as a nonzero result.
        if (result == 2) {
            setState(9);
        } else {
            state = 7;
            clearResultForm();

            if (result == 0) {
                if (ScoreUploader.responseCode == 200) {
                    resultForm.setTitle(GameResources.texts[58]);
                    resultForm.append(new StringBuffer().append(GameResources.texts[58]).append(". ").toString());
                    resultForm.append(GameResources.texts[59]);
                    resultForm.append(ScoreUploader.posValue);
                    resultForm.addCommand(retryCommand);
                    // A successful upload clears qualifyFlag, which hides the left-key hint and
                    // stops leftKey from opening mainForm.
                    qualifyFlag = 0;
                } else if (ScoreUploader.responseCode == 401) {
                    resultForm.setTitle(GameResources.texts[56]);
                    resultForm.append(GameResources.texts[57]);
                    resultForm.addCommand(yesCommand);
                    resultForm.addCommand(noCommand);
                } else {
                    resultForm.setTitle(GameResources.texts[60]);
                    resultForm.append(GameResources.texts[61]);
                    resultForm.addCommand(retryCommand);
                }

                // Texts from the uploader are stored for the current language only and shown in
                // infoForm and mainForm. dirty makes saveScores persist them.
                helpTexts[GameResources.languageIndex] = ScoreUploader.helpInfo;
                loginTexts[GameResources.languageIndex] = ScoreUploader.loginInfo;

                // serialNumber is kept in both places: a value from the uploader replaces
                // this copy, otherwise this copy is handed back to the uploader.
                if (ScoreUploader.serialNumber != null) {
                    serialNumber = ScoreUploader.serialNumber;
                } else {
                    ScoreUploader.serialNumber = serialNumber;
                }

                // Refilled so the new texts show the next time these forms open; fillNameForm also
                // puts playerName back into nameField.
                fillNameForm();
                fillInfoForm();
                dirty = true;
            } else {
                resultForm.setTitle(GameResources.texts[60]);
                resultForm.append(GameResources.texts[61]);
                resultForm.addCommand(retryCommand);
            }

            display.setDisplayable(resultForm);
        }
    }

    private void clearForm(Form form) {
        // Deleting from the last index down keeps the remaining indices valid; an empty form is
        // left as it is.
        int i = form.size() - 1;
        while (i >= 0) {
            form.delete(i);
            --i;
        }
    }

    private void clearResultForm() {
        clearForm(resultForm);
        // The old outcome's commands are removed so the next onResult adds only those of the new
        // outcome.
        resultForm.removeCommand(retryCommand);
        resultForm.removeCommand(yesCommand);
        resultForm.removeCommand(noCommand);
    }

    private void fillNameForm() {
        // mainForm is rebuilt as intro text, name field and password field; the text falls back to
        // texts[63] when the current language has none.
        String str = loginTexts[GameResources.languageIndex];
        if (str == null) {
            str = GameResources.texts[63];
        } else {
            str = loginTexts[GameResources.languageIndex];
        }

        clearForm(mainForm);
        mainForm.append(str);
        mainForm.append(nameField);
        mainForm.append(passwordField);

        // With no stored name, nameField keeps whatever it already holds.
        if (playerName != null) {
            nameField.setString(playerName);
        }
    }

    private void fillInfoForm() {
        // The info text falls back to texts[62] when the current language has none.
        String str = helpTexts[GameResources.languageIndex];
        if (str == null) {
            str = GameResources.texts[62];
        } else {
            str = helpTexts[GameResources.languageIndex];
        }

        clearForm(infoForm);
        infoForm.append(str);
    }

    public void resetScores() {
        // Blinking stops first so no row stays highlighted after the clear; dirty makes the next
        // saveScores write the cleared table.
        stopBlink();

        int i = 0;
        while (i < 5) {
            ((ScoreEntry) entries.elementAt(i)).reset();
            ++i;
        }

        dirty = true;
        qualifyFlag = 0;
    }

    /**
     * Keys act only while the table is shown (state 1). GameResources.backKey or game action 8
     * (fire) calls startGame. rightKey opens the reset prompt only when the table is not empty.
     * leftKey opens mainForm only while qualifyFlag is 1. drawHints shows the matching hints under
     * the same conditions.
     */
    @Override // unnamed.InputHandler
    public void keyPressed(int i) {
        if (state == 1) {
            if (i == GameResources.backKey) {
                if (state == 1) {
                    startGame();
                }
                return;
            }

            int gameAction = display.getGameAction(i);
            if (gameAction == GameCanvas.FIRE) {
                if (state == 1) {
                    startGame();
                }
            } else {
                // rightKey and leftKey are compared as raw key codes, not as game actions.
                if (i == GameResources.rightKey) {
                    if (!isFirstEntryEmpty()) {
                        state = 2;
                        display.setDisplayable(resetForm);
                    }
                    return;
                }

                if (i == GameResources.leftKey && qualifyFlag == 1) {
                    state = 3;
                    stopBlink();
                    display.setDisplayable(mainForm);
                }
            }
        }
    }

    @Override // unnamed.InputHandler
    public void keyReleased(int i) {
    }

    @Override // unnamed.InputHandler
    public void keyRepeated(int i) {
        keyPressed(i);
    }

    /**
     * Draws only in state 1. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER; the title is centred at
     * half of screenWidth between the lines at y 55 and 73.
     */
    public void paint(Graphics graphics) {
        if (state == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
            graphics.drawImage(gameData.titleImage, GameResources.layoutX, GameResources.layoutY, 20);
            graphics.setFont(GameResources.smallBoldFont);
            graphics.setColor(16777215);
            // The two header rules span x 29 to 139 at fixed positions, whatever the screen width.
            graphics.fillRect(29, 55, 110, 1);
            graphics.drawString(GameResources.texts[4], GameResources.screenWidth >> 1, 56, 17);
            graphics.fillRect(29, 73, 110, 1);
            drawEntries(graphics);
            drawHints(graphics);
        }
    }

    private void drawEntries(Graphics graphics) {
        try {
            int size = entries.size();
            // Rows start at y 83 and move 13 down per entry, so the fifth row sits at y 135; rank,
            // name and text columns are at layoutX plus 37, 67 and 97.
            int i = 83;
            int i2 = GameResources.layoutX + 37;
            graphics.setColor(16777215);
            graphics.setFont(GameResources.mediumBoldFont);

            // blinkIndex moves once per paint, not per timer tick, cycling 1, 2, 0 over the three
            // colours.
            blinkIndex++;
            if (blinkIndex >= BLINK_COLORS.length) {
                blinkIndex = 0;
            }

            int i3 = 0;
            while (i3 < size) {
                ScoreEntry scoreEntry = (ScoreEntry) entries.elementAt(i3);
                if (isHighlighted(i3)) {
                    graphics.setColor(BLINK_COLORS[blinkIndex]);
                }

                // 49 is the character '1', so the ranks read 1 to 5.
                graphics.drawChar((char) ((i3 + 49)), i2, i, 20);
                graphics.drawString(scoreEntry.playerName, i2 + 30, i, 20);
                graphics.drawString(scoreEntry.displayText, i2 + 60, i, 20);
                // Colour goes back to 16777215 after each row so a highlight colours only its own
                // row.
                graphics.setColor(16777215);
                i += 13;
                i3++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes only when something changed. Record layout, read back in the same order by
     * loadScores: qualifyFlag, five pairs of strokes and name, serialNumber, one loginTexts string
     * per language, one helpTexts string per language, then playerName.
     */
    public void saveScores() {
        if (dirty) {
            GameResources.startWriting();
            // Changing this order needs the same change in loadScores, or every later field is
            // read into the wrong place.
            GameResources.writeInt(qualifyFlag);

            int i = 0;
            while (i < 5) {
                ScoreEntry scoreEntry = (ScoreEntry) entries.elementAt(i);
                GameResources.writeInt(scoreEntry.strokes);
                GameResources.writeString(nullToEmpty(scoreEntry.playerName));
                ++i;
            }

            GameResources.writeString(nullToEmpty(serialNumber));

            i = 0;
            while (i < GameResources.languageNames.length) {
                if (loginTexts[i] == null) {
                    // A missing text is stored as a single space, which loadScores skips because
                    // it keeps only strings longer than 2, so the slot reads back as null.
                    GameResources.writeString(nullToEmpty(" "));
                } else {
                    GameResources.writeString(nullToEmpty(loginTexts[i]));
                }
                ++i;
            }

            i = 0;
            while (i < GameResources.languageNames.length) {
                if (helpTexts[i] == null) {
                    GameResources.writeString(nullToEmpty(" "));
                } else {
                    GameResources.writeString(nullToEmpty(helpTexts[i]));
                }
                ++i;
            }

            GameResources.writeString(nullToEmpty(playerName));
            // The record name and the value 1 must match the loadRecord call in loadScores.
            GameResources.saveRecord("minigolf_hs.dat", 1);
        }
    }

    public void loadScores() {
        // When the record cannot be loaded, all fields keep their constructor values.
        if (!GameResources.loadRecord("minigolf_hs.dat", 1)) {
            return;
        }

        qualifyFlag = GameResources.readInt();

        int i = 0;
        while (i < 5) {
            ScoreEntry scoreEntry = (ScoreEntry) entries.elementAt(i);
            // The strokes are read before the name because saveScores writes them in that order.
            int readInt = GameResources.readInt();
            scoreEntry.set(GameResources.readString(), readInt);
            ++i;
        }

        String readString = GameResources.readString();
        // An empty stored serial leaves serialNumber null.
        if (readString != null && readString.length() != 0) {
            serialNumber = readString;
            // A stored serialNumber also seeds ScoreUploader.serialNumber before any submission.
            ScoreUploader.serialNumber = serialNumber;
        }

        int i2 = 0;
        while (i2 < GameResources.languageNames.length) {
            String readString2 = GameResources.readString();
            // Strings of 2 characters or fewer, including the single-space placeholder, are
            // skipped so that language keeps its built-in text.
            if (readString2 != null && readString2.length() != 0 && readString2.length() > 2) {
                loginTexts[i2] = readString2;
            }
            ++i2;
        }

        i2 = 0;
        while (i2 < GameResources.languageNames.length) {
            String readString3 = GameResources.readString();
            if (readString3 != null && readString3.length() != 0 && readString3.length() > 2) {
                helpTexts[i2] = readString3;
            }
            ++i2;
        }

        String readString4 = GameResources.readString();
        if (readString4 != null && readString4.length() != 0) {
            playerName = readString4;
        }

        // The forms are refilled only when the current language has a stored text; the others wait
        // for the next fill.
        if (loginTexts[GameResources.languageIndex] != null) {
            fillNameForm();
        }

        if (helpTexts[GameResources.languageIndex] != null) {
            fillInfoForm();
        }
    }

    /**
     * Keeps null out of GameResources.writeString.
     */
    private final String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Removes the commands and items that attachListeners and the fill methods added, so they can
     * be added again without duplicates.
     */
    private void releaseForms() {
        if (mainForm != null) {
            mainForm.removeCommand(saveCommand);
            mainForm.removeCommand(nameCommand);
            mainForm.removeCommand(continueCommand);
            clearForm(mainForm);
        }

        if (infoForm != null) {
            infoForm.removeCommand(startCommand);
            clearForm(infoForm);
        }

        if (resetForm != null) {
            resetForm.removeCommand(yesCommand);
            resetForm.removeCommand(noCommand);
            clearForm(resetForm);
        }

        if (resultForm != null) {
            clearResultForm();
        }

        if (confirmForm != null) {
            confirmForm.removeCommand(retryCommand);
            confirmForm.removeCommand(continueCommand);
            confirmForm.removeCommand(startCommand);
            clearForm(confirmForm);
        }
    }

    /**
     * mainForm gets save, name and continue; infoForm gets startCommand, which in state 4 leads
     * back to mainForm; resetForm gets yes and no.
     */
    private void attachListeners() {
        mainForm.addCommand(saveCommand);
        mainForm.addCommand(nameCommand);
        mainForm.addCommand(continueCommand);
        mainForm.setCommandListener(this);

        infoForm.addCommand(startCommand);
        infoForm.setCommandListener(this);
        resultForm.setCommandListener(this);
        confirmForm.setCommandListener(this);
        resetForm.addCommand(yesCommand);
        resetForm.addCommand(noCommand);
        resetForm.setCommandListener(this);
        // Appended on every call, so resetForm must be cleared by releaseForms before
        // attachListeners runs again.
        resetForm.append(GameResources.texts[53]);
    }

    /**
     * Repaints only while the table is shown, so calls in any other state leave the canvas alone.
     */
    public void repaintIfActive() {
        if (state == 1) {
            display.repaint();
        }
    }

    /**
     * Blinking is stopped before leaving so the task does not keep running behind screen 1.
     */
    private void startGame() {
        stopBlink();
        display.removeCommand(startCommand);
        display.showScreen(1);
    }

    private void stopBlink() {
        // Clearing highlightIndex also makes isHighlighted false for every row.
        highlightIndex = -1;

        if (blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    /**
     * Checks only the used slots 0 to highlightIndex; with -1 the loop never runs.
     */
    private boolean isHighlighted(int i) {
        int i2 = 0;
        while (i2 <= highlightIndex) {
            if (highlightIndices[i2] == i) {
                return true;
            }
            ++i2;
        }
        return false;
    }

    public boolean hasHighlight() {
        return highlightIndex >= 0;
    }

    private String stripFormFeeds(String str) {
        // Example: "A\fB" becomes "AB"; a string with no form feed comes back with the same
        // characters.
        StringBuffer sb = new StringBuffer(str.length());
        int length = str.length();

        int i = 0;
        while (i < length) {
            char charAt = str.charAt(i);
            if (charAt != '\f') {
                sb.append(charAt);
            }
            ++i;
        }

        return sb.toString();
    }

    private void drawHints(Graphics graphics) {
        graphics.setFont(GameResources.mediumFont);
        graphics.setColor(16777215);

        // The left hint at x 5 uses anchor 20 (TOP|LEFT); the right hint uses 24 (TOP|RIGHT) so it
        // ends 3 pixels from the right edge, both 17 pixels above the bottom.
        if (qualifyFlag == 1) {
            graphics.drawString(GameResources.texts[46], 5, GameResources.screenHeight - 17, 20);
        }

        if (!isFirstEntryEmpty()) {
            graphics.drawString(GameResources.texts[47], GameResources.screenWidth - 3, GameResources.screenHeight - 17, 24);
        }
    }
}
