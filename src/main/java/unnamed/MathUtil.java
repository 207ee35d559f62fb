package unnamed;

/**
 * Fixed-point helpers for the ball. One pixel is 1 << 14; angles run 0..255 for a full turn.
 * Everything after the sine table is integer, so the same shot ends in the same place on any
 * phone.
 */
public class MathUtil {
   public static final int SHIFT = 14;
   public static final long ONE = 1L << SHIFT;
   /** Cup radius in pixels and the fastest speed, in pixels per step, that still drops. */
   public static final int CUP_RADIUS = 4;
   public static final int CUP_SPEED = 5;
   public static final long WALL_BOUNCE = 14746L;

   private static final long[] sine = new long[256];

   static {
      for (int i = 0; i < 256; i++) {
         sine[i] = (long) Math.floor(Math.sin(i * Math.PI / 128) * ONE + 0.5);
      }
   }

   public static long toFixed(int px) {
      return (long) px << SHIFT;
   }

   public static int toScreen(long value) {
      return (int) (value >> SHIFT);
   }

   public static long scaleFixed(long a, long b) {
      return a * b >> SHIFT;
   }

   /** Unit direction of an angle along x, fixed-point. */
   public static long toScreenX(int angle) {
      return sine[(angle + 64) & 255];
   }

   public static long toScreenY(int angle) {
      return sine[angle & 255];
   }

   /** The angle whose direction lies closest to the line from the ball to the hole. */
   public static int initialAngle(Ball ball, int holeX, int holeY) {
      long dx = toFixed(holeX) - ball.fixedX >> 8;
      long dy = toFixed(holeY) - ball.fixedY >> 8;
      int best = 0;
      long bestDot = Long.MIN_VALUE;
      for (int angle = 0; angle < 256; angle++) {
         long dot = dx * toScreenX(angle) + dy * toScreenY(angle);
         if (dot > bestDot) {
            bestDot = dot;
            best = angle;
         }
      }
      return best;
   }

   /** This step's segment: path[0..1] the ball's position, path[2..3] where its velocity ends. */
   public static void moveBall(Ball ball, int[] path) {
      path[0] = (int) ball.fixedX;
      path[1] = (int) ball.fixedY;
      path[2] = (int) (ball.fixedX + ball.velX);
      path[3] = (int) (ball.fixedY + ball.velY);
   }

   /**
    * A wall {x1, y1, x2, y2} in pixels. When the path crosses it, the ball goes back to where this
    * step began, which lies on its own side of every wall, its velocity is mirrored off the wall
    * and the path becomes this step's move from there.
    */
   public static boolean collides(int[] wall, Ball ball, int[] path) {
      long wx = toFixed(wall[0]);
      long wy = toFixed(wall[1]);
      long dx = wall[2] - wall[0];
      long dy = wall[3] - wall[1];
      long side0 = dx * (path[1] - wy) - dy * (path[0] - wx);
      long side1 = dx * (path[3] - wy) - dy * (path[2] - wx);
      if (side0 == 0 || (side0 > 0 ? side1 > 0 : side1 < 0)) {
         return false;
      }
      // The wall's ends must lie on either side of the path's line.
      long px = path[2] - path[0];
      long py = path[3] - path[1];
      long end0 = px * (wy - path[1]) - py * (wx - path[0]);
      long end1 = px * (toFixed(wall[3]) - path[1]) - py * (toFixed(wall[2]) - path[0]);
      if ((end0 > 0 && end1 > 0) || (end0 < 0 && end1 < 0)) {
         return false;
      }
      // Mirrored off the wall's normal (-dy, dx), and a bounce takes a tenth of the speed.
      long square = dx * dx + dy * dy;
      long normal = 2 * (ball.velY * dx - ball.velX * dy);
      ball.fixedX = path[0];
      ball.fixedY = path[1];
      ball.velX = scaleFixed(ball.velX + dy * normal / square, WALL_BOUNCE);
      ball.velY = scaleFixed(ball.velY - dx * normal / square, WALL_BOUNCE);
      moveBall(ball, path);
      return true;
   }

   /** A zone's rectangle {x, y, w, h} sits at indexes 1..4, in pixels. */
   public static boolean contains(int[] zone, Ball ball) {
      return inside(zone, 1, ball);
   }

   private static boolean inside(int[] rect, int at, Ball ball) {
      return ball.fixedX >= toFixed(rect[at]) && ball.fixedX < toFixed(rect[at] + rect[at + 2])
            && ball.fixedY >= toFixed(rect[at + 1]) && ball.fixedY < toFixed(rect[at + 1] + rect[at + 3]);
   }

   /** A raised zone keeps its height in pixels at index 8. */
   public static long hitDepth(int[] zone, Ball ball) {
      return zone.length > 8 ? toFixed(zone[8]) : 0L;
   }

   /** True when this step's move passes within the cup and the ball is slow enough to drop. */
   public static boolean reachedHole(int holeX, int holeY, Ball ball) {
      long vx = ball.velX >> 8;
      long vy = ball.velY >> 8;
      long speed = CUP_SPEED << SHIFT - 8;
      long along = vx * vx + vy * vy;
      if (along > speed * speed) {
         return false;
      }
      long hx = toFixed(holeX) - ball.fixedX >> 8;
      long hy = toFixed(holeY) - ball.fixedY >> 8;
      long t = along == 0 ? 0 : Math.max(0, Math.min(along, hx * vx + hy * vy));
      long cx = along == 0 ? hx : hx - vx * t / along;
      long cy = along == 0 ? hy : hy - vy * t / along;
      long radius = CUP_RADIUS << SHIFT - 8;
      return cx * cx + cy * cy <= radius * radius;
   }

   /** A tunnel {x, y, w, h, toX, toY}: a ball that enters the rectangle comes out at toX, toY. */
   public static void applyZone(int[] zone, Ball ball) {
      if (inside(zone, 0, ball)) {
         ball.fixedX = toFixed(zone[4]);
         ball.fixedY = toFixed(zone[5]);
      }
   }
}
