/*
 * Shows a timed series of full-screen images chosen by a stage number: a logo at stage 0, a splash
 * image at stage 2 and an end image at stage 10. load first releases the menu images and then
 * reads only the current stage's image. update moves to the next stage once elapsed passes 4000,
 * or 6000 at stage 10, and a key press skips ahead. Reaching stage 1 opens the music question, and
 * reaching stage 3 or 11 returns to the menu layers.
 */
package unnamed;

import Hello.HelloMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene implements GameScene, ScreenLifecycle, ScreenInput {
   private Image logoImage;
   private Image splashImage;
   private int elapsed;
   private byte stage;
   private Image endImage;

   public final void enter(Object param) {
      this.elapsed = 0;
      // Without a Byte parameter the stage from the previous run is kept; elapsed restarts in
      // either case.
      if (param != null) {
         this.stage = ((Byte)param).byteValue();
      }

   }

   public final void exit() {
   }

   public final void load() {
      try {
         HelloMidlet.gameMain.unloadMenuImages();
         // Garbage collection runs after the menu images are dropped, so their memory can be
         // reclaimed before the new image is decoded.
         System.gc();
         if (this.stage == 0) {
            this.logoImage = Image.createImage("/xofto.png");
         }

         if (this.stage == 2) {
            this.splashImage = Image.createImage("/splashScreen.png");
         }

         if (this.stage == 10) {
            this.endImage = Image.createImage("/koniec.jpg");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void onShow(Object param) {
   }

   public final void release() {
      this.logoImage = null;
      this.splashImage = null;
      this.endImage = null;
      System.gc();
   }

   public final void onHide() {
   }

   public final void update(int dt) {
      this.elapsed += dt;
      // the final screen stays longer than the others
      if (this.stage == 10 && this.elapsed > 6000) {
         this.elapsed = 0;
         ++this.stage;
      }

      // Stage 10 is left out here so the longer limit applies; both checks reset elapsed to 0 when
      // the stage moves on.
      if (this.stage != 10 && this.elapsed > 4000) {
         this.elapsed = 0;
         ++this.stage;
      }

      // Stage 1 follows the logo and hands over to the question layers with the "Music" label, the
      // label MenuScene.onShow checks for.
      if (this.stage == 1) {
         LayerSystem ls = GameContext.getLayerSystem();
         ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerSplashInput);
         ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerSplashVideo);
         ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerSplashLogic);
         ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerQuestionInput, "Music");
         ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerQuestionVideo);
      } else {
         // Only stages 1, 3 and 11 post commands; other stages just keep counting time.
         if (this.stage != 3 && this.stage != 11) {
            return;
         }

         if (this.stage == 11) {
            // Leaving the end screen clears the game's completed flag before the menu returns.
            HelloMidlet.gameMain.gameCompleted = false;
         }

         LayerSystem ls = GameContext.getLayerSystem();
         ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerSplashInput);
         ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerSplashVideo);
         ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerSplashLogic);
         ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
         ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
         ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
      }
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      g.translate(0, 0);
      g.setClip(0, 0, 240, 320);
      // Stages with no image, such as 1, 3 and 11, draw only the black fill.
      switch(this.stage) {
      case 0:
         g.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) / 2, (320 - this.logoImage.getHeight()) / 2, 0);
         break;
      case 2:
         g.drawImage(this.splashImage, (240 - this.splashImage.getWidth()) / 2, (320 - this.splashImage.getHeight()) / 2, 0);
         break;
      case 10:
         g.drawImage(this.endImage, (240 - this.endImage.getWidth()) / 2, (320 - this.endImage.getHeight()) / 2, 0);
         break;
      default:
         break;
      }

      g.translate(0, 0);
      g.setClip(0, 0, 240, 320);
   }

   public final void onTick(int dt) {
   }

   public final void onKey(int keyCode) {
      // Keys skip only the image stages. The stage moves on at once, and the matching commands are
      // posted on the next update.
      if (this.stage == 0 || this.stage == 2 || this.stage == 10) {
         this.elapsed = 0;
         ++this.stage;
      }

   }
}
