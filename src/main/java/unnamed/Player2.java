/*
 * Keeps a player's name, colour, mode and 18 per-hole values that getTotal sums; rollValue returns
 * a triangular number whose index the mode skews. One static Random, made by the first constructor
 * call, serves all instances.
 */
package unnamed;

import java.util.Random;

/**
 * 
 * Class Player2 represents a person playing the game. It keeps its colour and the per-hole values.  
 * 
 *
 */
public class Player2 {
    public String name;
    public int color;
    public int mode;
    public int[] values;
    
    public static final int[] triangular = {0, 1, 3, 6, 10};
    
    public static Random random;

    public Player2(String name, int mode, int color) {
        this(mode, color);
        this.name = name;
    }

    public Player2(
            int mode,
            int color
    ) {
        this.mode = mode;
        this.color = color;
        values = new int[18];
        if(random == null) {
            random = new Random();
        }
    }

    public int getColor() {
        return color;
    }

    public int getTotal() {
        int total = 0;

        for(int iter = 0; iter < 18; iter++) {
            total += values[iter];
        }

        return total;
    }

    public int rollValue() {
        // The remainder lies in -4..4, so its absolute value is an index 0..4 into triangular.
        int rand = Math.abs(random.nextInt() % 5);

        switch(mode) {
            // Up to four rerolls while the index is below 3, pushing results toward 6 or 10.
            case 1:
                int warmupRerolls;
                for(
                warmupRerolls = 0;
                warmupRerolls < 4 && rand < 3;
                warmupRerolls++
                ) {
                    rand = Math.abs(random.nextInt() % 5);
                }
                break;

            // Rerolls the outer indices 0 and 4, favouring 1, 3 or 6.
            case 2:
                int evenRerolls;
                for(
                evenRerolls = 0;
                evenRerolls < 4 && (rand == 0 || rand == 4);
                evenRerolls++
                ) {
                    rand = Math.abs(random.nextInt() % 5);
                }
                break;
            // Rerolls while above 1, favouring 0 or 1; other modes keep the first draw.
            case 3:
                int oddRerolls;
                for(
                oddRerolls = 0;
                oddRerolls < 4 && rand > 1;
                oddRerolls++
                ) {
                    rand = Math.abs(random.nextInt() % 5);
                }
                break;
        }
        return triangular[rand];
    }     
}
