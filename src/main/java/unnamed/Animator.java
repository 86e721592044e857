/*
 * Holds a sprite's position and animation timing tables; reset zeroes position and time and drops
 * the tables, advance accumulates elapsed time.
 */
package unnamed;

public abstract class Animator {
    public int posX;
    public int posY;
    public Animation sprite;
    public int animTime;
    public int[] frameDurations;
    public byte[] frameIndices;
    public byte state;

    public void reset() {
        posX = 0;
        posY = 0;
        animTime = 0;
        frameDurations = null;
        frameIndices = null;
    }

    public void advance(int delta) {
        animTime += delta;
    }
}
