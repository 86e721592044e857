/*
 * Collects drawable entries in parallel arrays, orders them by depth and draws them. A frame adds
 * entries, calls sortByDepth to fill order with indices from largest to smallest depth, then calls
 * drawAll. clear empties the buffer for the next frame. Type 0 entries are projected quads, and
 * type 1 hands drawing to the player's render.
 */
package unnamed;

import Hello.HelloMidlet;

import javax.microedition.lcdui.Graphics;

public final class SpriteBuffer {
    private int capacity;
    private int head;
    private int count;
    public int[] xs;
    public int[] ys;
    public int[] zs;
    public int[] x2s;
    public int[] y2s;
    public int[] z2s;
    public int[] colors;
    public int[] depths;
    public int[] types;
    public int[] order;

    public SpriteBuffer() {
        this(100);
    }

    public SpriteBuffer(int maxSize) {
        xs = new int[maxSize];
        ys = new int[maxSize];
        zs = new int[maxSize];
        x2s = new int[maxSize];
        y2s = new int[maxSize];
        z2s = new int[maxSize];
        colors = new int[maxSize];
        depths = new int[maxSize];
        types = new int[maxSize];
        order = new int[maxSize];
        capacity = maxSize;
        head = 0;
        count = 0;
    }

    /**
     * Writes into slot head, and head wraps to 0 at capacity. count stops at capacity, so once the
     * buffer is full each add overwrites the oldest slot: with capacity 100, the 101st add lands
     * in slot 0.
     */
    public final void add(int x, int y, int z, int x2, int y2, int z2, int color, int type) {
        xs[head] = x;
        ys[head] = y;
        zs[head] = z;
        x2s[head] = x2;
        y2s[head] = y2;
        z2s[head] = z2;
        colors[head] = color;
        types[head] = type;
        head++;
        count++;
        if (head >= capacity) {
            head = 0;
        }
        if (count >= capacity) {
            count = capacity;
        }
    }

    private void drawEntry(Graphics g, int i) {
        int type = types[i];

        if (type == 0) {
            g.setColor(colors[i]);
            xs[i] *= 160;

            // perspective projection onto the 240-wide screen
            int vx1 = (xs[i] / zs[i] + 120) * 256 >> 8;
            // Y is shifted left 8 before the divide by depth, while x was multiplied by 160; both
            // add 120, and the *256 >> 8 pair gives back the same value unless the product
            // overflows.
            int vy1 = ((ys[i] << 8) / zs[i] + 120) * 256 >> 8;
            int vy2 = ((ys[i] << 8) / z2s[i] + 120) * 256 >> 8;
            x2s[i] *= 160;
            int vx2 = (x2s[i] / z2s[i] + 120) * 256 >> 8;
            int vy3 = ((y2s[i] << 8) / zs[i] + 120) * 256 >> 8;
            int vy4 = ((y2s[i] << 8) / z2s[i] + 120) * 256 >> 8;

            // Both triangles share the vx1,vy1 to vx2,vy4 diagonal. Their vertex order flips when
            // the first edge projects to the right of the second.
            if (vx1 <= vx2) {
                g.fillTriangle(vx1, vy1, vx2, vy2, vx2, vy4);
                g.fillTriangle(vx1, vy1, vx2, vy4, vx1, vy3);
            } else {
                g.fillTriangle(vx1, vy1, vx2, vy4, vx2, vy2);
                g.fillTriangle(vx1, vy1, vx1, vy3, vx2, vy4);
            }
        }

        if (type == 1) {
            HelloMidlet.gameMain.player.render(g);
        }
    }

    /**
     * Squared distance of the midpoint in the x-z plane: x 2..6 and z 10..14 give midpoint (4,12),
     * so depth is 16+144=160.
     */
    private void computeDepth(int i) {
        int midx = xs[i] + x2s[i] >> 1;
        int midz = zs[i] + z2s[i] >> 1;
        depths[i] = midx * midx + midz * midz;
    }

    public final void sortByDepth() {
        int i;

        for (i = 0; i < count; ++i) {
            computeDepth(i);
            order[i] = i;
        }

        // Each pass moves the largest remaining depth into slot i. depths is swapped together with
        // order, so afterwards depths[k] belongs to entry order[k], not entry k.
        for (i = 0; i < count; ++i) {
            for (int j = i; j < count; ++j) {
                if (depths[i] < depths[j]) {
                    int tmpDepth = depths[i];

                    depths[i] = depths[j];
                    depths[j] = tmpDepth;

                    int tmpOrder = order[i];

                    order[i] = order[j];
                    order[j] = tmpOrder;
                }
            }
        }
    }

    public final void drawAll(Graphics g) {
        for (int i = 0; i < count; ++i) {
            drawEntry(g, order[i]);
        }
    }

    public final void clear() {
        head = count = 0;
    }
}
