package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Animator {
   public static final byte[] frameEast = new byte[]{0};
   public static final byte[] frameNorthEast = new byte[]{1};
   public static final byte[] frameNorth = new byte[]{2};
   public static final byte[] frameNorthWest = new byte[]{3};
   public static final byte[] frameWest = new byte[]{4};
   public static final byte[] frameSouthWest = new byte[]{5};
   public static final byte[] frameSouth = new byte[]{6};
   public static final byte[] frameSouthEast = new byte[]{7};
   public static final byte[] allFrames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
   public static final int[] fireInterval = new int[]{200};
   public static final int[] spinCycle = new int[]{220};
   public static int animOffset = 0;
   public int actionDelay = 12;
   public static final byte[] idleFrames = new byte[]{0, 1, 2, 3, 4};
   public static final int[] attackCycle = new int[]{200};
   public static int screenX;
   public static int screenY;
   public static int heading;
   public static int targetHeading;
   public static int turnCooldown;
   public static boolean turnLatch = false;
   public short phase;
   public int actionTimer;
   public RingBuffer trail = new RingBuffer(30);
   public static boolean collided = false;
   public static int attackStep = 0;
   public char pendingKey = 32;
   public int actionCooldown = 0;
   public boolean actionPending = false;
   public int levelIndex = 0;
   public int bodyColor = '\uaa00';
   public int accentColor = '\uff00';
   public boolean trailHidden = false;
   private int[] offsetBuffer = new int[4];

   public final void reset() {
      super.reset();
      this.state = 1;
      this.frameIndex = 10;
      this.frameCount = -HelloGameMain.arenaSize + 768;
      heading = 0;
      targetHeading = 0;
      this.levelIndex = HelloGameMain.spareInt;
      if (this.levelIndex == 0) {
         this.bodyColor = 8307483;
         this.accentColor = 10604585;
      }

      if (this.levelIndex == 1) {
         this.bodyColor = 1075940;
         this.accentColor = 2789348;
      }

      if (this.levelIndex == 2) {
         this.bodyColor = 10488523;
         this.accentColor = 13052368;
      }

      if (this.levelIndex == 3) {
         this.bodyColor = 16407040;
         this.accentColor = 16741120;
      }

      this.trail.clear();
      RingBuffer buffer;
      int startX;
      int startY;
      int endX;
      int endY;
      int color;
      if (heading == 0 || heading == 180) {
         buffer = this.trail;
         startX = this.frameIndex;
         startY = this.frameCount;
         endX = this.frameIndex;
         endY = this.frameCount;
         color = this.bodyColor;
      } else {
         buffer = this.trail;
         startX = this.frameIndex;
         startY = this.frameCount;
         endX = this.frameIndex;
         endY = this.frameCount;
         color = this.accentColor;
      }

      buffer.add(startX, startY, endX, endY, color);
      screenX = super.frameIndex;
      screenY = super.frameCount;
      turnCooldown = 0;
      this.actionTimer = 0;
      this.phase = 0;
      this.actionCooldown = 0;
      this.sprite = HelloGameMain.carSprites[this.levelIndex];
      super.values = fireInterval;
      super.data = frameEast;
      this.sprite.looping = 1;
      attackStep = 0;
      animOffset = this.levelIndex * 3;
      this.actionDelay = 12;
      HelloMidlet.gameMain.setPlayerLabel(' ', 0, false);
      HelloGameMain.activeEffects = 0;
   }

   public final void advance(int dt) {
      super.advance(dt);
      this.actionTimer = this.actionDelay + animOffset;
      this.offsetBuffer = HelloMidlet.gameMain.rotatePoint(0, this.actionTimer, heading);
      if (this.state != 2) {
         super.frameIndex -= this.offsetBuffer[0];
         super.frameCount += this.offsetBuffer[1];
      }

      int turnDiff;
      if ((turnDiff = targetHeading - heading) >= 360) {
         turnDiff %= 360;
      }

      while(turnDiff < 0) {
         turnDiff += 360;
      }

      if (turnCooldown > 0) {
         --turnCooldown;
      } else if (turnDiff > 0 && turnDiff <= 180) {
         targetHeading -= 10;
      } else if (turnDiff > 180 && turnDiff < 360) {
         targetHeading += 10;
      }

      // wrap the position around the playfield bounds
      if (super.frameIndex >= 16777216) {
         super.frameIndex = -16777216;
      }

      if (super.frameIndex <= -16777216) {
         super.frameIndex = 16777216;
      }

      if (super.frameCount >= 16777216) {
         super.frameCount = -16777216;
      }

      if (super.frameCount <= -16777216) {
         super.frameCount = 16777216;
      }

      this.offsetBuffer = HelloMidlet.gameMain.rotatePoint(-20, -305, -targetHeading);
      screenX = super.frameIndex + this.offsetBuffer[0];
      screenY = super.frameCount + this.offsetBuffer[1];
      if (!this.trailHidden) {
         this.trail.replaceLast(super.frameIndex, super.frameCount);
      }

      collided = HelloMidlet.gameMain.collidesWithLines(-14, 1, 14, 40, super.frameIndex, super.frameCount, heading, true);
      if (collided || this.state == 2) {
         this.beginAttack();
      }

      PlayerCar.globalTime = 0;
      this.trailHidden = false;
      if (this.actionPending) {
         if (this.pendingKey == 'A') {
            PlayerCar.globalTime = -6;
         }

         if (this.pendingKey == 'B') {
            this.actionDelay = 24;
         }

         char key;
         if ((key = this.pendingKey) == 'C') {
            HelloMidlet.gameMain.player.trail.clear();
         }

         if (key == 'D') {
            this.actionDelay = (12 - animOffset) / 2;
         }

         if (key == 'E') {
            this.trailHidden = true;
         }

         if (this.actionCooldown > 0) {
            --this.actionCooldown;
         } else {
            if (this.pendingKey == 'E' || this.pendingKey == 'C') {
               RingBuffer buffer;
               int startX;
               int startY;
               int endX;
               int endY;
               int color;
               if (heading == 0 || heading == 180) {
                  buffer = this.trail;
                  startX = this.frameIndex;
                  startY = this.frameCount;
                  endX = this.frameIndex;
                  endY = this.frameCount;
                  color = this.bodyColor;
               } else {
                  buffer = this.trail;
                  startX = this.frameIndex;
                  startY = this.frameCount;
                  endX = this.frameIndex;
                  endY = this.frameCount;
                  color = this.accentColor;
               }

               buffer.add(startX, startY, endX, endY, color);
            }

            this.actionPending = false;
            this.pendingKey = ' ';
         }
      }

      if (!this.actionPending) {
         this.actionDelay = 12;
      }

   }

   private void beginAttack() {
      if (attackStep == 0) {
         this.distance = 0;
         attackStep = 50;
      }

      if (this.distance > attackCycle[0] * 10) {
         attackStep = 1;
      }

      this.state = 2;
      super.values = attackCycle;
      super.data = idleFrames;
      this.sprite = HelloGameMain.explosionSprite;
      this.sprite.looping = 0;
   }

   public final void handleInput(int keys) {
      byte currentState;
      if ((currentState = this.state) != 3 && currentState != 2) {
         if (HelloMidlet.gameMain.countdown > 20) {
            return;
         }

         if ((keys & 64) == 0 && (keys & 2) == 0) {
            if ((keys & 4) != 0 && !turnLatch) {
               heading -= 90;
               if (heading < 0) {
                  heading += 360;
               }

               turnLatch = true;
               if (!this.trailHidden) {
                  RingBuffer buffer;
                  int startX;
                  int startY;
                  int endX;
                  int endY;
                  int color;
                  if (heading == 0 || heading == 180) {
                     buffer = this.trail;
                     startX = this.frameIndex;
                     startY = this.frameCount;
                     endX = this.frameIndex;
                     endY = this.frameCount;
                     color = this.bodyColor;
                  } else {
                     buffer = this.trail;
                     startX = this.frameIndex;
                     startY = this.frameCount;
                     endX = this.frameIndex;
                     endY = this.frameCount;
                     color = this.accentColor;
                  }

                  buffer.add(startX, startY, endX, endY, color);
               }

               turnCooldown = 0;
            } else if ((keys & 32) != 0 && !turnLatch) {
               heading += 90;
               if (heading >= 360) {
                  heading = 0;
               }

               turnLatch = true;
               if (!this.trailHidden) {
                  RingBuffer buffer;
                  int startX;
                  int startY;
                  int endX;
                  int endY;
                  int color;
                  if (heading == 0 || heading == 180) {
                     buffer = this.trail;
                     startX = this.frameIndex;
                     startY = this.frameCount;
                     endX = this.frameIndex;
                     endY = this.frameCount;
                     color = this.bodyColor;
                  } else {
                     buffer = this.trail;
                     startX = this.frameIndex;
                     startY = this.frameCount;
                     endX = this.frameIndex;
                     endY = this.frameCount;
                     color = this.accentColor;
                  }

                  buffer.add(startX, startY, endX, endY, color);
               }

               turnCooldown = 0;
            } else if ((keys & 256) != 0 && !this.actionPending) {
               this.actionPending = true;
            }
         }

         if ((keys & 32) == 0 && (keys & 4) == 0) {
            turnLatch = false;
         }
      }

   }

   public final void render(Graphics g) {
      int headingDiff = 0;

      int adjustedHeading;
      for(adjustedHeading = heading - targetHeading; adjustedHeading < 0; adjustedHeading += 360) {
      }

      if (adjustedHeading >= 360) {
         adjustedHeading %= 360;
      }

      if (adjustedHeading >= 337 || adjustedHeading < 22) {
         super.data = frameEast;
         headingDiff = 19;
      }

      if (adjustedHeading >= 22 && adjustedHeading < 60) {
         super.data = frameNorthEast;
         headingDiff = 19;
      }

      if (adjustedHeading >= 60 && adjustedHeading < 112) {
         super.data = frameNorth;
         headingDiff = 19;
      }

      if (adjustedHeading >= 112 && adjustedHeading < 157) {
         super.data = frameNorthWest;
         headingDiff = 19;
      }

      if (adjustedHeading >= 157 && adjustedHeading < 202) {
         super.data = frameWest;
         headingDiff = 19;
      }

      if (adjustedHeading >= 202 && adjustedHeading < 247) {
         super.data = frameSouthWest;
         headingDiff = -19;
      }

      if (adjustedHeading >= 247 && adjustedHeading < 301) {
         super.data = frameSouth;
         headingDiff = -19;
      }

      if (adjustedHeading >= 301 && adjustedHeading < 337) {
         super.data = frameSouthEast;
         headingDiff = -19;
      }

      if (this.state == 2 || this.state == 3) {
         super.data = idleFrames;
         headingDiff = 0;
      }

      if (this.sprite.frameDurations != super.values || this.sprite.frameIndices != super.data) {
         this.sprite.setFrames(super.values, super.data);
      }

      if (this.sprite.frameIndices != idleFrames || this.distance < attackCycle[0] * 5) {
         this.sprite.draw(g, (101 + headingDiff) * 256 >> 8, 200, this.distance);
      }

   }

   public final void switchAnimation(int id) {
      this.sprite = HelloGameMain.carSprites[id];
      super.values = spinCycle;
      super.data = allFrames;
      this.sprite.looping = 1;
   }

   public final void advance2(int dt) {
      super.advance(dt);
   }

   public final void drawAt(Graphics g, int screenX, int screenY) {
      if (this.sprite.frameDurations != super.values || this.sprite.frameIndices != super.data) {
         this.sprite.setFrames(super.values, super.data);
      }

      int frameCycle = this.distance % (spinCycle[0] * 8) / spinCycle[0];
      int headingDiff = 0;
      if (frameCycle == 0) {
         headingDiff = 23;
      }

      if (frameCycle == 1) {
         headingDiff = 9;
      }

      if (frameCycle == 2) {
         headingDiff = 2;
      }

      if (frameCycle == 3) {
         headingDiff = 10;
      }

      if (frameCycle == 4) {
         headingDiff = 23;
      }

      if (frameCycle == 5) {
         headingDiff = 10;
      }

      if (frameCycle == 6) {
         headingDiff = 2;
      }

      if (frameCycle == 7) {
         headingDiff = 9;
      }

      this.sprite.draw(g, screenX + (headingDiff * 256 >> 8), screenY, this.distance);
   }
}
