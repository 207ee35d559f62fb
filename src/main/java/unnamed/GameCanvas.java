/*
 * Routes every key event and paint call to one current InputHandler, which showScreen switches by
 * number: 1 title, 2 game, 3 course map, 4 score card, 5 high scores, 6 scores, 7 next turn, 8 and
 * 9 the two device lists, 10 help. The constructor must run first. It publishes the screen size to
 * GameResources before GameState is created, builds the screens that need only this canvas and
 * loads the saved game. initGame then builds the rest and shows the title. The other methods pass
 * control between GameState and the screens, saving settings, scores and progress along the way.
 */
package unnamed;

import com.sonyericsson.app.game.minigolf.MiniGolfMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
   public GameScreen gameScreen;
   public CourseMapScreen mapScreen;
   public ScoreCardScreen scoreCardScreen;
   public TitleScreen titleScreen;
   public HighScoreScreen highScoreScreen;
   public ScoreScreen scoreScreen;
   public DeviceListScreen hostScreen;
   public DeviceListScreen joinScreen;
   public HelpScreen helpScreen;
   /**
    * Stays null until the first showScreen call, which initGame makes with id 1; the key and paint
    * methods below dereference it directly.
    */
   private InputHandler currentScreen;
   public MiniGolfMidlet midlet;
   private GameState game;
   private Display display;
   /**
    * Result of titleScreen.loadSettings; when false, every switch to the title screen calls
    * resetLayout. It is separate from game.hasSaveData, which comes from the saved game record.
    */
   private boolean hasSaveData;

   public GameCanvas(MiniGolfMidlet midlet) {
      this.midlet = midlet;
      this.setFullScreenMode(true);
      // These must be set before GameState.getInstance. Its static scoreTextX reads screenWidth
      // when the class loads.
      GameResources.screenWidth = this.getWidth();
      GameResources.screenHeight = this.getHeight();
      // Centres a 176 by 220 layout; subtraction binds tighter than the shift, so a 240 by 320
      // screen gives layoutX 32 and layoutY 50.
      GameResources.layoutX = GameResources.screenWidth - 176 >> 1;
      GameResources.layoutY = GameResources.screenHeight - 220 >> 1;
      GameResources.ballMaxX = GameResources.screenWidth - 6;
      GameResources.ballMaxY = GameResources.screenHeight - 23;
      this.game = GameState.getInstance();
      this.gameScreen = new GameScreen(this);
      this.mapScreen = new CourseMapScreen(this);
      this.scoreCardScreen = new ScoreCardScreen(this);
      this.titleScreen = new TitleScreen(this);
      this.helpScreen = new HelpScreen(this);
      // GameState reaches the screens through this field in startHole, startTurn, onTurnEnd and
      // onShotEnd, so it must be set before any of those run.
      this.game.canvas = this;
      this.game.loadState();
      this.display = Display.getDisplay(midlet);
   }

   /**
    * Loads languages, then settings and scores, then builds the screens that use them; any
    * exception is printed and skips the final showScreen, so no screen becomes current.
    */
   public void initGame() {
      try {
         GameResources.loadLanguages();
         this.hasSaveData = this.titleScreen.loadSettings();
         this.highScoreScreen = new HighScoreScreen(this);
         this.scoreScreen = new ScoreScreen(this);
         this.highScoreScreen.loadScores();
         this.titleScreen.setStartAtTop(this.game.hasSaveData);
         this.hostScreen = new DeviceListScreen(true, this);
         this.joinScreen = new DeviceListScreen(false, this);
         if (!this.hasSaveData) {
         }

         this.showScreen(1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Ids outside 1 to 10 leave the current screen unchanged but still request a repaint. Leaving
    * the title screen, or choosing it again, always saves its settings first.
    */
   public void showScreen(int screen) {
      if (this.currentScreen == this.titleScreen) {
         this.titleScreen.saveSettings();
      }

      switch(screen) {
      case 1:
         if (this.currentScreen == this.highScoreScreen) {
            this.highScoreScreen.saveScores();
            this.setMusic(true);
         }

         if (!this.hasSaveData) {
            this.titleScreen.resetLayout();
         }

         this.currentScreen = this.titleScreen;
         break;
      case 2:
         this.currentScreen = this.gameScreen;
         this.gameScreen.setState(1);
         break;
      case 3:
         this.mapScreen.setScroll(this.game.cameraX, this.game.cameraY);
         this.currentScreen = this.mapScreen;
         break;
      case 4:
         this.currentScreen = this.scoreCardScreen;
         break;
      case 5:
         this.currentScreen = this.highScoreScreen;
         this.highScoreScreen.showScreen();
         break;
      case 6:
         this.scoreScreen.refresh();
         this.currentScreen = this.scoreScreen;
         break;
      case 7:
         this.currentScreen = this.gameScreen;
         // The game screen is made current before advanceTurn, which may itself call showScreen
         // again.
         this.game.advanceTurn();
         break;
      case 8:
         this.currentScreen = this.hostScreen;
         this.hostScreen.onShow();
         this.hostScreen.enter();
         break;
      case 9:
         this.currentScreen = this.joinScreen;
         this.joinScreen.onShow();
         this.joinScreen.enter();
         break;
      case 10:
         this.currentScreen = this.helpScreen;
      }

      this.repaint();
   }

   public boolean isGameShowing() {
      return this.currentScreen == this.gameScreen;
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

   /**
    * Only the game screen reacts to visibility: it is resumed here and aborted in hideNotify, so
    * play pauses while the canvas is hidden.
    */
   public void showNotify() {
      if (this.currentScreen == this.gameScreen) {
         this.gameScreen.resume();
      }

   }

   public void hideNotify() {
      if (this.currentScreen == this.gameScreen) {
         this.gameScreen.abort();
      }

   }

   public void exitGame() {
      try {
         this.midlet.destroyApp(true);
         this.midlet.notifyDestroyed();
      } catch (Exception e) {
      }

   }

   /**
    * GameState.loadGameAssets returns early once its timer exists, so images load only on the
    * first call; startHole ends in startTurn, which requests the repaint, so none is made here.
    */
   public void restartGame(boolean newGame) {
      this.titleScreen.setStartAtTop(false);
      this.currentScreen = this.gameScreen;
      this.game.loadGameAssets();
      GameResources.loadSounds();
      this.game.startHole(newGame);
   }

   public void reloadTexts() {
      GameResources.loadTexts();
   }

   public void setMusic(boolean on) {
   }

   public void handleFire() {
      if (GameResources.bluetoothGame) {
         this.returnToMenu();
      } else if (this.currentScreen == this.gameScreen) {
         this.gameScreen.setRunning(true);
      } else if (this.currentScreen == this.mapScreen) {
         this.showScreen(2);
         this.repaint();
      } else if (this.currentScreen == this.scoreCardScreen) {
         // When nextHoleOrTurn returns, it has already moved to the next player or hole; true
         // leads to a saved pause on the title screen, false (round over) to the plain title
         // screen.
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

   /**
    * Settings and scores are saved on every call; a game save follows only for the game screen,
    * the map screen, or the score card when another player or hole remains. nextHoleOrTurn
    * advances the turn before that save, so the next turn is what gets stored.
    */
   public void endShot() {
      this.titleScreen.saveSettings();
      this.highScoreScreen.saveScores();
      if (GameResources.bluetoothGame) {
         this.returnToMenu();
      } else if (this.currentScreen == this.gameScreen) {
         this.gameScreen.setRunning(false);
         this.game.saveState(true);
      } else if (this.currentScreen == this.mapScreen) {
         this.game.saveState(true);
      } else if (this.currentScreen == this.scoreCardScreen && this.game.nextHoleOrTurn()) {
         this.game.saveState(true);
      }

   }

   public void setDisplayable(Displayable displayable) {
      this.display.setCurrent(displayable);
   }

   /**
    * Can run before the game screen exists; it stops the game, shuts down Bluetooth and makes this
    * canvas current again before showing the title.
    */
   public void returnToMenu() {
      if (this.gameScreen != null) {
         this.gameScreen.setRunning(false);
      }

      BtManager.getInstance().shutdown();
      this.midlet.display.setCurrent(this);
      this.titleScreen.setStartAtTop(this.game.hasSaveData);
      this.showScreen(1);
   }

   public void showInfo(int page) {
      this.helpScreen.setPage(page);
      this.showScreen(10);
   }

   public InputHandler getCurrentScreen() {
      return this.currentScreen;
   }
}
