/*
 * Drives one real race by key presses with the game loop running. The menus lead to level 1 once,
 * and the tests, run in the order of their letter prefixes, each continue from the state the one
 * before left: countdown and steering, a crash, a picked power-up, leaving and resuming, and
 * winning levels up to the ending. Because the loop runs on its own thread, the tests poll the
 * game's static counters and states with waitUntil instead of reading them once.
 */
package Hello.game;

import static Hello.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Hello.HelloMidlet;
import unnamed.GameScreen;
import unnamed.MainMenu;
import unnamed.MainMenuScreen;
import unnamed.PlayerSprite;
import unnamed.SplashScene;
import unnamed.TrackOpponent;

/** The race jobs, in one run of the game: each test goes on from where the one before left it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
    private static HelloGameMain game;

    @BeforeClass
    public static void startARace() throws Exception {
        toMainMenu();
        newGame();
        game = HelloMidlet.gameMain;
    }

    private static void waitForTheStart() throws Exception {
        // A countdown of 20 or less counts as started; the wait is bounded at 6 seconds.
        waitUntil("start!", 6, () -> game.countdown <= 20);
    }

    @Test
    public void a_raceStartsWithACountdownThenThePlayerDrivesAndTurns() throws Exception {
        assertEquals(1, HelloGameMain.currentLevel);
        assertFalse(game.customGame);
        int y = game.player.posY;
        // 300 ms into the countdown it is still above 20 and the player has not moved.
        Thread.sleep(300);
        assertTrue(game.countdown > 20);
        assertEquals("still during the countdown", y, game.player.posY);
        int opponentX = game.opponents[0].posX, opponentY = game.opponents[0].posY;
        waitForTheStart();
        Thread.sleep(300);
        assertTrue("drives on its own", game.player.posY > y);
        assertTrue("the opponent drives", game.opponents[0].posX != opponentX || game.opponents[0].posY != opponentY);
        // After the start the player drives along +y with no input and lays one trail segment;
        // LEFT turns it to heading 270 and starts a second segment, after which x decreases.
        assertEquals(1, game.player.trail.count);
        press(LEFT);
        assertEquals(270, PlayerSprite.heading);
        assertEquals("the wall turns with it", 2, game.player.trail.count);
        int x = game.player.posX;
        Thread.sleep(200);
        assertTrue(game.player.posX < x);
    }

    @Test
    public void b_drivingIntoAWallExplodesAndCountsTheRound() throws Exception {
        // With no steering the player drives into a wall; exactly one counter rises, so the round
        // was no draw, and the new round resets heading to 0 and the countdown above 60.
        waitUntil("the player hits the wall", 15, () -> game.player.state == 2);
        waitUntil("the round is counted", 5, () -> HelloGameMain.playerWins + HelloGameMain.opponentWins == 1);
        waitUntil("a new round", 2, () -> game.player.state == 1);
        assertEquals(0, PlayerSprite.heading);
        assertTrue(game.countdown > 60);
    }

    @Test
    public void c_aPowerUpIsPickedUpAndWaitsForFire() throws Exception {
        TrackOpponent powerUp = ((TrackOpponent[]) get(game, "powerups"))[0];
        // The first box is turned into a B and put 80 ahead of the player, who drives into it.
        powerUp.type = 'B';
        powerUp.posX = game.player.posX;
        powerUp.posY = game.player.posY + 80;
        HelloGameMain.activeEffects = 1;
        waitUntil("picked up", 8, () -> game.player.powerupType == 'B');
        assertEquals(3, powerUp.state);
        assertFalse(game.player.powerupActive);
        assertEquals(12, game.player.baseSpeed);
        // FIRE while still over the taken box activates B, doubling baseSpeed from 12 to 24, and
        // does not pick the box again.
        press(FIRE); // still over the box: a picked power-up is not picked again
        assertTrue(game.player.powerupActive);
        assertEquals("faster", 24, game.player.baseSpeed);
    }

    @Test
    public void d_rightSoftKeyLeavesTheRaceAndContinueResumesIt() throws Exception {
        // F2 leaves the race for the main menu, which now shows 'kontynuacja' with entry 0
        // selected; FIRE resumes the race.
        press(F2);
        waitFor(MainMenuScreen.class);
        int x = game.player.posX, y = game.player.posY;
        assertFalse("'kontynuacja' shows", MainMenuScreen.continueHidden);
        assertEquals((byte) 0, get(screen(MainMenuScreen.class), "selectedItem"));
        press(FIRE);
        waitFor(GameScreen.class);
        // The allowed 24 is one step at the B speed of 24.
        assertTrue("one step at most: the first tick of the countdown runs",
                Math.abs(game.player.posX - x) + Math.abs(game.player.posY - y) <= 24);
        assertTrue(game.countdown > 60);
        assertEquals(1, HelloGameMain.currentLevel);
    }

    @Test
    public void e_winningLevelsOpensTheNextCarsAndTheEnding() throws Exception {
        // Two wins plus an opponent in state 3 win level 1 and move to level 2.
        HelloGameMain.playerWins = 2;
        game.opponents[0].state = 3;
        waitUntil("the next level", 5, () -> HelloGameMain.currentLevel == 2);
        assertEquals(2, HelloGameMain.maxLevelReached);
        assertEquals(0, HelloGameMain.playerWins);

        // Winning level 3 unlocks car 1 and shows MainMenu with it selected; FIRE then starts
        // level 4 with that car.
        HelloGameMain.currentLevel = 3;
        HelloGameMain.playerWins = 2;
        game.opponents[0].state = 3;
        waitFor(MainMenu.class);
        assertEquals(1, HelloGameMain.maxCarUnlocked);
        assertEquals((byte) 1, get(screen(MainMenu.class), "selectedIndex"));
        assertEquals(4, HelloGameMain.maxLevelReached);
        press(FIRE);
        waitFor(GameScreen.class);
        assertEquals(4, HelloGameMain.currentLevel);
        assertEquals(1, game.player.carIndex);

        // At level 10 both opponents are put out; this ends the game, unlocks cars up to 3, and
        // FIRE shows SplashScene at stage 10.
        HelloGameMain.currentLevel = 10;
        HelloGameMain.playerWins = 2;
        for (int i = 0; i < 2; i++)
            game.opponents[i].state = 3;
        waitFor(MainMenu.class);
        assertTrue(game.gameCompleted);
        assertEquals(3, HelloGameMain.maxCarUnlocked);
        press(FIRE);
        waitFor(SplashScene.class);
        assertEquals((byte) 10, get(screen(SplashScene.class), "stage"));
        Thread.sleep(4500); // the ending is left by a key after the 4 s of the other screens too
        press(FIRE);
        waitFor(MainMenuScreen.class);
        // Leaving the ending clears gameCompleted and hides 'kontynuacja' again.
        assertFalse(game.gameCompleted);
        assertTrue("'kontynuacja' is hidden", MainMenuScreen.continueHidden);
    }
}
