/*
 * Player car that moves in 90-degree steps across a wrapping field, leaves a trail of segments in
 * a RingBuffer and explodes when it hits lines. Input changes the heading. advance moves the car,
 * turns a separate camera heading toward it 10 degrees per tick, derives the camera position,
 * extends the trail, tests for collisions and applies the active powerup. render picks one of
 * eight direction frames from the heading relative to the camera. Heading, camera, latch and
 * collision values are static, so every instance shares them.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class PlayerSprite extends Animator {
   /**
    * Each one-element array selects a single sheet frame; render and drawAt compare these arrays
    * by reference to decide whether the sprite needs new frames.
    */
   public static final byte[] frameEast = new byte[]{0};
   public static final byte[] frameNorthEast = new byte[]{1};
   public static final byte[] frameNorth = new byte[]{2};
   public static final byte[] frameNorthWest = new byte[]{3};
   public static final byte[] frameWest = new byte[]{4};
   public static final byte[] frameSouthWest = new byte[]{5};
   public static final byte[] frameSouth = new byte[]{6};
   public static final byte[] frameSouthEast = new byte[]{7};
   public static final byte[] allFrames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
   public static final int[] frameTime = new int[]{200};
   public static final int[] spinCycle = new int[]{220};
   /**
    * Added to baseSpeed on each tick; reset sets it to three times the car index.
    */
   public static int speedBonus = 0;
   public int baseSpeed = 12;
   public static final byte[] explosionFrames = new byte[]{0, 1, 2, 3, 4};
   public static final int[] explosionTime = new int[]{200};
   public static int cameraX;
   public static int cameraY;
   public static int heading;
   public static int cameraHeading;
   public static int turnCooldown;
   public static boolean turnLatch = false;
   public short phase;
   public int speed;
   public RingBuffer trail = new RingBuffer(30);
   public static boolean collided = false;
   public static int explosionStep = 0;
   public char powerupType = ' ';
   public int powerupTime = 0;
   public boolean powerupActive = false;
   public int carIndex = 0;
   public int bodyColor = 0xAA00;
   public int accentColor = 0xFF00;
   public boolean trailHidden = false;
   private int[] offsetBuffer = new int[4];

   public final void reset() {
      super.reset();
      // State 1 is the running state here; explode sets 2, and handleInput ignores keys in states
      // 2 and 3.
      this.state = 1;
      this.posX = 10;
      this.posY = -HelloGameMain.arenaSize + 768;
      heading = 0;
      cameraHeading = 0;
      this.carIndex = HelloGameMain.selectedCar;
      // A car index outside 0 to 3 keeps the colours it already had.
      if (this.carIndex == 0) {
         this.bodyColor = 8307483;
         this.accentColor = 10604585;
      }

      if (this.carIndex == 1) {
         this.bodyColor = 1075940;
         this.accentColor = 2789348;
      }

      if (this.carIndex == 2) {
         this.bodyColor = 10488523;
         this.accentColor = 13052368;
      }

      if (this.carIndex == 3) {
         this.bodyColor = 16407040;
         this.accentColor = 16741120;
      }

      this.trail.clear();
      // Segments get bodyColor while the heading is 0 or 180 and accentColor otherwise. Each new
      // segment starts as a zero-length point at the car, and advance then updates it with
      // replaceLast as the car moves.
      if (heading == 0 || heading == 180) {
         this.trail.add(this.posX, this.posY, this.posX, this.posY, this.bodyColor);
      } else {
         this.trail.add(this.posX, this.posY, this.posX, this.posY, this.accentColor);
      }
      cameraX = super.posX;
      cameraY = super.posY;
      turnCooldown = 0;
      this.speed = 0;
      this.phase = 0;
      this.powerupTime = 0;
      this.sprite = HelloGameMain.carSprites[this.carIndex];
      super.frameDurations = frameTime;
      super.frameIndices = frameEast;
      this.sprite.looping = 1;
      explosionStep = 0;
      // E.g. car 2 gets a bonus of 6, so its speed per tick is 12 + 6 = 18.
      speedBonus = this.carIndex * 3;
      this.baseSpeed = 12;
      HelloMidlet.gameMain.setPlayerPowerup(' ', 0, false);
      HelloGameMain.activeEffects = 0;
   }

   public final void advance(int dt) {
      super.advance(dt);
      this.speed = this.baseSpeed + speedBonus;
      // rotatePoint turns the forward vector (0, speed) by the heading; x is subtracted and y
      // added to move the car.
      this.offsetBuffer = HelloMidlet.gameMain.rotatePoint(0, this.speed, heading);
      // An exploding car stays where it is.
      if (this.state != 2) {
         super.posX -= this.offsetBuffer[0];
         super.posY += this.offsetBuffer[1];
      }

      // The difference is brought into 0..359; e.g. camera 0 and heading 90 give -90, then 270, so
      // the camera turns +10 per tick until the two match and the difference is 0.
      int turnDiff = cameraHeading - heading;
      if (turnDiff >= 360) {
         turnDiff %= 360;
      }

      while(turnDiff < 0) {
         turnDiff += 360;
      }

      // While turnCooldown is positive the camera heading holds still; both turn handlers set it
      // to 0.
      if (turnCooldown > 0) {
         --turnCooldown;
      } else if (turnDiff > 0 && turnDiff <= 180) {
         cameraHeading -= 10;
      } else if (turnDiff > 180 && turnDiff < 360) {
         cameraHeading += 10;
      }

      // wrap the position around the playfield bounds
      if (super.posX >= 16777216) {
         super.posX = -16777216;
      } else if (super.posX <= -16777216) {
         super.posX = 16777216;
      }

      if (super.posY >= 16777216) {
         super.posY = -16777216;
      } else if (super.posY <= -16777216) {
         super.posY = 16777216;
      }

      // The camera sits at a fixed offset from the car, rotated by the negated camera heading.
      this.offsetBuffer = HelloMidlet.gameMain.rotatePoint(-20, -305, -cameraHeading);
      cameraX = super.posX + this.offsetBuffer[0];
      cameraY = super.posY + this.offsetBuffer[1];
      if (!this.trailHidden) {
         this.trail.replaceLast(super.posX, super.posY);
      }

      // Once state is 2, explode runs on every tick, so its timer check keeps being made.
      collided = HelloMidlet.gameMain.collidesWithLines(-14, 1, 14, 40, super.posX, super.posY, heading, true);
      if (collided || this.state == 2) {
         this.explode();
      }

      // speedModifier and trailHidden are cleared each tick and set again only while a powerup
      // stays active.
      PlayerCar.speedModifier = 0;
      this.trailHidden = false;
      if (this.powerupActive) {
         if (this.powerupType == 'A') {
            PlayerCar.speedModifier = -6;
         }

         if (this.powerupType == 'B') {
            this.baseSpeed = 24;
         }

         if (this.powerupType == 'C') {
            HelloMidlet.gameMain.player.trail.clear();
         }

         if (this.powerupType == 'D') {
            // D halves what remains after the bonus; e.g. car 1 has bonus 3, so baseSpeed is (12 -
            // 3) / 2 = 4 and the total speed is 7.
            this.baseSpeed = (12 - speedBonus) / 2;
         }

         if (this.powerupType == 'E') {
            this.trailHidden = true;
         }

         // powerupTime counts down once per tick. At zero the powerup ends, and after E or C a new
         // trail segment starts at the car so the trail carries on.
         if (this.powerupTime > 0) {
            --this.powerupTime;
         } else {
            if (this.powerupType == 'E' || this.powerupType == 'C') {
               if (heading == 0 || heading == 180) {
                  this.trail.add(this.posX, this.posY, this.posX, this.posY, this.bodyColor);
               } else {
                  this.trail.add(this.posX, this.posY, this.posX, this.posY, this.accentColor);
               }
            }

            this.powerupActive = false;
            this.powerupType = ' ';
         }
      }

      // Puts the speed back to normal after B or D end.
      if (!this.powerupActive) {
         this.baseSpeed = 12;
      }

   }

   private void explode() {
      // The first call starts the explosion timer. explosionStep becomes 1 once animTime passes
      // ten times the explosion frame time, that is 2000.
      if (explosionStep == 0) {
         this.animTime = 0;
         explosionStep = 50;
      }

      if (this.animTime > explosionTime[0] * 10) {
         explosionStep = 1;
      }

      this.state = 2;
      super.frameDurations = explosionTime;
      super.frameIndices = explosionFrames;
      this.sprite = HelloGameMain.explosionSprite;
      // The explosion plays once and does not loop.
      this.sprite.looping = 0;
   }

   public final void handleInput(int keys) {
      if (this.state != 3 && this.state != 2) {
         // Keys are ignored while the game's countdown is above 20.
         if (HelloMidlet.gameMain.countdown > 20) {
            return;
         }

         // Turns happen only while neither up nor down is held. turnLatch allows one 90-degree
         // turn per press and clears only after both left and right are released.
         if ((keys & GameCanvas.DOWN_PRESSED) == 0 && (keys & GameCanvas.UP_PRESSED) == 0) {
            if ((keys & GameCanvas.LEFT_PRESSED) != 0 && !turnLatch) {
               heading -= 90;
               if (heading < 0) {
                  heading += 360;
               }

               turnLatch = true;
               if (!this.trailHidden) {
                  if (heading == 0 || heading == 180) {
                     this.trail.add(this.posX, this.posY, this.posX, this.posY, this.bodyColor);
                  } else {
                     this.trail.add(this.posX, this.posY, this.posX, this.posY, this.accentColor);
                  }
               }

               turnCooldown = 0;
            } else if ((keys & GameCanvas.RIGHT_PRESSED) != 0 && !turnLatch) {
               heading += 90;
               if (heading >= 360) {
                  // The heading stays at 0, 90, 180 or 270, so 270 + 90 wraps to 0.
                  heading = 0;
               }

               turnLatch = true;
               if (!this.trailHidden) {
                  if (heading == 0 || heading == 180) {
                     this.trail.add(this.posX, this.posY, this.posX, this.posY, this.bodyColor);
                  } else {
                     this.trail.add(this.posX, this.posY, this.posX, this.posY, this.accentColor);
                  }
               }

               turnCooldown = 0;
            } else if ((keys & GameCanvas.FIRE_PRESSED) != 0 && !this.powerupActive) {
               this.powerupActive = true;
            }
         }

         if ((keys & GameCanvas.RIGHT_PRESSED) == 0 && (keys & GameCanvas.LEFT_PRESSED) == 0) {
            turnLatch = false;
         }
      }

   }

   public final void render(Graphics g) {
      int xOffset = 0;

      // The heading relative to the camera is brought into 0..359 and sorted into eight sectors;
      // e.g. heading 90 and camera 0 give 90, which selects frameNorth. Sectors from 202 to 336
      // shift the sprite 19 pixels left instead of right.
      int adjustedHeading = heading - cameraHeading;
      while(adjustedHeading < 0) {
         adjustedHeading += 360;
      }

      if (adjustedHeading >= 360) {
         adjustedHeading %= 360;
      }

      if (adjustedHeading >= 337 || adjustedHeading < 22) {
         super.frameIndices = frameEast;
         xOffset = 19;
      }

      if (adjustedHeading >= 22 && adjustedHeading < 60) {
         super.frameIndices = frameNorthEast;
         xOffset = 19;
      }

      if (adjustedHeading >= 60 && adjustedHeading < 112) {
         super.frameIndices = frameNorth;
         xOffset = 19;
      }

      if (adjustedHeading >= 112 && adjustedHeading < 157) {
         super.frameIndices = frameNorthWest;
         xOffset = 19;
      }

      if (adjustedHeading >= 157 && adjustedHeading < 202) {
         super.frameIndices = frameWest;
         xOffset = 19;
      }

      if (adjustedHeading >= 202 && adjustedHeading < 247) {
         super.frameIndices = frameSouthWest;
         xOffset = -19;
      }

      if (adjustedHeading >= 247 && adjustedHeading < 301) {
         super.frameIndices = frameSouth;
         xOffset = -19;
      }

      if (adjustedHeading >= 301 && adjustedHeading < 337) {
         super.frameIndices = frameSouthEast;
         xOffset = -19;
      }

      // States 2 and 3 replace the direction frame with the explosion frames, drawn with no
      // offset.
      if (this.state == 2 || this.state == 3) {
         super.frameIndices = explosionFrames;
         xOffset = 0;
      }

      // setFrames runs only when the wanted arrays differ by reference, because it recomputes the
      // cycle time.
      if (this.sprite.frameDurations != super.frameDurations || this.sprite.frameIndices != super.frameIndices) {
         this.sprite.setFrames(super.frameDurations, super.frameIndices);
      }

      // The explosion is drawn only while animTime is below 1000 (200 * 5), and nothing is drawn
      // after that. (101 + xOffset) * 256 >> 8 equals 101 + xOffset for these values.
      if (this.sprite.frameIndices != explosionFrames || this.animTime < explosionTime[0] * 5) {
         this.sprite.draw(g, (101 + xOffset) * 256 >> 8, 200, this.animTime);
      }

   }

   /**
    * Makes the given car's sprite loop through all eight frames at 220 per frame.
    */
   public final void switchAnimation(int id) {
      this.sprite = HelloGameMain.carSprites[id];
      super.frameDurations = spinCycle;
      super.frameIndices = allFrames;
      this.sprite.looping = 1;
   }

   /**
    * Advances only the animation clock, without the movement, collision and powerup steps of
    * advance.
    */
   public final void advanceAnimation(int dt) {
      super.advance(dt);
   }

   public final void drawAt(Graphics g, int screenX, int screenY) {
      if (this.sprite.frameDurations != super.frameDurations || this.sprite.frameIndices != super.frameIndices) {
         this.sprite.setFrames(super.frameDurations, super.frameIndices);
      }

      // frameCycle is the current frame of the 1760-long spin; e.g. animTime 500 gives 500 % 1760
      // / 220 = 2, so the offset is 2. Each frame has its own horizontal shift.
      int frameCycle = this.animTime % (spinCycle[0] * 8) / spinCycle[0];
      int xOffset = 0;
      if (frameCycle == 0) {
         xOffset = 23;
      }

      if (frameCycle == 1) {
         xOffset = 9;
      }

      if (frameCycle == 2) {
         xOffset = 2;
      }

      if (frameCycle == 3) {
         xOffset = 10;
      }

      if (frameCycle == 4) {
         xOffset = 23;
      }

      if (frameCycle == 5) {
         xOffset = 10;
      }

      if (frameCycle == 6) {
         xOffset = 2;
      }

      if (frameCycle == 7) {
         xOffset = 9;
      }

      this.sprite.draw(g, screenX + (xOffset * 256 >> 8), screenY, this.animTime);
   }
}
