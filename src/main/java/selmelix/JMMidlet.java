/*
 * Base MIDlet that shows a GameView and runs it on its own thread, mapping the platform lifecycle
 * to overridable hooks. The first startApp runs initializeApp and onStart and then starts the
 * thread. Later startApp calls clear the view's paused flag, and pauseApp sets it; both take the
 * view's lock, so each change runs its hook only once.
 */
package selmelix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;

public abstract class JMMidlet extends MIDlet {
	private Display display;
	private GameView gameView;
	private Thread gameThread;

	public JMMidlet() {
		display = Display.getDisplay(this);
		gameView = new GameView(this);
		gameThread = new Thread(gameView);
		display.setCurrent(gameView);
		gameView.repaint();
	}

	public void initializeApp() {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Asks the view to stop before running onDestroy and telling the platform the MIDlet has
	 * finished.
	 */
	public void quitApplication() {
		gameView.stop();
		onDestroy();
		notifyDestroyed();
	}

	public void vibrate(int millis) {
		if (display != null) {
			display.vibrate(millis);
		}
	}

	public void startApp() throws MIDletStateChangeException {
		if (!gameThread.isAlive()) {
			initializeApp();
			onStart();
			gameThread.start();
		} else {
			synchronized (gameView) {
				if (gameView.paused) {
					onStart();
					gameView.paused = false;
				}
			}
		}
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		onDestroy();
	}

	public void pauseApp() {
		synchronized (gameView) {
			if (!gameView.paused) {
				gameView.paused = true;
				onPause();
			}
		}
	}
}
