package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import selmelix.JMMidlet;

public final class GameView extends GameCanvas implements Runnable {
	public boolean paused;
	private JMMidlet midlet;
	private boolean stopped;
	
	public GameView(final JMMidlet midlet) {
		// Passing false keeps key events going to keyPressed. The loop also polls getKeyStates().
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		stopped = false;
		paused = false;
	}
	
	public final void run() {
		final Graphics g = getGraphics();
		final LayerSystem layerSystem = GameContext.getLayerSystem();
		long time = System.currentTimeMillis();
		long currentTime = 0;
		try {
			while (!stopped) {
				currentTime = System.currentTimeMillis();
				// Wall-clock milliseconds since the previous frame. The cast to int only overflows
				// for gaps of about 24 days.
				final int deltaTime = (int) (currentTime - time);
				time = currentTime;

				// Queued layer commands are applied first, so update, paint and input all see the
				// same layer set within one frame.
				layerSystem.applyCommands();
				layerSystem.updateLogicLayers(deltaTime);
				layerSystem.paintVideoLayers(g);
				layerSystem.tickInputLayers(getKeyStates());

				flushGraphics();

				// oddaj wątkowi rysującemu procek
				Thread.yield();

				// sprawdza czy aplikacja wstrzymana
				while (paused) {
					// podczas wstrzymania realizuje oczekujace
					// komendy zmiany stanu
					if (layerSystem.commandCount != 0) {
						layerSystem.applyCommands();
					}
					// wstrzymaj dzialanie watku
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						// wyjatek powoduje przejscie w stan wznowienia
						// dzialania (rozniez wyjatki wystepujace lokalnie)
						System.out.println("JMGameCanvas Pause : " + e.toString());
						// An interrupt, or any other exception, ends the pause.
						paused = false;
					} finally {
						// zaktualizuj czasy
						currentTime = System.currentTimeMillis();
						// Resetting time here keeps the length of the pause out of the next
						// frame's deltaTime.
						time = currentTime;
					}
				}
			}
		} catch (final Exception e) {
			System.out.println("JMGameCanvas : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Reakcja na nacisniecie klawisza.
	 * 
	 * @param key
	 *            kod klawisza.
	 */
	public final void keyPressed(final int key) {
		GameContext.getLayerSystem().pressKeyInInputLayers(key);
	}

	/**
	 * Reakcja na puszczenie klawisza.
	 * 
	 * @param key
	 *            kod klawisza.
	 */
	public final void keyReleased(final int key) {
	}

	/**
	 * Zatrzymuje dzialanie watku.
	 */
	public final void stop() {
		// The loop checks this once per frame. While paused, it is not seen until the view is
		// resumed.
		stopped = true;
	}

	/**
	 * reakcja na przejscie do stanu PAUSED.
	 */
	public final void hideNotify() {
		// The paused check and set are done under the lock, so onPause runs once per transition.
		synchronized (this) {
			if (!paused) {
				paused = true;
				midlet.onPause();
			}
		}
	}

	/**
	 * reakcja na powrót do stanu ACTIVE.
	 */
	public final void showNotify() {
		synchronized (this) {
			if (paused) {
				midlet.onStart();
				paused = false;
			}
		}
	}
}
