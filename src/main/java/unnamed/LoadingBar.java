/*
 * Keeps static state for a boot progress bar: setProgress records a percentage, advance marks boot
 * complete only when progress is exactly 100, and isDone reports that.
 */
package unnamed;

public final class LoadingBar {

	private static int barY = 119;

	private static int barColor = 0x454EBC;

	private static int textColor = 0xffffff;

	private static int progress = -1;

	private static int state = 0;
	private static final int BOOT = 0, BOOTCOMPLETE = 4;

	public final static void raise() {
		barY = 119 - Graphics.getFontHeight(1);
	}

	public static final boolean isDone() {
		if (state == BOOTCOMPLETE) {

			return true;
		} else {
			return false;

		}

	}

	private static void setState(int i) {
		state = i;

	}

	public static final void resetAll(int phase) {
		setProgress(0);
		setState(BOOT);
	}

	public static final void advance(int i) {
		if (progress == 100) {
			setState(BOOTCOMPLETE);

		}
	}

	public static final void draw(Graphics g) {
		g.color = barColor;
		g.textColor = textColor;
		g.mode = 3;

		// The width is progress*384/400, so 100 gives 96 pixels and the initial -1 truncates to 0.
		g.fillRect(16, barY, progress * 128 * 3 / 400, 9);
	}

	public static final void setProgress(int progress) {
		LoadingBar.progress = progress;

	}
}
