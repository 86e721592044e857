/*
 * Tests the main menu in one emulator run with the menu screen shared by all tests. Each test
 * expects the selection on entry 1 with 'kontynuacja' hidden when it starts, and leaves it there.
 * Selection, scrolling and elapsed time are read from private fields through get.
 */
package unnamed;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import Hello.HelloMidlet;

public class MainMenuTest {
    private static MainMenuScreen menu;

    @BeforeClass
    public static void startGame() throws Exception {
        toMainMenu();
        menu = screen(MainMenuScreen.class);
    }

    private static int selected() throws Exception {
        return (Byte) get(menu, "selectedItem");
    }

    @Test
    public void upAndDownWrapAndSkipTheHiddenContinueEntry() throws Exception {
        // With 'kontynuacja' (entry 0) hidden, UP from 1 wraps to the last entry, 4, and DOWN from
        // 4 wraps to 1, skipping 0.
        assertTrue(MainMenuScreen.continueHidden);
        assertEquals(1, selected());
        press(UP);
        assertEquals(4, selected());
        press(DOWN);
        assertEquals(1, selected());
        // Once shown, entry 0 takes part in the wrap both ways.
        MainMenuScreen.continueHidden = false; // a race was started: 'kontynuacja' shows
        press(UP);
        assertEquals(0, selected());
        press(UP);
        assertEquals(4, selected());
        press(DOWN);
        assertEquals(0, selected());
        press(DOWN);
        MainMenuScreen.continueHidden = true;
        assertEquals(1, selected());
    }

    @Test
    public void helpAndAuthorsScrollWithinTheirBoundsAndReturnToTheMenu() throws Exception {
        // UP from 1 selects entry 4, which opens a HelpScreen; it loads the power-up icons, and
        // leaving it by F2 releases them.
        press(UP);
        press(FIRE);
        waitFor(HelpScreen.class);
        HelpScreen help = screen(HelpScreen.class);
        assertNotNull("the power-up icons", Hello.game.HelloGameMain.powerupImages[4]);
        // Scrolling stops at 0 upward and at 68*14 downward.
        press(UP);
        assertEquals(0, get(help, "scrollOffset"));
        for (int i = 0; i < 20; i++)
            press(DOWN);
        assertEquals(68 * 14, get(help, "scrollOffset"));
        press(F2);
        waitFor(MainMenuScreen.class);
        assertNull(Hello.game.HelloGameMain.powerupImages[4]);

        // Entry 3 also opens a HelpScreen, left here by FIRE; afterwards two DOWN presses go to 4,
        // then wrap past the hidden 0 to 1.
        press(UP);
        press(FIRE);
        waitFor(HelpScreen.class);
        for (int i = 0; i < 5; i++)
            press(DOWN);
        assertEquals(8 * 14, get(help, "scrollOffset"));
        press(FIRE);
        waitFor(MainMenuScreen.class);
        assertEquals(3, selected());
        press(DOWN);
        press(DOWN);
        assertEquals(1, selected());
    }

    @Test
    public void hashTogglesTheMusicAndPauseStopsTheLoopAndTheMusic() throws Exception {
        assertFalse(HelloMidlet.musicOn);
        // # turns music on and its player starts; pausing the host leaves the player prefetched
        // and stops elapsed from growing, and resuming restarts both.
        press(HASH);
        assertTrue(HelloMidlet.musicOn);
        waitUntil("the music started", 5, () -> HelloMidlet.musicPlayer != null && HelloMidlet.musicPlayer.getState() == Player.STARTED);

        pause();
        assertEquals(Player.PREFETCHED, HelloMidlet.musicPlayer.getState());
        int elapsed = (Integer) get(menu, "elapsed");
        Thread.sleep(300);
        assertEquals(elapsed, get(menu, "elapsed"));
        resume();
        Thread.sleep(300);
        assertTrue(elapsed < (Integer) get(menu, "elapsed"));
        assertEquals(Player.STARTED, HelloMidlet.musicPlayer.getState());

        press(HASH);
        assertFalse(HelloMidlet.musicOn);
        assertEquals(Player.PREFETCHED, HelloMidlet.musicPlayer.getState());
    }

    @Test
    public void exitQuestionGoesBackOnRightSoftKey() throws Exception {
        press(F2);
        waitFor(MenuScene.class);
        assertSame(HelloMidlet.STR_BUFF_EXIT, get(screen(MenuScene.class), "question"));
        GameView view = (GameView) get(HelloMidlet.midlet, "gameView");
        // Both F2 presses land while the test holds the layer system's lock, before the next
        // frame; the question still closes, the main menu shows alone, and elapsed keeps growing.
        synchronized (GameContext.getLayerSystem()) { // two presses before the next frame
            view.keyPressed(F2);
            view.keyPressed(F2);
        }
        waitFor(MainMenuScreen.class);
        assertFalse(shows(MenuScene.class));
        int elapsed = (Integer) get(menu, "elapsed");
        Thread.sleep(200);
        assertTrue("the game loop goes on", elapsed < (Integer) get(menu, "elapsed"));
    }
}
