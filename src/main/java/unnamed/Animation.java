/*
 * Draws frames cut from a sprite-sheet image, choosing the frame from elapsed time. setFrames
 * stores the per-frame durations and an optional sequence of sheet frames, and precomputes the
 * total cycle time. draw turns a time into a frame and copies that cell to the screen. Frames
 * without their own duration entry reuse the last one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
   public byte[] frameIndices;
   public int[] frameDurations;
   public byte looping = 1;
   private Image image;
   public int frameWidth;
   public int frameHeight;
   private byte columns;
   private byte frameCount;
   private int totalTime;

   public Animation() {
   }

   public Animation(Image image, int frameW, int frameH) {
      this.setImage(image, frameW, frameH);
   }

   /**
    * Frames are read row by row in cells of frameW by frameH; e.g. a 96x64 image with 32x32 cells
    * gives 3 columns and 6 frames, both stored as bytes.
    */
   private int setImage(Image image, int frameW, int frameH) {
      if (image == null) {
         throw new RuntimeException("JMAnimation : image cannot be NULL!");
      } else {
         this.image = image;
         this.columns = (byte)(image.getWidth() / frameW);
         this.frameWidth = frameW;
         this.frameHeight = frameH;
         this.frameCount = (byte)(image.getWidth() * image.getHeight() / (frameW * frameH));
         return this.frameCount;
      }
   }

   public final void setFrames(int[] framesTime, byte[] frames) {
      if (framesTime != null && framesTime.length != 0) {
         if (frames != null) {
            this.totalTime = 0;

            int i;
            int durationIndex;
            for(i = 0; i < frames.length; ++i) {
               // frames past the end of framesTime reuse its last entry
               if (i >= framesTime.length) {
                  durationIndex = framesTime.length - 1;
               } else {
                  durationIndex = i;
               }

               this.totalTime += framesTime[durationIndex];
            }
         } else {
            this.totalTime = 0;

            for(int i = 0; i < framesTime.length; ++i) {
               this.totalTime += framesTime[i];
            }

            // Without a sequence every sheet frame plays, and frames past the end of framesTime
            // each take its last duration; e.g. durations {200} with 8 frames give 200 + 200*7 =
            // 1600.
            this.totalTime += framesTime[framesTime.length - 1] * (this.frameCount - framesTime.length);
         }

         this.frameDurations = framesTime;
         this.frameIndices = frames;
      } else {
         throw new RuntimeException("JMAnimation : framesTime cannot be NULL or zero-length!");
      }
   }

   public final void draw(Graphics g, int xc, int yc, int frameTime) {
      this.drawFrame(g, xc, yc, this.frameIndexAt(frameTime));
   }

   private void drawFrame(Graphics g, int xc, int yc, byte frame) {
      // With 3 columns, frame 4 sits at column 1, row 1.
      int frameX = frame % this.columns * this.frameWidth;
      int frameY = frame / this.columns * this.frameHeight;
      g.drawRegion(this.image, frameX, frameY, this.frameWidth, this.frameHeight, 0, xc, yc, 0);
   }

   private byte frameIndexAt(int currTime) {
      // Looping wraps the time into one cycle. A non-looping animation keeps counting past the end
      // and stays on the last frame, because the walk below runs out of frames.
      if (this.looping == 1 && currTime >= this.totalTime) {
         currTime %= this.totalTime;
      }

      byte index = 0;
      if (this.frameIndices == null) {
         // Subtracts durations until the time goes negative; the frame that made it negative is
         // current, hence index - 1. E.g. durations {200} and time 450 give 250, 50, -150, so
         // frame 2.
         for(; index < this.frameCount && currTime >= 0; ++index) {
            int durationIndex;
            if (index >= this.frameDurations.length) {
               durationIndex = this.frameDurations.length - 1;
            } else {
               durationIndex = index;
            }

            currTime -= this.frameDurations[durationIndex];
         }

         return (byte)(index - 1);
      } else {
         for(; index < this.frameIndices.length && currTime >= 0; ++index) {
            int durationIndex;
            if (index >= this.frameDurations.length) {
               durationIndex = this.frameDurations.length - 1;
            } else {
               durationIndex = index;
            }

            currTime -= this.frameDurations[durationIndex];
         }

         // Same walk over the sequence, returning the sheet frame stored at that position.
         return this.frameIndices[index - 1];
      }
   }
}
