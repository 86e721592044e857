/*
 * Lets the player pick a level from 1 to HelloGameMain.maxLevelReached and hands it on to car
 * selection. enter starts at the highest level reached, onKey steps and wraps the level and arms a
 * short arrow highlight, and paint draws the menu image, the level text and the arrows while
 * counting the highlight down. Confirming stores level*2 in HelloGameMain.spareByte, posts the
 * car-select layers with that byte and records selectedLevel; key code -7 returns to the main menu
 * layers.
 */
package unnamed;

import Hello.HelloMidlet;
import Hello.game.HelloGameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen implements GameScene, ScreenLifecycle, ScreenInput
{

    /** Time accumulated since the screen was entered. */
    private int      elapsed;

    /** Currently selected level number. */
    private byte     level        = 1;

    /** Display text buffer for the level number. */
    private StringBuffer levelText   = new StringBuffer(HelloMidlet.STR_BUFF_LEVEL.toString() + "   ");

    /** Direction of the last level change (for arrow animation). */
    private char     moveDirection = ' ';

    /** Frames remaining for the arrow animation. */
    private int      moveFrames   = 0;
    /** Set to true when navigating to another screen. */
    public boolean leaving = false;

    public void enter(Object command)
    {
        elapsed = 0;
        leaving = false;
        // Each visit starts on the highest level reached rather than the last level shown.
        level = HelloGameMain.maxLevelReached;
    }

    public void exit()
    {
    }

    public void update(int deltaTimeMs)
    {
        elapsed += deltaTimeMs;
    }

    public TextRenderer font;

    public void load()
    {
        // font is fetched here, so load must run before paint.
        font = RendererRegistry.getPrimaryRenderer();
    }

    public void onShow(Object payload)
    {
    }

    public void onTick(int deltaTimeMs)
    {
    }

    public void release()
    {
    }

    public void onHide()
    {
    }

    public void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(HelloGameMain.menuImage, (240 - HelloGameMain.menuImage.getWidth()) / 2, (320 - HelloGameMain.menuImage.getHeight()) / 2, 0);
        // levelText holds the label plus three spaces: index length stays blank and indices
        // length+1 and length+2 take the digits, written as characters 48 + digit ('0' to '9').
        // Level 12 gives '1' then '2'; level 7 gives '7' and a blank that clears an earlier second
        // digit.
        int tensDigit = level / 10;
        int onesDigit = level % 10;
        if (tensDigit != 0)
        {
            levelText.setCharAt(HelloMidlet.STR_BUFF_LEVEL.length() + 1, (char)(48 + tensDigit));
            levelText.setCharAt(HelloMidlet.STR_BUFF_LEVEL.length() + 2, (char)(48 + onesDigit));
        }
        else
        {
            levelText.setCharAt(HelloMidlet.STR_BUFF_LEVEL.length() + 1, (char)(48 + onesDigit));
            levelText.setCharAt(HelloMidlet.STR_BUFF_LEVEL.length() + 2, ' ');
        }
        font.drawTextCentered(g, 240, 160 - font.lineHeight, levelText);
        ImageDrawer.drawRegion(g, HelloGameMain.softKeyLeft, 0, 0, HelloGameMain.softKeyLeft.getWidth() / 2, HelloGameMain.softKeyLeft.getHeight(), 0, 320 - HelloGameMain.softKeyLeft.getHeight());
        ImageDrawer.drawRegion(g, HelloGameMain.softKeyRight, 0, 0, HelloGameMain.softKeyRight.getWidth() / 3, HelloGameMain.softKeyRight.getHeight(), 240 - HelloGameMain.softKeyRight.getWidth() / 3, 320 - HelloGameMain.softKeyRight.getHeight());
        // Each arrow image holds two halves side by side; the left half (source x 0) is drawn for
        // the arrow of the last move while the highlight lasts, the right half otherwise.
        if (moveDirection != 'l')
        {
            ImageDrawer.drawRegion(g, HelloGameMain.arrowLeft, HelloGameMain.arrowLeft.getWidth() / 2, 0, HelloGameMain.arrowLeft.getWidth() / 2, HelloGameMain.arrowLeft.getHeight(), 20 - HelloGameMain.arrowLeft.getWidth() / 2, 160);
        }
        else
        {
            ImageDrawer.drawRegion(g, HelloGameMain.arrowLeft, 0, 0, HelloGameMain.arrowLeft.getWidth() / 2, HelloGameMain.arrowLeft.getHeight(), 20 - HelloGameMain.arrowLeft.getWidth() / 2, 160);
        }
        if (moveDirection != 'r')
        {
            ImageDrawer.drawRegion(g, HelloGameMain.arrowRight, HelloGameMain.arrowRight.getWidth() / 2, 0, HelloGameMain.arrowRight.getWidth() / 2, HelloGameMain.arrowRight.getHeight(), 220, 160);
        }
        else
        {
            ImageDrawer.drawRegion(g, HelloGameMain.arrowRight, 0, 0, HelloGameMain.arrowRight.getWidth() / 2, HelloGameMain.arrowRight.getHeight(), 220, 160);
        }
        // The highlight is counted in paint calls, not milliseconds: 10 paints after a move
        // moveDirection returns to a blank and both arrows show their right half again.
        if (moveFrames > 0)
        {
            moveFrames--;
        }
        else
        {
            moveDirection = ' ';
        }
        g.translate(0, 0);
        g.setClip(0, 0, 240, 320);
    }

    public void onKey(int keyCode)
    {
        if (leaving) return;
        switch (keyCode)
        {
            case -3:
            case Canvas.KEY_NUM4:
                level--;
                // Wraps at both ends: with maxLevelReached 5, left from 1 gives 5 and right from 5
                // gives 1.
                if (level < 1)
                {
                    level = HelloGameMain.maxLevelReached;
                }
                moveDirection = 'l';
                moveFrames = 10;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                level++;
                if (level > HelloGameMain.maxLevelReached)
                {
                    level = 1;
                }
                moveDirection = 'r';
                moveFrames = 10;
                break;
            case -5:
            case Canvas.KEY_NUM5:
            case -6:
                // leaving is set before posting so later keys are ignored and the transition is
                // posted once.
                leaving = true;
                LayerSystem ls = GameContext.getLayerSystem();
                // Level 3 gives spareByte 6; that byte goes with the car-select logic layer, while
                // the input layer gets the string "NewGame".
                HelloGameMain.spareByte = (byte)(level * 2);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLevelSelectInput);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLevelSelectVideo);
                ls.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLevelSelectLogic);
                ls.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectVideo);
                ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectInput, "NewGame");
                ls.postCommandWithData(LayerSystem.Cmd_Push, HelloMidlet.idLayerCarSelectLogic, new Byte(HelloGameMain.spareByte));
                LevelSelectScreen.selectedLevel = level;
            return;
            case -7:
                leaving = true;
                LayerSystem ls2 = GameContext.getLayerSystem();
                ls2.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLevelSelectInput);
                ls2.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLevelSelectVideo);
                ls2.postCommand(LayerSystem.Cmd_Close, HelloMidlet.idLayerLevelSelectLogic);
                ls2.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuInput);
                ls2.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuVideo);
                ls2.postCommand(LayerSystem.Cmd_Push, HelloMidlet.idLayerMenuLogic);
            break;
        }
    }

    /** Level that was confirmed when leaving this screen. */
    public static int selectedLevel;
}
