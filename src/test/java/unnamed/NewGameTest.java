/*
 * Walks the emulated game from the main menu through level select and car select by simulated key
 * presses, then checks the race it starts. Before entering, the test sets the static progress
 * fields maxLevelReached and maxCarUnlocked, which decide where each list opens and how far it
 * wraps. Selection indices are read through the emulator's get after each press.
 */
package unnamed;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

public class NewGameTest {

    @Test
    public void levelAndCarSelectStartTheRaceAtTheChosenLevelWithTheChosenCar() throws Exception {
        toMainMenu();
        HelloGameMain.maxLevelReached = 3; // reached earlier, with two cars unlocked
        HelloGameMain.maxCarUnlocked = 1;
        press(FIRE);
        waitFor(LevelSelectScreen.class);
        LevelSelectScreen levels = screen(LevelSelectScreen.class);
        // Level select opens on the highest level reached, 3.
        assertEquals((byte) 3, get(levels, "level"));
        // RIGHT from 3 wraps back to 1, so only levels 1 to 3 are offered.
        press(RIGHT);
        assertEquals((byte) 1, get(levels, "level"));
        // LEFT from 1 wraps to 3, and a second LEFT gives 2.
        press(LEFT);
        press(LEFT);
        assertEquals((byte) 2, get(levels, "level"));
        press(F2);
        waitFor(MainMenuScreen.class);
        press(FIRE);
        waitFor(LevelSelectScreen.class);
        // On re-entry the list is back on 3, so one LEFT picks level 2, which currentLevel later
        // confirms.
        press(LEFT);
        press(FIRE);
        waitFor(MainMenu.class);

        MainMenu cars = screen(MainMenu.class);
        // Car select opens on the highest unlocked car, 1.
        assertEquals((byte) 1, get(cars, "selectedIndex"));
        press(RIGHT);
        assertEquals((byte) 0, get(cars, "selectedIndex"));
        assertSame(HelloGameMain.carSprites[0], HelloMidlet.gameMain.player.sprite);
        int spin = HelloMidlet.gameMain.player.animTime;
        // animTime must grow within 100 ms, so the preview keeps animating while the menu waits
        // for input.
        Thread.sleep(100);
        assertTrue("the preview spins", HelloMidlet.gameMain.player.animTime > spin);
        press(F2);
        waitFor(LevelSelectScreen.class);
        press(LEFT);
        press(FIRE);
        waitFor(MainMenu.class);
        // Backing out and returning resets the car choice to 1.
        assertEquals((byte) 1, get(cars, "selectedIndex"));
        press(LEFT);
        assertEquals((byte) 0, get(cars, "selectedIndex"));
        press(FIRE);
        waitFor(GameScreen.class);

        assertEquals(2, HelloGameMain.currentLevel);
        assertEquals(0, HelloGameMain.selectedCar);
        assertEquals(0, HelloMidlet.gameMain.player.carIndex);
        assertEquals(880, HelloGameMain.arenaSize);
        assertFalse(MainMenuScreen.continueHidden);
    }
}
