package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene {

	public abstract void loadFonts();

	public abstract void collectGarbage();

	public abstract void paint(Graphics g);

}
