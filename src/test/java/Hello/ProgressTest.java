/*
 * Checks that progress saved to a file-backed record store survives a restart. The test method
 * runs main in a child JVM whose user.home is a fresh temporary directory; that run wins level 6
 * and exits. The test then points its own user.home at the same directory, starts the MIDlet again
 * with "--rms file" and checks the continued race and the world that stays open.
 */
package Hello;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import Hello.game.HelloGameMain;
import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.MainMenuScreen;
import unnamed.TitleScreen;

public class ProgressTest {

    /** The first start, in a JVM of its own: wins level 6 and quits. */
    public static void main(String[] args) throws Exception {
        toMainMenu("--rms", "file");
        // Set before newGame, which starts the level offered first; winning that race is then
        // expected to reach level 7.
        HelloGameMain.maxLevelReached = 6; // reached earlier
        newGame();
        // Two wins already counted plus all three opponents in state 3 make the next frame score
        // the level's deciding round.
        HelloGameMain.playerWins = 2;
        for (int i = 0; i < 3; i++)
            HelloMidlet.gameMain.opponents[i].state = 3;
        waitUntil("level 7", 5, () -> HelloGameMain.currentLevel == 7);
        Thread.sleep(500);
        // The parent checks for exit code 0; a timed-out wait throws out of main, and the JVM then
        // ends with a non-zero code instead.
        System.exit(0);
    }

    @Test
    public void progressIsReadBackAtTheNextStart() throws Exception {
        File home = Files.createTempDirectory("prototyp").toFile();
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                ProgressTest.class.getName()).inheritIO().start();
        assertEquals(0, first.waitFor());

        // Same directory as the child's user.home, so the file store it wrote is the one read
        // here.
        System.setProperty("user.home", home.getPath());
        toMainMenu("--rms", "file");
        assertTrue(HelloMidlet.gameInRMS);
        assertFalse("'kontynuacja' shows", MainMenuScreen.continueHidden);
        assertEquals(7, HelloGameMain.maxLevelReached);
        press(FIRE);
        waitFor(GameScreen.class);
        assertEquals(7, HelloGameMain.currentLevel);
        assertEquals(3, HelloGameMain.activeOpponents);
        assertEquals(2, HelloGameMain.worldIndex);

        press(F2);
        waitFor(MainMenuScreen.class);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(TitleScreen.class);
        press(LEFT);
        press(FIRE);
        waitFor(MainMenu.class);
        assertEquals("world C stays open", 2, TitleScreen.chosenWorld);
    }
}
