/*
 * Shows a scrollable help or authors page over the menu background and returns to the menu layers
 * on close. onShow picks the tab from the incoming String, loading powerup icons for the help tab,
 * and onHide unloads them again. paint draws the background, the chosen text shifted up by
 * scrollOffset, and the right soft key. onKey scrolls in steps of 56 pixels and, on a close key,
 * posts layer commands that swap the help layers for the menu layers.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements GameScene, ScreenLifecycle, ScreenInput {

    /**
     * Set once close commands are posted, so further keys do nothing until enter resets it.
     */
    public boolean closing = false;
    public static byte TAB_HELP = 1;
    public static byte TAB_AUTHORS = 2;
    private int elapsed;
    private int scrollOffset = 0;
    /**
     * Holds TAB_HELP or TAB_AUTHORS, as chosen in onShow.
     */
    private byte tab;
    private TextRenderer textRenderer;

    public final void enter(Object data)
    {
        elapsed = 0;
        closing = false;
        scrollOffset = 0;
    }

    public final void exit()
    {

    }

    public final void update(int tick)
    {
        elapsed += tick;
    }

    public final void load()
    {
        // Menu images are shared, so they are loaded only if no earlier screen has done so.
        if(HelloGameMain.menuImage == null)
            HelloMidlet.gameMain.loadMenuImages();

        textRenderer = RendererRegistry.getPrimaryRenderer();

    }

    public final void release()
    {

    }

    public final void onShow(Object msg)
    {

        // Only "Pomoc" and "Autorzy" change the tab; any other String keeps the previous value,
        // and a non-String message throws ClassCastException.
        String s = ((String) msg);
        if(s.compareTo("Pomoc") == 0)
            tab = TAB_HELP;
        else if(s.compareTo("Autorzy") == 0)
            tab = TAB_AUTHORS;

        if(tab == TAB_HELP)
            HelloGameMain.loadPowerupImages();

    }

    public final void onHide()
    {
        // Unloads only for the help tab, matching the load done in onShow.
        if(tab == TAB_HELP)
            HelloGameMain.unloadPowerupImages();
    }

    public final void paint(Graphics g)
    {
        // help panel
        g.setColor(0x0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(HelloGameMain.menuImage, (240-HelloGameMain.menuImage.getWidth())/2, (320-HelloGameMain.menuImage.getHeight())/2, 0);
        // Limits text to the top 292 rows so scrolling text never covers the soft key drawn along
        // the bottom afterwards.
        g.setClip(0, 0, 240, 292);

        if(tab == TAB_HELP)
        {
            textRenderer.drawText(g, 12+12, 56-scrollOffset, HelloMidlet.STR_BUFF_POMOC);

            // Draws the first third of each of the five powerup images beside the text, e.g. icon
            // 1 at y = (56+4)*14 = 840 minus the scroll.
            for(byte q = 0; q < 5; q++)
                ImageDrawer.drawRegion(g, HelloGameMain.powerupImages[q], 0, 0, HelloGameMain.powerupImages[q].getWidth()/3, HelloGameMain.powerupImages[q].getHeight(), 12, (56+(q*4))*14-scrollOffset);

        }

        if (tab == TAB_AUTHORS)
        {
            textRenderer.drawTextCentered(g, 240, 14-scrollOffset, HelloMidlet.STR_BUFF_AUTORZY);
        }

        g.setClip(0, 0, 240, 320);
        ImageDrawer.drawRegion(g, HelloGameMain.softKeyRight, 0, 0, HelloGameMain.softKeyRight.getWidth()/3, HelloGameMain.softKeyRight.getHeight(), 240-(HelloGameMain.softKeyRight.getWidth()/3), 320-HelloGameMain.softKeyRight.getHeight());

        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
    }

    public final void onTick(int key)
    {
    }

    public final void onKey(int key)
    {
        if(closing)
            return;

        if(key == (-2) || key == Canvas.KEY_NUM8 )
        {
            // Scrolls by 56 only while below the limit, so help stops at 952 (17 steps) and
            // authors at 112 (2 steps).
            if(tab == TAB_HELP && scrollOffset < 68*14)
                scrollOffset += 4*14;
            if(tab == TAB_AUTHORS && scrollOffset < 8*14)
                scrollOffset += 4*14;

            return;
        }
        if(key == (-1) || key == Canvas.KEY_NUM2)
        {
            // Scrolling back clamps at 0, the top of the page.
            scrollOffset -= 4*14;
            if(scrollOffset < 0)
            {
                scrollOffset = 0;
                return;
            }
            return;
        }
        if(key == (-5) || key == Canvas.KEY_NUM5 || key == (-6))
        {
            // Blocks a second close: six more posts before applyCommands runs would make twelve,
            // past the ten-command queue limit, and postCommand would throw.
            closing = true;

            LayerSystem ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerPomocInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerPomocVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerPomocLogic);

            // Push puts each menu layer at index 0 of its list.
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);

            return;
        }

        // Key -7 does the same close-and-return as the keys above.
        if(key == -7)
        {
            closing = true;

            LayerSystem ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerPomocInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerPomocVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerPomocLogic);

            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);

            return;
        }

    }
}
