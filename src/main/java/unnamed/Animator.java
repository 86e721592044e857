package unnamed;

public abstract class Animator {
    public int frameIndex;
    public int frameCount;
    public Animation sprite;
    public int distance;
    public int[] values;
    public byte[] data;
    public byte state;

    public void reset() {
        frameIndex = 0;
        frameCount = 0;
        distance = 0;
        values = null;
        data = null;
    }

    public void advance(int delta) {
        distance += delta;
    }
}
