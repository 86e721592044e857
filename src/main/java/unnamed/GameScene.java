/*
 * Contract for a scene that loads resources, releases them, and paints itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene {

	public abstract void load();

	public abstract void release();

	public abstract void paint(Graphics g);

}
