/*
 * Models a collectible power-up of type 'A' to 'E' at a random arena position. reset picks the
 * type, position and matching sprite from HelloGameMain.powerupSprites, advance moves the bob
 * phase and tests contact with the player, and render projects the item into the camera view,
 * choosing a near, middle or far frame by depth. On contact the item becomes STATE_DEAD and hands
 * its type to setPlayerPowerup. drawTypedSprite reuses the same sprite field to draw a type's near
 * frame at a given screen position, optionally blinking.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Graphics;

public final class TrackOpponent extends Animator
{

    // --- Animation frame sequences for near, middle and far animTime ---
    public static final byte[] frameNear = { 0 };
    public static final byte[] frameMiddle = { 1 };
    public static final byte[] frameFar = { 2 };

    /** Default animation value set (always only one entry). */
    public static final int[] frameTime = { 200 };

    // --- Values of the inherited state field ---
    private static final int STATE_LIVE    = 1;
    private static final int STATE_CLOSING = 2;
    private static final int STATE_DEAD    = 3;

    // --- Distance-scale thresholds for choosing the sprite size ---
    private static final int TYPE_THRESHOLD_SMALL    = 22;
    private static final int TYPE_THRESHOLD_MEDIUM   = 38;
    private static final int TYPE_Y_OFFSET_SMALL     = 5;
    private static final int TYPE_Y_OFFSET_MEDIUM    = 11;

    /** Number of power-up types to choose from in {@link #reset()}. */
    public static int typeCount = 5;

    /** Timer, cleared by {@link #reset()}. */
    public short timer;

    /** Index into the sine table, advanced on every update. */
    public int   sinIndex;

    /** Currently assigned power-up type; set in {@link #reset()}. */
    public char  type = 'B';

    /** Set by {@link #advance(int)} when the player touches this item. */
    public static boolean hit = false;

    /** Result of the last camera-space rotation (x, depth). */
    public int[] rotated = new int[2];

    public void reset()
    {
        super.reset();
        typeCount = 5;
        if (typeCount < 1)
        {
            typeCount = 1;
        }
        if (typeCount > 5)
        {
            typeCount = 5;
        }
        // random.nextInt(typeCount) yields 0 to 4, mapped in order to 'A' to 'E'.
        int randVal = HelloMidlet.gameMain.random.nextInt(typeCount);
        if (randVal == 0)
        {
            type = 'A';
        }
        if (randVal == 1)
        {
            type = 'B';
        }
        if (randVal == 2)
        {
            type = 'C';
        }
        if (randVal == 3)
        {
            type = 'D';
        }
        if (randVal == 4)
        {
            type = 'E';
        }
        state        = STATE_LIVE;
        // Java's % keeps the sign of nextInt(), so each coordinate lies between -(arenaSize-257)
        // and arenaSize-257, centred on zero.
        posX   = HelloMidlet.gameMain.random.nextInt() % (HelloGameMain.arenaSize - 256);
        posY = HelloMidlet.gameMain.random.nextInt() % (HelloGameMain.arenaSize - 256);
        timer        = 0;
        sprite = HelloGameMain.powerupSprites[1];
        if (type == 'A')
        {
            sprite = HelloGameMain.powerupSprites[0];
        }
        if (type == 'B')
        {
            sprite = HelloGameMain.powerupSprites[1];
        }
        if (type == 'C')
        {
            sprite = HelloGameMain.powerupSprites[2];
        }
        if (type == 'D')
        {
            sprite = HelloGameMain.powerupSprites[3];
        }
        if (type == 'E')
        {
            sprite = HelloGameMain.powerupSprites[4];
        }
        frameDurations        = frameTime;
        frameIndices         = frameNear;
        sprite.looping = 1;
        sinIndex      = 0;
    }

    public void advance(int deltaTimeMs)
    {
        super.advance(deltaTimeMs);
        // Steps the sine phase by 4 per update and restarts at 0 once it reaches trigTableSize, so
        // the index stays inside sinTable.
        sinIndex += 4;
        if (sinIndex >= HelloGameMain.trigTableSize)
        {
            sinIndex = 0;
        }
        // hit is static, so it is shared by all instances and holds the result of whichever
        // instance advanced last.
        hit = HelloMidlet.gameMain.collidesWithBox(-14, 1, 14, 40, posX, posY);
        // Pickup needs contact or a closing state, an item not already dead and a player not
        // currently collided; finish runs first, so the power-up is applied only once.
        if ((hit || state == STATE_CLOSING) && state != STATE_DEAD && !HelloMidlet.gameMain.player.collided)
        {
            finish();
            if (type == 'A')
            {
                // Type A passes 80 and true, E passes 50 and true, and B to D pass 50 and false.
                HelloMidlet.gameMain.setPlayerPowerup(type, 80, true);
            }
            if (type == 'B')
            {
                HelloMidlet.gameMain.setPlayerPowerup(type, 50, false);
            }
            if (type == 'C')
            {
                HelloMidlet.gameMain.setPlayerPowerup(type, 50, false);
            }
            if (type == 'D')
            {
                HelloMidlet.gameMain.setPlayerPowerup(type, 50, false);
            }
            if (type == 'E')
            {
                HelloMidlet.gameMain.setPlayerPowerup(type, 50, true);
            }
        }
    }

    private void finish()
    {
        state = STATE_DEAD;
    }

    public void render(Graphics g)
    {
        // sprite is reassigned from type before the dead check because drawTypedSprite may have
        // replaced this shared field.
        if (type == 'A')
        {
            sprite = HelloGameMain.powerupSprites[0];
        }
        if (type == 'B')
        {
            sprite = HelloGameMain.powerupSprites[1];
        }
        if (type == 'C')
        {
            sprite = HelloGameMain.powerupSprites[2];
        }
        if (type == 'D')
        {
            sprite = HelloGameMain.powerupSprites[3];
        }
        if (type == 'E')
        {
            sprite = HelloGameMain.powerupSprites[4];
        }
        if (state == STATE_DEAD)
        {
            return;
        }
        int bobY = HelloGameMain.sinTable[sinIndex];
        int relX      = posX - HelloMidlet.gameMain.getCameraX();
        int relY      = posY - HelloMidlet.gameMain.getCameraY();
        rotated = HelloMidlet.gameMain.rotatePoint(relX,relY, HelloMidlet.gameMain.getCameraHeading());
        int rotX = rotated[0];
        int rotY = rotated[1];
        if (rotY != 0)
        {
            // The bob shrinks with depth as (bob<<8)/(depth*20). depthScale picks the frame: depth
            // 400 gives 41 (near), 500 gives 33 (middle, 5 pixels lower), and 1000 gives 16 (far,
            // 11 pixels lower).
            bobY = (bobY << 8) / (rotY * 20);
            int depthScale = 16640 / rotY;
            if (depthScale >= TYPE_THRESHOLD_MEDIUM)
            {
                frameIndices = frameNear;
            }
            if (TYPE_THRESHOLD_SMALL <= depthScale && depthScale < TYPE_THRESHOLD_MEDIUM)
            {
                frameIndices  = frameMiddle;
                bobY += TYPE_Y_OFFSET_SMALL;
            }
            if (depthScale < TYPE_THRESHOLD_SMALL)
            {
                frameIndices  = frameFar;
                bobY += TYPE_Y_OFFSET_MEDIUM;
            }
        }
        // The arrays are compared by reference, so setFrames runs only when the frame set changes.
        if (sprite.frameDurations != frameDurations || sprite.frameIndices != frameIndices)
        {
            sprite.setFrames(frameDurations, frameIndices);
        }
        // Drawn only between the near and far planes and within viewHalfWidth on either side.
        if (HelloGameMain.nearPlane < rotY && rotY < HelloGameMain.farPlane && rotY != 0 && -HelloGameMain.viewHalfWidth < rotX && rotX < HelloGameMain.viewHalfWidth)
        {
            // Perspective projection around 120: depth 400 and lateral offset 100 give screenX
            // 100*160/400+120 = 160 and screenY 38400/400+120 = 216; the sprite is drawn 21 left
            // and 42 up from that point, plus the bob.
            int screenX = rotX * 160 / rotY + 120;
            int screenY = 38400 / rotY + 120;
            sprite.draw(g, (screenX - 21) * 256 >> 8, (screenY - 42 + bobY) * 256 >> 8, animTime);
        }
    }

    public void drawTypedSprite(Graphics g, int x, int y, char powerType, boolean blinking, int timer)
    {
        sprite = HelloGameMain.powerupSprites[1];
        if (powerType == 'A')
        {
            sprite = HelloGameMain.powerupSprites[0];
        }
        if (powerType == 'B')
        {
            sprite = HelloGameMain.powerupSprites[1];
        }
        if (powerType == 'C')
        {
            sprite = HelloGameMain.powerupSprites[2];
        }
        if (powerType == 'D')
        {
            sprite = HelloGameMain.powerupSprites[3];
        }
        if (powerType == 'E')
        {
            sprite = HelloGameMain.powerupSprites[4];
        }
        // Blinking shows the sprite when timer%10 is 0 to 5 and hides it for 6 to 9; unknown types
        // fall back to powerupSprites[1].
        if (!blinking || timer % 10 <= 5)
        {
            frameIndices = frameNear;
            if (sprite.frameDurations != frameDurations || sprite.frameIndices != frameIndices)
            {
                sprite.setFrames(frameDurations, frameIndices);
            }
            sprite.draw(g, x, y, animTime);
        }
    }
}
