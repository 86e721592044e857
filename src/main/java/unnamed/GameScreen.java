/*
 * Runs the race screen. enter decodes a two-byte command: the first byte is copied to
 * HelloGameMain.spareByte and the second selects a mode that resumes, starts the current level,
 * starts a custom race from the settings arrays, or restarts. update advances the shared
 * HelloGameMain in fixed 50 ms steps, and paint draws only after such a step. Leaving closes the
 * three game layers and pushes the three menu layers, either from key code -7 in onKey or from
 * update when a pause request or a one-second fade is pending.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Graphics;

/**
 * Gameplay screen.
 */
public final class GameScreen implements GameScene, ScreenLifecycle, ScreenInput, GameCallback {

    /** Mode value: continue the running game, or start the current level on first entry. */
    public static byte continueMode = 1;

    /** Mode value: start a race with the values from the settings screen. */
    public static byte customMode = 2;

    /** Mode value: start the current level anew. */
    public static byte restartMode = 3;
    /** Reference to the main game logic. */
    private HelloGameMain game;

    /** Set to true when navigating to another screen. */
    public boolean leaving = false;

    public void release() {
        HelloGameMain.unloadWorldImages();
        HelloMidlet.gameMain.unloadGameResources();
        System.gc();
    }

    /**
     * Menu images are dropped and collected before game resources load, so both sets need not be
     * held at once; MainMenuScreen.load reloads menu images only when HelloGameMain.menuImage is
     * null.
     */
    public void load() {
        HelloMidlet.gameMain.unloadMenuImages();
        System.gc();
        HelloMidlet.gameMain.loadGameResources();
    }

    /**
     * Internal tick accumulator (ms).
     */
    private int tickAccumulator;

    /**
     * Set by {@link #update(int)} once a full game frame has been processed.
     * Paint guard used by {@link #paint(Graphics)}.
     */
    private boolean frameReady;

    /**
     * Expects a byte array of at least two entries, such as the {spareByte, continueMode} array
     * built by MainMenuScreen; another type throws ClassCastException and a shorter array
     * ArrayIndexOutOfBoundsException. All fade, pause and leaving flags are cleared so nothing
     * from a previous visit carries over.
     */
    public void enter(Object command) {
        byte[] data = (byte[])command;
        mode = data[1];
        HelloGameMain.spareByte = data[0];
        game = HelloMidlet.gameMain;
        fadeTime = 0;
        pausePending = false;
        fading = false;
        fadeWidth = 0;
        leaving = false;

        // Continue either resumes a race already started, setting its countdown to 80, or starts
        // HelloGameMain.currentLevel when no race has been started yet.
        if (mode == continueMode) {
            if (HelloGameMain.gameStarted)
                HelloMidlet.gameMain.countdown = 80;
            if (!HelloGameMain.gameStarted)
                HelloMidlet.gameMain.startLevel(HelloGameMain.currentLevel);
        }
        if (mode == customMode) {
            HelloGameMain.selectedCar = MainMenu.savedOwnSelection;
            HelloMidlet.gameMain.startCustomGame(SettingsScene.settings[0], SettingsScene.settings[2], TitleScreen.chosenWorld, SettingsScene.settings[3], SettingsScene.settings[1]);
            HelloGameMain.opponentWins = 0;
            HelloGameMain.playerWins = 0;
            MainMenuScreen.continueHidden = false;
            HelloMidlet.gameMain.player.reset();
        }
        if (mode == restartMode) {
            HelloGameMain.selectedCar = MainMenu.lastSelection;
            HelloMidlet.gameMain.startLevel(HelloGameMain.currentLevel);
            HelloGameMain.opponentWins = 0;
            HelloGameMain.playerWins = 0;
            MainMenuScreen.continueHidden = false;
            HelloMidlet.gameMain.player.reset();
        }
        // Set last, so the next continue entry resumes instead of starting the level again.
        HelloGameMain.gameStarted = true;
    }

    public void exit() {
        game = null;
    }

    private boolean pausePending;
    private boolean fading;
    private int fadeTime;
    private int fadeWidth;
    private byte mode;

    /**
     * Per-tick update; advances the game in fixed 50 ms steps.
     *
     * @param deltaTimeMs delta time since last tick in milliseconds.
     */
    public void update(int deltaTimeMs) {
        // Example: deltas of 70 then 40 ms give one step with 20 ms left, then 60 ms and a second
        // step with 10 ms left; the remainder carries over, so game speed does not depend on the
        // tick rate.
        tickAccumulator += deltaTimeMs;
        while (tickAccumulator >= 50) {
            game.update(50);
            tickAccumulator -= 50;
            frameReady = true;
        }

        // Cleared first so the close and push commands are posted only once per request.
        if (pausePending) {
            pausePending = false;
            LayerSystem ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameLogic);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameVideo);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
        }
        if (fading) {
            fadeTime += deltaTimeMs;
            // Bar height in 20.12 fixed point: at fadeTime 500 this is 160*(500<<12)/1000 =
            // 327680, which paint shifts down by 12 to 80 pixels; at 1000 ms each bar reaches 160,
            // so the two bars together cover the 320-pixel height.
            fadeWidth = 160 * (fadeTime << 12) / 1000;
            if (fadeTime >= 1000) {
                LayerSystem ls = GameContext.getLayerSystem();
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameLogic);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameVideo);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameInput);
                ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
                ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
                ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
                fading = false;
            }
        }
    }

    public void onShow(Object payload) {
    }

    public void onHide() {
    }
    /**
     * Paints the game after a new frame has been processed, with the
     * closing bars while fading out.
     */
    public void paint(Graphics g) {
        // Nothing is drawn without a completed 50 ms step since the last paint, and the flag is
        // cleared at the end, so each game step is painted at most once.
        if (frameReady) {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.translate(0, 0);
            g.setClip(0, 0, 240, 320);
            // --- Full game rendering ---
            game.paint(g);
            // The fade bars are drawn over the game frame, one growing down from the top edge and
            // one growing up from the bottom edge.
            if (!pausePending && fading) {
                g.setColor(0);
                g.fillRect(0, 0, 240, fadeWidth >> 12);
                g.fillRect(0, 320 - (fadeWidth >> 12), 240, fadeWidth >> 12);
            }

            g.translate(0, 0);
            g.setClip(0, 0, 240, 320);
            frameReady = false;
        }
    }

    public void onTick(int keyStates) {
        game.handleInput(keyStates);
    }

    public void onKey(int keyCode) {
        // leaving makes the transition one-shot; a second press before the layers switch would
        // post the commands again.
        if (leaving) return;
        if (pausePending || fading) return;
        if (keyCode != -7) return;
        leaving = true;
        LayerSystem ls = GameContext.getLayerSystem();
        ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameLogic);
        ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameVideo);
        ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameInput);
        ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
        ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
        ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
    }

}
