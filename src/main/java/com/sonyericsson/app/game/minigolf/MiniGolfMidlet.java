/*
 * MIDP entry point. The constructor builds the game canvas, loads level data, and fills shared
 * static settings in GameResources and ScoreUploader from JAD attributes and system properties,
 * using defaults when they are missing, before calling initGame. startApp shows the canvas,
 * pauseApp only sets a flag, and destroyApp ends the current shot before notifying destruction.
 */
package com.sonyericsson.app.game.minigolf;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameResources;
import unnamed.LevelSet;
import unnamed.ScoreUploader;

public class MiniGolfMidlet extends MIDlet
{

   private GameCanvas gameScreen;

   public Display display;

   private boolean paused = false;

   // Initialize game resources.
   public MiniGolfMidlet()
   {

      gameScreen = new GameCanvas(this);

      LevelSet.initialize();

      GameResources.setMidlet(this);

      // MIDP defines MIDlet-1 as "name, icon, class", so the first comma-separated field is the
      // display name; for example "Minigolf,/i.png,Main" gives "Minigolf".
      GameResources.midletName = getAppProperty("MIDlet-1");

      if (GameResources.midletName != null)
         GameResources.midletName = GameResources.split(
               GameResources.midletName, ",")[0];
      else
         GameResources.midletName = "Minigolf";

      GameResources.midletVersion = getAppProperty("MIDlet-Version");

      if (GameResources.midletVersion == null)
         GameResources.midletVersion = "1.1";

      ScoreUploader.userAgent = System.getProperty("microedition.platform");

      // Parse out the model name from the user agent.
      try
      {
         if (ScoreUploader.userAgent != null)
         {
            GameResources.phoneModel = GameResources.split(
                  ScoreUploader.userAgent, "/")[0];
            // Drops the first 12 characters of the part before the first "/". If that part is
            // shorter, substring throws and the catch keeps the untrimmed value from the split.
            GameResources.phoneModel = GameResources.phoneModel.substring(12);
         }
      }
      catch (Exception e)
      {
      }
      if (GameResources.phoneModel == null)
         GameResources.phoneModel = "Z1010";

      ScoreUploader.serverUrl = getAppProperty("UploadURL");
      if (ScoreUploader.serverUrl == null)
         ScoreUploader.serverUrl =
               "http://wap.example/highscore/index.jsp";

      // Check whether the required APIs are available for multiplayer game.
      try
      {
         // Class.forName throws without the Bluetooth API, which leaves bluetoothAvailable false.
         if (Class.forName("javax.bluetooth.LocalDevice") != null)
            GameResources.bluetoothAvailable = true;
      }
      catch (Exception e)
      {
      }

      gameScreen.initGame();
   }

   public void startApp()
   {
      // Once pauseApp has run, later startApp calls leave the current screen unchanged, because
      // nothing here clears paused.
      if (!paused)
      {
         // Store the display context.
         display = Display.getDisplay(this);
         Display.getDisplay(this).setCurrent(gameScreen);
      }
   }

   public void pauseApp()
   {
      paused = true;
   }

   public void destroyApp(boolean unconditional)
         throws MIDletStateChangeException
   {

      gameScreen.endShot();

      display = null;

      notifyDestroyed();
   }
}
