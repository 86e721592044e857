/*
 * Measures frame rate and free heap and formats both into fixed-width text buffers that paint
 * draws when visible is set. paint counts frames and update turns the count into a rate about
 * every 500 ms of accumulated tick time. update also refreshes the memory reading on every call.
 * onKey uses '#' to toggle the shared music flag.
 */
package unnamed;

import Hello.HelloMidlet;

import javax.microedition.lcdui.Graphics;

public final class FpsCounter implements GameScene, ScreenLifecycle, ScreenInput{

    private boolean visible;
    private int frameTicks;
    private int frameCount;
    private int fps;
    /**
     * The fps digits are written into character slots 4 to 6, so only the prefix text stays
     * constant.
     */
    private StringBuffer fpsText = new StringBuffer("fps 000");
    /**
     * The free memory in KiB is written into character slots 4 to 7.
     */
    private StringBuffer memText = new StringBuffer("mem 0000");

    public final void load()
    {
        visible = false;
    }

    public final void enter(Object data)
    {
        // Resets the measurement window so the first reading starts from a clean count.
        frameTicks = 0;
        fps = 0;
        frameCount = 0;
    }


    public final void onShow(Object msg)
    {
    }

    public final void release()
    {
    }

    public final void exit()
    {

    }

    public final void onHide()
    {
    }


    public final void update(int tick)
    {
        frameTicks += tick;
        if (frameTicks > 500)
        {
            // Frames per second over the window, e.g. 30 frames in 510 ms gives 1000*30/510 = 58;
            // the remainder is kept rather than zeroed, so 510 leaves 10 ms for the next window.
            fps = 1000 * frameCount / frameTicks;
            frameTicks -= 500;
            frameCount = 0;

            // Splits fps into hundreds, tens and ones by subtracting each place, so 58 becomes
            // '0','5','8'; the three slots cover 0 to 999.
            int f = fps / 100;
            fpsText.setCharAt(4, (char) (f+48));
            fps-=(100*f);
            f = fps / 10;
            fpsText.setCharAt(5, (char) (f+48));
            fps-=(10*f);
            fpsText.setCharAt(6, (char) (fps+48));
        }

        // The cast binds before the division, so the long is truncated to int and then divided to
        // KiB.
        int freeMem = (int) Runtime.getRuntime().freeMemory() / 1024;
        // Same place-by-place split over four digits, e.g. 1234 KiB gives "mem 1234".
        int thousands = freeMem / 1000;
        memText.setCharAt(4, (char) (thousands+48));
        int hundreds = (freeMem - (thousands * 1000)) / 100;
        memText.setCharAt(5, (char) (hundreds+48));
        int tens = (freeMem - (thousands * 1000) - (hundreds*100)) / 10;
        memText.setCharAt(6, (char) (tens+48));
        int ones = (freeMem - (thousands * 1000) - (hundreds*100) - (tens*10));
        memText.setCharAt(7, (char) (ones+48));

    }

    public final void paint(Graphics g)
    {

        if(visible)
        {
            RendererRegistry.getPrimaryRenderer().drawText(g, 0, 57, fpsText);
            RendererRegistry.getPrimaryRenderer().drawText(g, 0, 71, memText);
        }
        // Counted on every paint, even when nothing is drawn, so the rate reflects paint calls and
        // not visibility.
        frameCount++;
    }

    public final void onTick(int key)
    {
    }

    public final void onKey(int key)
    {
        if(key == '*')
            return;
        // '#' flips HelloMidlet.musicOn and starts or stops music to match the new value.
        if(key == '#')
        {
            HelloMidlet.musicOn = !HelloMidlet.musicOn;
            if(HelloMidlet.musicOn)
                HelloMidlet.midlet.startMusic();
            else
            {
                HelloMidlet.midlet.stopMusic();
                HelloMidlet.musicOn = false;
            }
        }
    }



}
