package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>An input handler.
 */
public interface InputHandler {

	/**
	 * <p>Paints the screen.
	 * @param g The graphics-context
	 */
    public void paint(Graphics g);

    /**
     * <p>Handles repeated key presses.
     * @param keyCode The key-code
     */
    public void keyRepeated(int keyCode);

    /**
     * <p>Handles individual key presses.
     * @param keyCode The key-code
     */
    public void keyPressed(int keyCode);

    /**
     * <p>Handles key releases.
     * @param keyCode The key-code
     */
    public void keyReleased(int keyCode);
}
