/*
 * Runs the title menus as a state machine keyed by screenState, which picks both the key handler
 * in keyPressed and the drawing routine in paint. The list menus share itemBaseX/Y, textOffset,
 * itemCount, cursor and firstVisible, which showMainMenu, showOptions, showBluetoothMenu and
 * openSubmenu set up before drawMenu and handleMenuKey use them. Player setup copies the four
 * players into slotModes and slotNames, then moves through the slot list (6), name entry (8) and
 * setup (7). From setup, saveSlotNames writes the edits back before the game restarts.
 * loadSettings must run before setStartAtTop, because the languagePending flag it sets decides
 * whether the main menu or the language list comes first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TitleScreen implements InputHandler
{
  private GameCanvas gameCanvas;

  /**
   * Values held in screenState. screenSlotList and screenSlots are both 6.
   */
  private final int
  screenMain = 0,
  screenBluetooth = 1,
  screenOptions = 2,
  screenLanguage = 3,
  screenSound = 4,
  screenVibration = 5,
  screenSlotList = 6,
  screenSlots = 6,
  screenSetup = 7,
  screenKeyboard = 8,
  screenMessageA = 9,
  screenMessageB = 10;
  
  /**
   * stateHome is 0, the same as screenMain, so handleBack's stateHome case catches the main menu.
   */
  private final int
  stateHome = 0,
  stateLevels = 1,
  stateSettings = 2,
  stateHelp = 3,
  stateScores = 4,
  stateExit = 5;

  /**
   * Menu geometry and selection: itemBaseX/Y is where item firstVisible is drawn, textOffset is
   * the label index of item 0, cursor runs from firstVisible to itemCount - 1.
   */
  private int itemBaseX,itemBaseY,firstVisible,itemCount,cursor,textOffset;

  /**
   * savedCursor brings the main menu back to the last item chosen. savedItem does the same for the
   * options list.
   */
  private int savedCursor,savedItem,screenState;

  /**
   * When true, main-menu item 0 can be selected. When false, the cursor starts at item 1.
   */
  private boolean startAtTop;

  /**
   * Columns of the slot list: labelX is the row number, valueX the status text, nameX the player
   * name.
   */
  public static final int labelX = 25 + GameResources.layoutX, valueX = 40 + GameResources.layoutX;
  
  public static final int nameX = GameResources.layoutX + 176 - 70;
  public static              int titleY;
  public static              int menuX,menuY,menuItemX,menuItemY;
  public static              int subMenuX,subMenuY;

  /**
   * y of the four slot rows, 17 px apart.
   */
  public static final int rowY[]           = {78, 95, 112, 129};
  
  /**
   * A sixth of the screen width; with a width of 176 this gives 29.
   */
  public static final int leftColumnX  = GameResources.screenWidth / 6;
  
  /**
   * Equal to leftColumnX, so both setup rows start at the same x.
   */
  public static final int rightColumnX = leftColumnX;
    
  /**
   * The 4x9 letter grid for name entry. keyRow 4 means the action row below it.
   */
  public static final char keyChars[][] ={{'A','B','C','D','E','F','G','H','I'},
                                                           {'J','K','L','M','N','O','P','Q','R'},
                                                           {'S','T','U','V','W','X','Y','Z','0'},
                                                           {'1','2','3','4','5','6','7','8','9'}};

  /**
   * Centres nine 11-px columns. With a width of 176: (176 - 99 + 6) / 2 = 41.
   */
  public static final int keyboardX = (GameResources.screenWidth - 9 * 11 + 6) / 2;

  private final int focusFirst = 0,focusSecond = 1,focusThird = 2;
  /**
   * fieldCursor is 0..3 for a slot or 4 for the start item on the slot list, 0..2 on setup, and
   * the player index during name entry. keyCol is 0..8, actionIndex is 0..2, nameLength is 0..3
   * and courseChoice is 0..2.
   */
  private int fieldCursor,editMode,keyRow,keyCol,actionIndex,nameLength,courseChoice;

  /**
   * Three-character name buffer. A zero character is shown as '_'.
   */
  private char[] nameChars;

  /**
   * Status 0..4 per slot. Status 4 marks a slot drawn dimmed without a name, and start needs at
   * least one slot that is not 4.
   */
  private int[] slotModes;

  private String[] slotNames;
  
  private GameState assets;

  private boolean languagePending;  
  
  public TitleScreen(GameCanvas gameCanvas)
  {
    this.gameCanvas = gameCanvas;
    // Submenus use the same origin as the main menu's items, moved 10 px right and 3 px down.
    menuY = 50 + GameResources.layoutY;
    menuX = 40 + GameResources.layoutX;
    menuItemY = menuY + 3;
    menuItemX = menuX + 10;
    subMenuX = menuItemX;
    subMenuY = menuItemY;
    // Two thirds of the height: with 208 that is 104 + 34 = 138. The start item and the action
    // labels are drawn on this line.
    titleY =  (GameResources.screenHeight / 2) + (GameResources.screenHeight / 6);
    assets = GameState.getInstance();
  }

  public void resetLayout()
  {
    // Only the screen, the remembered cursor and the origin are reset. itemCount and textOffset
    // keep their old values until a show method runs.
    screenState = 0;
    savedCursor = 0;
    itemBaseY = menuY;
    itemBaseX = menuX;
  }

  public boolean loadSettings()
  {
    // Try to load saved settings
    if (GameResources.loadRecord("minigolf_menu.dat", 1))
    {
      // Load settings
      int[] data = GameResources.readIntArray();
      // The read order must match the write order in saveSettings.
      GameResources.languageIndex = data[0];
      GameResources.musicOff = data[1];
      GameResources.vibrationOff = data[2];
      languagePending = false;
    }
    else
    {
      // No saved settings, use defaults and show language menu
      GameResources.languageIndex = 0;
      GameResources.musicOff = 0;
      GameResources.vibrationOff = 0;
      // Sets the same fields as openSubmenu's language case, so the first screen is the language
      // list with item 0 selected.
      screenState = 3;
      itemBaseX = subMenuX;
      itemBaseY = subMenuY;
      textOffset = 0;
      itemCount = GameResources.languageNames.length;
      cursor = GameResources.languageIndex;
      languagePending = true;
    }

    // Load text from selected language
    GameResources.loadTexts();
    return languagePending;
  }

  public void saveSettings()
  {
    // Save settings
    GameResources.startWriting();
    int settingsData[] = new int[3];
    // Written in the order loadSettings reads them back.
    settingsData[0] = GameResources.languageIndex;
    settingsData[1] = GameResources.musicOff;
    settingsData[2] = GameResources.vibrationOff;
    GameResources.writeIntArray(settingsData);
    GameResources.saveRecord("minigolf_menu.dat", 1);
  }

  // Set whether menu should start at top
  public void setStartAtTop(boolean startAtTop)
  {
    this.startAtTop = startAtTop;
    
    // While the language is still being chosen, the main menu is not set up here. The language
    // FIRE handler calls showMainMenu later, which reads the startAtTop stored above.
    if (!languagePending)
    {
      // Reset to main menu
      showMainMenu();
    }
  }

  public boolean isContinueAvailable()
  {
    return startAtTop;
  }

  public void keyPressed(int keyCode)
  {
    // Handle left/fire key for back navigation
    if ((keyCode == GameResources.leftKey) || (keyCode == GameResources.backKey))
    {
      handleBack();
    }
    else if (screenState == screenSlots)
    {
      handleSlotKey(gameCanvas.getGameAction(keyCode));
    }
    else if (screenState == screenSetup)
    {
      handleSetupKey(gameCanvas.getGameAction(keyCode));
    }
    else if (screenState == screenKeyboard)
    {
      handleNameKey(gameCanvas.getGameAction(keyCode));
    }
    else
    {
      handleMenuKey(gameCanvas.getGameAction(keyCode));
    }
  }

  public void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }

  // Handle back key navigation
  // Returns true if back was handled
  public boolean handleBack()
  {
    boolean handled = true;
    // The main menu exits and reports false. Options submenus return to options with savedItem
    // restored. Setup and name entry both return to the slot list without resetting fieldCursor.
    // Screens 9 and 10 report false. A repaint follows in every case.
    switch (screenState)
    {
    case stateHome:
    {
      gameCanvas.exitGame();
      handled = false;
      break;
    }
    case screenBluetooth:
    case screenOptions:
    case screenSlots:
    {
      showMainMenu();
      break;
    }
    case screenLanguage:
    case screenSound:
    case screenVibration:
    {
      showOptions();
      break;
    }
    case screenSetup:
    case screenKeyboard:
    {
      screenState = screenSlots;
      break;
    }
    default:
    {
      handled = false;
      break;
    }
    }
    gameCanvas.repaint();
    return handled;
  }

  public void keyReleased(int keyCode)
  {
  }

  private void activateMainItem()
  {
    // Remembered so that returning with showMainMenu puts the cursor back on this item.
    savedCursor = cursor;
    switch (savedCursor)
    {
    case 0:
    {
      GameResources.bluetoothGame = false;
      GameState.getInstance().loadState();
      gameCanvas.restartGame(false);
      break;
    }
    case 1:
    {
      GameResources.bluetoothGame = false;
      GameState.getInstance().loadState();
      loadSlotNames();
      // Opens the slot list with the start item selected (fieldCursor 4) and the status column
      // active (editMode 2).
      screenState = 6;
      fieldCursor = 4;
      editMode = 2;
      gameCanvas.repaint();
      break;
    }
    case 2:
    {
      // Item 2 does nothing without Bluetooth, and drawMenu shows it dimmed.
      if (GameResources.bluetoothAvailable)
      {
        firstVisible = 0;
        showBluetoothMenu();
        gameCanvas.repaint();
      }
      break;
    }
    case 3:
    {
      firstVisible = 0;
      showOptions();
      gameCanvas.repaint();
      break;
    }
    case 4:
    {
      gameCanvas.showScreen(5);
      break;
    }
    case 5:
    {
      gameCanvas.showScreen(6);
      break;
    }
    case 6:
    {
      gameCanvas.exitGame();
      break;
    }
    default:
    break;
    }
  }

  private void handleMenuKey(int keyCode)
  {
    // UP and DOWN wrap between firstVisible and itemCount - 1. On the main menu with firstVisible
    // 1, UP on item 1 goes to 6 and DOWN on 6 goes to 1. The dimmed item 2 can still be reached.
    switch (keyCode)
    {
    case Canvas.UP:
    {
      if (cursor > firstVisible)
      {
        cursor--;
      }
      else
      {
        cursor = itemCount - 1;
      }
      break;
    }
    case Canvas.DOWN:
    {
      if (cursor < (itemCount - 1))
      {
        cursor++;
      }
      else
      {
        cursor = firstVisible;
      }
      break;
    }
    case Canvas.FIRE:
    {
      switch (screenState)
      {
        case screenMain:
        activateMainItem();
        break;
      case screenBluetooth:
        chooseBluetoothRole();
        break;
      case screenOptions:
        openSubmenu();
        break;
      case screenLanguage:
      {
        GameResources.languageIndex = cursor;
        // Texts are reloaded before the next menu is drawn, so its labels appear in the new
        // language.
        gameCanvas.reloadTexts();
        // Without saved settings go on to the main menu, otherwise return to the options
        if (!languagePending)
        {
          showOptions();
        }
        else
        {
          languagePending = false;
          showMainMenu();
        }
        break;
      }
      case screenSound:
        // Items 0 and 1 map straight to the stored flag value.
        GameResources.musicOff = cursor;
        showOptions();
        break;
      case screenVibration:
        GameResources.vibrationOff = cursor;
        showOptions();
        break;
      default:
        break;
      }
      gameCanvas.repaint();
      break;
    }
    }
    gameCanvas.repaint();
  }

  public void showMainMenu()
  {
    screenState = 0;
    // Seven items drawn from texts[0..6].
    itemCount = 7;
    textOffset = 0;
    // The first item is only reachable when starting at top
    firstVisible = startAtTop ? 0 : 1;
    // With item 0 hidden, a remembered 0 is raised to 1.
    if (savedCursor < firstVisible) savedCursor = firstVisible;
    cursor = savedCursor;
    itemBaseY = menuY;
    itemBaseX = menuX;
  }

  private void showOptions()
  {
    screenState = 2;
    itemBaseX = menuItemX;
    itemBaseY = menuItemY;
    // Three items from texts[7..9], with the cursor back on the last option opened.
    textOffset = 7;
    itemCount = 3;
    cursor = savedItem;
  }

  private void showBluetoothMenu()
  {
    screenState = 1;
    itemBaseX = subMenuX;
    itemBaseY = subMenuY;
    // Two items from texts[12..13].
    textOffset = 12;
    itemCount = 2;
    cursor = 0;
  }

  private void openSubmenu()
  {
    // Saved so showOptions can restore this item later. Each submenu preselects the current
    // setting. Sound and vibration both use texts[10..11].
    savedItem = cursor;
    switch (savedItem)
    {
    case 0:
    {
      screenState = 3;
      itemBaseX = subMenuX;
      itemBaseY = subMenuY;
      textOffset = 0;
      itemCount = GameResources.languageNames.length;
      cursor = GameResources.languageIndex;
      break;
    }
    case 1:
    {
      screenState = 4;
      itemBaseX = subMenuX;
      itemBaseY = subMenuY;
      textOffset = 10;
      itemCount = 2;
      cursor = GameResources.musicOff;
      break;
    }
    case 2:
    {
      screenState = 5;
      itemBaseX = subMenuX;
      itemBaseY = subMenuY;
      textOffset = 10;
      itemCount = 2;
      cursor = GameResources.vibrationOff;
      break;
    }
    default:
    {
      showMainMenu();
      break;
    }
    }
    gameCanvas.repaint();
  }

  private void chooseBluetoothRole()
  {
    // Items 0 and 1 open canvas screens 8 and 9. Any other cursor value does nothing.
    switch (cursor)
    {
    case 0:
    {
      gameCanvas.showScreen(8);
      break;
    }
    case 1:
    {
      gameCanvas.showScreen(9);
      break;
    }
    }
  }

  private void drawMenu(Graphics g, String[] lines)
  {
    int stop = itemCount;

    int y = itemBaseY;
    String[] labels = lines;
    // Item i is drawn at itemBaseY + 20 * (i - firstVisible). Anchor 20 is TOP|LEFT.
    for (int i = firstVisible; i < stop; i++)
    {
      g.setColor(0x404040);
      g.drawString(labels[i + textOffset].trim(), itemBaseX, y, 20);
      y += 20;
    }

    // Draw item 2 dimmed without Bluetooth (only for main menu)
    if (screenState == 0 && !GameResources.bluetoothAvailable)
    {
      g.setColor(0x101010);
      // Drawn over item 2's row in the darker colour. With firstVisible 1 this is itemBaseY + 20.
      g.drawString(labels[2 + textOffset], itemBaseX, itemBaseY + 20 * (2 - firstVisible), 20);
    }

    g.setColor(0x202020);
    // The selected label is drawn twice: a dark shadow 2 px left and 1 px up, then white on top.
    g.drawString(labels[cursor + textOffset].trim(), itemBaseX - 2, itemBaseY + (cursor - firstVisible) * 20 - 1, 20);

    g.setColor(0xffffff);
    g.drawString(labels[cursor + textOffset].trim(), itemBaseX, itemBaseY + (cursor - firstVisible) * 20, 20);
  }

  private void drawFooter(Graphics g)
  {
    String caption = "";

    // The main menu has its own caption, all other screens show "Back"
    if (screenState == 0)
    {
      caption = GameResources.texts[37];
    }
    else
    {
      caption = GameResources.texts[36]; // Back
    }

    g.setFont(GameResources.mediumFont);
    g.setColor(0xffffff);
    g.drawString(caption, 5, GameResources.screenHeight - 17, 20);
  }

  public void paint(Graphics g)
  {
    // The screen is cleared before the image, so any area the image leaves uncovered is black.
    g.setColor(0x000000);
    g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);

    g.drawImage(assets.titleImage, 0, 0, 0);

    g.setColor(0xffff00);

    g.setFont(GameResources.smallBoldFont);

    if (screenState == 6)
    {
      drawSlots(g);
    }
    else if (screenState == 7)
    {
      drawSetup(g);
    }
    else if (screenState == 8)
    {
      drawKeyboard(g);
    }
    else if (screenState == 9 || screenState == 10)
    {
      // Nothing is drawn on these screens
    }
    else if (screenState != 3)
    {
      // Every list menu except the language one takes its labels from texts.
      drawMenu(g, GameResources.texts);
    }
    else
    {
      drawMenu(g, GameResources.languageNames);
    }
    drawFooter(g);
  }

  // editMode 1 selects the slot's name, otherwise the slot's status is selected
  public void handleSlotKey(int keyCode)
  {
    if ((keyCode == Canvas.FIRE) && (fieldCursor == 4))
    {
      boolean hasPlayer = false;
      // Start is allowed only if at least one slot's status is not 4. Setup then opens with its
      // start item (2) selected.
      for (int i = 0; i < 4; i++)
      {
        if (slotModes[i] != 4)
        {
          hasPlayer = true;
        }
      }

      if (hasPlayer)
      {
        screenState = screenSetup;
        fieldCursor = 2;
      }

      gameCanvas.repaint();
      return;
    }
    else if (editMode == 1)
    {
      if (keyCode == Canvas.UP)
      {
        if (fieldCursor == 0)
        {
          fieldCursor = 4;
        }
        else
        {
          fieldCursor--;
          // In the name column, landing on a slot with status 4 switches back to the status
          // column, since that slot shows no name.
          if (slotModes[fieldCursor] == 4)
          {
            editMode = 2;
          }
        }
      }
      else if (keyCode == Canvas.DOWN)
      {
        if (fieldCursor == 4)
        {
          fieldCursor = 0;
        }
        else
        {
          fieldCursor++;
        }

        if (fieldCursor < 4)
        {
          if (slotModes[fieldCursor] == 4)
          {
            editMode = 2;
          }
        }
      }
      else if (keyCode == Canvas.LEFT)
      {
        editMode = 2;
      }
      else if (keyCode == Canvas.RIGHT)
      {
      }
      else if (keyCode == Canvas.FIRE)
      {
        // Opens name entry with the cursor on the action row, action 0, and an empty buffer.
        // drawKeyboard needs this buffer allocated.
        screenState = 8;
        keyRow = 4;
        actionIndex = 0;
        nameChars = new char[3];
        nameLength = 0;
      }
    }
    else if (keyCode == Canvas.UP)
    {
      if (fieldCursor == 0)
      {
        fieldCursor = 4;
      }
      else
      {
        fieldCursor--;
      }
    }
    else if (keyCode == Canvas.DOWN)
    {
      if (fieldCursor == 4)
      {
        fieldCursor = 0;
      }
      else
      {
        fieldCursor++;
      }
    }
    else if (keyCode == Canvas.LEFT)
    {
    }
    else if (keyCode == Canvas.RIGHT)
    {
      if (fieldCursor == 4)
      {
        editMode = 1;
      }
      else if (slotModes[fieldCursor] != 4)
      {
        editMode = 1;
      }
    }
    else if (keyCode == Canvas.FIRE)
    {
      // Cycles the status 0 to 4 and then back to 0. For example, a status of 4 becomes 0.
      int status = slotModes[fieldCursor];
      if (status < 4)
      {
        status++;
      }
      else
      {
        status = 0;
      }

      slotModes[fieldCursor] = status;
    }

    gameCanvas.repaint();
  }

  /**
   * fieldCursor wraps over 0..2. FIRE on 0 does nothing, on 1 cycles courseChoice over 0..2, and on
   * 2 saves and restarts.
   */
  public void handleSetupKey(int keyCode)
  {
    switch (keyCode)
    {
    case Canvas.UP:
    {
      if (fieldCursor == 0)
      {
        fieldCursor = 2;
      }
      else
      {
        fieldCursor--;
      }
      break;
    }
    case Canvas.DOWN:
    {
      if (fieldCursor == 2)
      {
        fieldCursor = 0;
      }
      else
      {
        fieldCursor++;
      }
      break;
    }
    case Canvas.FIRE:
    {
      if (fieldCursor == 2)
      {
        // The slots are written back, and resetGame runs, before restartGame(true) is called.
        saveSlotNames();
        gameCanvas.restartGame(true);
      }
      else if (fieldCursor == 1)
      {
        courseChoice++;
        courseChoice %= 3;
      }
      break;
    }
    }

    gameCanvas.repaint();
  }

  private void handleNameKey(int keyCode)
  {
    switch (keyCode)
    {
    case Canvas.UP:
    {
      // UP from row 0 goes to the action row. Leaving the action row lands on row 3 at column 4,
      // and DOWN from it lands on row 0 at column 4.
      if (keyRow == 0)
      {
        keyRow = 4;
      }
      else
      {
        if (keyRow == 4)
        {
          keyCol = 4;
        }
        keyRow -= 1;
      }
      break;
    }
    case Canvas.DOWN:
    {
      if (keyRow == 4)
      {
        keyRow = 0;
        keyCol = 4;
      }
      else
      {
        keyRow += 1;
      }
      break;
    }
    case Canvas.LEFT:
    {
      if (keyRow == 4)
      {
        // On the action row, LEFT and RIGHT cycle actionIndex 0..2. In the grid, the column wraps
        // over 0..8.
        actionIndex--;
        if (actionIndex < 0)
        {
          actionIndex = 2;
        }
      }
      else
      {
        keyCol -= 1;
        if (keyCol < 0)
        {
          keyCol = 8;
        }
      }
      break;
    }
    case Canvas.RIGHT:
    {
      if (keyRow == 4)
      {
        actionIndex++;
        actionIndex %= 3;
      }
      else
      {
        keyCol += 1;
        keyCol %= 9;
      }

      break;
    }
    case Canvas.FIRE:
    {
      if (keyRow == 4)
      {
        // Action 0 appends a space, action 1 removes the last character and zeroes its slot (with
        // an empty name it zeroes index 0 again), and action 2 stores a non-empty name into slot
        // fieldCursor and returns to the slot list.
        if (actionIndex == 0)
        {
          if (nameLength < 3)
          {
            nameChars[nameLength] = ' ';
            nameLength += 1;
          }
        }
        else if (actionIndex == 1)
        {
          if (nameLength > 0)
          {
            nameLength -= 1;
          }
          nameChars[nameLength] = (char)0;
        }
        else if (actionIndex == 2)
        {
          if (nameLength > 0)
          {
            slotNames[fieldCursor] = new String(nameChars, 0, nameLength);
            screenState = 6;
          }
        }
        // Leaves the switch so the grid branch is not reached.
        break;
      }
      else if (nameLength < 3)
      {
        nameChars[nameLength] = keyChars[keyRow][keyCol];
        nameLength += 1;
      }
      break;
    }
    default:
    {
      break;
    }
    }
    gameCanvas.repaint();
  }

  private void drawTitle(Graphics g, String title, int y)
  {
    g.setFont(GameResources.smallBoldFont);
    g.setColor(0xffffff);
    // Two fixed 1-px rules at y 55 and 73 frame the title. Anchor 17 is TOP|HCENTER.
    g.fillRect(29, 55, 110, 1);
    g.drawString(title, (GameResources.screenWidth >> 1), y, 17);
    g.fillRect(29, 73, 110, 1);
  }

  public void drawSlots(Graphics g)
  {
    
    drawTitle(g, GameResources.texts[31], 56);

    for (int i = 0; i < 4; i++)
    {
      g.setFont(GameResources.smallBoldFont);
      g.setColor(0xffffff);
      g.drawChar((char)('1' + i), labelX, rowY[i], 20);
      g.drawChar('.',labelX + 7, rowY[i], 20);

      int status = slotModes[i];
      g.setColor(status == 4 ? 0x404040 : 0xffffff);
      // Status labels are texts[16..20] for status 0..4.
      g.drawString(GameResources.texts[status + 16], valueX, rowY[i], 20);
      if (status != 4)
      {
        // The name colour is taken from players[i].color.
        g.setColor(GameState.players[i].color);
        g.drawString(slotNames[i], nameX, rowY[i], 20);
      }

    }

    // The highlight follows editMode. On a slot with status 4, the name column has nothing to
    // highlight.
    if (fieldCursor < 4)
    {
      int status = slotModes[fieldCursor];
      if (editMode == 1)
      {
        if (status != 4)
        {
          g.setColor(0x202020);
          g.drawString(slotNames[fieldCursor], nameX - 2, rowY[fieldCursor] - 1, 20);
          g.setColor(0xffffff);
          g.drawString(slotNames[fieldCursor], nameX, rowY[fieldCursor], 20);
        }
      }
      else
      {
        g.setColor(0x202020);
        g.drawString(GameResources.texts[status + 16], valueX - 2, rowY[fieldCursor] - 1, 20);
        g.setColor(0xffffff);
        g.drawString(GameResources.texts[status + 16], valueX, rowY[fieldCursor], 20);
      }
    }

    g.setFont(GameResources.smallBoldFont);
    // The start item is highlighted with a shadow only when fieldCursor is 4.
    if (fieldCursor == 4)
    {
      g.setColor(0x202020);
      g.drawString(GameResources.texts[21], (GameResources.screenWidth >> 1) - 2, titleY - 1, 17);
      g.setColor(0xffffff);
      g.drawString(GameResources.texts[21], (GameResources.screenWidth >> 1), titleY, 17);
    }
    else
    {
      g.setColor(0xffffff);
      g.drawString(GameResources.texts[21], (GameResources.screenWidth >> 1), titleY, 17);
    }

  }

  public void drawSetup(Graphics g)
  {
    
    drawTitle(g, GameResources.texts[80], 56);

    g.setFont(GameResources.smallBoldFont);
    g.setColor(0xffffff);
    g.drawString(GameResources.texts[22], leftColumnX, 76, 20);

    g.setColor(0xffff00);
    // Both value columns are offset by the wider of labels 22 and 24, so the two values line up.
    g.drawString(GameResources.texts[23], leftColumnX + 6 + 
                 Math.max(GameResources.smallBoldFont.stringWidth(GameResources.texts[22]), GameResources.smallBoldFont.stringWidth(GameResources.texts[24])), 76, 20);

    g.setColor(0xffffff);
    g.drawString(GameResources.texts[24], rightColumnX, 91, 20);
    g.setColor(0xffff00);
    // courseChoice 0..2 selects texts 25..27.
    g.drawString(GameResources.texts[courseChoice + 25], rightColumnX + 6 + 
                 Math.max(GameResources.smallBoldFont.stringWidth(GameResources.texts[22]), GameResources.smallBoldFont.stringWidth(GameResources.texts[24])), 91, 20);

    g.setColor(0xffffff);
    g.drawString(GameResources.texts[21], (GameResources.screenWidth >> 1), titleY, 17);

    
    int tx,ty,layer;
    String caption;
    tx = ty = 0; layer = 0; caption = "";
    
    // The highlight redraws the caption selected by fieldCursor, using the same anchor as when it
    // was first drawn: 20 for the left labels, 17 for the centred start item.
    switch (fieldCursor)
    {
    case 0:
    {
      tx = leftColumnX;
      ty = 76;
      caption = GameResources.texts[22];
      layer = 20;
      break;
      
    }
    case 1:
    {
      tx = rightColumnX;
      ty = 91;
      caption = GameResources.texts[24];
      layer = 20;
      break;
    }
    case 2:
    {
      tx = (GameResources.screenWidth >> 1);
      ty = titleY;
      caption = GameResources.texts[21];
      layer = 17;
      break;
    }
    }
    g.setColor(0x202020);
    g.drawString(caption, tx - 2, ty - 1,layer);
    g.setColor(0xffffff);
    g.drawString(caption, tx, ty,layer);

  }

  public void drawKeyboard(Graphics g)
  {
    char[] displayChars;
    displayChars = new char[3];

   
    int keyX = keyboardX;
    int keyY = 80;

    drawTitle(g, GameResources.texts[33], 56);

    // The name is drawn in the colour of the player being edited, centred at y 130.
    g.setColor(GameState.players[fieldCursor].getColor());
    g.setFont(GameResources.mediumBoldFont);

    for (int i = 0; i < nameChars.length; i++)
    {
      displayChars[i] = (nameChars[i] == 0) ? '_' : nameChars[i];
    }
    g.drawChars(displayChars, 0, 3, GameResources.screenWidth / 2, 130, 17);

    for (int i = 0; i < 4; i++)
    {
      for (int j = 0; j < 9; j++)
      {
        // The grid steps 11 px per column and 12 px per row from (keyboardX, 80), each character
        // centred on its x.
        g.drawChar(keyChars[i][j], keyX, keyY, 17);
        keyX += 11;
      }
      keyX = keyboardX;
      keyY += 12;
    }

    // The selected key is redrawn in yellow over a dark shadow, but only while the cursor is in
    // the grid.
    if (keyRow < 4)
    {
      g.setColor(0x202020);
      int cx = keyboardX + (11 * keyCol) - 2;
      int cy = 80 + (12 * keyRow) - 1;
      g.drawChar(keyChars[keyRow][keyCol], cx, cy, 17);

      g.setColor(0xffff00);
      cx = keyboardX + (11 * keyCol);
      cy = 80 + (12 * keyRow);
      g.drawChar(keyChars[keyRow][keyCol], cx, cy, 17);
    }

    g.setFont(GameResources.smallBoldFont);
    // texts[28..30] label the three actions. The current one is highlighted only while the cursor
    // is on the action row.
    if (keyRow == 4)
    {
      g.setColor(0x202020);
      g.drawString(GameResources.texts[28 + actionIndex], (GameResources.screenWidth / 2) - 2, titleY - 1, 17);
      g.setColor(0xffffff);
      g.drawString(GameResources.texts[28 + actionIndex], (GameResources.screenWidth / 2), titleY, 17);
    }
    else
    {
      g.setColor(0xffffff);
      g.drawString(GameResources.texts[28 + actionIndex], (GameResources.screenWidth / 2), titleY, 17);
    }
  }

  private void loadSlotNames()
  {
    // Edits go into these copies. The players are changed only by saveSlotNames, so backing out of
    // the slot list leaves them as they were.
    slotModes = new int[4];
    slotNames = new String[4];

    for (int i = 0; i < 4; i++)
    {
      slotModes[i] = GameState.players[i].mode;
      slotNames[i] = GameState.players[i].name;
    }
    courseChoice = assets.courseChoice;
  }

  private void saveSlotNames()
  {
    for (int i = 0; i < 4; i++)
    {
      GameState.players[i].mode = slotModes[i];
      GameState.players[i].name = slotNames[i];
    }

    assets.courseChoice = courseChoice;
    
    // Called after the new modes, names and course choice are stored.
    assets.resetGame();
  }
}
