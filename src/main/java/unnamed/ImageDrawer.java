package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helper for drawing part of an image without any transform.
 */
public final class ImageDrawer {

    /**
     * Short-form {@code Graphics.drawRegion} call that always passes
     * {@code transform = 0}.
     *
     * @param g           the graphics context to draw into.
     * @param source      the source image.
     * @param srcX        source-region X.
     * @param srcY        source-region Y.
     * @param srcWidth    source-region width in pixels.
     * @param srcHeight   source-region height in pixels.
     * @param destX       destination X on the graphics context.
     * @param destY       destination Y on the graphics context.
     */
    public static void drawRegion(
            javax.microedition.lcdui.Graphics g,
            Image source,
            int srcX, int srcY, int srcWidth, int srcHeight,
            int destX, int destY) {

        // A transform of 0 draws the region without rotation or mirroring. An anchor of 0 is the
        // same as TOP | LEFT, so destX and destY give the top-left corner.
        g.drawRegion(source, srcX, srcY, srcWidth, srcHeight, 0, destX, destY, 0);
    }
}
