/*
 * Drives the custom-race path: world select, then car select, then two pages of settings, then a
 * race. It checks that locked worlds refuse FIRE and that the settings page remembers its values.
 * It also checks that a finished custom race changes neither the level progress nor the saved
 * record. Settings live in the static SettingsScene.settings array and reach disk in the
 * "Prototyp" record store.
 */
package unnamed;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

public class OwnLevelTest {

    /**
     * Opens the store without creating it (false), so the call throws if the game has not saved
     * yet; record 1 holds the progress.
     */
    private static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Prototyp", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /**
     * Packs page, row and the four settings into one array so each check is a single
     * assertArrayEquals.
     */
    private static int[] values(SettingsScene settings) throws Exception {
        return new int[] {(Integer) get(settings, "page"), (Byte) get(settings, "row"),
                SettingsScene.settings[0], SettingsScene.settings[1], SettingsScene.settings[2], SettingsScene.settings[3]};
    }

    @Test
    public void worldCarAndSettingsPagesStartACustomRaceThatLeavesTheProgressAlone() throws Exception {
        toMainMenu();
        press(DOWN);
        press(FIRE);
        waitFor(TitleScreen.class);
        TitleScreen worlds = screen(TitleScreen.class);
        // From world 0, RIGHT then FIRE and RIGHT then FIRE are both refused, and a third RIGHT
        // wraps back to 0, so there are three worlds.
        press(RIGHT);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertTrue("B and C are locked", shows(TitleScreen.class));
        press(RIGHT);
        assertEquals((byte) 0, get(worlds, "selectedWorld"));
        press(F2);
        waitFor(MainMenuScreen.class);

        HelloGameMain.maxLevelReached = 4; // world B is open from level 4
        press(DOWN);
        press(FIRE);
        waitFor(TitleScreen.class);
        // LEFT from 0 wraps to C, which is still locked; a second LEFT reaches B, which opens.
        press(LEFT);
        press(FIRE);
        assertTrue("C is locked", shows(TitleScreen.class));
        press(LEFT);
        press(FIRE);
        waitFor(MainMenu.class);
        assertEquals(1, TitleScreen.chosenWorld);
        press(F2);
        waitFor(TitleScreen.class);
        press(RIGHT);
        press(FIRE);
        waitFor(MainMenu.class);
        press(FIRE);
        waitFor(SettingsScene.class);

        SettingsScene settings = screen(SettingsScene.class);
        press(RIGHT);
        assertArrayEquals(new int[] {0, 0, 2, 1, 1, 1}, values(settings));
        press(RIGHT);
        press(LEFT);
        press(DOWN);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertArrayEquals(new int[] {0, 1, 2, 2, 1, 1}, values(settings));
        press(F2);
        waitFor(MainMenu.class);
        press(FIRE);
        waitFor(SettingsScene.class);
        // FIRE on page 0 turns to page 1 rather than starting the race; FIRE on page 1 at the end
        // starts it.
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        press(DOWN);
        press(LEFT);
        // LEFT on this row leaves settings[3] at 9, the value that becomes raceRounds.
        assertArrayEquals(new int[] {1, 1, 2, 2, 3, 9}, values(settings));
        press(F2);
        press(FIRE);
        press(DOWN);
        press(LEFT);
        // After returning, LEFT on row 0 lowers settings[2] from 3 to 2.
        assertArrayEquals(new int[] {1, 0, 2, 2, 2, 9}, values(settings));
        press(FIRE);
        waitFor(GameScreen.class);
        byte[] progress = savedRecord();
        // The last byte of the record holds settings[3], so the settings are written when the race
        // starts.
        assertEquals("the settings are saved", 9, progress[progress.length - 1]);

        HelloGameMain game = HelloMidlet.gameMain;
        assertTrue(game.customGame);
        assertEquals(2, HelloGameMain.activeOpponents);
        assertEquals(3, game.difficultyOffset);
        assertEquals(1008, HelloGameMain.arenaSize);
        assertEquals(1, HelloGameMain.worldIndex);
        assertEquals(9, game.raceRounds);
        assertEquals(0, game.player.carIndex);

        HelloGameMain.playerWins = 8; // the last round is won
        // With playerWins at 8 and both opponents set to state 3, the test waits up to 5 for
        // playerWins to return to 0.
        game.opponents[0].state = 3;
        game.opponents[1].state = 3;
        waitUntil("the rounds are counted", 5, () -> HelloGameMain.playerWins == 0);
        assertEquals(4, HelloGameMain.maxLevelReached);
        assertEquals(1, HelloGameMain.currentLevel);
        // The record read after the race must match the one read at its start byte for byte.
        assertArrayEquals(progress, savedRecord());
    }
}
