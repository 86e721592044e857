package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlayerCar extends Animator {
    public int spacing = 12;
    public int laneOffset = 0;
    public int heading;
    public int turnCooldown = 0;
    public Random random = new Random();
    public short trackIndex;
    public int distance2;
    public int startX = 256;
    public int startY = 768;
    public int colorNear = 0xFA5A00;
    public int colorFar = 0xFF7300;
    public int startHeading = 180;
    public RingBuffer trail = new RingBuffer(30);
    public boolean collided = false;
    public int countdown = 0;
    public int frameIndex2 = 0;
    public static int globalTime = 0;
    private int[] deltaPosition = new int[4];
    private int[] projected = new int[2];

    public static final byte[] frame0 = {0};
    public static final byte[] frame1 = {1};
    public static final byte[] frame2 = {2};
    public static final byte[] frame3 = {3};
    public static final byte[] frame4 = {4};
    public static final byte[] frame5 = {5};
    public static final byte[] frame6 = {6};
    public static final byte[] frame7 = {7};
    public static final int[] scaleTable = {200};
    public static final byte[] frameOrder = {0, 1, 2, 3, 4};
    public static final int[] finishScale = {200};

    public final void reset() {
        super.reset();
        state = 1;
        this.frameIndex = startX;
        this.frameCount = startY;
        heading = startHeading;
        trail.clear();
        if (heading == 0 || heading == 180) {
            trail.add(frameIndex, frameCount, frameIndex, frameCount, colorNear);
        } else {
            trail.add(frameIndex, frameCount, frameIndex, frameCount, colorFar);
        }
        turnCooldown = 0;
        distance2 = 0;
        trackIndex = 0;
        sprite = HelloGameMain.carSprites[frameIndex2];
        values = scaleTable;
        data = frame0;
        sprite.looping = 1;
    }

    public final void advance(int delta) {
        super.advance(delta);
        chooseTurn();
        distance2 = spacing + globalTime + HelloMidlet.gameMain.difficultyOffset;
        deltaPosition =
                HelloMidlet.gameMain.rotatePoint(0, distance2, heading);
        if (state != 2 && state != 3) {
            frameIndex -= deltaPosition[0];
            frameCount += deltaPosition[1];
        }
        if (turnCooldown > 0) {
            turnCooldown--;
        }
        // wrap around the edges of the world
        if (frameIndex >= 0x1000000) frameIndex = -16777216;
        if (frameIndex <= -16777216) frameIndex = 0x1000000;
        if (frameCount >= 0x1000000) frameCount = -16777216;
        if (frameCount <= -16777216) frameCount = 0x1000000;
        trail.replaceLast(frameIndex, frameCount);
        collided =
                HelloMidlet.gameMain.collidesWithLines(-14, 1, 14, 40, frameIndex, frameCount, heading, false);
        if ((collided || state == 2) && state != 3) {
            enterFinish();
        }
    }

    // probes ahead and to both sides and turns away from obstacles
    private void chooseTurn() {
        boolean aheadBlocked =
                HelloMidlet.gameMain.collidesWithLines(-14, 1, 14, 40 + spacing * (laneOffset + 3), frameIndex, frameCount, heading, false);
        boolean leftBlocked =
                HelloMidlet.gameMain.collidesWithLines(-40 - spacing * (laneOffset + 1), 1, -1, 14, frameIndex, frameCount, heading, false);
        boolean rightBlocked =
                HelloMidlet.gameMain.collidesWithLines(40 + spacing * (laneOffset + 1), 1, 1, 14, frameIndex, frameCount, heading, false);
        if (aheadBlocked) {
            if (!leftBlocked && !rightBlocked) {
                boolean farLeft =
                        HelloMidlet.gameMain.collidesWithLines(-80 - spacing * (laneOffset + 1), 1, -1, 14, frameIndex, frameCount, heading, false);
                boolean farRight =
                        HelloMidlet.gameMain.collidesWithLines(80 + spacing * (laneOffset + 1), 1, 1, 14, frameIndex, frameCount, heading, false);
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
                        HelloMidlet.gameMain.collidesWithLines(-80 - spacing * (laneOffset + 1), 1, -1, 14, frameIndex, frameCount, heading, false);
                boolean farRight =
                        HelloMidlet.gameMain.collidesWithLines(80 + spacing * (laneOffset + 1), 1, 1, 14, frameIndex, frameCount, heading, false);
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

    private void enterFinish() {
        state = 2;
        values = finishScale;
        data = frameOrder;
        sprite = HelloGameMain.explosionSprite;
        sprite.looping = 0;
        if (countdown == 0) {
            countdown = 50;
            distance = 0;
        }
        if (countdown == 1) {
            trail.clear();
            countdown = 0;
            state = 3;
        }
        if (countdown > 1) countdown--;
    }

    private void turn(char direction) {
        byte s = state;
        if (s == 3 || s == 2) return;
        if (direction == 'l' && turnCooldown == 0) {
            heading -= 90;
            if (heading < 0) heading += 360;
            if (heading == 0 || heading == 180) {
                trail.add(frameIndex, frameCount, frameIndex, frameCount, colorNear);
            } else {
                trail.add(frameIndex, frameCount, frameIndex, frameCount, colorFar);
            }
            turnCooldown = laneOffset;
        } else if (direction == 'r' && turnCooldown == 0) {
            heading += 90;
            if (heading >= 360) heading = 0;
            if (heading == 0 || heading == 180) {
                trail.add(frameIndex, frameCount, frameIndex, frameCount, colorNear);
            } else {
                trail.add(frameIndex, frameCount, frameIndex, frameCount, colorFar);
            }
            turnCooldown = laneOffset;
        }
    }

    public final void paint(Graphics g) {
        if (state == 3) return;
        int unused = 0;
        int visitedBonus = 0;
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
            if (angle < 67 && angle >= 22) {
                data = frame1;
                unused = 19;
            }
        } else {
            data = frame0;
            unused = 19;
        }
        if (angle < 112 && angle >= 67) {
            data = frame2;
            unused = 19;
            visitedBonus = 3;
        }
        if (angle < 157 && angle >= 112) {
            data = frame3;
            unused = 19;
            visitedBonus = 8;
        }
        if (angle < 202 && angle >= 157) {
            data = frame4;
            unused = 19;
            visitedBonus = 11;
        }
        if (angle < 247 && angle >= 202) {
            data = frame5;
            unused = -19;
            visitedBonus = 8;
        }
        if (angle < 292 && angle >= 247) {
            data = frame6;
            unused = -19;
        }
        if (angle < 337 && angle >= 292) {
            data = frame7;
            unused = -19;
        }
        int xOffset = unused - 29;
        int worldX = frameIndex - HelloMidlet.gameMain.getCameraX();
        int worldY = frameCount - HelloMidlet.gameMain.getCameraY();
        projected =
                HelloMidlet.gameMain.rotatePoint(worldX, worldY, HelloMidlet.gameMain.getCameraHeading());
        int projX = projected[0];
        int projY = projected[1];
        int lodTier = 0;
        // choose a smaller sprite set the farther away the car is
        if (projY != 0) {
            int screenY = 16640 / projY;
            if (screenY >= 38) {
                lodTier = 1;
                sprite = HelloGameMain.carSprites[frameIndex2];
            }
            if (22 <= screenY && screenY < 38) {
                lodTier = 2;
                sprite = HelloGameMain.carSpritesFrame2[frameIndex2];
            }
            if (screenY < 22) {
                lodTier = 3;
                sprite = HelloGameMain.carSpritesFrame3[frameIndex2];
            }
        }
        if (state == 2 || state == 3) {
            lodTier = 1;
            data = frameOrder;
            sprite = HelloGameMain.explosionSprite;
            xOffset = 0;
        }
        if (lodTier == 2) {
            visitedBonus += 17;
            xOffset = xOffset * 179 >> 8;
        }
        if (lodTier == 3) {
            visitedBonus += 28;
            xOffset >>= 1;
        }
        if (sprite.frameDurations != values || sprite.frameIndices != data) {
            sprite.setFrames(values, data);
        }
        if (HelloGameMain.nearPlane < projY && projY < HelloGameMain.farPlane && projY != 0 && -HelloGameMain.viewHalfWidth < projX && projX < HelloGameMain.viewHalfWidth) {
            // perspective projection onto the 240x320 screen
            int castedX = projX * 160;
            int screenXCol =
                    castedX / projY + 120;
            int screenYRow = 40960 / projY + 120;
            int fixedPointX = (screenXCol + xOffset) * 256 >> 8;
            int fixedPointY = (screenYRow + -55 + visitedBonus) * 256 >> 8;
            boolean onTrack = true;
            if (sprite.frameIndices == frameOrder && distance >= finishScale[0] * 5) {
                onTrack = false;
            }
            if (onTrack) {
                sprite.draw(g, fixedPointX, fixedPointY, distance);
            }
        }
    }
}
