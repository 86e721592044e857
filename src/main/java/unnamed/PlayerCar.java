/*
 * Moves a self-steering car across the world in 90-degree turns and draws it from the camera's
 * point of view. Each advance steers with box collision probes ahead and to either side, moves
 * along the heading, stretches the newest trail segment to the car, and starts the explosion
 * sequence after a hit. paint turns the position relative to the camera into a screen point, picks
 * a frame by viewing angle and a sprite set by depth, and draws it. state is 1 after reset, 2
 * while exploding and 3 once done; reset must run before advance or paint because it assigns the
 * sprite.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlayerCar extends Animator {
    /**
     * Besides setting the speed, baseSpeed scales the length of every probe in chooseTurn.
     */
    public int baseSpeed = 12;
    /**
     * Lengthens every probe and is also the number of advance calls a turn blocks further turns.
     */
    public int laneOffset = 0;
    public int heading;
    public int turnCooldown = 0;
    public Random random = new Random();
    public short trackIndex;
    public int speed;
    public int startX = 256;
    public int startY = 768;
    /**
     * colorNear is for segments driven at heading 0 or 180, colorFar for 90 or 270.
     */
    public int colorNear = 0xFA5A00;
    public int colorFar = 0xFF7300;
    public int startHeading = 180;
    /**
     * Holds up to 30 entries; each turn adds a zero-length segment at the car and each advance
     * stretches the newest one.
     */
    public RingBuffer trail = new RingBuffer(30);
    public boolean collided = false;
    public int countdown = 0;
    public int carIndex = 0;
    /**
     * Static, so one value applies to every PlayerCar.
     */
    public static int speedModifier = 0;
    private int[] deltaPosition = new int[4];
    private int[] projected = new int[2];

    /**
     * One-frame index lists, one per viewing direction; paint compares these arrays by reference,
     * so they must stay the same instances.
     */
    public static final byte[] frame0 = {0};
    public static final byte[] frame1 = {1};
    public static final byte[] frame2 = {2};
    public static final byte[] frame3 = {3};
    public static final byte[] frame4 = {4};
    public static final byte[] frame5 = {5};
    public static final byte[] frame6 = {6};
    public static final byte[] frame7 = {7};
    public static final int[] frameTime = {200};
    /**
     * Five explosion frames at 200 each; paint stops drawing the explosion once animTime reaches 5
     * * 200 = 1000.
     */
    public static final byte[] explosionFrames = {0, 1, 2, 3, 4};
    public static final int[] explosionTime = {200};

    public final void reset() {
        super.reset();
        state = 1;
        this.posX = startX;
        this.posY = startY;
        heading = startHeading;
        trail.clear();
        // Starts the trail with a zero-length segment at the start point, colored by the start
        // heading.
        if (heading == 0 || heading == 180) {
            trail.add(posX, posY, posX, posY, colorNear);
        } else {
            trail.add(posX, posY, posX, posY, colorFar);
        }
        turnCooldown = 0;
        speed = 0;
        trackIndex = 0;
        // carIndex must be a valid index into carSprites.
        sprite = HelloGameMain.carSprites[carIndex];
        frameDurations = frameTime;
        frameIndices = frame0;
        sprite.looping = 1;
    }

    public final void advance(int delta) {
        super.advance(delta);
        chooseTurn();
        // Recomputed each step, for example 12 + 0 + a difficultyOffset of 2 gives 14.
        speed = baseSpeed + speedModifier + HelloMidlet.gameMain.difficultyOffset;
        // rotatePoint turns the forward vector (0, speed) by the heading; its x part is subtracted
        // and its y part added, and the car stops moving in states 2 and 3.
        deltaPosition =
                HelloMidlet.gameMain.rotatePoint(0, speed, heading);
        if (state != 2 && state != 3) {
            posX -= deltaPosition[0];
            posY += deltaPosition[1];
        }
        // The cooldown counts advance calls, not time.
        if (turnCooldown > 0) {
            turnCooldown--;
        }
        // wrap around the edges of the world
        if (posX >= 0x1000000) posX = -16777216;
        else if (posX <= -16777216) posX = 0x1000000;
        if (posY >= 0x1000000) posY = -16777216;
        else if (posY <= -16777216) posY = 0x1000000;
        // Keeps the trail's newest segment ending at the car.
        trail.replaceLast(posX, posY);
        // Same box test as chooseTurn's forward probe but with its shortest reach.
        collided =
                HelloMidlet.gameMain.collidesWithLines(-14, 1, 14, 40, posX, posY, heading, false);
        // Once state is 2, explode runs on every advance to tick its countdown, until it sets
        // state 3.
        if ((collided || state == 2) && state != 3) {
            explode();
        }
    }

    // probes ahead and to both sides and turns away from obstacles
    private void chooseTurn() {
        // Probe reach with baseSpeed 12 and laneOffset 0: ahead 40 + 12 * 3 = 76, sides 40 + 12 =
        // 52, far sides 80 + 12 = 92.
        boolean aheadBlocked =
                HelloMidlet.gameMain.collidesWithLines(-14, 1, 14, 40 + baseSpeed * (laneOffset + 3), posX, posY, heading, false);
        boolean leftBlocked =
                HelloMidlet.gameMain.collidesWithLines(-40 - baseSpeed * (laneOffset + 1), 1, -1, 14, posX, posY, heading, false);
        boolean rightBlocked =
                HelloMidlet.gameMain.collidesWithLines(40 + baseSpeed * (laneOffset + 1), 1, 1, 14, posX, posY, heading, false);
        if (aheadBlocked) {
            // If the path ahead is blocked and both near sides are clear, the far probes break the
            // tie; the chain below then does nothing because both side flags are false.
            if (!leftBlocked && !rightBlocked) {
                boolean farLeft =
                        HelloMidlet.gameMain.collidesWithLines(-80 - baseSpeed * (laneOffset + 1), 1, -1, 14, posX, posY, heading, false);
                boolean farRight =
                        HelloMidlet.gameMain.collidesWithLines(80 + baseSpeed * (laneOffset + 1), 1, 1, 14, posX, posY, heading, false);
                if (!farLeft && farRight) {
                    turn('l');
                } else if (farLeft && !farRight) {
                    turn('r');
                } else if (random.nextInt() % 2 == 0) {
                    turn('l');
                } else {
                    turn('r');
                }
            }
            // Both sides blocked turns at random and one side blocked turns the other way; turn
            // ignores the request while a cooldown runs.
            if (leftBlocked && rightBlocked) {
                if (random.nextInt() % 2 == 0) {
                    turn('l');
                } else {
                    turn('r');
                }
            } else if (!leftBlocked && rightBlocked) {
                turn('l');
            } else if (leftBlocked && !rightBlocked) {
                turn('r');
            }
        } else if (random.nextInt() % 200 == 0) {
            if (leftBlocked || rightBlocked) {
                if (!leftBlocked && rightBlocked) {
                    turn('l');
                } else if (leftBlocked && !rightBlocked) {
                    turn('r');
                }
            } else {
                boolean farLeft =
                        HelloMidlet.gameMain.collidesWithLines(-80 - baseSpeed * (laneOffset + 1), 1, -1, 14, posX, posY, heading, false);
                boolean farRight =
                        HelloMidlet.gameMain.collidesWithLines(80 + baseSpeed * (laneOffset + 1), 1, 1, 14, posX, posY, heading, false);
                // A free turn favors the side whose far probe is clear; if both far probes are
                // blocked it does not turn.
                if (!farLeft && farRight) {
                    turn('l');
                } else if (farLeft && !farRight) {
                    turn('r');
                } else if (!farLeft && !farRight) {
                    if (random.nextInt() % 2 == 0) {
                        turn('l');
                    } else {
                        turn('r');
                    }
                }
            }
        }
    }

    /**
     * Takes 50 advance calls: the first sets countdown to 50 and resets animTime, then it counts
     * down each call, and the call that finds 1 clears the trail and sets state 3.
     */
    private void explode() {
        state = 2;
        frameDurations = explosionTime;
        frameIndices = explosionFrames;
        sprite = HelloGameMain.explosionSprite;
        sprite.looping = 0;
        if (countdown == 0) {
            countdown = 50;
            animTime = 0;
        }
        if (countdown == 1) {
            trail.clear();
            countdown = 0;
            state = 3;
        }
        if (countdown > 1) countdown--;
    }

    private void turn(char direction) {
        // No turns while exploding or finished.
        if (state == 3 || state == 2) return;
        if (direction == 'l' && turnCooldown == 0) {
            // A left turn subtracts 90 and wraps, so 0 becomes 270; each turn starts a new trail
            // segment and sets the cooldown, and a laneOffset of 0 means no wait.
            heading -= 90;
            if (heading < 0) heading += 360;
            if (heading == 0 || heading == 180) {
                trail.add(posX, posY, posX, posY, colorNear);
            } else {
                trail.add(posX, posY, posX, posY, colorFar);
            }
            turnCooldown = laneOffset;
        } else if (direction == 'r' && turnCooldown == 0) {
            // A right turn adds 90 and wraps, so 270 becomes 0.
            heading += 90;
            if (heading >= 360) heading = 0;
            if (heading == 0 || heading == 180) {
                trail.add(posX, posY, posX, posY, colorNear);
            } else {
                trail.add(posX, posY, posX, posY, colorFar);
            }
            turnCooldown = laneOffset;
        }
    }

    public final void paint(Graphics g) {
        // Nothing is drawn once the explosion has finished.
        if (state == 3) return;
        // Frames 0 to 4 get headingOffset 19 and frames 5 to 7 get -19, so xOffset below is -10 or
        // -48; yOffset lifts some frames by a few pixels.
        int headingOffset = 0;
        int yOffset = 0;
        // Angle relative to the camera, brought into 0..359; heading 90 with camera heading 270
        // gives -180 and then 180.
        int angle =
                heading - HelloMidlet.gameMain.getCameraHeading();
        while (angle < 0) {
            angle += 360;
        }
        if (angle >= 360) {
            angle %= 360;
        }
        // pick the sprite frame for the heading relative to the camera
        if (angle < 337 && angle >= 22) {
            // Sectors are 45 degrees wide around multiples of 45: frame0 covers 337..359 and
            // 0..21, frame1 22..66, and so on up to frame7 at 292..336; angle 180 falls in
            // 157..201 and gives frame4 with yOffset 11.
            if (angle < 67 && angle >= 22) {
                frameIndices = frame1;
                headingOffset = 19;
            }
        } else {
            frameIndices = frame0;
            headingOffset = 19;
        }
        if (angle < 112 && angle >= 67) {
            frameIndices = frame2;
            headingOffset = 19;
            yOffset = 3;
        }
        if (angle < 157 && angle >= 112) {
            frameIndices = frame3;
            headingOffset = 19;
            yOffset = 8;
        }
        if (angle < 202 && angle >= 157) {
            frameIndices = frame4;
            headingOffset = 19;
            yOffset = 11;
        }
        if (angle < 247 && angle >= 202) {
            frameIndices = frame5;
            headingOffset = -19;
            yOffset = 8;
        }
        if (angle < 292 && angle >= 247) {
            frameIndices = frame6;
            headingOffset = -19;
        }
        if (angle < 337 && angle >= 292) {
            frameIndices = frame7;
            headingOffset = -19;
        }
        int xOffset = headingOffset - 29;
        int worldX = posX - HelloMidlet.gameMain.getCameraX();
        int worldY = posY - HelloMidlet.gameMain.getCameraY();
        // Position relative to the camera, turned by the camera heading; projY is used as depth
        // and projX as the sideways offset.
        projected =
                HelloMidlet.gameMain.rotatePoint(worldX, worldY, HelloMidlet.gameMain.getCameraHeading());
        int projX = projected[0];
        int projY = projected[1];
        int lodTier = 0;
        // choose a smaller sprite set the farther away the car is
        if (projY != 0) {
            // projY up to 437 gives a scale of 38 or more and full-size sprites, 438..756 gives
            // the middle set, and above 756 gives the smallest; with projY 0 the sprite and tier
            // stay unchanged.
            int depthScale = 16640 / projY;
            if (depthScale >= 38) {
                lodTier = 1;
                sprite = HelloGameMain.carSprites[carIndex];
            }
            if (22 <= depthScale && depthScale < 38) {
                lodTier = 2;
                sprite = HelloGameMain.carSpritesFrame2[carIndex];
            }
            if (depthScale < 22) {
                lodTier = 3;
                sprite = HelloGameMain.carSpritesFrame3[carIndex];
            }
        }
        // An exploding or finished car always uses the explosion sprite at full size with no
        // sideways offset, keeping the yOffset from its frame.
        if (state == 2 || state == 3) {
            lodTier = 1;
            frameIndices = explosionFrames;
            sprite = HelloGameMain.explosionSprite;
            xOffset = 0;
        }
        if (lodTier == 2) {
            yOffset += 17;
            // Scales the offset by 179/256, about 0.7, so -48 becomes -34; the smallest tier
            // halves it, giving -24.
            xOffset = xOffset * 179 >> 8;
        }
        if (lodTier == 3) {
            yOffset += 28;
            xOffset >>= 1;
        }
        // Resets the sprite's frames only when the arrays differ by reference, not on every paint.
        if (sprite.frameDurations != frameDurations || sprite.frameIndices != frameIndices) {
            sprite.setFrames(frameDurations, frameIndices);
        }
        // Draws only between the near and far planes and within the view's half-width; the projY
        // != 0 test guards the divisions below.
        if (HelloGameMain.nearPlane < projY && projY < HelloGameMain.farPlane && projY != 0 && -HelloGameMain.viewHalfWidth < projX && projX < HelloGameMain.viewHalfWidth) {
            // perspective projection onto the 240x320 screen
            int scaledX = projX * 160;
            // For example projX 40 and projY 320 give x = 6400 / 320 + 120 = 140 and y = 40960 /
            // 320 + 120 = 248.
            int screenXCol =
                    scaledX / projY + 120;
            int screenYRow = 40960 / projY + 120;
            // Multiplying by 256 and shifting right by 8 gives back the same value here; y is
            // moved up 55 and then down by yOffset.
            int fixedPointX = (screenXCol + xOffset) * 256 >> 8;
            int fixedPointY = (screenYRow + -55 + yOffset) * 256 >> 8;
            boolean visible = true;
            // Hides the explosion after its five frames have played, at animTime 1000.
            if (sprite.frameIndices == explosionFrames && animTime >= explosionTime[0] * 5) {
                visible = false;
            }
            if (visible) {
                sprite.draw(g, fixedPointX, fixedPointY, animTime);
            }
        }
    }
}
