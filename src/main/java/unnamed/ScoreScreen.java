/*
 * Shows the about text in a scrollable box over the title image, and offers a Form with a back
 * command for the same text. keyPressed moves scrollLine, and paint draws up to nine wrapped rows
 * starting at that row. While painting, drawHelpText sets hasMoreText, which keyPressed then reads
 * to decide whether DOWN may scroll further. The left or back key, or the Form's back command,
 * returns to canvas screen 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreScreen implements CommandListener,InputHandler
{
  private GameCanvas canvas;
  private Form form;
  private Command backCommand;
  private String title;
  /**
   * Index of the first wrapped row that is drawn. DOWN raises it only while hasMoreText is set,
   * and UP lowers it but never below 0.
   */
  public int scrollLine = 0;
  /**
   * Set by drawHelpText on every paint. Until the first paint it is false, so DOWN does nothing
   * before the box has been drawn once.
   */
  public boolean hasMoreText;
  private int savedLevel;

  public ScoreScreen(GameCanvas canvas)
  {
    this.canvas = canvas;
    savedLevel = GameResources.languageIndex;   
    title = GameResources.texts[5];
    // Command type 2 is Command.BACK, with priority 1. The label is the same texts[36] that
    // drawFooter shows.
    backCommand = new Command(GameResources.texts[36],2,1);
    form = new Form(title);
    form.append(GameResources.aboutText);
    form.addCommand(backCommand);
    form.setCommandListener(this);
  }

  public void refresh()
  {
  
    canvas.repaint();
  }

  public void commandAction(Command cmd,Displayable disp)
  {
    if (cmd == backCommand)
    {
      // The canvas is made the displayable again before switching screens, so the Form is replaced
      // on the display.
      canvas.setDisplayable(canvas);
      canvas.showScreen(1);
    }
  }

  public void keyPressed(int keyCode)
  {        
    // These raw key codes are tested before the game-action mapping, so they leave the screen
    // whatever action they would map to.
    if ((keyCode == GameResources.leftKey) || (keyCode == GameResources.backKey))
    {
      canvas.showScreen(1);
    }
    else
    {
      switch (canvas.getGameAction(keyCode))
      {
        case Canvas.UP:
        {
          // At the top the value is clamped back to 0 with no repaint. For example, 0 becomes -1
          // and then 0 again.
          scrollLine -= 1;
          if (scrollLine < 0)
          {
            scrollLine = 0;
          }
          else
          {
            canvas.repaint();
          }
          break;
        }
        case Canvas.DOWN:
        {
          // The flag comes from the last paint, so scrolling stops once the final row is on
          // screen.
          if (hasMoreText)
          {
            scrollLine += 1;
            canvas.repaint();
          }
          break;
        }
        default:
        {
          break;
        }
      }
    }
  }
  
  public void keyReleased(int keyCode)
  {
  }
   
  public void keyRepeated(int keyCode)
  {
    // A held key scrolls one row per repeat event.
    keyPressed(keyCode);
  }
 
  /**
   * Drawing order matters: background first, then the image box, then the text on top of it, then
   * the footer.
   */
  public void paint(Graphics g)
  {
    g.drawImage(GameState.getInstance().titleImage,0,0,0);
    drawHelpImage(g);
    drawHelpText(g);
    drawFooter(g);
  }

  private void drawFooter(Graphics g)
  {
    g.setFont(GameResources.mediumFont);
    g.setColor(0xffffff);
    g.drawString(GameResources.texts[36], 5, GameResources.screenHeight - 17, 20);
  }

  private void drawHelpImage(Graphics g)
  {
    try
    {
      // Centres a 150-px-wide box. With a width of 176, imgX = 13. The image is loaded again on
      // every paint. If it is missing, only the box is left out and the text is still drawn.
      int imgX = (GameResources.screenWidth - 150) / 2;
      g.drawRegion(Image.createImage("/helpbg.jpg"), 1, 1, 150, 140, 0, imgX, 50, 0);
    }
    catch (IOException e)
    {
      // Image not found
    }
  }

  private void drawHelpText(Graphics g)
  {
    String remaining = GameResources.aboutText;
    int rowOffset,textX;
    int rowY = 50;
    
    g.setFont(GameResources.mediumFont);
    g.setColor(0xffffff);

    remaining = remaining.trim();
    
    String wrapped = "";
    
   
    // Rows 0 .. scrollLine+8 are wrapped, but only rows from scrollLine on are drawn, 15 px apart
    // from y 50. With scrollLine 2, rows 0 and 1 are consumed unseen and rows 2..10 land at y
    // 50..170.
    rowOffset = 0;
    while ((remaining.length() != 0) && (rowOffset < (9 + scrollLine)))
    {
      wrapped = wrapLine(remaining, 140, GameResources.mediumFont);
      // An empty row would consume nothing, so one character is dropped instead. This keeps the
      // loop moving forward.
      if (!wrapped.equals(""))
      {
        textX = ((GameResources.screenWidth - 150) / 2) + 5;
        if (rowOffset >= scrollLine)
        {
          g.drawString(wrapped.trim(), textX, rowY + (15 * (rowOffset - scrollLine)), 0);
        }
        // The untrimmed length is used, so the trailing space of the row is consumed as well.
        remaining = remaining.substring(wrapped.length());
      }
      else
      {
        remaining = remaining.substring(1);
      }
    
      rowOffset += 1;
    }
  
    if (remaining.length() != 0)
    {
      hasMoreText = true;
      drawScrollDown(g);
    }
    else
    {
      hasMoreText = false;
    }
    
    if (scrollLine > 0)
    {
      drawScrollUp(g);
    }
  }

  private void drawScrollDown(Graphics g)
  {
    // The arrow sits 8 px inside the right edge of the centred box: with a width of 176, 176 - 13
    // - 8 = 155. Its four lines of 7, 5, 3 and 1 px narrow downward from y 185.
    int rightMargin = GameResources.screenWidth - (GameResources.screenWidth - 150) / 2;
    int bottomY = 185;
    int arrowX = rightMargin - 8;
    g.drawLine(arrowX,bottomY,arrowX + 6,bottomY);
    g.drawLine(arrowX + 1,bottomY + 1,arrowX + 5,bottomY + 1);
    g.drawLine(arrowX + 2,bottomY + 2,arrowX + 4,bottomY + 2);
    g.drawLine(arrowX + 3,bottomY + 3,arrowX + 3,bottomY + 3);
    
  }

  private void drawScrollUp(Graphics g)
  {
    int rightMargin = GameResources.screenWidth - (GameResources.screenWidth - 150) / 2;
    // This arrow is a mirror of the down arrow, narrowing upward from y 55 at the top of the box.
    int topY = 55;
    int arrowX = rightMargin - 8;

    g.drawLine(arrowX,topY,arrowX + 6,topY);
    g.drawLine(arrowX + 1,topY - 1,arrowX + 5,topY - 1);
    g.drawLine(arrowX + 2,topY - 2,arrowX + 4,topY - 2);
    g.drawLine(arrowX + 3,topY - 3,arrowX + 3,topY - 3);
  }
 
  /**
   * Takes whole words, each with its trailing space, while their width stays under width, and
   * stops at a word that starts with '\n'. If not even the first word fits, it cuts width /
   * stringWidth("A1") characters, or fewer where less is left; with 140 and 14 px that is 10.
   */
  private String wrapLine(String s,int width,Font font)
  {
    String newLine,word;
    char ch;
    int newSpace;
    String out = "";
    String newWordCut = "";
    int space = 32;
    int i = 0;
    newLine = s;
  
    while (newLine.length() != 0)
    {
      // A word runs up to and including the first space. When no space is left, the whole rest is
      // the word.
      newSpace = newLine.indexOf(" ");
      ch = newLine.charAt(0);

      word = newLine.substring(0, newSpace + 1);
      if (((newSpace == -1) && (newLine.length() != 0)))
      {
        word = newLine;
      }

      // The width test is strict. A word starting with '\n' ends the row even when it would fit.
      if ((font.stringWidth(word) + font.stringWidth(out)) < width && word.length() != 0 && ch != '\n')
      {
        out += word;
        newLine = newLine.substring(word.length());
      }
      else
      {
        if (out == "")
        {   
          out = newLine.substring(0, Math.min(newLine.length(), width / font.stringWidth("A1")));
        }
        break;
      }
    }
    return out;
  }
}
