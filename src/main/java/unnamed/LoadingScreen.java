package unnamed;

import Hello.HelloMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Loading screen. Runs the resource load and, once it has finished,
 * switches to the splash screen via the {@link LayerSystem} command bus.
 */
public final class LoadingScreen implements GameScene, ScreenLifecycle, Runnable {

    /** Set once the resource load has finished. */
    private boolean loaded;

    /**
     * Called each time the screen becomes active. Marks the load as not yet
     * done and runs the loader.
     *
     * @param payload ignored — no inbound data.
     */
    public void enter(Object payload) {
        // Cleared before run so that every entry loads the tables again.
        loaded = false;
        // The loader is run directly on the calling thread.
        run();
    }

    /** No-op. */
    public void load() { }

    /** No-op. */
    public void release() { }

    /** Called when the screen exits. */
    public void exit() { }

    /**
     * Per-tick update. Once the load has finished, this emits the
     * layer commands that replace this screen with the splash screen.
     *
     * @param deltaTimeMs delta time since last tick in milliseconds.
     */
    public void update(int deltaTimeMs) {
        // Nothing but enter clears loaded, so these commands are posted on every update after the
        // load, for as long as this layer keeps being updated.
        if (loaded) {
            LayerSystem ls = GameContext.getLayerSystem();
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLoadResLogic);
            ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLoadResVideo);
            // The splash logic layer receives Byte 0 as its payload.
            ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashLogic, new Byte((byte) 0));
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashInput);
            ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerSplashVideo);
        }
    }

    /** Loads the game tables, then marks the load as done. */
    public void run() {
        // Runs on the caller's thread, so enter returns only after the tables are built.
        HelloMidlet.gameMain.initTables();
        loaded = true;
    }

    /** No-op paint. */
    public void paint(Graphics g) { }
}
