package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help page: title image, help background, a heading, the wrapped help text and a bottom prompt;
 * left or fire returns to the menu.
 */
public class HelpScreen implements InputHandler {

	private String label = "";
	private GameCanvas canvas;

	public static int helpPage = 1;
	private int page;

	public HelpScreen(GameCanvas canvas) {
		this.canvas = canvas;

	}

	public void setPage(int page) {
		this.page = page;
	}

	public void keyPressed(int keyCode) {
		if (keyCode == GameResources.leftKey
				|| canvas.getGameAction(keyCode) == GameCanvas.FIRE) {
			canvas.returnToMenu();
		}
	}

	public void keyReleased(int keyCode) {

	}

	public void keyRepeated(int keyCode) {
	}

	public void paint(Graphics g) {

		g.drawImage(GameState.getInstance().titleImage, 0, 0, 0);

		this.drawHelpImage(g);
		g.setColor(0xffffff);

		g.setFont(GameResources.smallBoldFont);

		// Body lines start at index 2, so the first sits at y = 50 + 2 * 15 = 80, 30 px below the
		// heading.
		int index = 2;
		g.drawString(GameResources.texts[75],
				(GameResources.screenWidth - 150) / 2 + 5, 50, 0);
		g.setFont(GameResources.mediumFont);

		String line = "";
		// Only the page equal to helpPage has body text; any other page draws none.
		if ((page == helpPage)) {
			line = GameResources.texts[77];
		}
		// Each pass removes the returned prefix, so the text must split into non-empty pieces:
		// every word narrower than 140 px and no newline at the start of a piece.
		while (line.length() > 0) {
			String subString = this.wrapText(line, 140, GameResources.mediumFont);
			g.drawString(subString.trim(),
					(GameResources.screenWidth - 150) / 2 + 5, 50 + index * 15, 0);
			// Uses the untrimmed length so the trailing space is consumed too.
			line = line.substring(subString.length());
			index++;
		}

		g.setFont(GameResources.mediumFont);
		g.setColor(0xffffff);
		g.drawString(GameResources.texts[51], 5, GameResources.screenHeight - 17,
				Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Draws the help background image.
	 * 
	 * @param g
	 *            Graphics
	 */
	private void drawHelpImage(Graphics g) {
		try {
			int x = (GameResources.screenWidth - 150) / 2;
			// Loaded on every paint; if loading fails the help background is simply not drawn.
			Image helpImage = Image.createImage("/helpbg.jpg");
			g.drawRegion(helpImage, 1, 1, 150, 140, 0, x, 50, 0);
		} catch (IOException e) {

		}
	}

	/**
	 * Takes as many whole words from the start of the line as fit into the
	 * given width.
	 * 
	 * 
	 * @param myLine
	 *            - the line to wrap
	 * @param widthForLine
	 *            - available width in pixels
	 * @param font
	 *            - font used to measure the words
	 * @return the String that fits on one line;
	 */
	private String wrapText(String myLine, int widthForLine, Font font) {
		int space = (int) ' ';
		int strLen = 0;
		String leftOverStr = "";
		// String to return
		String retString = "";

		while (myLine.length() != 0) {
			// find index of first space character
			int spaceIdx = myLine.indexOf(" ");
			char c = myLine.charAt(0);

			// Next word including its trailing space
			String nextWord = myLine.substring(0, spaceIdx + 1);
			if (spaceIdx == -1) {
				// no space left: take the rest of the line
				if (myLine.length() != 0) {
					nextWord = myLine;
				}
			}
			// Make sure the current line isn't run off.
			if (font.stringWidth(nextWord) + font.stringWidth(retString) < widthForLine
					&& nextWord.length() != 0 && c != '\n') {
				retString = retString.concat(nextWord);
				myLine = myLine.substring(nextWord.length());
				if (retString.length() <= 0) {
					return retString.concat(nextWord);
				}
			} else {
				break;
			}
		}
		return retString;

	}

}
