package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import vallevel.Framework;

/**
 * Full-screen canvas. The main loop paints the scene into a 128x149 back buffer with refresh(),
 * and paint() shows the buffer centred on the screen. Keys go to Framework.scene.
 */
public final class GameCanvas extends Canvas {

	public Framework owner;

	public int width = 128, height = 149;

	/**
	 * Always 128x149; paint centres it whatever the screen size.
	 */
	private final Image buffer = Image.createImage(128, 149);

	private final Graphics graphics = new Graphics();

	/**
	 * The scene queues one key event at a time, so a release that comes before its press was
	 * taken waits here until two refreshes have passed since the press.
	 */
	private int framesSincePress = 2;

	private int heldRelease;

	private boolean releaseWaiting;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public final void refresh() {
		synchronized (this) {
			// Counts up to 2 and no further, so a waiting release goes out exactly on the second
			// refresh after its press.
			if (framesSincePress < 2 && ++framesSincePress == 2 && releaseWaiting) {
				releaseWaiting = false;
				Framework.scene.releaseKey(heldRelease);
			}
			// A fresh getGraphics each frame starts with no clip or translation left from the last
			// frame.
			graphics.canvas = buffer.getGraphics();
			// The pause frame is painted only once, so the buffer keeps it while busy.
			if (!KeyHandler.busy)
				graphics.canvas.fillRect(0, 0, 128, 149);
			owner.paint(graphics);
		}
		repaint();
		// Returns only after paint has run, so the frame is on screen before the next one is
		// built.
		serviceRepaints();
	}

	protected final void paint(javax.microedition.lcdui.Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// On a screen smaller than the buffer the offsets go negative and the edges are cut off.
		g.drawImage(buffer, (getWidth() - 128) / 2, (getHeight() - 149) / 2, 20);
	}

	/** The soft keys -6 and -7 are reported as -21 (left) and -22 (right). */
	private static int softKey(int keyCode) {
		return keyCode == -6 ? -21 : keyCode == -7 ? -22 : keyCode;
	}

	protected final void keyPressed(int keyCode) {
		synchronized (this) {
			releaseWaiting = false;
			// While busy the press is ignored and the release resumes at once.
			framesSincePress = KeyHandler.busy ? 2 : 0;
			Framework.scene.pressKey(softKey(keyCode));
		}
		// Called outside the lock.
		Framework.wake();
	}

	protected final void keyReleased(int keyCode) {
		synchronized (this) {
			if (framesSincePress < 2) {
				heldRelease = softKey(keyCode);
				releaseWaiting = true;
			} else {
				Framework.scene.releaseKey(softKey(keyCode));
			}
		}
		Framework.wake();
	}
}
