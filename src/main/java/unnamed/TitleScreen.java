/*
 * Runs a world-selection screen. The player cycles through three worlds with left/right keys and
 * sees whether the shown world is locked, then confirms or backs out. load must run before paint,
 * because it fetches the world icons and the font. Confirming an unlocked world stores it in
 * chosenWorld and posts layer commands that close the three world-select layers and push the
 * car-select ones. The back key pushes the menu layers instead.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TitleScreen implements GameScene, ScreenLifecycle, ScreenInput {
   
	/**
	 * Set when a confirm or back key is handled; onKey then ignores every key until enter clears
	 * it.
	 */
	public boolean finished = false;
   private int elapsed;
   private byte selectedWorld = 0;
   /**
    * Static. It is written only on a successful confirm and holds 0, 1 or 2.
    */
   public static int chosenWorld = 0;
   /**
    * The label is followed by two spaces; paint overwrites the second one with the world digit,
    * leaving one space between them.
    */
   private StringBuffer worldText = new StringBuffer(HelloMidlet.STR_BUFF_SWIAT.toString() + "  ");
   /**
    * Records which arrow, 'l' or 'r', shows its pressed half; arrowFrameCount keeps that for 10
    * paints after a key.
    */
   private char arrowSide = ' ';
   private int arrowFrameCount = 0;
   private TextRenderer font;

   public final void enter(Object data) {
      this.elapsed = 0;
      this.finished = false;
      this.selectedWorld = 0;
   }

   public final void onHide() {
   }

   public final void update(int delta) {
      this.elapsed += delta;
   }

   public final void load() {
      HelloGameMain.loadWorldIcons();
      this.font = RendererRegistry.getPrimaryRenderer();
   }

   public final void onShow(Object data) {
   }

   public final void release() {
      HelloGameMain.unloadWorldIcons();
      System.gc();
   }

   public final void exit() {
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.translate(0, 0);
      g.setClip(0, 0, 240, 320);

      g.drawImage(HelloGameMain.menuImage, (240 - HelloGameMain.menuImage.getWidth()) / 2, (320 - HelloGameMain.menuImage.getHeight()) / 2, 0);
      
      // the world number follows the label text
      this.worldText.setCharAt(HelloMidlet.STR_BUFF_SWIAT.length() + 1, (char)(48 + (this.selectedWorld + 1)));
      this.font.drawTextCentered(g, 240, 80 - this.font.lineHeight * 2, this.worldText);

      // World 1 stays locked until maxLevelReached is 4 and world 2 until it is 7; onKey uses the
      // same thresholds to gate confirmation.
      if (this.selectedWorld == 1 && HelloGameMain.maxLevelReached < 4 || this.selectedWorld == 2 && HelloGameMain.maxLevelReached < 7) {
         this.font.drawTextCentered(g, 240, 240, HelloMidlet.STR_BUFF_ZABLOWKOWANY);
      }

      // The centering uses icon 0's size for every world.
      g.drawImage(HelloGameMain.worldIcons[this.selectedWorld], (240 - HelloGameMain.worldIcons[0].getWidth()) / 2, (320 - HelloGameMain.worldIcons[0].getHeight()) / 2, 0);
      // Only the left half of the left soft-key image and the left third of the right one are
      // drawn, both aligned to the bottom corners.
      ImageDrawer.drawRegion(g, HelloGameMain.softKeyLeft, 0, 0, HelloGameMain.softKeyLeft.getWidth() / 2, HelloGameMain.softKeyLeft.getHeight(), 0, 320 - HelloGameMain.softKeyLeft.getHeight());
      ImageDrawer.drawRegion(g, HelloGameMain.softKeyRight, 0, 0, HelloGameMain.softKeyRight.getWidth() / 3, HelloGameMain.softKeyRight.getHeight(), 240 - HelloGameMain.softKeyRight.getWidth() / 3, 320 - HelloGameMain.softKeyRight.getHeight());

      // Each arrow image holds two halves: source x 0 is drawn while that side is marked pressed,
      // otherwise the right half is drawn.
      ImageDrawer.drawRegion(g, HelloGameMain.arrowLeft, this.arrowSide != 'l' ? HelloGameMain.arrowLeft.getWidth() / 2 : 0, 0, HelloGameMain.arrowLeft.getWidth() / 2, HelloGameMain.arrowLeft.getHeight(), 20 - HelloGameMain.arrowLeft.getWidth() / 2, 160);
      ImageDrawer.drawRegion(g, HelloGameMain.arrowRight, this.arrowSide != 'r' ? HelloGameMain.arrowRight.getWidth() / 2 : 0, 0, HelloGameMain.arrowRight.getWidth() / 2, HelloGameMain.arrowRight.getHeight(), 220, 160);

      // The countdown is per paint call, not per elapsed time, so the highlight lasts 10 repaints
      // however long they take.
      if (this.arrowFrameCount > 0) {
         --this.arrowFrameCount;
      } else {
         this.arrowSide = ' ';
      }

      g.translate(0, 0);
      g.setClip(0, 0, 240, 320);
   }

   public final void onTick(int key) {
   }

   public final void onKey(int key) {
      if (!this.finished) {
         switch(key) {
         case -3:
         case Canvas.KEY_NUM4:
            // From 0 this gives -1, which is reset to 2; the increment below wraps 2 back to 0.
            --this.selectedWorld;
            if (this.selectedWorld < 0) {
               this.selectedWorld = 2;
            }

            this.arrowSide = 'l';
            this.arrowFrameCount = 10;
            break;
         case -4:
         case Canvas.KEY_NUM6:
            ++this.selectedWorld;
            if (this.selectedWorld > 2) {
               this.selectedWorld = 0;
            }

            this.arrowSide = 'r';
            this.arrowFrameCount = 10;
            break;
         case -5:
         case Canvas.KEY_NUM5:
         case -6:
            // This is the same unlock rule as in paint. A locked world ignores the confirm keys
            // and leaves finished false, so the player can keep browsing.
            if ((this.selectedWorld != 1 || HelloGameMain.maxLevelReached >= 4) && (this.selectedWorld != 2 || HelloGameMain.maxLevelReached >= 7)) {
               this.finished = true;
               chosenWorld = this.selectedWorld;
               // The three world-select layers are closed before the car-select layers are pushed.
               // The car-select input layer gets the string "OwnGame", and the logic layer gets
               // spareByte wrapped in a Byte.
               LayerSystem layers = GameContext.getLayerSystem();
               layers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerWorldSelectInput);
               layers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerWorldSelectVideo);
               layers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerWorldSelectLogic);
               layers.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectVideo);
               layers.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectInput, "OwnGame");
               layers.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectLogic, new Byte(HelloGameMain.spareByte));
            }
            break;
         case -7:
            // Back leaves chosenWorld unchanged and swaps the world-select layers for the three
            // menu layers.
            this.finished = true;
            LayerSystem menuLayers = GameContext.getLayerSystem();
            menuLayers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerWorldSelectInput);
            menuLayers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerWorldSelectVideo);
            menuLayers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerWorldSelectLogic);
            menuLayers.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
            menuLayers.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
            menuLayers.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
            break;
         }

      }
   }
}
