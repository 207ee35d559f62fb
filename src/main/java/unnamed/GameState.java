/*
 * Holds the one shared round state (four player slots, hole and stroke counters, ball, camera,
 * loaded hole), draws the game view and persists progress. A hole runs startHole, startTurn and
 * prepareShot, then updatePhysics each frame until it returns false, then onShotEnd. onShotEnd
 * either starts the next stroke or records the score and shows the score card. nextHoleOrTurn,
 * advanceTurn and onTurnEnd pass to the next player whose mode is not 4 and end the round at
 * endHole. Mode 0 players aim themselves, mode 5 only repaints, and other modes replay launches
 * from the hole's shots table.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {
   /**
    * Meter layout, zero until loadGameAssets derives it from the speed meter image.
    */
   public static int meterX;
   public static int meterY;
   public static int meterTextY;
   public static int meterCenterX;
   public static int meterFillX;
   public static int meterBarY;
   /**
    * Maps countdown to a holeImages index: countdown 3 and 1 draw image 0, 2 draws image 1, 0
    * draws image 2.
    */
   public static final int[] imageIndexMap = {2, 0, 1, 0};
   /**
    * Computed once when this class first loads. GameCanvas stores the canvas width in screenWidth
    * before calling getInstance, so this must not be touched earlier.
    */
   public static final int scoreTextX = GameResources.screenWidth - 10;
   /**
    * Hole index at which onTurnEnd and nextHoleOrTurn end the round; written by startHole.
    */
   public static int endHole;
   /**
    * Four fixed slots filled by the constructor; loadState later overwrites their modes and names,
    * and each slot holds 18 hole scores in values.
    */
   public static Player2[] players;
   private static GameState instance;
   public Image backgroundImage;
   public Image titleImage;
   public Image speedMeterImage;
   public Image[] holeImages;
   public Ball ball;
   public int strokes;
   public int currentPlayer;
   public int currentHole;
   /**
    * Row of course.shots used by the next replayed launch; every launch increments it and
    * resetGame sets it to -1.
    */
   public int pathIndex;
   /**
    * nextHoleOrTurn sets this to -1 as a marker that makes startTurn re-place the ball as on a new
    * hole.
    */
   public int cameraX;
   public int cameraY;
   public int courseWidth;
   public int courseHeight;
   public HoleData course;
   public LevelSet levelSet;
   public int courseChoice;
   public Timer timer;
   public boolean ballStopped;
   /**
    * Below 0 hides the hole label; above 0 makes updatePhysics block for that many 150 ms steps.
    */
   public int countdown;
   public GameCanvas canvas;
   private boolean holeDone;
   private int labelX;
   private int labelY;
   public boolean hasSaveData;
   /**
    * One-level undo snapshot written by saveUndo at each prepareShot and read back by restoreUndo.
    */
   private int savedCameraX;
   private int savedCameraY;
   private int savedBallX;
   private int savedBallY;
   private long savedBallPosX;
   private long savedBallPosY;
   private int savedStrokes;
   private int savedPathIndex;
   private char[] charBuffer;
   /**
    * Scratch array handed to MathUtil.moveBall and MathUtil.collides on every physics step.
    */
   private int[] pathBuffer;
   /**
    * Last result of course.findHazard, shared by aimBall, updatePhysics and paintPreview; each
    * call overwrites it.
    */
   private int[] hitInfo;
   private Ball previewBall;
   private boolean shotInProgress = false;

   static {
      players = new Player2[4];
   }

   /**
    * instance is assigned before the remaining setup; the default modes 0, 2, 4 and 4 mean the
    * last two slots are skipped until loadState changes them.
    */
   private GameState() {
      instance = this;
      ball = new Ball();
      this.loadTitleImage();
      players[0] = new Player2("APA", 0, GameResources.colors[0]);
      players[1] = new Player2("ORM", 2, GameResources.colors[1]);
      players[2] = new Player2("GET", 4, GameResources.colors[2]);
      players[3] = new Player2("GAM", 4, GameResources.colors[3]);
      this.charBuffer = new char[3];
      this.pathBuffer = new int[5];
      this.previewBall = new Ball();
   }

   public static GameState getInstance() {
      if (instance == null) {
         instance = new GameState();
      }

      return instance;
   }

   private void loadTitleImage() {
      try {
         this.titleImage = Image.createImage("/title.jpg");
      } catch (Exception e) {
      }
   }

   /**
    * The timer doubles as a once-only flag: it is created before any image, so a failed load is
    * not retried on a later call.
    */
   public void loadGameAssets() {
      if (this.timer != null) {
         return;
      }

      try {
         this.timer = new Timer();
         this.levelSet = new LevelSet();
         this.ball.image = Image.createImage("/ball.png");
         this.titleImage = Image.createImage("/title.jpg");
         this.holeImages = new Image[GameResources.rightImages.length];

         for(int i = 0; i < this.holeImages.length; ++i) {
            this.holeImages[i] = Image.createImage(GameResources.rightImages[i]);
         }

         this.speedMeterImage = Image.createImage("/speedmeter.png");
      } catch (Exception e) {
      }

      // Computed after the try from the loaded image; subtraction binds before the shift, so a 176
      // wide screen and a 100 wide image give meterX 38, meterCenterX 88 and meterFillX 91.
      meterX = GameResources.screenWidth - this.speedMeterImage.getWidth() >> 1;
      meterY = GameResources.screenHeight - this.speedMeterImage.getHeight();
      meterTextY = meterY - GameResources.smallBoldFont.getHeight();
      meterCenterX = meterX + (this.speedMeterImage.getWidth() >> 1);
      meterFillX = meterX + (this.speedMeterImage.getWidth() >> 1) + 3;
      meterBarY = meterY + 4;
   }

   /**
    * courseChoice 1 plays holes 0..8 and 2 plays holes 9..17; 0 plays all 18. Above 2 it starts at
    * hole courseChoice - 3 and is reset to 0. endHole is the hole index that ends the round.
    */
   public void startHole(boolean newGame) {
      this.canvas.gameScreen.reset();
      this.shotInProgress = false;
      // skipInactivePlayers searches from currentPlayer + 1, so a current player in mode 4 is
      // replaced by the next slot not in mode 4, or by 4 when none remains.
      if (players[this.currentPlayer].mode == 4) {
         this.skipInactivePlayers();
      }

      endHole = this.courseChoice == 1 ? 9 : 18;
      if (newGame) {
         this.currentHole = this.courseChoice == 2 ? 9 : 0;
      }

      // Example: courseChoice 5 leaves endHole 18, sets currentHole to 2 and courseChoice to 0,
      // whatever newGame was.
      if (this.courseChoice > 2) {
         this.currentHole = this.courseChoice - 3;
         this.courseChoice = 0;
      }

      // Writes the game record with flag 0, clearing saved progress until the next keepProgress
      // save; the player record is rewritten too.
      this.saveState(false);
      this.startTurn(newGame);
   }

   /**
    * Only the high-score path of courseChoice 0 records player totals.
    */
   public void onTurnEnd() {
      ++this.currentHole;
      if (this.currentHole == endHole) {
         if (GameResources.bluetoothGame) {
            BtManager.getInstance().gameOver();
         } else {
            this.hasSaveData = false;
         }

         if (this.courseChoice != 0) {
            this.canvas.showScreen(1);
         } else {
            // Every mode 0 player's total is offered to the high-score table; the
            // non-short-circuit & still calls hasHighlight when no such player exists, and the
            // high-score screen appears only if one does and something is highlighted.
            boolean anyHuman = false;

            for(int index = 0; index < 4; ++index) {
               if (players[index].mode == 0) {
                  anyHuman = true;
                  this.canvas.highScoreScreen.insertScore(players[index].getTotal(), players[index].name);
               }
            }

            if (anyHuman & this.canvas.highScoreScreen.hasHighlight()) {
               this.canvas.showScreen(5);
            } else {
               this.canvas.showScreen(1);
            }

            if (GameResources.bluetoothGame) {
               BtManager.getInstance().shutdown();
            }
         }
      } else {
         this.startTurn(true);
      }
   }

   /**
    * Example: with modes 0, 2, 4, 4 and currentPlayer 1, the search passes slots 2 and 3 and
    * reaches 4, so play wraps to player 0 and onTurnEnd moves to the next hole.
    */
   public void advanceTurn() {
      this.skipInactivePlayers();
      if (this.currentPlayer == 4) {
         this.currentPlayer = 0;
         if (players[this.currentPlayer].mode == 4) {
            this.skipInactivePlayers();
         }

         this.onTurnEnd();
      } else {
         this.startTurn(true);
      }
   }

   /**
    * Stops at the first later slot whose mode is not 4, or at 4 when none remains; callers treat 4
    * as past the last player.
    */
   private void skipInactivePlayers() {
      int index;
      for(index = this.currentPlayer + 1; index < 4 && players[index].mode == 4; ++index) {
      }

      this.currentPlayer = index;
   }

   /**
    * Acts only while the ball has not stopped: hides the countdown, lifts screenY by
    * MathUtil.hitDepth when findHazard returns data for the ball, then centres the camera on the
    * result.
    */
   public void aimBall() {
      if (!this.ballStopped) {
         this.countdown = -1;
         this.ball.screenX = MathUtil.toScreen(this.ball.fixedX);
         this.hitInfo = this.course.findHazard(this.ball);
         if (this.hitInfo != null) {
            this.ball.screenY = MathUtil.toScreen(this.ball.fixedY - MathUtil.hitDepth(this.hitInfo, this.ball));
         } else {
            this.ball.screenY = MathUtil.toScreen(this.ball.fixedY);
         }

         this.centerCamera();
      }
   }

   /**
    * Places the ball at the course start and centres the camera vertically; (courseHeight -
    * screenHeight) >> 1 is half the spare height.
    */
   private void updateCamera() {
      this.cameraX = 0;
      // Example: courseHeight 400 and screenHeight 208 give cameraY 96, which holes 6, 12 and 13
      // then move 25 up and hole 17 moves 40 down.
      this.cameraY = this.courseHeight - GameResources.screenHeight >> 1;
      if (this.currentHole == 6 || this.currentHole == 12 || this.currentHole == 13) {
         this.cameraY -= 25;
      }

      if (this.currentHole == 17) {
         this.cameraY += 40;
      }

      this.ball.fixedX = MathUtil.toFixed(this.course.startX);
      this.ball.fixedY = MathUtil.toFixed(this.course.startY);
      this.ball.screenX = this.course.startX;
      this.ball.screenY = this.course.startY;
      // Holes 8 and 17 keep whatever countdown the caller left, and mode 5 players never get one.
      if (this.currentHole != 8 && this.currentHole != 17) {
         this.countdown = 3;
      }

      if (players[this.currentPlayer].mode == 5) {
         this.countdown = -1;
      }

      // The label is drawn 12 pixels left of and 25 above the ball in screen coordinates.
      this.labelX = this.ball.screenX - this.cameraX - 12;
      this.labelY = this.ball.screenY - this.cameraY - 25;
   }

   public boolean isShotInProgress() {
      return this.shotInProgress;
   }

   public void beginShot() {
      this.shotInProgress = true;
   }

   public boolean updatePhysics() {
      boolean moving = true;

      // Blocks the caller for 150 ms per step while repainting, playing sound 0 on the last step;
      // a countdown of 3 costs 450 ms before the ball moves.
      while(this.countdown > 0) {
         this.canvas.repaint();
         if (this.countdown == 1) {
            GameResources.playSound(0);
         }

         try {
            Thread.sleep(150L);
         } catch (Exception e) {
         }

         --this.countdown;
      }

      this.ball.screenX = MathUtil.toScreen(this.ball.fixedX);
      this.ball.screenY = MathUtil.toScreen(this.ball.fixedY);
      MathUtil.moveBall(this.ball, this.pathBuffer);

      boolean hitWall;
      // After each collision the scan restarts from wall 0, so the loop ends only after one full
      // pass over the walls finds no collision.
      do {
         hitWall = false;

         for(int wall = 0; wall < this.course.wallCount; ++wall) {
            hitWall = MathUtil.collides(this.course.walls[wall], this.ball, this.pathBuffer);
            if (hitWall) {
               GameResources.playSound(1);
               break;
            }
         }
      } while(hitWall);

      this.hitInfo = this.course.findHazard(this.ball);
      // hitInfo[6] and [7] add to the velocity; when hitInfo[5] is positive both axes are scaled
      // by scaleFixed, and once both fall below 3277 the ball halts, setting ballStopped only if
      // hitInfo[0] is 1.
      if (this.hitInfo != null) {
         this.ball.screenY = MathUtil.toScreen(this.ball.fixedY - MathUtil.hitDepth(this.hitInfo, this.ball));
         this.ball.velX += this.hitInfo[6];
         this.ball.velY += this.hitInfo[7];
         if (this.hitInfo[5] > 0) {
            this.ball.velX = MathUtil.scaleFixed(this.ball.velX, 15729L);
            this.ball.velY = MathUtil.scaleFixed(this.ball.velY, 15729L);
            if (Math.abs(this.ball.velX) < 3277L && Math.abs(this.ball.velY) < 3277L) {
               this.ball.velX = 0L;
               this.ball.velY = 0L;
               if (this.hitInfo[0] == 1) {
                  this.ballStopped = true;
               }

               moving = false;
            }
         }
      } else {
         // With no data from findHazard the ball stops and ballStopped is set, so updateCamera
         // below returns it to the course start.
         moving = false;
         this.ballStopped = true;
      }

      if (MathUtil.reachedHole(this.course.cupX, this.course.cupY, this.ball)) {
         moving = false;
         this.ball.velX = 0L;
         this.ball.velY = 0L;
         this.holeDone = true;
         GameResources.playSound(this.strokes == 1 ? 3 : 2);
         GameResources.vibrate();
      }

      if (this.course.tunnel != null) {
         MathUtil.applyZone(this.course.tunnel, this.ball);
      }

      this.ball.move();
      // Leaving the visible area hides the countdown and recentres the camera around the ball.
      if (this.isBallOutOfBounds()) {
         this.countdown = -1;
         this.centerCamera();
      }

      // Whenever ballStopped is set, the ball goes back to the course start and the camera is
      // reset.
      if (this.ballStopped) {
         this.updateCamera();
      }

      return moving;
   }

   /**
    * The margins are 5 pixels at the top and left; the bottom and right limits are ballMaxY and
    * ballMaxX, set by GameCanvas.
    */
   public boolean isBallOutOfBounds() {
      // Example: with cameraX 0 and ballMaxX 170, screenX 171 is out and 5 is in.
      return this.ball.screenY < this.cameraY + 5 || this.ball.screenY > this.cameraY + GameResources.ballMaxY || this.ball.screenX < this.cameraX + 5 || this.ball.screenX > this.cameraX + GameResources.ballMaxX;
   }

   public void centerCamera() {
      long dirX;
      long dirY;
      // Above 1000 on either axis the camera leads the ball along its velocity; when the ball is
      // slower, it looks from the ball toward the cup.
      if (Math.abs(this.ball.velX) > 1000L || Math.abs(this.ball.velY) > 1000L) {
         dirX = this.ball.velX;
         dirY = this.ball.velY;
      } else {
         dirX = MathUtil.toFixed(this.course.cupX) - this.ball.fixedX;
         dirY = MathUtil.toFixed(this.course.cupY) - this.ball.fixedY;
      }

      // Within 40 pixels horizontally and 30 vertically of the cup, the camera centres on the
      // midpoint of ball and cup.
      if (Math.abs(this.course.cupX - this.ball.screenX) < 40 && Math.abs(this.course.cupY - this.ball.screenY) < 30) {
         this.cameraX = (this.course.cupX + this.ball.screenX >> 1) - (GameResources.screenWidth >> 1);
         this.cameraY = (this.course.cupY + this.ball.screenY >> 1) - (GameResources.screenHeight >> 1);
      } else if (Math.abs(dirX) > Math.abs(dirY)) {
         // On the dominant axis the ball sits 10 pixels from the edge it moves away from (15 from
         // the bottom when moving up) and is centred on the other axis.
         if (dirX > 0L) {
            this.cameraX = this.ball.screenX - 10;
         } else {
            this.cameraX = this.ball.screenX - (GameResources.screenWidth - 10);
         }

         this.cameraY = this.ball.screenY - (GameResources.screenHeight >> 1);
      } else {
         this.cameraX = this.ball.screenX - (GameResources.screenWidth >> 1);
         if (dirY > 0L) {
            this.cameraY = this.ball.screenY - 10;
         } else {
            this.cameraY = this.ball.screenY - (GameResources.screenHeight - 15);
         }
      }

      // Clamping runs to the upper limit and then to 0. For a course narrower or shorter than the
      // screen, the last two checks replace that with a negative offset that centres it; width 150
      // on a 176 screen gives cameraX -13.
      if (this.cameraX > this.courseWidth - GameResources.screenWidth) {
         this.cameraX = this.courseWidth - GameResources.screenWidth;
      }

      if (this.cameraY > this.courseHeight - GameResources.screenHeight) {
         this.cameraY = this.courseHeight - GameResources.screenHeight;
      }

      if (this.cameraX < 0) {
         this.cameraX = 0;
      }

      if (this.cameraY < 0) {
         this.cameraY = 0;
      }

      if (this.courseWidth <= GameResources.screenWidth) {
         this.cameraX = -(GameResources.screenWidth - this.courseWidth >> 1);
      }

      if (this.courseHeight <= GameResources.screenHeight) {
         this.cameraY = -(GameResources.screenHeight - this.courseHeight >> 1);
      }

   }

   public void paintGame(Graphics g) {
      // Anchor 20 is Graphics.TOP | LEFT; the background is shifted by the camera.
      g.drawImage(this.backgroundImage, -this.cameraX, -this.cameraY, 20);
      this.paintHud(g);
      this.ball.paint(g);
      if (this.countdown >= 0) {
         g.drawImage(this.holeImages[imageIndexMap[this.countdown]], this.labelX, this.labelY, 20);
      }

   }

   public void paintMeter(Graphics g) {
      g.setColor(4491332);
      g.fillRect(0, GameResources.screenHeight - 18, GameResources.screenWidth, 18);
      g.drawImage(this.speedMeterImage, meterX, meterY, 20);
      g.setFont(GameResources.smallBoldFont);
      g.setColor(16777215);
      g.drawString(GameResources.texts[14], meterX - 10, meterTextY, 20);
      g.drawString(GameResources.texts[15], meterX + this.speedMeterImage.getWidth() + 10, meterTextY, 24);
   }

   public void paintPreview(Graphics g, int angle) {
      g.setColor(4491332);
      g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
      g.drawImage(this.backgroundImage, -this.cameraX, -this.cameraY, 20);
      this.paintHud(g);
      this.ball.paint(g);
      this.paintMeter(g);
      if (this.countdown > 0) {
         g.drawImage(this.holeImages[imageIndexMap[this.countdown]], this.labelX, this.labelY, 20);
      }

      // Dotted aim line: sample a few points along the aim direction
      for(int step = 0; step < 5; ++step) {
         // Each sample is the ball position plus step times eight times MathUtil.toScreenX/Y of
         // the angle, step 0 being the ball itself. A dot is drawn only where findHazard returns
         // data, lifted by hitDepth like the ball.
         this.previewBall.fixedX = this.ball.fixedX + (MathUtil.toScreenX(angle) << 3) * step;
         this.previewBall.fixedY = this.ball.fixedY + (MathUtil.toScreenY(angle) << 3) * step;
         this.hitInfo = this.course.findHazard(this.previewBall);
         if (this.hitInfo != null) {
            this.previewBall.screenX = MathUtil.toScreen(this.previewBall.fixedX);
            this.previewBall.screenY = MathUtil.toScreen(this.previewBall.fixedY - MathUtil.hitDepth(this.hitInfo, this.previewBall));
            g.setColor(16777215);
            g.fillRect(this.previewBall.screenX - this.cameraX + 2, this.previewBall.screenY - this.cameraY + 1, 1, 2);
         }
      }

   }

   /**
    * A left bar grows leftwards from meterCenterX; a right bar starts at meterFillX, 3 pixels
    * right of the centre.
    */
   public void paintMeterBar(Graphics g, int width, boolean left) {
      g.setColor(16777215);
      if (left) {
         g.fillRect(meterCenterX - width, meterBarY, width, 2);
      } else {
         g.fillRect(meterFillX, meterBarY, width, 2);
      }

   }

   public void paintTitle(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
      g.drawImage(this.titleImage, 1, 1, 20);
      g.setFont(GameResources.smallBoldFont);
      g.setColor(16777215);
      // Anchor 24 is TOP | RIGHT, so labels end 3 pixels left of centre and values start 3 pixels
      // right of it.
      g.drawString(GameResources.texts[35], (GameResources.screenWidth >> 1) - 3, 55, 24);
      g.setColor(players[this.currentPlayer].color);
      int length = writeDigits(this.currentHole + 1, this.charBuffer, 0);
      g.drawChars(this.charBuffer, 0, length, (GameResources.screenWidth >> 1) + 3, 55, 20);
      g.setColor(16777215);
      g.drawString(GameResources.texts[32], (GameResources.screenWidth >> 1) - 3, 75, 24);
      g.setColor(players[this.currentPlayer].color);
      g.drawString(players[this.currentPlayer].name, (GameResources.screenWidth >> 1) + 3, 75, 20);
   }

   public void paintHud(Graphics g) {
      g.setColor(4491332);
      g.fillRect(0, 0, GameResources.screenWidth, 18);
      g.fillRect(0, GameResources.screenHeight - 18, GameResources.screenWidth, 18);
      g.setColor(players[this.currentPlayer].color);
      g.setFont(GameResources.smallBoldFont);
      g.drawString(players[this.currentPlayer].name, 2, 3, 20);
      g.setColor(16777215);
      // Strokes are drawn as the single character '0' + strokes, which reads as a digit for 0 to
      // 9.
      g.drawChar((char)(this.strokes + 48), scoreTextX, 3, 20);
   }

   /**
    * The game record holds 81 ints: a flag, 8 shot fields and 4 × 18 hole scores, followed by the
    * ball's two fixed-point longs. It writes nothing while GameResources.bluetoothGame is set.
    */
   public void saveState(boolean keepProgress) {
      if (!GameResources.bluetoothGame) {
         // Hole scores sit at 9 + player * 18 + hole, so player 2, hole 5 is index 50 and the
         // last, player 3 hole 17, is 80.
         int[] data = new int[81];
         int index;
         int player;
         if (keepProgress) {
            data[0] = 1;
            data[1] = this.currentHole;
            data[2] = this.currentPlayer;
            data[3] = this.pathIndex;
            data[4] = this.strokes;
            data[5] = this.cameraX;
            data[6] = this.cameraY;
            data[7] = this.ball.screenX;
            data[8] = this.ball.screenY;
            index = 9;

            for(player = 0; player < 4; ++player) {
               for(int hole = 0; hole < 18; ++hole) {
                  data[index] = players[player].values[hole];
                  ++index;
               }
            }
         } else {
            data[0] = 0;
         }

         GameResources.startWriting();
         GameResources.writeIntArray(data);
         // The ball's fixed-point position is written even when keepProgress is false.
         GameResources.writeLong(this.ball.fixedX);
         GameResources.writeLong(this.ball.fixedY);
         GameResources.saveRecord("minigolf_gd.dat", 1);
         GameResources.startWriting();

         for(index = 0; index < 4; ++index) {
            // Saving also turns a mode 5 player into mode 2 in memory, not only in the record.
            if (players[index].mode == 5) {
               players[index].mode = 2;
               GameResources.writeInt(2);
            } else {
               GameResources.writeInt(players[index].mode);
            }

            GameResources.writeString(players[index].name);
         }

         GameResources.writeInt(this.courseChoice);
         GameResources.saveRecord("minigolf_pd.dat", 1);
      }
   }

   public void loadState() {
      this.hasSaveData = false;

      try {
         int[] data;
         int index;
         if (GameResources.loadRecord("minigolf_gd.dat", 1)) {
            data = GameResources.readIntArray();
            // Arrays of 20 or fewer ints are ignored, only flag 1 restores progress, and the two
            // longs are read whenever the record loads; the order must mirror saveState. An
            // exception is swallowed and keeps the fields already read.
            if (data != null && data.length > 20) {
               this.hasSaveData = data[0] == 1;
               if (this.hasSaveData) {
                  this.currentHole = data[1];
                  this.currentPlayer = data[2];
                  this.pathIndex = data[3];
                  this.strokes = data[4];
                  this.cameraX = data[5];
                  this.cameraY = data[6];
                  this.ball.screenX = data[7];
                  this.ball.screenY = data[8];
                  index = 9;

                  for(int player = 0; player < 4; ++player) {
                     for(int hole = 0; hole < 18; ++hole) {
                        players[player].values[hole] = data[index];
                        ++index;
                     }
                  }
               }
            }

            this.ball.fixedX = GameResources.readLong();
            this.ball.fixedY = GameResources.readLong();
         }

         if (GameResources.loadRecord("minigolf_pd.dat", 1)) {
            for(index = 0; index < 4; ++index) {
               players[index].mode = GameResources.readInt();
               players[index].name = GameResources.readString();
            }

            this.courseChoice = GameResources.readInt();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Taken by prepareShot before each shot, so restoreUndo returns camera, ball, strokes and
    * pathIndex to just before the last shot.
    */
   private void saveUndo() {
      this.savedCameraX = this.cameraX;
      this.savedCameraY = this.cameraY;
      this.savedBallX = this.ball.screenX;
      this.savedBallY = this.ball.screenY;
      this.savedBallPosX = this.ball.fixedX;
      this.savedBallPosY = this.ball.fixedY;
      this.savedStrokes = this.strokes;
      this.savedPathIndex = this.pathIndex;
   }

   public void restoreUndo() {
      this.cameraY = this.savedCameraY;
      this.cameraX = this.savedCameraX;
      this.ball.screenX = this.savedBallX;
      this.ball.screenY = this.savedBallY;
      this.ball.fixedX = this.savedBallPosX;
      this.ball.fixedY = this.savedBallPosY;
      this.strokes = this.savedStrokes;
      this.pathIndex = this.savedPathIndex;
   }

   public void resetGame() {
      for(int player = 0; player < 4; ++player) {
         for(int hole = 0; hole < 18; ++hole) {
            players[player].values[hole] = 0;
         }
      }

      this.currentHole = 0;
      this.currentPlayer = 0;
      this.pathIndex = -1;
      this.strokes = 1;
   }

   public void startTurn(boolean newHole) {
      this.loadHoleData();
      this.holeDone = false;
      this.countdown = -1;
      Player2 player = players[this.currentPlayer];
      // Because of the cameraX marker, a new player on the same hole also starts with one stroke
      // and a freshly placed ball.
      if (newHole || this.cameraX == -1) {
         this.strokes = 1;
         this.updateCamera();
         if (player.mode != 0 && player.mode != 5) {
            // Non-mode-0 players pick a shots row whose column 1 is not 255. Hole 17 always uses
            // row 0.
            do {
               if (this.currentHole == 17) {
                  this.pathIndex = 0;
               } else {
                  this.pathIndex = player.rollValue();
               }
            } while(this.course.shots[this.pathIndex][1] == 255);
         }
      } else if (this.ball.screenX == this.course.startX) {
         this.updateCamera();
      }

      this.canvas.gameScreen.setState(5);
      this.canvas.repaint();
   }

   public void launchBall(int power, int angle) {
      this.ball.launch(power, angle);
      this.canvas.gameScreen.setState(2);
      // Every launch, including those aimed by mode 0 players, advances pathIndex.
      ++this.pathIndex;
   }

   public void onShotEnd() {
      // After a halt that set ballStopped, the label countdown restarts at 3 except on holes 8 and
      // 17.
      if (this.ballStopped && this.currentHole != 8 && this.currentHole != 17) {
         this.countdown = 3;
      }

      if (players[this.currentPlayer].mode == 5) {
         this.countdown = -1;
      }

      // Players in modes other than 0 and 5 stop after path row 15 with a score of 7 if the cup
      // was not reached.
      if (players[this.currentPlayer].mode != 0 && players[this.currentPlayer].mode != 5) {
         if (this.pathIndex == 15 && !this.holeDone) {
            this.strokes = 7;
            this.holeDone = true;
         }
      } else {
         this.canvas.setMusic(true);
      }

      // Any player who misses the cup on the sixth stroke is scored 7: strokes 6 becomes 7 and the
      // hole ends.
      if (!this.holeDone && this.strokes == 6) {
         this.strokes = 7;
         this.holeDone = true;
      }

      if (this.holeDone) {
         this.shotInProgress = false;
         players[this.currentPlayer].values[this.currentHole] = this.strokes;
         this.canvas.showScreen(4);
         this.canvas.scoreCardScreen.initCard();
      } else {
         if (GameResources.bluetoothGame) {
            BtManager.getInstance().allowRequests();
         }

         ++this.strokes;
         this.prepareShot();
      }

   }

   // Returns false once the last hole of the round has been played
   public boolean nextHoleOrTurn() {
      // strokes 0 is replaced by 1 in startTurn. Example: modes 0, 2, 4, 4 with currentPlayer 1
      // wrap to player 0 and the next hole, returning false when that hole equals endHole.
      this.cameraX = -1;
      this.strokes = 0;
      boolean hasNext = true;

      int player;
      for(player = this.currentPlayer + 1; player < 4; ++player) {
         if (players[player].mode != 4) {
            break;
         }
      }

      this.currentPlayer = player;
      if (this.currentPlayer == 4) {
         this.currentPlayer = 0;
         ++this.currentHole;
         hasNext = this.currentHole != endHole;
      }

      return hasNext;
   }

   private void loadHoleData() {
      this.backgroundImage = this.levelSet.getBackground(this.currentHole);
      this.course = this.levelSet.getHole(this.currentHole);
      this.courseWidth = LevelSet.mapWidth;
      this.courseHeight = LevelSet.mapHeight;
   }

   public void prepareShot() {
      this.ballStopped = false;
      this.saveUndo();
      if (players[this.currentPlayer].mode == 5) {
         this.canvas.repaint();
      } else if (players[this.currentPlayer].mode == 0) {
         // For a mode 0 player on holes 6, 12 or 13 with a pending countdown, the aim angle starts
         // at 0.
         if ((this.currentHole == 6 || this.currentHole == 12 || this.currentHole == 13) && this.countdown > 0) {
            this.canvas.gameScreen.aimAngle = 0;
         }

         this.canvas.gameScreen.setState(1);
         this.canvas.repaint();
      } else {
         // Column 1 of the shots row is the launch power and column 0 is the angle.
         this.ball.launch(this.course.shots[this.pathIndex][1], this.course.shots[this.pathIndex][0]);
         this.canvas.gameScreen.setState(2);
         ++this.pathIndex;
      }

   }

   /**
    * Writes one or two ASCII digits and returns the next offset; 12 gives '1', '2' and offset + 2.
    * The result is correct for 0 to 99.
    */
   public static int writeDigits(int value, char[] buffer, int offset) {
      if (value > 9) {
         buffer[offset++] = (char)(48 + value / 10);
      }

      buffer[offset++] = (char)(48 + value % 10);
      return offset;
   }
}
