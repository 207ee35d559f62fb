package unnamed;

/**
 * Data about hole.
 *
 */
public class HoleData {

    public int width;
    public int height;
    public int teeX;
    public int teeY;
    public int holeX;
    public int holeY;
    public int par;

    public int [][] walls;
    public int [][] hazards;
    public int [][] bumpers;

    public int [] startPosition;


    /**
     * g holds width and height at 0-1, the tee at 3-4, the hole at 5-6 and par at 7; index 2 is
     * not read. The arrays are kept, not copied.
     */
    public HoleData(int[] g, int[][] walls, int[][] hazards, int[][] bumpers, int[] ball) {
        width = g[0];
        height = g[1];
        teeX = g[3];
        teeY = g[4];
        holeX = g[5];
        holeY = g[6];
        par = g[7];

        this.walls = walls;
        this.hazards = hazards;
        this.bumpers = bumpers;
        startPosition = ball;
    }
    
    /**
     * Returns the first hazard containing the ball, or null.
     */
    public int[] findHazard(Ball ball) {
        for (int i = 0; i < hazards.length; i++) {
            if(MathUtil.contains(hazards[i], ball)){
                return hazards[i];
            }
        }
        return null;
    }
}
