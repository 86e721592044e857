/*
 * Runs one arena match: it loads and frees the shared image assets, sets up a campaign level or a
 * custom match, advances the player, opponents and pickups each tick, and draws a pseudo-3D view
 * with a HUD. World coordinates go through rotateSegment, which uses the fixed-point tables from
 * buildTrigTables, into camera space. Points are then clipped against nearPlane, farPlane and
 * viewHalfWidth and projected by dividing by depth around screen centre 120. initTables must run
 * before any rotation because the tables start null, and startLevel or startCustomGame must run
 * before paint because paint draws the images that loadGameResources creates. paint also ends
 * rounds: it updates the win counters, saves, may advance the level and posts layer commands.
 */
package Hello.game;

import Hello.HelloMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.GameCallback;
import unnamed.GameContext;
import unnamed.ImageDrawer;
import unnamed.LayerSystem;
import unnamed.MainMenuScreen;
import unnamed.PlayerCar;
import unnamed.PlayerSprite;
import unnamed.RendererRegistry;
import unnamed.RingBuffer;
import unnamed.SpriteBuffer;
import unnamed.TextRenderer;
import unnamed.TrackOpponent;

public class HelloGameMain implements GameCallback {

    /**
     * Odds for spawning a pickup: once per accumulated second, update spawns one when a random int
     * is a multiple of this value, which happens about one time in twelve.
     */
    public int powerupChance;
    /**
     * Milliseconds accumulated from update's dt; it is lowered by 1000 each time it passes 1000,
     * so it paces the pickup roll.
     */
    public int elapsedTime;
    /**
     * Sine of each 5-degree step scaled by 256 (72 entries cover 0 to 355 degrees). It stays null
     * until buildTrigTables runs, and rotatePoint and rotateSegment index it directly.
     */
    public static int[] sinTable;
    public static int[] cosTable;
    public static int trigTableSize = 72;
    /**
     * Camera-space depth limits: segments are cut to the range nearPlane..farPlane before the
     * perspective divide, so the divisor is never below 128.
     */
    public static int nearPlane = 128;
    public static int farPlane = 1408;
    /**
     * Camera-space lateral limit: segment ends beyond plus or minus this value are moved back onto
     * it by interpolation before projection.
     */
    public static int viewHalfWidth = 1100;
    /**
     * Half the side of the square arena; the four boundary walls sit at plus and minus this value
     * and the opponent start points are offset from it.
     */
    public static int arenaSize = 1264;
    /**
     * Highest campaign level reached. loadWorldIcons picks the full-colour world B icon at 4 or
     * more and the world C icon at 7 or more; paint raises it when the level advances.
     */
    public static byte maxLevelReached = 1;
    public static byte spareByte;

    public static Image menuImage;
    public static Image netImage;
    public static Image softKeyLeft;
    public static Image softKeyRight;
    public static Image arrowLeft;
    public static Image arrowRight;

    public static Image dotBlue;
    public static Image dotGreen;
    public static Image dotOrange;
    public static Image dotViolet;
    public static Image fontWhiteImage;
    public static Image fontBlueImage;

    /**
     * Only the slot for worldIndex is normally filled, because loadGameResources empties every
     * slot before loading a new world pair.
     */
    public static Image[] worldImages = new Image[3];
    public static Image[] worldMirrorImages = new Image[3];
    public static int worldIndex = 0;

    public static Image pointerImage;

    /**
     * One animation per car colour at three size steps; the constructor arguments shrink from
     * 66x55 to 46x38 to 33x27 across carSprites, carSpritesFrame2 and carSpritesFrame3.
     */
    public static Animation[] carSprites = new Animation[4];
    public static Animation[] carSpritesFrame2 = new Animation[4];
    public static Animation[] carSpritesFrame3 = new Animation[4];
    public static Animation explosionSprite;
    public static Animation[] powerupSprites = new Animation[5];

    public static Image[] powerupImages = new Image[5];
    public static Image[] worldIcons = new Image[3];

    public PlayerSprite player;
    public PlayerCar[] opponents;
    private TrackOpponent[] powerups;
    /**
     * Arena walls as segments (xs, ys, endXs, endYs, colors); startLevel and startCustomGame
     * refill it with four walls, and collidesWithLines and paint read it.
     */
    public static RingBuffer boundaryLines = new RingBuffer(10);
    /**
     * Per-frame queue of trail walls from drawWall mode 1; paint sorts it by depth, draws it and
     * clears it every frame.
     */
    public static SpriteBuffer particleSystem = new SpriteBuffer(200);

    /**
     * Number of leading entries in opponents that are advanced, reset, drawn and tested for
     * collisions; the rest keep their spawn settings but are ignored.
     */
    public static int activeOpponents = 1;
    public static int maxOpponents = 4;
    /**
     * Count of live pickups, filled in slot order by update until maxEffects.
     */
    public static int activeEffects = 0;
    public static int maxEffects = 5;
    /**
     * Round wins shown in scoreText as single characters, so only values 0 to 9 print as digits;
     * paint zeroes both when either one reaches raceRounds.
     */
    public static int playerWins = 0;
    public static int opponentWins = 0;

    /**
     * Frames until the round starts. It is set to 80 at each reset and lowered by update; paint
     * shows its 80..61, 60..41, 40..21 and 20..1 bands as the countdown texts.
     */
    public int countdown;
    public Random random;
    public int raceRounds;

    public static int currentLevel = 1;
    public static int selectedCar = 0;
    public static int maxCarUnlocked = 0;
    public static boolean gameStarted = false;

    /**
     * Packed RGB for the ground grid; startLevel and startCustomGame pick it and the two wall
     * colours from worldIndex.
     */
    private int gridColor;
    private int fillColorA;
    private int fillColorB;

    /**
     * Set from the level range (0, 3 or 6) or from the custom difficulty choice (0, 3, 6 or 9).
     */
    public int difficultyOffset;
    public boolean customGame;
    public boolean gameCompleted;

    /**
     * Score template: paint overwrites index 0 with playerWins and index 4 with opponentWins, e.g.
     * 2 and 1 give "2 - 1".
     */
    private StringBuffer scoreText;
    /**
     * Level label: the prefix followed by three spaces; paint writes the level digits at prefix
     * length + 1 and + 2.
     */
    private StringBuffer levelText;

    /**
     * rotateSegment returns its own rotatedPoint4 array, so after the first call projectedA and
     * projectedB both point at that array. Each caller must copy the values out before the next
     * rotation.
     */
    private int[] projectedA;
    private int[] projectedB;
    private int[] rotatedPoint2;
    private int[] rotatedPoint4;

    /**
     * Builds every opponent and pickup object up front, so later code can index any slot below
     * maxOpponents or maxEffects without null checks. Those two counts must not exceed the array
     * sizes 4 and 5.
     */
    public HelloGameMain(GameCallback callback) {
        powerupChance = 12;
        elapsedTime = 0;

        opponents = new PlayerCar[4];
        powerups = new TrackOpponent[5];

        countdown = 80;
        random = new Random();
        raceRounds = 3;

        gridColor = 14943240;
        fillColorA = 12562807;
        fillColorB = 12427633;

        difficultyOffset = 0;
        customGame = false;
        gameCompleted = false;

        scoreText = new StringBuffer("  -  ");
        levelText = new StringBuffer(HelloMidlet.STR_BUFF_GAME_POZIOM.toString() + "   ");

        projectedA = new int[4];
        projectedB = new int[4];
        rotatedPoint2 = new int[2];
        rotatedPoint4 = new int[4];

        player = new PlayerSprite();
        for (int i = 0; i < maxOpponents; i++) {
            opponents[i] = new PlayerCar();
        }
        for (int i = 0; i < maxEffects; i++) {
            powerups[i] = new TrackOpponent();
        }
    }

    /**
     * Loads the menu art in order; an IOException stops at the failing file, so that image and the
     * ones after it stay null.
     */
    public final void loadMenuImages() {
        try {
            menuImage = Image.createImage("/menu.png");
            pointerImage = Image.createImage("/pointner.png");
            netImage = Image.createImage("/net.png");
            arrowLeft = Image.createImage("/arrows_left.png");
            arrowRight = Image.createImage("/arrows_right.png");
            loadSoftKeys();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each soft-key image is loaded only while its field is null, so repeated calls from the menu
     * and game loaders reuse the images already in memory.
     */
    public static void loadSoftKeys() {
        try {
            if (softKeyLeft == null) {
                softKeyLeft = Image.createImage("/soft_keys_left.png");
            }
            if (softKeyRight == null) {
                softKeyRight = Image.createImage("/soft_keys_right.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the menu image references so the memory can be reclaimed; loadMenuImages must run
     * again before the menu draws.
     */
    public final void unloadMenuImages() {
        menuImage = null;
        pointerImage = null;
        netImage = null;
        arrowLeft = null;
        arrowRight = null;
        unloadSoftKeys();
    }

    public static void unloadSoftKeys() {
        softKeyLeft = null;
        softKeyRight = null;
    }

    /**
     * Only slot 0 is checked, so the four colours are loaded as one set. The menu and
     * loadGameResources share this set, and whichever runs first creates it.
     */
    public static void loadCarSprites() {
        try {
            if (carSprites[0] == null) {
                carSprites[0] = new Animation(Image.createImage("/pojazdy/green/graczo.png"), 66, 55);
                carSprites[1] = new Animation(Image.createImage("/pojazdy/blue/graczo.png"), 66, 55);
                carSprites[2] = new Animation(Image.createImage("/pojazdy/violet/graczo.png"), 66, 55);
                carSprites[3] = new Animation(Image.createImage("/pojazdy/orange/graczo.png"), 66, 55);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the full-size car set shared with the game; the game versions return only when
     * loadGameResources sees explosionSprite null.
     */
    public static void unloadCarSprites() {
        carSprites[0] = null;
        carSprites[1] = null;
        carSprites[2] = null;
        carSprites[3] = null;
    }

    /**
     * Guarded by slot 0 alone; these Image objects are separate from the powerupSprites animations
     * that loadGameResources builds from the same files.
     */
    public static void loadPowerupImages() {
        try {
            if (powerupImages[0] == null) {
                powerupImages[0] = Image.createImage("/powerups/powerup_A.png");
                powerupImages[1] = Image.createImage("/powerups/powerup_B.png");
                powerupImages[2] = Image.createImage("/powerups/powerup_C.png");
                powerupImages[3] = Image.createImage("/powerups/powerup_D.png");
                powerupImages[4] = Image.createImage("/powerups/powerup_E.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void unloadPowerupImages() {
        powerupImages[0] = null;
        powerupImages[1] = null;
        powerupImages[2] = null;
        powerupImages[3] = null;
        powerupImages[4] = null;
    }

    /**
     * Grey or colour icons are chosen from maxLevelReached at load time, e.g. a value of 5 gives a
     * colour world B and a grey world C. The icons must be unloaded and loaded again to show a
     * later unlock.
     */
    public static void loadWorldIcons() {
        try {
            if (worldIcons[0] == null) {
                worldIcons[0] = Image.createImage("/swiatA_ico.png");
                if (maxLevelReached >= 4) {
                    worldIcons[1] = Image.createImage("/swiatB_ico.png");
                } else {
                    worldIcons[1] = Image.createImage("/swiatB_ico_grey.png");
                }
                if (maxLevelReached < 7) {
                    worldIcons[2] = Image.createImage("/swiatC_ico_grey.png");
                } else {
                    worldIcons[2] = Image.createImage("/swiatC_ico.png");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void unloadWorldIcons() {
        worldIcons[0] = null;
        worldIcons[1] = null;
        worldIcons[2] = null;
    }

    /**
     * Loads what a match needs for the current worldIndex. Each group has its own null check, so
     * the call is cheap when the assets are already in memory.
     */
    public final void loadGameResources() {
        try {
            loadSoftKeys();

            // Loading a new world first empties every world slot, so at most one world image pair
            // is held.
            if (worldIndex == 0 && worldImages[0] == null) {
                unloadWorldImages();
                worldImages[0] = Image.createImage("/swiaty/swiatA.png");
                worldMirrorImages[0] = Image.createImage("/swiaty/swiatA_mirror.png");
            }
            if (worldIndex == 1 && worldImages[1] == null) {
                unloadWorldImages();
                worldImages[1] = Image.createImage("/swiaty/swiatB.png");
                worldMirrorImages[1] = Image.createImage("/swiaty/swiatB_mirror.png");
            }
            if (worldIndex == 2 && worldImages[2] == null) {
                unloadWorldImages();
                worldImages[2] = Image.createImage("/swiaty/swiatC.png");
                worldMirrorImages[2] = Image.createImage("/swiaty/swiatC_mirror.png");
            }

            // The four HUD dots are treated as a group, keyed on dotBlue.
            if (dotBlue == null) {
                dotBlue = Image.createImage("/dot_blue.png");
                dotGreen = Image.createImage("/dot_green.png");
                dotOrange = Image.createImage("/dot_orange.png");
                dotViolet = Image.createImage("/dot_violet.png");
            }

            // The car, explosion and pickup animations are keyed on explosionSprite;
            // loadCarSprites may skip its part if the menu already built the full-size cars.
            if (explosionSprite == null) {
                loadCarSprites();
                carSpritesFrame2[0] = new Animation(Image.createImage("/pojazdy/green/graczo_2.png"), 46, 38);
                carSpritesFrame3[0] = new Animation(Image.createImage("/pojazdy/green/graczo_3.png"), 33, 27);
                carSpritesFrame2[1] = new Animation(Image.createImage("/pojazdy/blue/graczo_2.png"), 46, 38);
                carSpritesFrame3[1] = new Animation(Image.createImage("/pojazdy/blue/graczo_3.png"), 33, 27);
                carSpritesFrame2[2] = new Animation(Image.createImage("/pojazdy/violet/graczo_2.png"), 46, 38);
                carSpritesFrame3[2] = new Animation(Image.createImage("/pojazdy/violet/graczo_3.png"), 33, 27);
                carSpritesFrame2[3] = new Animation(Image.createImage("/pojazdy/orange/graczo_2.png"), 46, 38);
                carSpritesFrame3[3] = new Animation(Image.createImage("/pojazdy/orange/graczo_3.png"), 33, 27);
                explosionSprite = new Animation(Image.createImage("/wybuch.png"), 56, 56);
                powerupSprites[0] = new Animation(Image.createImage("/powerups/powerup_A.png"), 42, 42);
                powerupSprites[1] = new Animation(Image.createImage("/powerups/powerup_B.png"), 42, 42);
                powerupSprites[2] = new Animation(Image.createImage("/powerups/powerup_C.png"), 42, 42);
                powerupSprites[3] = new Animation(Image.createImage("/powerups/powerup_D.png"), 42, 42);
                powerupSprites[4] = new Animation(Image.createImage("/powerups/powerup_E.png"), 42, 42);
                // Asks for a collection after the largest batch of images is created.
                System.gc();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties all three world slots; loadGameResources relies on this to keep a single world in
     * memory.
     */
    public static void unloadWorldImages() {
        worldImages[0] = null;
        worldMirrorImages[0] = null;
        worldImages[1] = null;
        worldMirrorImages[1] = null;
        worldImages[2] = null;
        worldMirrorImages[2] = null;
    }

    /**
     * Frees the match sprites and dots but keeps the world images, which stay until a different
     * world is loaded or unloadWorldImages runs. It also clears carSprites, which the menu shares.
     */
    public final void unloadGameResources() {
        unloadSoftKeys();
        carSprites[0] = null;
        carSpritesFrame2[0] = null;
        carSpritesFrame3[0] = null;
        carSprites[1] = null;
        carSpritesFrame2[1] = null;
        carSpritesFrame3[1] = null;
        carSprites[2] = null;
        carSpritesFrame2[2] = null;
        carSpritesFrame3[2] = null;
        carSprites[3] = null;
        carSpritesFrame2[3] = null;
        carSpritesFrame3[3] = null;
        explosionSprite = null;
        powerupSprites[0] = null;
        powerupSprites[1] = null;
        powerupSprites[2] = null;
        powerupSprites[3] = null;
        powerupSprites[4] = null;
        dotBlue = null;
        dotGreen = null;
        dotOrange = null;
        dotViolet = null;
    }

    public final void initTables() {
        buildTrigTables();
    }

    /**
     * Sets up a campaign level: difficulty band, opponent count, arena size, world, colours and
     * spawn points, then resets every actor and rebuilds the walls. For example level 6 gives
     * difficultyOffset 3, three opponents, arena 1008 and world 1. A level outside 1..10 keeps the
     * previous count, size and world.
     */
    public final void startLevel(int level) {
        try {
            customGame = false;
            raceRounds = 3;

            if (level <= 3) {
                difficultyOffset = 0;
            }
            if (level >= 4 && level <= 7) {
                difficultyOffset = 3;
            }
            if (level >= 8) {
                difficultyOffset = 6;
            }

            if (level == 1) {
                activeOpponents = 1;
                arenaSize = 1264;
                worldIndex = 0;
            }
            if (level == 2) {
                activeOpponents = 1;
                arenaSize = 880;
                worldIndex = 0;
            }
            if (level == 3) {
                activeOpponents = 2;
                arenaSize = 1264;
                worldIndex = 0;
            }
            if (level == 4) {
                activeOpponents = 2;
                arenaSize = 1264;
                worldIndex = 1;
            }
            if (level == 5) {
                activeOpponents = 3;
                arenaSize = 1264;
                worldIndex = 1;
            }
            if (level == 6) {
                activeOpponents = 3;
                arenaSize = 1008;
                worldIndex = 1;
            }
            if (level == 7) {
                activeOpponents = 3;
                arenaSize = 1008;
                worldIndex = 2;
            }
            if (level == 8) {
                activeOpponents = 3;
                arenaSize = 1008;
                worldIndex = 2;
            }
            if (level == 9) {
                activeOpponents = 4;
                arenaSize = 1392;
                worldIndex = 2;
            }
            // The last level is the only one that needs five round wins instead of three.
            if (level == 10) {
                activeOpponents = 4;
                arenaSize = 1136;
                worldIndex = 2;
                raceRounds = 5;
            }

            // The colours depend on worldIndex, so they are chosen after the level table has set
            // it.
            if (worldIndex == 0) {
                gridColor = 14943240;
                fillColorA = 14269789;
                fillColorB = 13804636;
            }
            if (worldIndex == 1) {
                gridColor = 3178182;
                fillColorA = 7610734;
                fillColorB = 6362216;
            }
            if (worldIndex == 2) {
                gridColor = 10014680;
                fillColorA = 12237501;
                fillColorB = 10461087;
            }

            // Must follow the worldIndex choice, because the loader picks the world images from
            // it.
            loadGameResources();

            // The spawn points are relative to arenaSize, so they scale with the arena; with
            // arenaSize 880, opponent 0 starts at (256, 624) and opponent 1 at (624, -256). All
            // four are set even when fewer are active.
            opponents[0].startX = 256;
            opponents[0].startY = arenaSize - 256;
            opponents[0].startHeading = 180;
            opponents[0].colorNear = 10488523;
            opponents[0].colorFar = 13052368;
            opponents[0].carIndex = 2;

            opponents[1].startX = arenaSize - 256;
            opponents[1].startY = -256;
            opponents[1].startHeading = 270;
            opponents[1].colorNear = 1075940;
            opponents[1].colorFar = 2789348;
            opponents[1].carIndex = 1;

            opponents[2].startX = -256;
            opponents[2].startY = arenaSize - 512;
            opponents[2].startHeading = 180;
            opponents[2].colorNear = 16407040;
            opponents[2].colorFar = 16741120;
            opponents[2].carIndex = 3;

            opponents[3].startX = -arenaSize + 256;
            opponents[3].startY = 512;
            opponents[3].startHeading = 90;
            opponents[3].colorNear = 8307483;
            opponents[3].colorFar = 10604585;
            opponents[3].carIndex = 0;

            player.reset();
            countdown = 80;

            // Only the active opponents are reset, while every pickup slot is reset. activeEffects
            // is not changed here.
            for (int i = 0; i < activeOpponents; i++) {
                opponents[i].reset();
            }
            for (int i = 0; i < maxEffects; i++) {
                powerups[i].reset();
            }

            // The walls are rebuilt from the new arenaSize: the two walls of constant y use
            // fillColorA and the two of constant x use fillColorB. Together they take four of the
            // buffer's ten slots.
            boundaryLines.clear();
            boundaryLines.add(-arenaSize, arenaSize, arenaSize, arenaSize, fillColorA);
            boundaryLines.add(-arenaSize, -arenaSize, arenaSize, -arenaSize, fillColorA);
            boundaryLines.add(-arenaSize, -arenaSize, -arenaSize, arenaSize, fillColorB);
            boundaryLines.add(arenaSize, -arenaSize, arenaSize, arenaSize, fillColorB);

        } catch (Exception ex) {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Sets up a match from menu choices instead of the level table. A difficulty outside 1..4
     * leaves difficultyOffset unchanged, and worldIdx is stored as given; paint maps any value
     * above 2 back to 0.
     */
    public final void startCustomGame(int opponentCount, int trackVariant, int worldIdx, int rounds, int difficulty) {
        try {
            customGame = true;
            raceRounds = rounds;

            if (difficulty == 1) difficultyOffset = 0;
            if (difficulty == 2) difficultyOffset = 3;
            if (difficulty == 3) difficultyOffset = 6;
            if (difficulty == 4) difficultyOffset = 9;

            activeOpponents = opponentCount;
            worldIndex = worldIdx;

            loadGameResources();

            // Track variants 1, 2 and 3 give 752, 1008 and 1264; any other value gives the largest
            // arena, 1520.
            arenaSize = trackVariant == 1 ? 752 : (trackVariant == 2 ? 1008 : (trackVariant == 3 ? 1264 : 1520));

            if (worldIndex == 0) {
                gridColor = 14943240;
                fillColorA = 14269789;
                fillColorB = 13804636;
            }
            if (worldIndex == 1) {
                gridColor = 3178182;
                fillColorA = 7610734;
                fillColorB = 6362216;
            }
            if (worldIndex == 2) {
                gridColor = 10014680;
                fillColorA = 12237501;
                fillColorB = 10461087;
            }

            // Same spawn layout as startLevel, computed from the arenaSize just chosen.
            opponents[0].startX = 256;
            opponents[0].startY = arenaSize - 256;
            opponents[0].startHeading = 180;
            opponents[0].colorNear = 10488523;
            opponents[0].colorFar = 13052368;
            opponents[0].carIndex = 2;

            opponents[1].startX = arenaSize - 256;
            opponents[1].startY = -256;
            opponents[1].startHeading = 270;
            opponents[1].colorNear = 1075940;
            opponents[1].colorFar = 2789348;
            opponents[1].carIndex = 1;

            opponents[2].startX = -256;
            opponents[2].startY = arenaSize - 512;
            opponents[2].startHeading = 180;
            opponents[2].colorNear = 16407040;
            opponents[2].colorFar = 16741120;
            opponents[2].carIndex = 3;

            opponents[3].startX = -arenaSize + 256;
            opponents[3].startY = 512;
            opponents[3].startHeading = 90;
            opponents[3].colorNear = 8307483;
            opponents[3].colorFar = 10604585;
            opponents[3].carIndex = 0;

            player.reset();
            countdown = 80;

            for (int i = 0; i < activeOpponents; i++) {
                opponents[i].reset();
            }
            for (int i = 0; i < maxEffects; i++) {
                powerups[i].reset();
            }

            // Rebuilds the four arena walls at plus and minus arenaSize, with the same colour
            // split as in startLevel.
            boundaryLines.clear();
            boundaryLines.add(-arenaSize, arenaSize, arenaSize, arenaSize, fillColorA);
            boundaryLines.add(-arenaSize, -arenaSize, arenaSize, -arenaSize, fillColorA);
            boundaryLines.add(-arenaSize, -arenaSize, -arenaSize, arenaSize, fillColorB);
            boundaryLines.add(arenaSize, -arenaSize, arenaSize, arenaSize, fillColorB);

        } catch (Exception ex) {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Advances one tick of dt milliseconds: it lowers the countdown and, once simulation is
     * allowed, moves the actors and may spawn a pickup. Ticks 78 down to 21 return early, so the
     * actors freeze during most of the countdown.
     */
    public final void update(int dt) {
        if (countdown > 0) countdown--;
        // Simulation runs on the first tick and once the countdown has dropped to 20
        if (countdown > 20 && countdown != 79) return;

        // The player moves before the opponents and pickups in each simulated tick.
        player.advance(dt);
        for (int i = 0; i < activeOpponents; i++) {
            opponents[i].advance(dt);
        }
        for (int i = 0; i < activeEffects; i++) {
            powerups[i].advance(dt);
        }

        // With dt 40, the 26th tick brings the total to 1040, which passes the strict > 1000 test
        // and leaves 40. A large dt still yields at most one roll per call.
        elapsedTime += dt;
        if (elapsedTime > 1000) {
            elapsedTime -= 1000;
            // nextInt can be negative, but a negative multiple of 12 also gives remainder 0, so
            // the odds stay about one in twelve. A new pickup takes the next free slot in order.
            if (random.nextInt() % powerupChance == 0 && activeEffects < maxEffects) {
                powerups[activeEffects].reset();
                activeEffects++;
            }
        }
    }

    // Sine table in 5-degree steps, scaled by 256; cosine is the sine shifted by 90 degrees
    public static void buildTrigTables() {
        // The arrays are replaced on every call, so any reference taken earlier keeps the old
        // tables.
        sinTable = new int[trigTableSize];
        cosTable = new int[trigTableSize];

        // Only 0 to 90 degrees are stored (indices 0 to 18); the loops below derive the rest by
        // symmetry.
        sinTable[0] = 0;
        sinTable[1] = 22;
        sinTable[2] = 44;
        sinTable[3] = 66;
        sinTable[4] = 88;
        sinTable[5] = 108;
        sinTable[6] = 128;
        sinTable[7] = 147;
        sinTable[8] = 166;
        sinTable[9] = 181;
        sinTable[10] = 196;
        sinTable[11] = 210;
        sinTable[12] = 222;
        sinTable[13] = 232;
        sinTable[14] = 240;
        sinTable[15] = 247;
        sinTable[16] = 252;
        sinTable[17] = 255;
        sinTable[18] = 256;

        // Mirrors 0..85 degrees into 180..95 degrees (indices 36 down to 19), so sinTable[36]
        // becomes sinTable[0], which is 0.
        for (int i = 0; i < 18; i++) {
            sinTable[36 - i] = sinTable[i];
        }
        // Negates the first half to fill 180 to 355 degrees, e.g. sinTable[54] (270 degrees)
        // becomes -256.
        for (int i = 0; i < 36; i++) {
            sinTable[i + 36] = -sinTable[i];
        }
        // Cosine reads the sine 18 steps (90 degrees) ahead and wraps past 71, e.g. cosTable[60] =
        // sinTable[6] = 128, so cos 300 degrees is 0.5.
        for (int i = 0; i < trigTableSize; i++) {
            int idx = i + 18;
            if (idx >= trigTableSize) idx -= trigTableSize;
            cosTable[i] = sinTable[idx];
        }
    }

    /**
     * Rotates (x, y) by angle degrees in 8.8 fixed point and returns the shared rotatedPoint2
     * array, which the next call overwrites. The angle is brought into 0..359 and then truncated
     * to a 5-degree step, so 47 degrees uses step 9, which is 45 degrees.
     */
    public final int[] rotatePoint(int x, int y, int angle) {
        if (angle >= 360) {
            angle %= 360;
        } else {
            while (angle < 0) angle += 360;
        }
        int step = angle / 5;
        // Standard 2D rotation; the right shift removes the 256 scale and rounds toward negative
        // infinity.
        rotatedPoint2[0] = (x * cosTable[step] - y * sinTable[step]) >> 8;
        rotatedPoint2[1] = (y * cosTable[step] + x * sinTable[step]) >> 8;
        return rotatedPoint2;
    }

    /**
     * Rotates both ends of a segment with the same rules as rotatePoint, writing x1, y1, x2, y2
     * into rotatedPoint4, which every caller shares. The second value of each pair serves as depth
     * in the drawing code.
     */
    public final int[] rotateSegment(int x1, int y1, int x2, int y2, int angle) {
        if (angle >= 360) {
            angle %= 360;
        } else {
            while (angle < 0) angle += 360;
        }
        int step = angle / 5;
        rotatedPoint4[0] = (x1 * cosTable[step] - y1 * sinTable[step]) >> 8;
        rotatedPoint4[1] = (y1 * cosTable[step] + x1 * sinTable[step]) >> 8;
        rotatedPoint4[2] = (x2 * cosTable[step] - y2 * sinTable[step]) >> 8;
        rotatedPoint4[3] = (y2 * cosTable[step] + x2 * sinTable[step]) >> 8;
        return rotatedPoint4;
    }

    /**
     * Projects without rotation or clipping: screen coordinate = (value * 256) / depth + 120, and
     * the * 256 >> 8 pair leaves it unchanged. At z 1408, x -800 maps to -25 and y 160 maps to
     * 149. A zero depth is skipped to avoid dividing by zero.
     */
    public static void drawProjectedLine(Graphics graphics, int x1, int y1, int z1, int x2, int y2, int z2) {
        if (z1 == 0 || z2 == 0) return;
        graphics.drawLine(
                (((x1 << 8) / z1 + 120) * 256) >> 8,
                (((y1 << 8) / z1 + 120) * 256) >> 8,
                (((x2 << 8) / z2 + 120) * 256) >> 8,
                (((y2 << 8) / z2 + 120) * 256) >> 8);
    }

    /**
     * Draws one ground grid line. The camera position is taken modulo 128, the grid spacing, so
     * the lines shift within one cell. Because the grid repeats every 128 units, this looks the
     * same as an endless grid.
     */
    public final void drawGridLine(Graphics graphics, int x1, int y1, int z1, int x2, int y2, int z2) {
        int relX1 = x1 - PlayerSprite.cameraX % 128;
        int relX2 = x2 - PlayerSprite.cameraX % 128;

        projectedA = rotateSegment(relX1, z1 - PlayerSprite.cameraY % 128, relX2, z2 - PlayerSprite.cameraY % 128, PlayerSprite.cameraHeading);

        int px1 = projectedA[0], depth1 = projectedA[1];
        int px2 = projectedA[2], depth2 = projectedA[3];

        // The segment is kept if either end lies strictly between the planes, or if one end is at
        // or nearer than nearPlane while the other is at or beyond farPlane. Both ends beyond
        // farPlane, or both at or nearer than nearPlane, return early.
        boolean d1Far  = depth1 < farPlane;
        boolean d1Near = depth1 > nearPlane;
        boolean d2Far  = depth2 < farPlane;
        boolean d2Near = depth2 > nearPlane;

        boolean needClip = (d1Near && d1Far) || (d2Near && d2Far) || (!d1Near && !d2Far) || (!d2Near && !d1Far);
        if (!needClip) return;

        // The same keep-or-reject rule, applied to the lateral limit plus or minus viewHalfWidth.
        boolean x1Below = px1 < viewHalfWidth;
        boolean x1Above = px1 > -viewHalfWidth;
        boolean x2Below = px2 < viewHalfWidth;
        boolean x2Above = px2 > -viewHalfWidth;

        boolean xVisible = (x1Above && x1Below) || (x2Above && x2Below) || (!x1Above && !x2Below) || (!x2Above && !x1Below);
        if (!xVisible) return;

        // Clipping order matters: lateral cuts come first and recompute depth, then depth cuts
        // recompute x, each using the values already clipped. For example (-1500, 500) to (500,
        // 900) becomes (-1100, 580).
        if (px1 < -viewHalfWidth) { depth1 = interpolateY(px1, depth1, px2, depth2, -viewHalfWidth); px1 = -viewHalfWidth; }
        if (px2 < -viewHalfWidth) { depth2 = interpolateYEnd(px1, depth1, px2, depth2, -viewHalfWidth); px2 = -viewHalfWidth; }
        if (px1 > viewHalfWidth) { depth1 = interpolateY(px1, depth1, px2, depth2, viewHalfWidth); px1 = viewHalfWidth; }
        if (px2 > viewHalfWidth) { depth2 = interpolateYEnd(px1, depth1, px2, depth2, viewHalfWidth); px2 = viewHalfWidth; }
        if (depth1 > farPlane) { px1 = interpolateX(px1, depth1, px2, depth2, farPlane); depth1 = farPlane; }
        if (depth2 > farPlane) { px2 = interpolateXEnd(px1, depth1, px2, depth2, farPlane); depth2 = farPlane; }
        if (depth1 < nearPlane) { px1 = interpolateX(px1, depth1, px2, depth2, nearPlane); depth1 = nearPlane; }
        if (depth2 < nearPlane) { px2 = interpolateXEnd(px1, depth1, px2, depth2, nearPlane); depth2 = nearPlane; }

        // Horizontal projection uses scale 160 while vertical uses 256 (the << 8), so the view is
        // stretched vertically relative to horizontally.
        px1 *= 160;
        px2 *= 160;
        graphics.drawLine(
                (((px1 / depth1 + 120) * 256) >> 8),
                (((y1 << 8) / depth1 + 120) * 256) >> 8,
                (((px2 / depth2 + 120) * 256) >> 8),
                (((y2 << 8) / depth2 + 120) * 256) >> 8);
    }

    /**
     * Returns the x where the segment reaches depth y, with integer division truncating toward
     * zero; (0,100)-(200,300) at y 128 gives 28. If both depths are equal it returns the start x
     * instead of dividing by zero.
     */
    public static int interpolateX(int x0, int y0, int x1, int y1, int y) {
        return y1 == y0 ? x0 : (x1 - x0) * (y - y0) / (y1 - y0) + x0;
    }

    /**
     * Same as interpolateX, except that a flat segment returns the end x, so the end point being
     * clipped keeps its own value.
     */
    public static int interpolateXEnd(int x0, int y0, int x1, int y1, int y) {
        return y1 == y0 ? x1 : (x1 - x0) * (y - y0) / (y1 - y0) + x0;
    }

    /**
     * Returns the depth where the segment reaches lateral position x; a segment with no x extent
     * returns the start depth.
     */
    public static int interpolateY(int x0, int y0, int x1, int y1, int x) {
        return x1 == x0 ? y0 : (x - x0) * (y1 - y0) / (x1 - x0) + y0;
    }

    /**
     * Same as interpolateY, except that the degenerate case returns the end depth.
     */
    public static int interpolateYEnd(int x0, int y0, int x1, int y1, int x) {
        return x1 == x0 ? y1 : (x - x0) * (y1 - y0) / (x1 - x0) + y0;
    }

    // mode 0 fills the wall directly, mode 1 queues it in the depth-sorted particle system
    public final void drawWall(Graphics graphics, int x1, int y1, int z1, int x2, int y2, int z2, int color, int mode) {
        // The colour is set in both modes, but only mode 0 draws with it here. Unlike the grid,
        // the full camera position is used, so walls stay fixed in the world.
        graphics.setColor(color);
        int relX1 = x1 - PlayerSprite.cameraX;
        int relX2 = x2 - PlayerSprite.cameraX;

        // The x/z ends are rotated into camera space while y1 and y2 are kept as screen-space
        // heights, the top and bottom of the wall.
        projectedA = rotateSegment(relX1, z1 - PlayerSprite.cameraY, relX2, z2 - PlayerSprite.cameraY, PlayerSprite.cameraHeading);

        int px1 = projectedA[0], depth1 = projectedA[1];
        int px2 = projectedA[2], depth2 = projectedA[3];

        boolean d1Far  = depth1 < farPlane;
        boolean d1Near = depth1 > nearPlane;
        boolean d2Far  = depth2 < farPlane;
        boolean d2Near = depth2 > nearPlane;

        boolean needClip = (d1Near && d1Far) || (d2Near && d2Far) || (!d1Near && !d2Far) || (!d2Near && !d1Far);
        if (!needClip) return;

        boolean x1Below = px1 < viewHalfWidth;
        boolean x1Above = px1 > -viewHalfWidth;
        boolean x2Below = px2 < viewHalfWidth;
        boolean x2Above = px2 > -viewHalfWidth;

        boolean xVisible = (x1Above && x1Below) || (x2Above && x2Below) || (!x1Above && !x2Below) || (!x2Above && !x1Below);
        if (!xVisible) return;

        if (px1 < -viewHalfWidth) { depth1 = interpolateY(px1, depth1, px2, depth2, -viewHalfWidth); px1 = -viewHalfWidth; }
        if (px2 < -viewHalfWidth) { depth2 = interpolateYEnd(px1, depth1, px2, depth2, -viewHalfWidth); px2 = -viewHalfWidth; }
        if (px1 > viewHalfWidth) { depth1 = interpolateY(px1, depth1, px2, depth2, viewHalfWidth); px1 = viewHalfWidth; }
        if (px2 > viewHalfWidth) { depth2 = interpolateYEnd(px1, depth1, px2, depth2, viewHalfWidth); px2 = viewHalfWidth; }
        if (depth1 > farPlane) { px1 = interpolateX(px1, depth1, px2, depth2, farPlane); depth1 = farPlane; }
        if (depth2 > farPlane) { px2 = interpolateXEnd(px1, depth1, px2, depth2, farPlane); depth2 = farPlane; }
        if (depth1 < nearPlane) { px1 = interpolateX(px1, depth1, px2, depth2, nearPlane); depth1 = nearPlane; }
        if (depth2 < nearPlane) { px2 = interpolateXEnd(px1, depth1, px2, depth2, nearPlane); depth2 = nearPlane; }

        // The top and bottom of each end are projected at that end's clipped depth, giving a
        // quadrilateral that is split into two triangles. The two branches cover the same area
        // with the vertex order swapped according to which end lies further left.
        if (mode == 0) {
            px1 *= 160;
            px2 *= 160;

            int sx1Top = (((px1 / depth1 + 120) * 256) >> 8);
            int sy1Top = (((y1 << 8) / depth1 + 120) * 256) >> 8;
            int sy2Top = (((y1 << 8) / depth2 + 120) * 256) >> 8;
            int sx2 = (((px2 / depth2 + 120) * 256) >> 8);
            int sy1Bottom = (((y2 << 8) / depth1 + 120) * 256) >> 8;
            int sy2Bottom = (((y2 << 8) / depth2 + 120) * 256) >> 8;

            if (sx1Top <= sx2) {
                graphics.fillTriangle(sx1Top, sy1Top, sx2, sy2Top, sx2, sy2Bottom);
                graphics.fillTriangle(sx1Top, sy1Top, sx2, sy2Bottom, sx1Top, sy1Bottom);
            } else {
                graphics.fillTriangle(sx1Top, sy1Top, sx2, sy2Bottom, sx2, sy2Top);
                graphics.fillTriangle(sx1Top, sy1Top, sx1Top, sy1Bottom, sx2, sy2Bottom);
            }
        }

        // Queues the clipped camera-space x and depth without the * 160 scaling used in mode 0,
        // together with both heights and the colour.
        if (mode == 1) {
            particleSystem.add(px1, y1, depth1, px2, y2, depth2, color, 0);
        }
    }

    // Tests an axis-aligned line (ax,ay)-(bx,by) against the box bounded by min/max
    private static boolean segmentCrossesLine(int minX, int minY, int maxX, int maxY, int ax, int ay, int bx, int by) {
        // Only vertical (ax == bx) or horizontal (ay == by) segments are tested; any other segment
        // returns false. A hit needs the segment's fixed coordinate inside the box inclusively and
        // a box edge strictly inside the segment's span. For a box 0..10 by 0..10, x = 5 from -5
        // to 3 hits, but x = 5 from 2 to 8 does not.
        boolean hit = false;
        if (ax == bx) {
            if (ay > by) { int tmp = by; by = ay; ay = tmp; }
            if (minX <= ax && ax <= maxX) {
                if ((ay < minY && minY < by) || (ay < maxY && maxY < by)) {
                    hit = true;
                }
            }
        } else if (ay == by) {
            if (ax > bx) { int tmp = bx; bx = ax; ax = tmp; }
            if (minY <= ay && ay <= maxY) {
                if ((ax < minX && minX < bx) || (ax < maxX && maxX < bx)) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Rotates a local probe segment by -angle and moves it to (offsetX, offsetY); its two ends,
     * once sorted, form a box. Every arena wall is tested, and trails are tested too unless
     * checkTrails is true while the player's trail is hidden. The loops do not stop at the first
     * hit.
     */
    public final boolean collidesWithLines(int x1, int y1, int x2, int y2, int offsetX, int offsetY, int angle, boolean checkTrails) {
        boolean hit = false;

        projectedB = rotateSegment(x1, y1, x2, y2, -angle);

        int rx1 = projectedB[0], ry1 = projectedB[1];
        int rx2 = projectedB[2], ry2 = projectedB[3];

        int ax = rx1 + offsetX;
        int ay = ry1 + offsetY;
        int bx = rx2 + offsetX;
        int by = ry2 + offsetY;

        // Sorting makes (ax, ay) the minimum corner and (bx, by) the maximum, as
        // segmentCrossesLine expects.
        if (ax > bx) { int tmp = bx; bx = ax; ax = tmp; }
        if (ay > by) { int tmp = by; by = ay; ay = tmp; }

        for (int k = 0; k < boundaryLines.count; k++) {
            if (segmentCrossesLine(ax, ay, bx, by, boundaryLines.xs[k], boundaryLines.ys[k],
                    boundaryLines.endXs[k], boundaryLines.endYs[k])) {
                hit = true;
            }
        }

        if (!player.trailHidden || !checkTrails) {
            for (int k = 0; k < player.trail.count; k++) {
                if (segmentCrossesLine(ax, ay, bx, by, player.trail.xs[k], player.trail.ys[k],
                        player.trail.endXs[k], player.trail.endYs[k])) {
                    hit = true;
                }
            }

            for (int k = 0; k < activeOpponents; k++) {
                for (int j = 0; j < opponents[k].trail.count; j++) {
                    if (segmentCrossesLine(ax, ay, bx, by, opponents[k].trail.xs[j], opponents[k].trail.ys[j],
                            opponents[k].trail.endXs[j], opponents[k].trail.endYs[j])) {
                        hit = true;
                    }
                }
            }
        }

        return hit;
    }

    /**
     * Builds a probe box from a segment rotated by -PlayerSprite.heading and placed at the
     * player's position, then tests it against the four sides of a 42-unit square around (centerX,
     * centerZ). A centre of (100, 200) gives sides at x 79 and 121 and z 179 and 221.
     */
    public final boolean collidesWithBox(int x1, int y1, int x2, int y2, int centerX, int centerZ) {
        boolean hit = false;

        int playerX = player.posX;
        int playerY = player.posY;

        projectedB = rotateSegment(x1, y1, x2, y2, -PlayerSprite.heading);

        int rx1 = projectedB[0], ry1 = projectedB[1];
        int rx2 = projectedB[2], ry2 = projectedB[3];

        int minX = rx1 + playerX;
        int minY = ry1 + playerY;
        int maxX = rx2 + playerX;
        int maxY = ry2 + playerY;

        if (minX > maxX) { int tmp = maxX; maxX = minX; minX = tmp; }
        if (minY > maxY) { int tmp = maxY; maxY = minY; minY = tmp; }

        if (segmentCrossesLine(minX, minY, maxX, maxY, centerX - 21, centerZ - 21, centerX + 21, centerZ - 21)) hit = true;
        if (segmentCrossesLine(minX, minY, maxX, maxY, centerX - 21, centerZ + 21, centerX + 21, centerZ + 21)) hit = true;
        if (segmentCrossesLine(minX, minY, maxX, maxY, centerX - 21, centerZ - 21, centerX - 21, centerZ + 21)) hit = true;
        if (segmentCrossesLine(minX, minY, maxX, maxY, centerX + 21, centerZ - 21, centerX + 21, centerZ + 21)) hit = true;

        return hit;
    }

    /**
     * Draws one frame in a fixed order: background, grid, arena walls, depth-sorted trails,
     * pickups, player, opponents, then the HUD and messages. It then applies round results, which
     * can reset actors, save state, start the next level or open the car select screen.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());

        // worldIndex is clamped before it indexes the world image arrays.
        if (worldIndex > 2) {
            worldIndex = 0;
        }

        // Ninety degrees of heading scrolls one image width, and the offset is wrapped into
        // 0..239. A 240-wide image at heading 45 gives offset 120; heading -30 gives -80, which
        // wraps to 160.
        int offset = (PlayerSprite.cameraHeading * worldImages[worldIndex].getWidth()) / 90;
        while (offset < 0) {
            offset += 240;
        }
        offset %= 240;

        // Two copies side by side cover the 240-pixel width at any offset, and the mirror images
        // are drawn directly under them at the world image's height.
        graphics.drawImage(worldImages[worldIndex], -offset, 0, 0);
        graphics.drawImage(worldImages[worldIndex], worldImages[worldIndex].getWidth() - offset, 0, 0);
        graphics.drawImage(worldMirrorImages[worldIndex], -offset, worldImages[worldIndex].getHeight(), 0);
        graphics.drawImage(worldMirrorImages[worldIndex], worldMirrorImages[worldIndex].getWidth() - offset, worldImages[worldIndex].getHeight(), 0);

        graphics.setColor(gridColor);

        // Twenty-three lines running in depth, from x -1408 to 1408 in 128-unit steps, on the
        // ground plane at height 160.
        for (int i = 0; i <= 22; i++) {
            drawGridLine(graphics, -1408 + i * 128, 160, 1536, -1408 + i * 128, 160, -1536);
        }

        // The horizon line at depth 1408, which equals farPlane, lands at screen y 149.
        drawProjectedLine(graphics, -800, 160, 1408, 800, 160, 1408);

        // Twenty-five cross lines from z -1536 to 1536 in 128-unit steps.
        for (int i = -12; i <= 12; i++) {
            drawGridLine(graphics, -1408, 160, i << 7, 1408, 160, i << 7);
        }

        // Arena walls span heights 80 to 160 and are filled immediately, so everything queued
        // after them is drawn on top.
        for (int i = 0; i < boundaryLines.count; i++) {
            drawWall(graphics, boundaryLines.xs[i], 80, boundaryLines.ys[i],
                    boundaryLines.endXs[i], 160, boundaryLines.endYs[i], boundaryLines.colors[i], 0);
        }

        // Trail walls are shorter (130 to 160) and are only queued, so the particle system can
        // draw them together in depth order.
        for (int i = 0; i < player.trail.count; i++) {
            drawWall(graphics, player.trail.xs[i], 130, player.trail.ys[i],
                    player.trail.endXs[i], 160, player.trail.endYs[i], player.trail.colors[i], 1);
        }

        for (int i = 0; i < activeOpponents; i++) {
            for (int j = 0; j < opponents[i].trail.count; j++) {
                drawWall(graphics, opponents[i].trail.xs[j], 130, opponents[i].trail.ys[j],
                        opponents[i].trail.endXs[j], 160, opponents[i].trail.endYs[j], opponents[i].trail.colors[j], 1);
            }
        }

        // Cleared right after drawing, so each frame queues its trails again from scratch.
        particleSystem.sortByDepth();
        particleSystem.drawAll(graphics);
        particleSystem.clear();

        for (int i = 0; i < activeEffects; i++) {
            powerups[i].render(graphics);
        }

        player.render(graphics);

        for (int i = 0; i < activeOpponents; i++) {
            opponents[i].paint(graphics);
        }

        // opponentsDone is true when no active opponent is in state 0 or 1; opponentsFinished is
        // true when all are in state 3. With no active opponents both stay true.
        boolean opponentsDone = true;
        boolean opponentsFinished = true;

        for (int k = 0; k < activeOpponents; k++) {
            if (opponents[k].state == 0 || opponents[k].state == 1) {
                opponentsDone = false;
            }
            if (opponents[k].state != 3) {
                opponentsFinished = false;
            }
        }

        TextRenderer textRenderer = RendererRegistry.getPrimaryRenderer();

        scoreText.setCharAt(0, (char)('0' + playerWins));
        scoreText.setCharAt(4, (char)('0' + opponentWins));
        textRenderer.drawText(graphics, 96, 7, scoreText);

        if (player.powerupTime > 0) {
            // powerups[0] only serves as the drawer for the player's pickup indicator.
            powerups[0].drawTypedSprite(graphics, 192, 3, player.powerupType, player.powerupActive, player.powerupTime);
        }

        // Draws the left third of the softKeyRight strip in the bottom-right corner; a
        // 90-pixel-wide strip gives a 30-pixel piece at x 210.
        ImageDrawer.drawRegion(graphics, softKeyRight, 0, 0,
                softKeyRight.getWidth() / 3, softKeyRight.getHeight(),
                240 - softKeyRight.getWidth() / 3, 320 - softKeyRight.getHeight());

        // One dot per active opponent not in state 2 or 3, placed left to right by opponent slot
        // at a spacing of one dot width.
        if (opponents[0].state != 3 && opponents[0].state != 2 && activeOpponents >= 1) {
            graphics.drawImage(dotViolet, 1, 2, 0);
        }
        if (opponents[1].state != 3 && opponents[1].state != 2 && activeOpponents >= 2) {
            graphics.drawImage(dotBlue, dotViolet.getWidth() + 1, 2, 0);
        }
        if (opponents[2].state != 3 && opponents[2].state != 2 && activeOpponents >= 3) {
            graphics.drawImage(dotOrange, dotViolet.getWidth() * 2 + 1, 2, 0);
        }
        if (opponents[3].state != 3 && opponents[3].state != 2 && activeOpponents >= 4) {
            graphics.drawImage(dotGreen, dotViolet.getWidth() * 3 + 1, 2, 0);
        }

        // The four branches pick one message from player state 2 and opponentsDone; the last
        // branch covers an ongoing round and the countdown.
        if (!opponentsDone && player.state == 2) {
            // Uses the opponent's score from before this frame's increment, which happens further
            // down.
            if (opponentWins >= raceRounds - 1) {
                textRenderer.drawTextCentered(graphics, 240 + textRenderer.charWidth,
                        textRenderer.lineHeight + 7, HelloMidlet.STR_BUFF_GAME_JESZCZE_RAZ);
            } else {
                textRenderer.drawText(graphics, 72, textRenderer.lineHeight + 7,
                        HelloMidlet.STR_BUFF_GAME_RUNDA_PRZEGRANA);
            }
        } else if (opponentsDone && player.state != 2) {
            if (playerWins < raceRounds - 1) {
                textRenderer.drawText(graphics, 72, textRenderer.lineHeight + 7,
                        HelloMidlet.STR_BUFF_GAME_RUNDA_WYGRANA);
            } else {
                textRenderer.drawText(graphics, 60, textRenderer.lineHeight + 7,
                        HelloMidlet.STR_BUFF_GAME_KONIEC_POZIOMU);
            }
        } else if (opponentsDone && player.state == 2) {
            textRenderer.drawText(graphics, 96, textRenderer.lineHeight + 7,
                    HelloMidlet.STR_BUFF_GAME_REMIS);
        } else {
            if (countdown > 20) {
                if (countdown > 60 && countdown <= 80) {
                    textRenderer.drawText(graphics, 120, textRenderer.lineHeight * 2 + 7,
                            HelloMidlet.STR_BUFF_GAME_TRZY);
                }
                if (countdown > 40 && countdown <= 60) {
                    textRenderer.drawText(graphics, 120, textRenderer.lineHeight * 2 + 7,
                            HelloMidlet.STR_BUFF_GAME_DWA);
                }
                if (countdown > 20 && countdown <= 40) {
                    textRenderer.drawText(graphics, 120, textRenderer.lineHeight * 2 + 7,
                            HelloMidlet.STR_BUFF_GAME_JEDEN);
                }
            }
            if (countdown > 0 && countdown <= 20) {
                textRenderer.drawText(graphics, 96, textRenderer.lineHeight * 2 + 7,
                        HelloMidlet.STR_BUFF_GAME_START);
            }
            // The level label appears only before any round is won and while the countdown runs.
            if (playerWins == 0 && opponentWins == 0 && countdown > 0) {
                if (!customGame) {
                    // Level 7 gives ones 7 and a blank second digit, while level 10 writes '1' and
                    // '0'.
                    int tens = currentLevel / 10;
                    int ones = currentLevel % 10;
                    if (tens != 0) {
                        levelText.setCharAt(HelloMidlet.STR_BUFF_GAME_POZIOM.length() + 1, (char)('0' + tens));
                        levelText.setCharAt(HelloMidlet.STR_BUFF_GAME_POZIOM.length() + 2, (char)('0' + ones));
                    } else {
                        levelText.setCharAt(HelloMidlet.STR_BUFF_GAME_POZIOM.length() + 1, (char)('0' + ones));
                        levelText.setCharAt(HelloMidlet.STR_BUFF_GAME_POZIOM.length() + 2, ' ');
                    }
                    textRenderer.drawText(graphics, 84, textRenderer.lineHeight * 4 + 7, levelText);
                } else {
                    textRenderer.drawText(graphics, 48, textRenderer.lineHeight * 4 + 7,
                            HelloMidlet.STR_BUFF_GAME_WLASNY_POZIOM);
                }
            }
        }

        // A round lost by the player: if any opponent is still in state 0 or 1, they gain a win;
        // reaching raceRounds zeroes both scores. The level never advances on this path, and the
        // round restarts with a fresh countdown.
        if (PlayerSprite.explosionStep == 1) {
            if (!opponentsDone) {
                opponentWins++;
            }
            if (opponentWins >= raceRounds) {
                opponentWins = 0;
                playerWins = 0;
            }
            if (!customGame) {
                HelloMidlet.saveStateToRMS();
            }
            player.reset();
            resetOpponents();
            countdown = 80;
        }

        // A round where every active opponent reached state 3. Here opponentsDone is always true
        // as well, so the player scores unless in state 2.
        if (opponentsFinished) {
            boolean gameComplete = false;
            if (opponentsDone && player.state != 2) {
                playerWins++;
            }
            // The match is won. In the campaign, levels 3, 7 and 10 unlock the next car and send
            // the player to car select. Below level 10 the level and maxLevelReached go up, and
            // startLevel rebuilds the arena; level 10 restarts itself.
            if (playerWins >= raceRounds) {
                opponentWins = 0;
                playerWins = 0;
                if (!customGame) {
                    if (currentLevel == 3) {
                        if (maxCarUnlocked == 0) maxCarUnlocked = 1;
                        gameComplete = true;
                    }
                    if (currentLevel == 7) {
                        if (maxCarUnlocked <= 1) maxCarUnlocked = 2;
                        gameComplete = true;
                    }
                    if (currentLevel == 10) {
                        maxCarUnlocked = 3;
                        // The flag is set through HelloMidlet.gameMain rather than this, and
                        // continueHidden is set on the menu screen.
                        HelloMidlet.gameMain.gameCompleted = true;
                        gameComplete = true;
                        MainMenuScreen.continueHidden = true;
                    }
                    if (currentLevel < 10) {
                        currentLevel++;
                        if (currentLevel > maxLevelReached) {
                            maxLevelReached = (byte)currentLevel;
                        }
                    }
                    startLevel(currentLevel);
                }
            }
            if (!customGame) {
                HelloMidlet.saveStateToRMS();
            }
            // The layer commands are posted, not run here: they close the three game layers and
            // push the car select layers, passing "InGame" and the current level, already
            // advanced, as a Byte.
            if (gameComplete) {
                LayerSystem layers = GameContext.getLayerSystem();
                layers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameLogic);
                layers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameVideo);
                layers.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerGameInput);
                layers.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectVideo);
                layers.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectInput, "InGame");
                layers.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectLogic, new Byte((byte)currentLevel));
            }
            // Runs after every finished round, including just after startLevel has reset the
            // actors.
            player.reset();
            resetOpponents();
            countdown = 80;
        }
    }

    /**
     * Passes the key bit mask on to the player unchanged; opponents do not receive input here.
     */
    public final void handleInput(int keyStates) {
        player.handleInput(keyStates);
    }

    /**
     * The camera values are static fields of PlayerSprite, so these getters reflect whatever the
     * player code last wrote.
     */
    public final int getCameraX() {
        return PlayerSprite.cameraX;
    }

    public final int getCameraY() {
        return PlayerSprite.cameraY;
    }

    public final int getCameraHeading() {
        return PlayerSprite.cameraHeading;
    }

    /**
     * Only the first activeOpponents entries are reset, matching the loops that update and draw
     * them.
     */
    public final void resetOpponents() {
        for (int i = 0; i < activeOpponents; i++) {
            opponents[i].reset();
        }
    }

    /**
     * paint reads these fields and draws the pickup indicator while powerupTime is above 0.
     */
    public final void setPlayerPowerup(char type, int time, boolean active) {
        player.powerupType = type;
        player.powerupTime = time;
        player.powerupActive = active;
    }
}
