/*
 * Draws every public StringBuffer text of HelloMidlet with both registered renderers, then checks
 * that a character outside the set throws. Both tests share one off-screen 240 by 320 Graphics.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import Hello.Emulator;
import Hello.HelloMidlet;

public class TextRendererTest {
    private static Graphics g;

    @BeforeClass
    public static void startGame() throws Exception {
        // The emulator is started once, from the splash scene, before any text is drawn.
        Emulator.start(SplashScene.class);
        g = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void everyTextTheGameDrawsIsInBothFonts() throws Exception {
        int texts = 0;
        // getFields returns only public fields; f.get(null) works only on static ones.
        for (Field f : HelloMidlet.class.getFields()) {
            if (f.getType() != StringBuffer.class)
                continue;
            StringBuffer text = (StringBuffer) f.get(null);
            for (TextRenderer font : new TextRenderer[] {RendererRegistry.getPrimaryRenderer(), RendererRegistry.getSecondaryRenderer()}) {
                font.drawText(g, 0, 0, text);
                // Centring at 240 uses the full image width.
                font.drawTextCentered(g, 240, 0, text);
            }
            texts++;
        }
        // Exactly 37 such fields must exist, so adding or removing a text changes this count.
        assertEquals(37, texts);
        RendererRegistry.getPrimaryRenderer().drawText(g, 0, 0, new StringBuffer("0123456789 fps mem"));
    }

    @Test
    public void aCharacterOutsideTheSetIsRefused() {
        try {
            // Uppercase P is not in the primary set, and drawText throws with the character named.
            RendererRegistry.getPrimaryRenderer().drawText(g, 0, 0, new StringBuffer("Pomoc"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("TextRenderer : no such character P", e.getMessage());
        }
    }
}
