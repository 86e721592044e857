/*
 * Goes from the splash screen through the music question to the main menu, checking that F1 turns
 * music on and creates its player, and that with no saved game the menu starts on entry 1 with
 * 'kontynuacja' hidden.
 */
package Hello;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.MenuScene;
import unnamed.SplashScene;

public class StartTest {

    @Test
    public void startsThroughSplashAndMusicQuestionToTheMainMenu() throws Exception {
        start(SplashScene.class);
        press(FIRE);
        waitFor(MenuScene.class);
        assertSame(HelloMidlet.STR_BUFF_MUSIC, get(screen(MenuScene.class), "question"));
        press(F1);
        waitFor(SplashScene.class);
        assertTrue("F1 starts the music", HelloMidlet.musicOn);
        assertNotNull(HelloMidlet.musicPlayer);
        press(FIRE);
        waitFor(MainMenuScreen.class);
        assertTrue("no saved game: 'kontynuacja' is hidden", MainMenuScreen.continueHidden);
        assertEquals(1, ((Byte) get(screen(MainMenuScreen.class), "selectedItem")).byteValue());
    }
}
