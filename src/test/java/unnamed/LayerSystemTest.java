/*
 * Tests LayerSystem on its own, without the emulator. Each test layer registers itself as a logic,
 * video and input layer and logs its callbacks, so one string shows both the order of the active
 * layers and the callbacks a command triggers. Commands are only queued when posted and take
 * effect in applyCommands.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class LayerSystemTest {
    /**
     * Shared by all layers of a test; order and apply empty it before each run.
     */
    private final StringBuffer log = new StringBuffer();
    private LayerSystem ls = new LayerSystem();

    /** A screen with all three layers; it writes what the layer system calls into the log. */
    private class Layer implements GameScene, ScreenLifecycle, ScreenInput {
        final String name;
        final int logic, video, input;

        /**
         * Registration takes one slot per type; the ids returned address commands to those slots.
         */
        Layer(String name) {
            this.name = name;
            logic = ls.addLogicLayer(this);
            video = ls.addVideoLayer(this);
            input = ls.addInputLayer(this);
        }

        /**
         * The same command goes to all three slots, which keeps the three orders alike.
         */
        void post(byte cmd, Object data) {
            ls.postCommandWithData(cmd, logic, data);
            ls.postCommandWithData(cmd, video, data);
            ls.postCommandWithData(cmd, input, data);
        }

        public void enter(Object data) { log.append(name + ".enter(" + data + ") "); }
        public void exit() { log.append(name + ".exit "); }
        public void update(int dt) { log.append(name); }
        public void load() { log.append(name + ".load "); }
        public void release() { log.append(name + ".release "); }
        public void paint(Graphics g) { log.append(name); }
        public void onShow(Object data) { log.append(name + ".onShow(" + data + ") "); }
        public void onHide() { log.append(name + ".onHide "); }
        public void onTick(int keys) { }
        public void onKey(int key) { log.append(name); }
    }

    /** The order of the active layers, logic/video/input. */
    private String order() {
        log.setLength(0);
        ls.updateLogicLayers(0);
        log.append('/');
        ls.paintVideoLayers(null);
        log.append('/');
        ls.pressKeyInInputLayers(0);
        return log.toString();
    }

    private String apply() {
        log.setLength(0);
        ls.applyCommands();
        return log.toString();
    }

    @Test
    public void showAppendsAndPushPrependsConnectingEachLayerWithItsData() {
        Layer a = new Layer("a"), b = new Layer("b"), c = new Layer("c");
        a.post(LayerSystem.Cmd_Show, "x");
        // Show on the logic, video and input slots calls enter, load and onShow in that order,
        // passing the posted data to the calls that take data.
        assertEquals("a.enter(x) a.load a.onShow(x) ", apply());
        b.post(LayerSystem.Cmd_Show, null);
        c.post(LayerSystem.Cmd_Push, null);
        apply();
        // Show puts b after a; Push puts c before both.
        assertEquals("cab/cab/cab", order());
    }

    @Test
    public void closeDisconnectsTheLayerAndClearDropsAllWithoutDisconnecting() {
        Layer a = new Layer("a"), b = new Layer("b"), c = new Layer("c");
        a.post(LayerSystem.Cmd_Show, null);
        b.post(LayerSystem.Cmd_Show, null);
        c.post(LayerSystem.Cmd_Show, null);
        apply();
        b.post(LayerSystem.Cmd_Close, null);
        // Close calls exit, release and onHide and removes only b.
        assertEquals("b.exit b.release b.onHide ", apply());
        assertEquals("ac/ac/ac", order());
        // Clear, sent through a logic id, empties all three types without any callback.
        ls.postCommand(LayerSystem.Cmd_Clear, a.logic);
        assertEquals("", apply());
        assertEquals("//", order());
    }

    @Test
    public void moveUpByPutsTheLayerJustBeforeTheOtherAndMoveDownByJustAfter() {
        Layer a = new Layer("a"), b = new Layer("b"), c = new Layer("c"), d = new Layer("d");
        a.post(LayerSystem.Cmd_Show, null);
        b.post(LayerSystem.Cmd_Show, null);
        c.post(LayerSystem.Cmd_Show, null);
        apply();
        d.post(LayerSystem.Cmd_Show, null);
        apply();
        // MoveUpBy b puts d just before b, so a b c d becomes a d b c; then a before c gives d b a
        // c, c after d gives d c b a, and d after a gives c b a d.
        d.post(LayerSystem.Cmd_MoveUpBy, b);
        apply();
        assertEquals("adbc/adbc/adbc", order());
        a.post(LayerSystem.Cmd_MoveUpBy, c);
        apply();
        assertEquals("dbac/dbac/dbac", order());
        c.post(LayerSystem.Cmd_MoveDownBy, d);
        apply();
        assertEquals("dcba/dcba/dcba", order());
        d.post(LayerSystem.Cmd_MoveDownBy, a);
        apply();
        assertEquals("cbad/cbad/cbad", order());
    }

    private static void fails(String message, Runnable r) {
        try {
            r.run();
            fail("expected: " + message);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void refusesBadIdsMissingLayersAndTooManyLayers() {
        final Layer first = new Layer("a");
        // Ids run per type in blocks of LAYERS_MAX_PER_TYPE, logic first, then video, then input;
        // the message gives the index within the block.
        fails("logic layer id 5 is invalid", () -> ls.postCommand(LayerSystem.Cmd_Show, 5));
        fails("video layer id 3 is invalid", () -> ls.postCommand(LayerSystem.Cmd_Show, LayerSystem.LAYERS_MAX_PER_TYPE + 3));
        fails("input layer id 2 is invalid", () -> ls.postCommand(LayerSystem.Cmd_Show, 2 * LayerSystem.LAYERS_MAX_PER_TYPE + 2));
        // The Layer constructor took one video slot; LAYERS_MAX_PER_TYPE - 1 more fill them, and
        // the next add fails.
        for (int i = 1; i < LayerSystem.LAYERS_MAX_PER_TYPE; i++)
            ls.addVideoLayer(first);
        fails("maximum number of registered video layers reached", () -> ls.addVideoLayer(first));

        ls = new LayerSystem();
        Layer a = new Layer("a");
        // Closing a layer that was never shown is refused when applied, not when posted.
        ls.postCommand(LayerSystem.Cmd_Close, a.video);
        fails("Could not remove video layer", ls::applyCommands);

        ls = new LayerSystem();
        a = new Layer("a");
        ls.postCommand(LayerSystem.Cmd_Show, a.logic);
        ls.applyCommands();
        // Moving next to a layer that is registered but not shown also fails at apply time.
        ls.postCommandWithData(LayerSystem.Cmd_MoveUpBy, a.logic, new Layer("b"));
        fails("Could not move the logic layer", ls::applyCommands);
    }

    @Test
    public void refusesAFullQueueAndCommandsPostedWhileApplying() {
        final Layer a = new Layer("a");
        final Layer p = new Layer("p") {
            public void enter(Object data) { ls.postCommand(LayerSystem.Cmd_Close, a.logic); }
        };
        // The queue takes COMMAND_COUNT_MAX commands; one more is refused when posted.
        for (int i = 0; i < LayerSystem.COMMAND_COUNT_MAX; i++)
            ls.postCommand(LayerSystem.Cmd_Show, a.input);
        fails("maximum number of layer commands reached", () -> ls.postCommand(LayerSystem.Cmd_Show, a.input));
        // Applying empties the queue, so the next post is accepted.
        ls.applyCommands();
        ls.postCommand(LayerSystem.Cmd_Show, p.logic);
        // p's enter posts a command while the queue is being applied, which is refused.
        fails("you cannot post layer commands", ls::applyCommands);
    }
}
