/*
 * Tests the race rules directly on the running game's objects. The MIDlet is started and then
 * paused, so the game loop does not run and advance, paint and the collision checks run only when
 * a test calls them. Before each test the round counters are zeroed and level 1 is started anew,
 * so positions and scores carry over from no other test. As the round tests show, paint both draws
 * and scores finished rounds.
 */
package Hello.game;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Hello.HelloMidlet;
import unnamed.PlayerCar;
import unnamed.PlayerSprite;
import unnamed.SettingsScene;
import unnamed.SplashScene;
import unnamed.TrackOpponent;

/** The rules of the race, on the game's own objects while the host has the game loop paused. */
public class RaceRulesTest {
    private static HelloGameMain game;
    private static Graphics g;

    @BeforeClass
    public static void startAndPause() throws Exception {
        start(SplashScene.class);
        pause();
        game = HelloMidlet.gameMain;
        // An off-screen 240x320 graphics, for calls where only paint's effect on the round state
        // matters.
        g = Image.createImage(240, 320).getGraphics();
    }

    @Before
    public void level1() {
        HelloGameMain.playerWins = 0;
        HelloGameMain.opponentWins = 0;
        HelloGameMain.currentLevel = 1;
        game.startLevel(1);
    }

    @Test
    public void trigTablesAndRotation() {
        // The values fit tables in 5-degree steps scaled by 256: index 6 is 30 degrees, whose sine
        // 0.5 gives 128, and index 18 is 90 degrees, giving 256.
        assertEquals(256, HelloGameMain.sinTable[18]);
        assertEquals(-256, HelloGameMain.sinTable[54]);
        assertEquals(128, HelloGameMain.sinTable[6]);
        assertEquals(-128, HelloGameMain.sinTable[42]);
        assertEquals(256, HelloGameMain.cosTable[0]);
        assertEquals(-256, HelloGameMain.cosTable[36]);
        assertEquals(0, HelloGameMain.cosTable[54]);
        // Rotating (0,12) by 90 degrees gives (-12,0), as x*cos - y*sin, x*sin + y*cos; -270 and
        // 450 give the same point, so angles outside 0..359 are brought back into range.
        assertArrayEquals(new int[] {-12, 0}, game.rotatePoint(0, 12, 90).clone());
        assertArrayEquals(new int[] {-12, 0}, game.rotatePoint(0, 12, -270).clone());
        assertArrayEquals(new int[] {-12, 0}, game.rotatePoint(0, 12, 450).clone());
        // (100,0) by 30 degrees: 100*cos is 86.6, truncated to 86, and 100*sin is 50.
        assertArrayEquals(new int[] {86, 50}, game.rotatePoint(100, 0, 30).clone());
    }

    @Test
    public void collisionsWithArenaWallsTrailsAndPowerUpBoxes() {
        // The car box spans -14..14 across and 1..40 along its heading; at y 1240 it reaches the
        // arena wall, at 1200 it stays short of it, and turned by 90 degrees at x 1240 it meets
        // the side wall.
        assertTrue(game.collidesWithLines(-14, 1, 14, 40, 0, 1240, 0, false));
        assertFalse(game.collidesWithLines(-14, 1, 14, 40, 0, 1200, 0, false));
        assertTrue("turned towards the side wall", game.collidesWithLines(-14, 1, 14, 40, 1240, 0, 90, false));

        // Opponent 0's trail segment from (-100,500) to (100,500) blocks a box at y 480, whose far
        // edge is at 520, whether the last flag is false or true.
        game.opponents[0].trail.add(-100, 500, 100, 500, 0);
        assertTrue(game.collidesWithLines(-14, 1, 14, 40, 0, 480, 0, false));
        assertTrue(game.collidesWithLines(-14, 1, 14, 40, 0, 480, 0, true));
        // With the flag true, the player's trailHidden lets the box through trails, but the arena
        // edge still stops it.
        game.player.trailHidden = true; // power-up E: the player passes walls
        assertFalse(game.collidesWithLines(-14, 1, 14, 40, 0, 480, 0, true));
        assertTrue("but not the arena's", game.collidesWithLines(-14, 1, 14, 40, 0, 1240, 0, true));
        game.player.trailHidden = false;

        // Boxes are checked around the player's position: 30 ahead overlaps, 200 ahead or 100 to
        // the side does not.
        int x = game.player.posX, y = game.player.posY;
        assertTrue(game.collidesWithBox(-14, 1, 14, 40, x, y + 30));
        assertFalse(game.collidesWithBox(-14, 1, 14, 40, x, y + 200));
        assertFalse(game.collidesWithBox(-14, 1, 14, 40, x + 100, y + 30));
    }

    @Test
    public void anOpponentTurnsAwayFromTheBlockedSide() {
        PlayerCar car = game.opponents[0];
        for (int side = -1; side <= 1; side += 2) {
            car.posX = 0;
            car.posY = 1200;
            car.heading = 0;
            car.trail.clear();
            game.player.trail.clear();
            game.player.trail.add(30 * side, 1100, 30 * side, 1300, 0);
            car.advance(50);
            assertEquals(side < 0 ? 90 : 270, car.heading);
            assertEquals(1, car.state);
        }
        // At y 1250, heading straight on, the next advance ends in the wall and state 2.
        car.posX = 0;
        car.posY = 1250;
        car.heading = 0;
        car.advance(50);
        assertEquals("hits the wall", 2, car.state);
    }

    @Test
    public void carsPastTheWorldsEdgeComeInOnTheOtherSide() {
        PlayerCar car = game.opponents[0];
        car.turnCooldown = 5;
        // From 0x1000000 on both axes, one advance carries the car past the edge and it reappears
        // at -0x1000000 on both; the player's sprite does the same.
        car.posX = car.posY = 0x1000000;
        car.heading = 0;
        car.advance(50);
        assertArrayEquals(new int[] {-0x1000000, -0x1000000}, new int[] {car.posX, car.posY});

        PlayerSprite player = game.player;
        player.posX = player.posY = 0x1000000;
        player.heading = 0;
        player.advance(50);
        assertArrayEquals(new int[] {-0x1000000, -0x1000000}, new int[] {player.posX, player.posY});
    }

    @Test
    public void powerUpsActAtOnceOrOnFire() {
        PlayerSprite player = game.player;
        game.countdown = 0;
        // With the last argument true, A and E act on the next advance: A sets the opponents'
        // shared speedModifier to -6 and E sets the player's trailHidden.
        game.setPlayerPowerup('A', 80, true);
        player.advance(50);
        assertEquals("opponents slowed", -6, PlayerCar.speedModifier);
        game.setPlayerPowerup('E', 50, true);
        player.advance(50);
        assertTrue("passes walls", player.trailHidden);

        // With false, C waits: its time stays 50 and the trail keeps both entries until
        // handleInput gets 256; the next advance then empties the trail.
        game.setPlayerPowerup('C', 50, false);
        player.trail.add(0, 0, 0, 100, 0);
        player.advance(50);
        assertEquals("waits for fire", 50, player.powerupTime);
        assertEquals(2, player.trail.count);
        player.handleInput(256);
        player.advance(50);
        assertEquals("walls erased", 0, player.trail.count);
        // Fifty more advances of 50 use up the power-up time; the type returns to ' ' and the
        // player starts one new trail segment.
        for (int i = 0; i < 50; i++)
            player.advance(50);
        assertEquals("a new wall starts", 1, player.trail.count);
        assertEquals(' ', player.powerupType);

        // D, once fired, drops baseSpeed to 6, half of the 12 that RaceTest sees at level 1.
        game.setPlayerPowerup('D', 50, false);
        player.handleInput(256);
        player.advance(50);
        assertEquals("slower", 6, player.baseSpeed);
    }

    @Test
    public void aPowerUpIsPickedUpOnceAndIsAnyOfTheFiveTypes() throws Exception {
        // The first power-up box, read from the game's private powerups array.
        TrackOpponent box = ((TrackOpponent[]) get(game, "powerups"))[0];
        // collided is static and shared between tests, so it is cleared before the box is put 30
        // ahead of the player.
        PlayerSprite.collided = false;
        box.posX = game.player.posX;
        box.posY = game.player.posY + 30;
        box.advance(50);
        // State 3 marks the box as taken, and its type becomes the player's.
        assertEquals(3, box.state);
        assertEquals(box.type, game.player.powerupType);
        game.setPlayerPowerup(' ', 0, false); // used up
        // With the held power-up used up, advancing the taken box, still over the player, must not
        // hand it over again.
        box.advance(50);
        assertEquals("a picked power-up is gone", ' ', game.player.powerupType);

        // A seeded Random makes the draw repeatable; 500 resets give each of the five types about
        // 100, and each count must fall within 70..130.
        game.random = new Random(1);
        int[] counts = new int[5];
        for (int i = 0; i < 500; i++) {
            box.reset();
            counts[box.type - 'A']++;
        }
        for (int count : counts)
            assertTrue(Arrays.toString(counts), 70 < count && count < 130);
    }

    @Test
    public void theCornerShowsTheOpponentsStillAliveAndThePowerUpHeld() {
        Image screen = Image.createImage(240, 320);
        int[] pixel = new int[1];
        game.paint(screen.getGraphics());
        // Pixel (4,5) holds opponent 0's dot and (212,24) the held power-up's colour; with nothing
        // held it is not B's yellow.
        screen.getRGB(pixel, 0, 1, 4, 5, 1, 1);
        assertEquals("violet dot", 0xFF8833CC, pixel[0]);
        screen.getRGB(pixel, 0, 1, 212, 24, 1, 1);
        assertNotEquals(0xFFFFDD00, pixel[0]);

        // Opponent 0 out in state 2 removes its dot, and holding B paints the yellow.
        game.opponents[0].state = 2;
        game.setPlayerPowerup('B', 50, false);
        game.paint(screen.getGraphics());
        screen.getRGB(pixel, 0, 1, 4, 5, 1, 1);
        assertNotEquals(0xFF8833CC, pixel[0]);
        screen.getRGB(pixel, 0, 1, 212, 24, 1, 1);
        assertEquals("power-up B", 0xFFFFDD00, pixel[0]);
    }

    @Test
    public void roundsAreLostWonOrDrawnAndCountedUpToTheLevelsRounds() {
        // A dead player (state 2) whose explosionStep is 1 counts for the opponents on paint,
        // returns to state 1 and restarts the countdown at 80.
        game.player.state = 2;
        PlayerSprite.explosionStep = 1; // the player's explosion is over
        game.paint(g);
        assertEquals(1, HelloGameMain.opponentWins);
        assertEquals(1, game.player.state);
        assertEquals(80, game.countdown);

        // An opponent in state 3 counts for the player and goes back to state 1.
        game.opponents[0].state = 3;
        game.paint(g);
        assertEquals(1, HelloGameMain.playerWins);
        assertEquals(1, game.opponents[0].state);

        // Both ending at once is a draw, which leaves both counters as they were.
        game.opponents[0].state = 3;
        game.player.state = 2;
        game.paint(g);
        assertEquals("a draw counts for nobody", 1, HelloGameMain.playerWins);
        assertEquals(1, HelloGameMain.opponentWins);

        // A third opponent win resets both counters and keeps currentLevel at 1, so the level
        // starts over.
        HelloGameMain.opponentWins = 2;
        PlayerSprite.explosionStep = 1;
        game.player.state = 2;
        game.paint(g);
        assertEquals(0, HelloGameMain.opponentWins);
        assertEquals(0, HelloGameMain.playerWins);
        assertEquals(1, HelloGameMain.currentLevel);
    }

    @Test
    public void winningTheLastRoundStartsTheNextLevelExceptInACustomRace() {
        // A third player win ends level 1: level and maxLevelReached become 2, wins reset, and
        // arenaSize is level 2's 880.
        HelloGameMain.maxLevelReached = 1;
        HelloGameMain.playerWins = 2;
        game.opponents[0].state = 3;
        game.paint(g);
        assertEquals(2, HelloGameMain.currentLevel);
        assertEquals(2, HelloGameMain.maxLevelReached);
        assertEquals(880, HelloGameMain.arenaSize);
        assertEquals(0, HelloGameMain.playerWins);

        // In the race set up by startCustomGame, the second win also resets the wins, but
        // currentLevel stays 2 and arenaSize is 752.
        game.startCustomGame(1, 1, 0, 2, 1);
        HelloGameMain.playerWins = 1;
        game.opponents[0].state = 3;
        game.paint(g);
        assertEquals(2, HelloGameMain.currentLevel);
        assertEquals(0, HelloGameMain.playerWins);
        assertEquals(752, HelloGameMain.arenaSize);
    }

    @Test
    public void theRecordIsWrittenAndReadBack() {
        HelloGameMain.maxLevelReached = 7;
        HelloGameMain.currentLevel = 6;
        HelloGameMain.playerWins = 1;
        HelloGameMain.opponentWins = 2;
        HelloGameMain.selectedCar = 3;
        HelloGameMain.maxCarUnlocked = 2;
        SettingsScene.settings = new int[] {4, 3, 2, 9};
        // Saved twice; the values must still read back as written.
        HelloMidlet.saveStateToRMS();
        HelloMidlet.saveStateToRMS();
        // Every saved value is overwritten before loading, so the asserts see only what
        // loadFromRMS restores.
        HelloGameMain.maxLevelReached = 1;
        HelloGameMain.currentLevel = HelloGameMain.playerWins = HelloGameMain.opponentWins = 0;
        HelloGameMain.selectedCar = HelloGameMain.maxCarUnlocked = 0;
        SettingsScene.settings = new int[] {1, 1, 1, 1};

        assertTrue(HelloMidlet.midlet.loadFromRMS());
        assertEquals(7, HelloGameMain.maxLevelReached);
        assertArrayEquals(new int[] {6, 1, 2, 3, 2}, new int[] {HelloGameMain.currentLevel,
                HelloGameMain.playerWins, HelloGameMain.opponentWins, HelloGameMain.selectedCar, HelloGameMain.maxCarUnlocked});
        assertArrayEquals(new int[] {4, 3, 2, 9}, SettingsScene.settings);
    }
}
