/*
 * Full-screen yes/no question on a 240x320 area, asking about either music or exiting, depending
 * on the String passed to onShow. It paints the menu background image, the question text and parts
 * of two soft-key images. Key presses post close and push commands to the layer system to replace
 * the question layers with the splash layers or the menu layers.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScene implements GameScene, ScreenInput {
   public static byte musicOption = 1;
   public static byte exitOption = 2;
   private StringBuffer question;
   public boolean leaving = false;

   public final void load() {
      if (HelloGameMain.menuImage == null) {
         HelloMidlet.gameMain.loadMenuImages();
      }

   }

   public final void onShow(Object data) {
      this.leaving = false;
      String label = (String)data;
      // Labels other than "Music" and "Exit" leave the previous question in place.
      if (label.compareTo("Music") == 0) {
         this.question = HelloMidlet.STR_BUFF_MUSIC;
      } else if (label.compareTo("Exit") == 0) {
         this.question = HelloMidlet.STR_BUFF_EXIT;
      }

   }

   public final void release() {
   }

   public final void onHide() {
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.translate(0, 0);
      g.setClip(0, 0, 240, 320);
      // Centres the image by halving the spare width and height.
      g.drawImage(HelloGameMain.menuImage, (240 - HelloGameMain.menuImage.getWidth()) / 2, (320 - HelloGameMain.menuImage.getHeight()) / 2, 0);
      TextRenderer tr = RendererRegistry.getPrimaryRenderer();
      tr.drawTextCentered(g, 240, 160 - tr.lineHeight * 2, this.question);
      // Draws the right half of the left soft-key image at the bottom-left corner; the next line
      // draws the right third of the right soft-key image flush to the bottom-right corner.
      ImageDrawer.drawRegion(g, HelloGameMain.softKeyLeft, HelloGameMain.softKeyLeft.getWidth() / 2, 0, HelloGameMain.softKeyLeft.getWidth() / 2, HelloGameMain.softKeyLeft.getHeight(), 0, 320 - HelloGameMain.softKeyLeft.getHeight());
      ImageDrawer.drawRegion(g, HelloGameMain.softKeyRight, HelloGameMain.softKeyRight.getWidth() * 2 / 3, 0, HelloGameMain.softKeyRight.getWidth() / 3, HelloGameMain.softKeyRight.getHeight(), 240 - HelloGameMain.softKeyRight.getWidth() / 3, 320 - HelloGameMain.softKeyRight.getHeight());
      g.translate(0, 0);
      g.setClip(0, 0, 240, 320);
   }

   public final void onTick(int dt) {
   }

   public final void onKey(int keyCode) {
      LayerSystem ls;
      // Once a choice has posted its layer commands, later keys are ignored until onShow clears
      // the flag, so the commands are never posted twice.
      if (this.leaving) {
         return;
      }
      // Comparing by identity works because onShow assigns one of the two shared buffers.
      if (this.question == HelloMidlet.STR_BUFF_MUSIC) {
         boolean doGoBack = false;
         if (keyCode == -6) {
            HelloMidlet.midlet.loadMusic();
            HelloMidlet.midlet.startMusic();
            doGoBack = true;
         } else if (keyCode == -7 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            doGoBack = true;
         }

         if (doGoBack) {
            this.leaving = true;
            ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerQuestionVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerQuestionInput);
            // Sends the value 2 along with the push; SplashScene shows its splash image at stage
            // 2.
            ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashLogic, new Byte((byte)2));
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashVideo);
         }
      } else if (this.question == HelloMidlet.STR_BUFF_EXIT) {
         // In the exit question one key quits at once and another returns to the menu layers; any
         // other key does nothing.
         if (keyCode == -6) {
            HelloMidlet.midlet.quitApplication();
         } else if (keyCode == -7) {
            this.leaving = true;
            ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerQuestionVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerQuestionInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
         }
      }

   }
}
