/*
 * From the main menu, F2 opens the exit question and F1 answers it; the test waits until the
 * MIDlet is no longer current and checks that the game view's stopped flag is set.
 */
package unnamed;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Hello.HelloMidlet;

public class ExitTest {

    @Test
    public void leftSoftKeyOnTheExitQuestionEndsTheMidlet() throws Exception {
        toMainMenu();
        assertSame(HelloMidlet.midlet, MIDletBridge.getCurrentMIDlet());
        press(F2);
        waitFor(MenuScene.class);
        press(F1);
        waitUntil("the MIDlet ended", 5, () -> MIDletBridge.getCurrentMIDlet() != HelloMidlet.midlet);
        assertEquals("the game loop is told to stop", true, get(get(HelloMidlet.midlet, "gameView"), "stopped"));
    }
}
