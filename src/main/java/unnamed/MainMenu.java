/*
 * Runs the car-choice screen: the player cycles through the unlocked cars with left and right
 * keys, the chosen car plays as an animated preview, and confirming or backing out posts close and
 * push commands to the layer system to move on to the game, an own level, a splash, or a level or
 * world picker. onShow picks one of three modes from a string, load fetches images and the font,
 * enter resets the choice, and update and paint run each frame. The last confirmed choice is kept
 * in public static fields.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenu implements GameScene, ScreenLifecycle, ScreenInput {
    private int elapsed;
    /**
     * 0-based car index, kept within 0..maxCarUnlocked by the wrap-around in onKey.
     */
    private byte selectedIndex = 0;
    public static int lastSelection = 0;
    public static int savedOwnSelection = 0;
    /**
     * The label is followed by two spaces; paint overwrites the second space with the digit, so
     * the buffer must stay exactly two characters longer than the label.
     */
    private StringBuffer speedLabel = new StringBuffer(HelloMidlet.STR_BUFF_PREDKOSC.toString() + "  ");
    /**
     * 'l' or 'r' marks an arrow that was just pressed and ' ' marks none; arrowTimer counts the
     * paints left before the highlight clears.
     */
    private char lastDirection = ' ';
    private int arrowTimer = 0;
    /**
     * Set only by onShow; it is 0 until then, so none of the mode checks in paint or onKey match.
     */
    private byte state;
    public static byte stateNewGame = 1;
    public static byte stateInGame = 2;
    public static byte stateOwnGame = 3;
    /**
     * Set once a screen change has been posted so that further key presses cannot queue the change
     * a second time; enter clears it.
     */
    public boolean busy = false;
    public TextRenderer textRenderer;

    public final void enter(Object param) {
        elapsed = 0;
        busy = false;
        // Every entry starts on the highest unlocked car and switches the preview animation to
        // match it.
        selectedIndex = (byte) HelloGameMain.maxCarUnlocked;
        HelloMidlet.gameMain.player.switchAnimation(selectedIndex);
    }

    public final void exit() {
    }

    public final void update(int delta) {
        elapsed += delta;
        // The preview animation advances here, so paint only draws the frame that update selected.
        HelloMidlet.gameMain.player.advanceAnimation(delta);
    }

    /**
     * Drawing assumes a fixed 240x320 screen: a black fill, the two centered images, a title for
     * the mode, the car preview, the speed label, the soft key images and the arrows.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);

        // Centers each image, for example a 200-pixel-wide image gets x = (240 - 200) / 2 = 20.
        g.drawImage(HelloGameMain.menuImage,
                (240 - HelloGameMain.menuImage.getWidth()) / 2,
                (320 - HelloGameMain.menuImage.getHeight()) / 2, 0);
        g.drawImage(HelloGameMain.netImage,
                (240 - HelloGameMain.netImage.getWidth()) / 2,
                (320 - HelloGameMain.netImage.getHeight()) / 2, 0);

        // The new-game and own-game modes share one title, while the in-game mode shows one of two
        // other titles depending on gameCompleted.
        if (state == stateNewGame || state == stateOwnGame) {
            textRenderer.drawTextCentered(g, 240,
                    80 - textRenderer.lineHeight * 2,
                    HelloMidlet.STR_BUFF_POJAZD);
        }
        if (state == stateInGame && HelloMidlet.gameMain.gameCompleted) {
            textRenderer.drawTextCentered(g, 240,
                    80 - textRenderer.lineHeight * 2,
                    HelloMidlet.STR_BUFF_POJAZD_KONIEC);
        } else if (state == stateInGame) {
            textRenderer.drawTextCentered(g, 240,
                    80 - textRenderer.lineHeight * 2,
                    HelloMidlet.STR_BUFF_POJAZD_NOWY);
        }

        // Centered horizontally and raised by one frame height, since (320 - 2h) / 2 = 160 - h; a
        // 40-pixel frame is drawn at y = 120.
        HelloMidlet.gameMain.player.drawAt(g,
                (240 - HelloGameMain.carSprites[0].frameWidth) / 2,
                (320 - 2 * HelloGameMain.carSprites[0].frameHeight) / 2);

        // the digit after the label shows the selected speed (1-based)
        speedLabel.setCharAt(HelloMidlet.STR_BUFF_PREDKOSC.length() + 1,
                (char) (48 + (selectedIndex + 1)));
        textRenderer.drawTextCentered(g, 240,
                280 - textRenderer.lineHeight * 2, speedLabel);

        // Only the left half of the left soft key image is drawn, at the bottom-left corner.
        ImageDrawer.drawRegion(g, HelloGameMain.softKeyLeft, 0, 0,
                HelloGameMain.softKeyLeft.getWidth() / 2,
                HelloGameMain.softKeyLeft.getHeight(), 0,
                320 - HelloGameMain.softKeyLeft.getHeight());

        // The first third of the right soft key image is drawn only in the two modes where onKey
        // acts on code -7.
        if (state == stateNewGame || state == stateOwnGame) {
            ImageDrawer.drawRegion(g, HelloGameMain.softKeyRight, 0, 0,
                    HelloGameMain.softKeyRight.getWidth() / 3,
                    HelloGameMain.softKeyRight.getHeight(),
                    240 - HelloGameMain.softKeyRight.getWidth() / 3,
                    320 - HelloGameMain.softKeyRight.getHeight());
        }

        // Same as "not (in game and completed)"; the arrows are hidden exactly when onKey ignores
        // left and right.
        if (state != stateInGame ||
                (state == stateInGame && !HelloMidlet.gameMain.gameCompleted)) {
            // Each arrow image holds two halves: the right half is the normal look and the left
            // half is drawn while that direction was just pressed; the left arrow is centered on x
            // = 20 and the right one starts at x = 220.
            if (lastDirection != 'l') {
                ImageDrawer.drawRegion(g, HelloGameMain.arrowLeft,
                        HelloGameMain.arrowLeft.getWidth() / 2, 0,
                        HelloGameMain.arrowLeft.getWidth() / 2,
                        HelloGameMain.arrowLeft.getHeight(),
                        20 - HelloGameMain.arrowLeft.getWidth() / 2, 160);
            } else {
                ImageDrawer.drawRegion(g, HelloGameMain.arrowLeft, 0, 0,
                        HelloGameMain.arrowLeft.getWidth() / 2,
                        HelloGameMain.arrowLeft.getHeight(),
                        20 - HelloGameMain.arrowLeft.getWidth() / 2, 160);
            }
            if (lastDirection != 'r') {
                ImageDrawer.drawRegion(g, HelloGameMain.arrowRight,
                        HelloGameMain.arrowRight.getWidth() / 2, 0,
                        HelloGameMain.arrowRight.getWidth() / 2,
                        HelloGameMain.arrowRight.getHeight(), 220, 160);
            } else {
                ImageDrawer.drawRegion(g, HelloGameMain.arrowRight, 0, 0,
                        HelloGameMain.arrowRight.getWidth() / 2,
                        HelloGameMain.arrowRight.getHeight(), 220, 160);
            }
        }

        // The highlight lasts for 10 paint calls after a press, so its length depends on how often
        // paint runs, not on elapsed time.
        if (arrowTimer > 0) {
            arrowTimer--;
        } else {
            lastDirection = ' ';
        }
        // Leaves the translation and clip in a known full-screen state for whatever draws next.
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
    }

    public final void onKey(int code) {
        if (busy) return;
        LayerSystem ls;
        // Code -3 or the 4 key steps back, wrapping from 0 to the highest unlocked car; with
        // maxCarUnlocked 3, index 0 becomes -1 and then 3.
        if (code == -3 || code == Canvas.KEY_NUM4) {
            // Once the game is completed the choice is frozen, matching the hidden arrows in
            // paint.
            if (state == stateInGame && HelloMidlet.gameMain.gameCompleted)
                return;
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) HelloGameMain.maxCarUnlocked;
            HelloMidlet.gameMain.player.switchAnimation(selectedIndex);
            lastDirection = 'l';
            arrowTimer = 10;
        } else if (code == -4 || code == Canvas.KEY_NUM6) {
            if (state == stateInGame && HelloMidlet.gameMain.gameCompleted)
                return;
            // Code -4 or the 6 key steps forward; with maxCarUnlocked 3, index 3 becomes 4 and
            // wraps to 0.
            selectedIndex++;
            if (selectedIndex > HelloGameMain.maxCarUnlocked)
                selectedIndex = 0;
            HelloMidlet.gameMain.player.switchAnimation(selectedIndex);
            lastDirection = 'r';
            arrowTimer = 10;
        } else if ((code == -5 || code == Canvas.KEY_NUM5 || code == -6) &&
                state == stateOwnGame) {
            // Confirming in own-game mode records the choice in savedOwnSelection and opens the
            // own-level layers, passing spareByte's current value, which this branch does not set.
            busy = true;
            ls = GameContext.getLayerSystem();
            // Every exit branch first closes the three car-select layers and then pushes the three
            // layers of the next screen; the order of the pushes differs between branches.
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectLogic);
            savedOwnSelection = selectedIndex;
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerOwnLevelVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerOwnLevelInput);
            ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerOwnLevelLogic,
                    new Byte(HelloGameMain.spareByte));
        } else if ((code == -5 || code == Canvas.KEY_NUM5 || code == -6) &&
                state == stateInGame && HelloMidlet.gameMain.gameCompleted) {
            // Confirming after a completed game goes to the splash layers, with a Byte of 10 as
            // the splash logic's data.
            busy = true;
            ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectLogic);
            ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashLogic, new Byte((byte) 10));
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashVideo);
        } else if (code == -5 || code == Canvas.KEY_NUM5 || code == -6) {
            // Any other confirm, in new-game or unfinished in-game mode, starts a race.
            busy = true;
            ls = GameContext.getLayerSystem();
            // Encodes the choice as twice the index, for example index 2 gives 4, and sends it as
            // the first byte of startData.
            HelloGameMain.spareByte = (byte) (selectedIndex * 2);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectLogic);
            lastSelection = selectedIndex;
            // Only a new game takes its level from the level picker; in-game mode keeps the
            // current level.
            if (state == stateNewGame)
                HelloGameMain.currentLevel = LevelSelectScreen.selectedLevel;
            // Two-byte payload for the game logic layer: [encoded car choice,
            // GameScreen.restartMode].
            byte[] startData = new byte[2];
            startData[0] = HelloGameMain.spareByte;
            startData[1] = GameScreen.restartMode;
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerGameVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerGameInput);
            ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerGameLogic, startData);
        } else if (code == -7 && state == stateNewGame) {
            // Code -7 leads back to the level picker in new-game mode and to the world picker in
            // own-game mode; in-game mode ignores it.
            busy = true;
            ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectLogic);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerLevelSelectInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerLevelSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerLevelSelectLogic);
        } else if (code == -7 && state == stateOwnGame) {
            busy = true;
            ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectInput);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerCarSelectLogic);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerWorldSelectInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerWorldSelectVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerWorldSelectLogic);
        }
    }

    public final void onTick(int tick) {
    }

    public final void onShow(Object param) {
        // The param must be a String; one matching none of the three names leaves state unchanged,
        // and a null one throws at compareTo.
        String s = (String) param;
        if (s.compareTo("NewGame") == 0) {
            state = stateNewGame;
        } else if (s.compareTo("InGame") == 0) {
            state = stateInGame;
        } else if (s.compareTo("OwnGame") == 0) {
            state = stateOwnGame;
        }
    }

    public final void onHide() {
    }

    public final void release() {
        // Frees the car sprites that load fetched, so load must run again before this screen is
        // painted.
        HelloGameMain.unloadCarSprites();
        System.gc();
    }

    public final void load() {
        // Menu images are loaded only if they are not there yet, while car sprites are reloaded on
        // every load; paint needs textRenderer, which is set here.
        if (HelloGameMain.menuImage == null) {
            HelloMidlet.gameMain.loadMenuImages();
        }
        HelloGameMain.loadCarSprites();
        textRenderer = RendererRegistry.getPrimaryRenderer();
    }
}
