/*
 * One high-score row: name, stroke count and that count right-aligned in six characters, plus two
 * rank fields starting at -1; empty rows hold "---" and 99.
 */
package unnamed;

public class ScoreEntry {
   public int strokes;
   public String playerName;
   public int rankKey = -1;
   public int rankTieBreak = -1;
   public String displayText;

   public ScoreEntry() {
      this.strokes = 99;
      this.playerName = "---";
      this.displayText = this.padNumber(this.strokes, 6);
   }

   public void set(String playerName, int strokes) {
      this.playerName = playerName;
      this.strokes = strokes;
      this.displayText = this.padNumber(strokes, 6);
   }

   /**
    * Pads with leading spaces only: 99 at width 6 becomes four spaces then "99"; longer numbers
    * are not cut.
    */
   private String padNumber(int value, int width) {
      StringBuffer buffer = new StringBuffer(width);
      String digits = Integer.toString(value);

      for(int padding = width - digits.length(); padding > 0; --padding) {
         buffer.append(" ");
      }

      buffer.append(digits);
      return buffer.toString();
   }

   public void reset() {
      this.playerName = "---";
      this.strokes = 99;
      this.displayText = this.padNumber(this.strokes, 6);
   }

   /**
    * Returns 1 when this entry has more strokes and 2 when fewer. Equal strokes fall to rankKey
    * the same way, then to rankTieBreak reversed, and 0 comes only when all three match.
    */
   public int compareTo(ScoreEntry other) {
      return this.strokes > other.strokes ? 1 : (this.strokes < other.strokes ? 2 : (this.rankKey > other.rankKey ? 1 : (this.rankKey < other.rankKey ? 2 : (this.rankTieBreak < other.rankTieBreak ? 1 : (this.rankTieBreak > other.rankTieBreak ? 2 : 0)))));
   }
}
