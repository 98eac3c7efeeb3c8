package unnamed;

/**
 * Key codes to game keys: 1 left, 2 right, 4 up, 8 down, 512 confirm, 256 back, 128 help, 64
 * replay; 2048, 4096, 8192 and 16384 are the debug keys. Also shared drawing helpers, the game
 * state factory and the debug code flag.
 */
public final class KeyInput {

	/** Set by key 64; while set, the next key may be a debug key. */
	private static boolean codeArmed = false;

	public static final int translateKey(int raw) {
		switch (raw) {
		// Each game key has a negative navigation code and a keypad digit.
		case -3:
		case '4':
			return 1;
		case -4:
		case '6':
			return 2;
		case -1:
		case '2':
			return 4;
		case -2:
		case '8':
			return 8;
		case -5:
		case '5':
			return 512;
		// -22 is the right soft key as GameCanvas reports it.
		case -22:
		case -8:
			return 256;
		case '*':
			return 128;
		case '#':
			return 64;
		case '1':
			return 2048;
		case '3':
			return 4096;
		case '7':
			return 8192;
		case '9':
			return 16384;
		}
		// Any other key is 0.
		return 0;
	}

	public static final void fillBackground(Graphics g, int rgb) {
		g.color = rgb;
		g.fillRect(0, 0, 128, 149);
	}

	/**
	 * Draws text wrapped to width pixels, one line per font height from y downwards.
	 */
	public static final void drawLabel(Graphics g, String text, int font, int width, int x, int y, int anchor) {
		g.setFont(font);
		java.util.Vector lines = TextBox.wrapLines(text, font, width);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, y, anchor);
			y += Graphics.getFontHeight(font);
		}
	}

	/** Minutes and seconds, m:ss. */
	public static final String formatTime(int ms) {
		int s = ms / 1000;
		// 65000 ms gives "1:05".
		return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
	}

	public static final GameCanvas2 createState(int state) {
		switch (state) {
		case 1:
			return new GameScreen();
		case 2:
			return new GameView();
		case 3:
			return new MatchGame();
		default:
			// Every other state, 0 included.
			return new CombatScreen();
		}
	}

	public static final boolean isCheatEnabled() {
		return codeArmed;
	}

	public static final void restoreCode() {
		codeArmed = true;
	}

	public static final void consumeCode() {
		codeArmed = false;
	}
}
