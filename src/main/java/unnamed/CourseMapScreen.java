package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable view of gameData.backgroundImage. The offsets stay between 0 and the course size
 * minus the view, which is screenWidth wide and screenHeight tall.
 */
public class CourseMapScreen implements InputHandler {
    public final int SCROLL_STEP;
    private GameCanvas display;
    private int scrollX;
    private int scrollY;
    private GameState gameData;

    public CourseMapScreen(GameCanvas gameCanvas) {
        this.SCROLL_STEP = 8;
        this.display = gameCanvas;
        this.gameData = GameState.getInstance();
    }

    public void setScroll(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;
    }

    @Override // unnamed.InputHandler
    public void keyPressed(int i) {
        boolean backPressed = false;

        // backKey is mapped to FIRE; both it and the '0' key return to screen 2.
        int gameAction = i == GameResources.backKey ? GameCanvas.FIRE : display.getGameAction(i);
        if (i == '0') {
            backPressed = true;
        }

        if (backPressed) {
            display.showScreen(2);
            display.repaint();
            return;
        }

        switch (gameAction) {
            case GameCanvas.UP:
                scrollUp();
                break;
            case GameCanvas.LEFT:
                scrollLeft();
                break;
            case GameCanvas.RIGHT:
                scrollRight();
                break;
            case GameCanvas.DOWN:
                scrollDown();
                break;
            case GameCanvas.FIRE:
                display.showScreen(2);
                display.repaint();
                break;
        }
    }

    @Override // unnamed.InputHandler
    public void keyReleased(int i) {
    }

    @Override // unnamed.InputHandler
    public void keyRepeated(int i) {
        // Held keys keep scrolling by one step per repeat.
        keyPressed(i);
    }

    public void scrollUp() {
        if (scrollY > 0) {
            scrollY -= SCROLL_STEP;
            if (scrollY < 0) {
                scrollY = 0;
            }
            display.repaint();
        }
    }

    public void scrollDown() {
        // Worked example: courseHeight 300, screenHeight 208, scrollY 88. A step to 96 would show
        // rows up to 304, so scrollY is clamped to 92. There is no scrolling when the course is
        // not taller than the view.
        if (scrollY + GameResources.screenHeight < gameData.courseHeight) {
            scrollY += SCROLL_STEP;
            if (scrollY + GameResources.screenHeight > gameData.courseHeight) {
                scrollY = gameData.courseHeight - GameResources.screenHeight;
            }
            display.repaint();
        }
    }

    public void scrollLeft() {
        if (scrollX > 0) {
            scrollX -= SCROLL_STEP;
            if (scrollX < 0) {
                scrollX = 0;
            }
            display.repaint();
        }
    }

    public void scrollRight() {
        if (scrollX + GameResources.screenWidth < gameData.courseWidth) {
            scrollX += SCROLL_STEP;
            if (scrollX + GameResources.screenWidth > gameData.courseWidth) {
                scrollX = gameData.courseWidth - GameResources.screenWidth;
            }
            display.repaint();
        }
    }

    public void paint(Graphics graphics) {
        graphics.setColor(4491332);
        graphics.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        graphics.drawImage(gameData.backgroundImage, -scrollX, -scrollY, 20);
        graphics.setFont(GameResources.smallBoldFont);
        graphics.setColor(16777215);
        graphics.drawString(GameResources.texts[34], 2, 4, 20);
        graphics.setColor(4491332);
        // The 18 px bottom strip is painted over the map.
        graphics.fillRect(0, GameResources.screenHeight - 18, GameResources.screenWidth, 18);
    }
}
