package unnamed;

import Hello.HelloMidlet;

import javax.microedition.lcdui.Graphics;

public final class FpsCounter implements GameScene, ScreenLifecycle, ScreenInput{

    private boolean visible;
    private int frameTicks;
    private int frameCount;
    private int fps;
    private StringBuffer fpsText = new StringBuffer("fps 000");
    private StringBuffer memText = new StringBuffer("mem 0000");

    public final void load()
    {
        visible = false;
    }

    public final void enter(Object data)
    {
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
            fps = 1000 * frameCount / frameTicks;
            frameTicks -= 500;
            frameCount = 0;

            int f = fps / 100;
            fpsText.setCharAt(4, (char) (f+48));
            fps-=(100*f);
            f = fps / 10;
            fpsText.setCharAt(5, (char) (f+48));
            fps-=(10*f);
            fpsText.setCharAt(6, (char) (fps+48));
        }

        int freeMem = (int) Runtime.getRuntime().freeMemory() / 1024;
        int M = freeMem / 1000;
        memText.setCharAt(4, (char) (M+48));
        int k = (freeMem - (M * 1000)) / 100;
        memText.setCharAt(5, (char) (k+48));
        int h = (freeMem - (M * 1000) - (k*100)) / 10;
        memText.setCharAt(6, (char) (h+48));
        int b = (freeMem - (M * 1000) - (k*100) - (h*10));
        memText.setCharAt(7, (char) (b+48));

    }

    public final void paint(Graphics g)
    {

        if(visible)
        {
            RendererRegistry.getPrimaryRenderer().drawText(g, 0, 57, fpsText);
            RendererRegistry.getPrimaryRenderer().drawText(g, 0, 71, memText);
        }
        frameCount++;
    }

    public final void onTick(int key)
    {
    }

    public final void onKey(int key)
    {
        if(key == '*')
            return;
        if(key == '#')
        {
            HelloMidlet.musicOn = (HelloMidlet.musicOn) ? false : true;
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
