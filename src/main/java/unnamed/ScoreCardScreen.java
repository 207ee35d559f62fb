/*
 * Draws the scorecard: a header, one column per player whose mode is not 4, a hole-number column,
 * four hole rows starting at scrollRow, and each player's total beneath. initCard must run before
 * paint, because it loads gameData, players and the starting row. paint chains drawBackground,
 * drawRows and drawTotals, passing the running y and the shared centers array. UP and DOWN scroll
 * one hole, and FIRE or backKey go to screen 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreCardScreen implements InputHandler {
    /**
     * Computed once when the class loads, from GameResources layout values; BOTTOM_Y works out to
     * layoutY plus 210.
     */
    public final static int COL_X;
    public final static int COL_X_OFFSET;
    public final static int FIRST_COL_X;
    public final static int BOTTOM_Y;
    private GameCanvas display;
    private Player2[] players;
    private Image background;
    private GameState gameData;
    /**
     * Index of the top hole row; scrollUp and scrollDown move it within 0 to 14.
     */
    private int scrollRow;
    private int playerCount;
    private int maxScroll;
    /**
     * Three characters for the hole number written by GameState.writeDigits.
     */
    private char[] numberBuffer;

    static {
        COL_X = GameResources.layoutX;
        COL_X_OFFSET = COL_X + 4;
        FIRST_COL_X = COL_X;
        BOTTOM_Y = GameResources.layoutY + 220 - 10;
    }

    public ScoreCardScreen(GameCanvas gameCanvas) {
        this.display = gameCanvas;
        this.numberBuffer = new char[3];
    }

    /**
     * Worked example: currentHole 2 gives -1, clamped to 0; currentHole 10 gives 7, so rows for
     * holes 8 to 11 are shown.
     */
    public void initCard() {
        gameData = GameState.getInstance();
        background = gameData.titleImage;
        players = GameState.players;
        // show the current hole with up to three previous holes above it
        scrollRow = gameData.currentHole;
        scrollRow -= 3;
        if (scrollRow < 0) {
            scrollRow = 0;
        }

        playerCount = 0;
        int i = 0;
        // Counts the four player slots whose mode is not 4.
        while (i < 4) {
            if (players[i].mode != 4) {
                ++playerCount;
            }
            ++i;
        }

        maxScroll = playerCount - 1;
        maxScroll = (maxScroll * (maxScroll + 1)) >> 1;
        display.repaint();
    }

    public void keyPressed(int i) {
        int gameAction = i == GameResources.backKey ? GameCanvas.FIRE : display.getGameAction(i);

        switch (gameAction) {
            case GameCanvas.UP:
                scrollUp();
                break;
            case GameCanvas.DOWN:
                scrollDown();
                break;
            case GameCanvas.FIRE:
                display.showScreen(7);
                break;
        }
    }

    public void keyReleased(int i) {
    }

    public void keyRepeated(int i) {
    }

    public void paint(Graphics graphics) {
        int y = 89;
        // Slot 0 holds the hole column centre and slots 1 to 4 the centres of players 0 to 3.
        int[] centers = new int[5];
        drawBackground(graphics);
        // Rows start at y 89 below the names at 75; four rows of 15 return 149, and totals are
        // drawn at 159.
        y = drawRows(graphics, y, centers);
        drawTotals(graphics, y, centers);
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        graphics.drawImage(gameData.titleImage, 0, 0, 20);
        graphics.setFont(GameResources.smallBoldFont);
        graphics.setColor(16777215);
        graphics.fillRect(29, 55, 110, 1);
        graphics.drawString(GameResources.texts[38], GameResources.screenWidth >> 1, 56, 17);
        graphics.fillRect(29, 73, 110, 1);
    }

    /**
     * Columns are laid out right to left from the screen edge screenWidth. Each active name sits
     * one gap left of the previous one, and centers[player + 1] gets its centre so scores and
     * totals line up under it. Returns the y below the last row.
     */
    private int drawRows(Graphics graphics, int y, int[] centers) {
        int gap = columnWidth();
        int x = GameResources.screenWidth;

        int player = 3;
        while (player >= 0) {
            if (players[player].mode != 4) {
                x = x - gap - GameResources.smallBoldFont.stringWidth(players[player].name);
                centers[player + 1] = x + (GameResources.smallBoldFont.stringWidth(players[player].name) / 2);
                graphics.setColor(players[player].color);
                graphics.drawString(players[player].name, x, 75, 20);
            }
            --player;
        }

        graphics.setColor(16777215);
        int holeX = x - gap - GameResources.smallBoldFont.stringWidth(GameResources.texts[35]);
        // the hole column takes slot 0
        centers[player + 1] = holeX + (GameResources.smallBoldFont.stringWidth(GameResources.texts[35]) / 2);
        graphics.drawString(GameResources.texts[35], holeX, 75, 20);

        int hole = scrollRow;
        while (hole < scrollRow + 4) {
            int slot = 3;
            while (slot >= 0) {
                if (players[slot].mode != 4) {
                    // A value of 0 shows as "-"; a value of 1 is drawn in 16777215 instead of the
                    // player's colour.
                    String numberStr = players[slot].values[hole] == 0 ? "-" : Integer.toString(players[slot].values[hole]);
                    graphics.setColor(players[slot].values[hole] == 1 ? 16777215 : players[slot].color);
                    graphics.drawString(numberStr, centers[slot + 1], y, 17);
                    ++holeX;
                }
                --slot;
            }

            graphics.setColor(16777215);
            // After the inner loop slot is -1, so the 1-based hole number is centred on
            // centers[0], the hole column.
            int digits = GameState.writeDigits(hole + 1, numberBuffer, 0);
            graphics.drawChars(numberBuffer, 0, digits, centers[slot + 1], y, 17);
            y += 15;
            ++hole;
        }

        return y;
    }

    /**
     * Gap = (screenWidth - active name widths - hole label width) / (players + 2), never below 1.
     * Worked example: width 176, names 90, label 20, three players: 66 / 5 = 13.
     */
    private int columnWidth() {
        int totalWidth = 0;
        int unused = 0;
        int playerTotal = 0;
        int i = 0;
        while (i < 4) {
            if (players[i].mode != 4) {
                totalWidth += GameResources.smallBoldFont.stringWidth(players[i].name);
                ++playerTotal;
            }
            ++i;
        }

        int totalNameWidth = totalWidth + GameResources.smallBoldFont.stringWidth(GameResources.texts[35]);
        // The +2 keeps the divisor at 2 or more, so a card with no active players never divides by
        // zero.
        int divisor = playerTotal + 2;
        int width = (GameResources.screenWidth - totalNameWidth) / divisor;

        if (width <= 0) {
            width = 1;
        }

        return width;
    }

    private void drawTotals(Graphics graphics, int y, int[] centers) {
        int player = 3;
        while (player >= 0) {
            if (players[player].mode != 4) {
                graphics.setColor(players[player].color);
                // Each total is centred under its player's name, 10 pixels below the last row.
                graphics.drawString(new StringBuffer().append("").append(players[player].getTotal()).toString(), centers[player + 1], y + 10, 17);
            }
            --player;
        }

        graphics.setColor(16777215);
    }

    public void scrollUp() {
        if (scrollRow > 0) {
            --scrollRow;
            display.repaint();
        }
    }

    public void scrollDown() {
        // With the top row capped at 14, the lowest rows read values[14] to values[17], labelled
        // holes 15 to 18.
        if (scrollRow < 14) {
            ++scrollRow;
            display.repaint();
        }
    }
}
