package unnamed;

import com.sonyericsson.app.game.minigolf.MiniGolfMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Routes keys and painting to whichever screen is current; showScreen takes a screen number from 1
 * to 10.
 */
public class GameCanvas extends Canvas {
   public GameScreen menuScreen;
   public CourseMapScreen aimScreen;
   public ScoreCardScreen resultScreen;
   public TitleScreen titleScreen;
   public HighScoreScreen playScreen;
   public ScoreScreen scoreScreen;
   public DeviceListScreen optionsScreen;
   public DeviceListScreen helpScreen;
   public HelpScreen infoScreen;
   private InputHandler currentScreen;
   public MiniGolfMidlet midlet;
   private GameState game;
   private Display display;
   private boolean hasSaveData;

   public GameCanvas(MiniGolfMidlet midlet) {
      this.midlet = midlet;
      this.setFullScreenMode(true);
      // These must be set before GameState.getInstance. Its static scoreTextX reads screenWidth
      // when the class loads.
      GameResources.screenWidth = this.getWidth();
      GameResources.screenHeight = this.getHeight();
      // Offset that centres a 176 × 220 layout. For example, a 240-pixel-wide screen gives (240 -
      // 176) >> 1 = 32.
      GameResources.layoutX = GameResources.screenWidth - 176 >> 1;
      GameResources.layoutY = GameResources.screenHeight - 220 >> 1;
      // These are the right and bottom limits used by GameState.isBallOutOfBounds.
      GameResources.ballMaxX = GameResources.screenWidth - 6;
      GameResources.ballMaxY = GameResources.screenHeight - 23;
      this.game = GameState.getInstance();
      this.menuScreen = new GameScreen(this);
      this.aimScreen = new CourseMapScreen(this);
      this.resultScreen = new ScoreCardScreen(this);
      this.titleScreen = new TitleScreen(this);
      this.infoScreen = new HelpScreen(this);
      this.game.canvas = this;
      // Needs game.canvas set first, and must come before initGame, which reads game.hasSaveData.
      this.game.loadState();
      this.display = Display.getDisplay(midlet);
   }

   public void initGame() {
      try {
         GameResources.loadLanguages();
         this.hasSaveData = this.titleScreen.loadProgress();
         this.playScreen = new HighScoreScreen(this);
         this.scoreScreen = new ScoreScreen(this);
         this.playScreen.loadScores();
         this.titleScreen.setStartAtTop(this.game.hasSaveData);
         this.optionsScreen = new DeviceListScreen(true, this);
         this.helpScreen = new DeviceListScreen(false, this);
         if (!this.hasSaveData) {
         }

         this.showScreen(1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void showScreen(int screen) {
      // The title screen is deactivated whenever it is left, whatever the target screen.
      if (this.currentScreen == this.titleScreen) {
         this.titleScreen.saveProgress();
      }

      switch(screen) {
      case 1:
         // High scores are saved only when leaving the high-score screen.
         if (this.currentScreen == this.playScreen) {
            this.playScreen.saveScores();
            this.setMusic(true);
         }

         if (!this.hasSaveData) {
            this.titleScreen.resetLayout();
         }

         this.currentScreen = this.titleScreen;
         break;
      case 2:
         this.currentScreen = this.menuScreen;
         this.menuScreen.setState(1);
         break;
      case 3:
         this.aimScreen.setScroll(this.game.cameraX, this.game.cameraY);
         this.currentScreen = this.aimScreen;
         break;
      case 4:
         this.currentScreen = this.resultScreen;
         break;
      case 5:
         this.currentScreen = this.playScreen;
         this.playScreen.showScreen();
         break;
      case 6:
         this.scoreScreen.refresh();
         this.currentScreen = this.scoreScreen;
         break;
      case 7:
         this.currentScreen = this.menuScreen;
         // The menu screen is made current before advanceTurn, which may itself call showScreen
         // again.
         this.game.advanceTurn();
         break;
      case 8:
         this.currentScreen = this.optionsScreen;
         this.optionsScreen.onShow();
         this.optionsScreen.enter();
         break;
      case 9:
         this.currentScreen = this.helpScreen;
         this.helpScreen.onShow();
         this.helpScreen.enter();
         break;
      case 10:
         this.currentScreen = this.infoScreen;
      }

      this.repaint();
   }

   public boolean isMenuShowing() {
      return this.currentScreen == this.menuScreen;
   }

   public void keyPressed(int keyCode) {
      this.currentScreen.keyPressed(keyCode);
   }

   public void keyReleased(int keyCode) {
      this.currentScreen.keyReleased(keyCode);
   }

   public void keyRepeated(int keyCode) {
      this.currentScreen.keyRepeated(keyCode);
   }

   public void paint(Graphics g) {
      g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
      this.currentScreen.paint(g);
      // Setting the canvas that is already current would hide and show it again on this host.
      if (Display.getDisplay(this.midlet).getCurrent() != this) {
         Display.getDisplay(this.midlet).setCurrent(this);
      }
   }

   public void showNotify() {
      if (this.currentScreen == this.menuScreen) {
         this.menuScreen.resume();
      }

   }

   public void hideNotify() {
      if (this.currentScreen == this.menuScreen) {
         this.menuScreen.abort();
      }

   }

   public void exitGame() {
      try {
         this.midlet.destroyApp(true);
         this.midlet.notifyDestroyed();
      } catch (Exception e) {
      }

   }

   public void restartGame(boolean newGame) {
      this.titleScreen.setStartAtTop(false);
      this.currentScreen = this.menuScreen;
      this.game.loadGameAssets();
      GameResources.loadSounds();
      this.game.startHole(newGame);
   }

   public void stopMusic() {
      GameResources.loadTexts();
   }

   public void setMusic(boolean on) {
   }

   public void handleFire() {
      if (GameResources.bluetoothGame) {
         this.returnToMenu();
      } else if (this.currentScreen == this.menuScreen) {
         this.menuScreen.setRunning(true);
      } else if (this.currentScreen == this.aimScreen) {
         this.showScreen(2);
         this.repaint();
      } else if (this.currentScreen == this.resultScreen) {
         // nextHoleOrTurn returns false after the last hole, and play then goes back to the title.
         if (this.game.nextHoleOrTurn()) {
            this.resumeFromPause();
         } else {
            this.showScreen(1);
         }
      } else if (this.currentScreen == this.titleScreen && !this.titleScreen.isContinueAvailable()) {
         this.exitGame();
      }

   }

   public void resumeFromPause() {
      if (!GameResources.bluetoothGame) {
         this.titleScreen.setStartAtTop(true);
         this.game.saveState(true);
      }

      this.showScreen(1);
   }

   public void endShot() {
      this.titleScreen.saveProgress();
      this.playScreen.saveScores();
      if (GameResources.bluetoothGame) {
         this.returnToMenu();
      } else if (this.currentScreen == this.menuScreen) {
         this.menuScreen.setRunning(false);
         this.game.saveState(true);
      } else if (this.currentScreen == this.aimScreen) {
         this.game.saveState(true);
      } else if (this.currentScreen == this.resultScreen && this.game.nextHoleOrTurn()) {
         this.game.saveState(true);
      }

   }

   public void setDisplayable(Displayable displayable) {
      this.display.setCurrent(displayable);
   }

   public void returnToMenu() {
      if (this.menuScreen != null) {
         this.menuScreen.setRunning(false);
      }

      BtManager.getInstance().shutdown();
      this.midlet.display.setCurrent(this);
      this.titleScreen.setStartAtTop(this.game.hasSaveData);
      this.showScreen(1);
   }

   public void showInfo(int page) {
      this.infoScreen.setPage(page);
      this.showScreen(10);
   }

   public InputHandler getCurrentScreen() {
      return this.currentScreen;
   }
}
