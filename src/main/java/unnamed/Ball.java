package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ball: a fixed-point position and velocity per physics step (see MathUtil), and the pixel
 * position GameState draws it at.
 */
public class Ball {
   public Image image;
   public long fixedX;
   public long fixedY;
   public long velX;
   public long velY;
   public int screenX;
   public int screenY;

   /**
    * power 0..44 gives half a pixel per step for each unit; angle 0..255 is a full turn, 0 to the
    * right and growing clockwise.
    */
   public void launch(int power, int angle) {
      this.velX = MathUtil.toScreenX(angle) * power >> 1;
      this.velY = MathUtil.toScreenY(angle) * power >> 1;
   }

   public void move() {
      this.fixedX += this.velX;
      this.fixedY += this.velY;
   }

   public void paint(Graphics g) {
      GameState game = GameState.getInstance();
      g.drawImage(this.image, this.screenX - game.cameraX, this.screenY - game.cameraY, 20);
   }
}
