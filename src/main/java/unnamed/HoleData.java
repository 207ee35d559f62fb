package unnamed;

/**
 * Data about hole.
 *
 */
public class HoleData {

    public int startX;
    public int startY;
    public int cupX;
    public int cupY;
    public int wallCount;
    public int holeY;
    public int par;

    public int [][] walls;
    public int [][] zones;
    public int [][] shots;

    public int [] tunnel;


    /**
     * g holds the start at 0-1, the cup at 3-4, the wall count at 5, then holeY and par; index 2 is
     * not read. The arrays are kept, not copied.
     */
    public HoleData(int[] g, int[][] walls, int[][] zones, int[][] shots, int[] tunnel) {
        startX = g[0];
        startY = g[1];
        cupX = g[3];
        cupY = g[4];
        wallCount = g[5];
        holeY = g[6];
        par = g[7];

        this.walls = walls;
        this.zones = zones;
        this.shots = shots;
        this.tunnel = tunnel;
    }
    
    /**
     * Returns the first zone containing the ball, or null.
     */
    public int[] findHazard(Ball ball) {
        for (int i = 0; i < zones.length; i++) {
            if(MathUtil.contains(zones[i], ball)){
                return zones[i];
            }
        }
        return null;
    }
}
