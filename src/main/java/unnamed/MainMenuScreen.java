/*
 * Runs the main menu: five entries indexed 0 to 4, drawn two text lines apart, with entry 0
 * (STR_BUFF_MENU_POWROT) hidden and skipped whenever the static continueHidden is set, which
 * GameScreen clears on custom or restart entry. Up and down keys move selectedItem with
 * wrap-around, and paint highlights it and places the pointer beside it. Confirming closes the
 * three menu layers and pushes those of the chosen screen: the game in continue mode, level
 * select, world select, or the Pomoc layers with "Autorzy" or "Pomoc". Key code -7 pushes the
 * question layers with "Exit".
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu screen.
 */
public final class MainMenuScreen implements GameScene, ScreenLifecycle, ScreenInput {

    /** Time accumulated since the screen was entered. */
    private int     elapsed;

    /** Index of the currently highlighted menu entry. */
    private byte    selectedItem = 0;

    /** When set, the first menu entry is hidden and cannot be selected. */
    public static boolean  continueHidden       = false;

    /** Set to true before posting transition commands to the layer system. */
    public boolean leaving = false;

    public void enter(Object command) {
        elapsed = 0;
        leaving = false;
        // Moves the selection off the hidden entry, since selectedItem is kept across visits.
        if (selectedItem == 0 && continueHidden)
            selectedItem = 1;
    }

    public void exit() {
    }

    public void update(int deltaTimeMs) {
        elapsed += deltaTimeMs;
    }

    // --- Fonts ---

    public TextRenderer  normalFont;
    public TextRenderer  highlightFont;

    public void load() {
        // Menu images load only when HelloGameMain.menuImage is null; both fonts are fetched on
        // every load, and paint needs all of them.
        if (HelloGameMain.menuImage == null) HelloMidlet.gameMain.loadMenuImages();
        normalFont  = RendererRegistry.getPrimaryRenderer();
        highlightFont = RendererRegistry.getSecondaryRenderer();
    }

    public void onShow(Object payload) {
    }

    public void release() {
    }

    public void onHide() {
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(HelloGameMain.menuImage, (240 - HelloGameMain.menuImage.getWidth()) / 2, (320 - HelloGameMain.menuImage.getHeight()) / 2, 0);

        ImageDrawer.drawRegion(g, HelloGameMain.softKeyLeft, 0, 0, HelloGameMain.softKeyLeft.getWidth() / 2, HelloGameMain.softKeyLeft.getHeight(), 0, 320 - HelloGameMain.softKeyLeft.getHeight());
        ImageDrawer.drawRegion(g, HelloGameMain.softKeyRight, 0, 0, HelloGameMain.softKeyRight.getWidth() / 3, HelloGameMain.softKeyRight.getHeight(), 240 - HelloGameMain.softKeyRight.getWidth() / 3, 320 - HelloGameMain.softKeyRight.getHeight());

        // Entry k is drawn at 160 + lineHeight*(2k-3), from entry 0 at 160 - 3*lineHeight to entry
        // 4 at 160 + 5*lineHeight; a hidden entry 0 leaves its row empty rather than shifting the
        // others.
        if (!continueHidden) {
            TextRenderer labelAbove = (selectedItem == 0) ? highlightFont : normalFont;
            labelAbove.drawTextCentered(g, 240, 160 - normalFont.lineHeight * 3, HelloMidlet.STR_BUFF_MENU_POWROT);
        }

        TextRenderer m2Label = (selectedItem == 1) ? highlightFont : normalFont;
        m2Label.drawTextCentered(g, 240, 160 - normalFont.lineHeight, HelloMidlet.STR_BUFF_MENU_NOWA_GRA);

        TextRenderer m3Label = (selectedItem == 2) ? highlightFont : normalFont;
        m3Label.drawTextCentered(g, 240, 160 + normalFont.lineHeight * 1, HelloMidlet.STR_BUFF_MENU_WŁASNY_POZIOM);

        TextRenderer m4Label = (selectedItem == 3) ? highlightFont : normalFont;
        m4Label.drawTextCentered(g, 240, 160 + normalFont.lineHeight * 3, HelloMidlet.STR_BUFF_MENU_AUTORZY);

        TextRenderer m5Label = (selectedItem == 4) ? highlightFont : normalFont;
        m5Label.drawTextCentered(g, 240, 160 + normalFont.lineHeight * 5, HelloMidlet.STR_BUFF_MENU_POMOC);

        // The pointer uses the same row formula plus a third of a line: with lineHeight 12 and
        // selectedItem 2, y = 160 + 12 + 4 = 176, and x puts its right edge at 20.
        g.drawImage(HelloGameMain.pointerImage, 20 - HelloGameMain.pointerImage.getWidth(),
                160 + normalFont.lineHeight * (selectedItem * 2 - 3) + normalFont.lineHeight / 3, 0);
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
    }

    public void onTick(int deltaTimeMs) {
    }

    public void onKey(int keyCode) {
        if (leaving) return;
        switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5:
            case -6:
                leaving = true;
                LayerSystem ls = GameContext.getLayerSystem();
                // spareByte is selectedItem*2, which for the continue entry is 0 and becomes the
                // first byte of startData below.
                HelloGameMain.spareByte = (byte)(selectedItem * 2);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerMenuInput);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerMenuVideo);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerMenuLogic);
                if (selectedItem == 1) {
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerLevelSelectVideo);
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerLevelSelectInput);
                    ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerLevelSelectLogic, new Byte(HelloGameMain.spareByte));
                    // Reset to 0 after level or world select; enter moves it to 1 again if entry 0
                    // is hidden.
                    selectedItem = 0;
                } else if (selectedItem == 2) {
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerWorldSelectInput);
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerWorldSelectVideo);
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerWorldSelectLogic);
                    selectedItem = 0;
                } else if (selectedItem == 3) {
                    ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerPomocInput, "Autorzy");
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerPomocVideo);
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerPomocLogic);
                } else if (selectedItem == 4) {
                    ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerPomocInput, "Pomoc");
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerPomocVideo);
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerPomocLogic);
                } else {
                    // Builds the two-byte command GameScreen.enter decodes: spareByte first, then
                    // the continue mode.
                    byte[] startData = new byte[2];
                    startData[0] = HelloGameMain.spareByte;
                    startData[1] = GameScreen.continueMode;
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerGameVideo);
                    ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerGameInput);
                    ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerGameLogic, startData);
                }
            return;
            case -1:
            case Canvas.KEY_NUM2:
                selectedItem--;
                // Upward wrap: with entry 0 hidden, leaving entry 1 jumps to 4; otherwise only
                // going below 0 jumps to 4.
                if (selectedItem < 1 && continueHidden)
                    selectedItem = 4;
                if (selectedItem < 0 && !continueHidden) {
                    selectedItem = 4;
                    return;
                }
            break;
            case -2:
            case Canvas.KEY_NUM8:
                selectedItem++;
                // Downward wrap: past entry 4 the selection goes to 0, or to 1 when entry 0 is
                // hidden.
                if (selectedItem > 4 && !continueHidden)
                    selectedItem = 0;
                if (selectedItem > 4 && continueHidden) {
                    selectedItem = 1;
                    return;
                }
            break;
            case -7:
                // Sets leaving so no further key posts a second transition before the layers
                // switch.
                leaving = true;
                LayerSystem ls2 = GameContext.getLayerSystem();
                ls2.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerMenuInput);
                ls2.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerMenuVideo);
                ls2.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerMenuLogic);
                ls2.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerQuestionInput, "Exit");
                ls2.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerQuestionVideo);
            break;
        }
    }

}
