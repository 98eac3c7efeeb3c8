package unnamed;

/**
 * Overlay slot that takes keys, updates and painting from GameController while active. Nothing
 * activates it, so it is never active.
 */
public final class LoadingOverlay {

	/**
	 * Always false. The three methods below hold no state and do nothing.
	 */
	public static final boolean isActive() {
		return false;
	}

	public static final void onKey(int keyCode) {
	}

	public static final void update() {
	}

	public static final void paint(Graphics g) {
	}
}
