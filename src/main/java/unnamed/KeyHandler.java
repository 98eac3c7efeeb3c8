/*
 * Buffers key presses and releases and hands them to onKeyDown and onKeyUp from tick, with an
 * optional pause mode. pressKey and releaseKey go through pushEvent, and tick runs drainEvents and
 * then onTick. A subclass whose showsPause returns true is paused by suspend: tick then returns
 * 100 without reading input, and draw paints a single frame. While paused, a key release calls
 * resumeAfterDelay, which unpauses only if resume set resumeReady first. The static busy flag is
 * shared by every handler.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import vallevel.Framework;

// Key input and timing engine

public abstract class KeyHandler {

	public static boolean busy = false;
	private boolean pauseFramePainted = false;
	private boolean resumeReady = false;
	public static boolean exiting = false;
	private int keyCodes[];
	/**
	 * Parallel to keyCodes; a code may appear several times, and getKeyMask ORs together every
	 * mask listed for it.
	 */
	private long keyMasks[];
	private long pressedMask = 0L;
	private long stateMask = 0L;
	private int repeatDelay;
	private int maxEvents;
	private int eventKeys[];
	private byte eventTypes[];
	private long eventTimes[];
	private int readIndex;
	private int writeIndex;
	private boolean resetRequested;

	public KeyHandler() {
		// This maximum value turns expireEvents into a no-op, so queued events never go stale.
		repeatDelay = 0x7fffffff;
		// drainEvents dispatches at most this many events per tick.
		maxEvents = 1;
		eventKeys = new int[64];
		eventTypes = new byte[64];
		eventTimes = new long[64];
		readIndex = 0;
		writeIndex = 0;
		resetRequested = false;
	}

	public void onStart() {
	}

	/**
	 * Only subclasses whose showsPause returns true enter the busy state; pauseFramePainted is cleared
	 * so draw paints the pause frame once.
	 */
	public final void suspend() {
		if (showsPause(null)) {
			resumeReady = false;
			SoundManager.disabled = true;
			busy = true;
		}
		pauseFramePainted = false;
	}

	public void onResume() {
	}

	/**
	 * Clears busy only after resume has set resumeReady, so releasing a key before that only turns
	 * sound back on. When selectedIndex is 0 or the app is exiting, the calling thread sleeps two
	 * seconds before the sound restarts.
	 */
	private void resumeAfterDelay() {
		if (resumeReady) {
			busy = false;
			requestReset();
			onResume();
		}
		SoundManager.disabled = false;
		if (SoundManager.selectedIndex == 0 || exiting) {
			try {
				Thread.sleep(2000L);
			} catch (Exception exception) {
			}
			SoundManager.play(SoundManager.selectedIndex, true);
		}
	}

	public final void resume() {
		if (showsPause(null))
			resumeReady = true;
		else {
			requestReset();
			onResume();
		}
	}

	public void onStop() {
	}

	public int onTick(int i) {
		return 0x7fffffff;
	}

	public final long getKeyMask(int i) {
		// With no key table every code maps to 0, so the state masks stay unchanged, but onKeyDown
		// and onKeyUp still fire.
		if (keyCodes == null) {
			return 0L;
		}
		long mask = 0L;
		for (int j = 0; j < keyCodes.length; j++)
			if (i == keyCodes[j])
				mask |= keyMasks[j];

		return mask;
	}

	public final void clearEvents() {
		writeIndex = 0;
		readIndex = 0;
		pressedMask = 0L;
		stateMask = 0L;
	}

	public final void requestReset() {
		resetRequested = true;
	}

	/**
	 * With dispatch false (called from expireEvents) only the masks change. A release clears
	 * pressedMask only in that case, so a press and its release in the same tick are still seen.
	 * Setting writeIndex to readIndex empties the buffer.
	 */
	private void processEvent(boolean dispatch) {
		int code = eventKeys[readIndex];
		byte type = eventTypes[readIndex];
		long bit = getKeyMask(code);
		switch (type) {
		case 1:
			stateMask |= bit;
			if (dispatch) {
				pressedMask |= bit;
				onKeyDown(code);
			}
			break;

		case 2:
			stateMask &= ~bit;
			if (dispatch)
				onKeyUp(code);
			else
				pressedMask &= ~bit;
			break;
		}
		writeIndex = readIndex;
	}

	private void expireEvents() {
		if (repeatDelay == 0x7fffffff) {
			return;
		}
		while (readIndex != writeIndex && eventTimes[readIndex] + repeatDelay <= System.currentTimeMillis())
			processEvent(false);
	}

	private void pushEvent(int code, byte type) {
		long now = System.currentTimeMillis();
		expireEvents();
		// Only slot 0 is written and readIndex stays 0, so a new event replaces any event that has
		// not yet been dispatched.
		eventKeys[0] = code;
		eventTypes[0] = type;
		eventTimes[0] = now;
		writeIndex = readIndex + 1;
	}

	private void drainEvents() {
		// After a reset the pending input is thrown away rather than dispatched, so a key held
		// across resume does not fire.
		if (resetRequested) {
			clearEvents();
			resetRequested = false;
			return;
		}
		expireEvents();
		int budget = maxEvents;
		while (readIndex != writeIndex && budget-- > 0)
			processEvent(true);
		// pressedMask therefore only ever holds presses from the drain that just ran.
		pressedMask = 0L;
	}

	public final int tick(int i) {
		// While busy, input is not drained and a fixed delay of 100 is returned.
		if (busy)
			return 100;
		drainEvents();
		return onTick(i);
	}

	public final void draw(Graphics graphics) {
		if (busy) {
			if (!pauseFramePainted) {
				if (!showsPause(graphics))
					paintFrame(graphics);
				pauseFramePainted = true;
			}
		} else {
			paintFrame(graphics);
		}
	}

	public abstract void paintFrame(Graphics graphics);

	public boolean showsPause(Graphics graphics) {
		return false;
	}

	public final boolean isAllowed(int i) {
		return true;
	}

	public void onKeyDown(int i) {
	}

	public final void pressKey(int i) {
		// While paused, presses are dropped; releases are handled below.
		if (showsPause(null) && busy)
			return;
		pushEvent(i, (byte) 1);
	}

	public void onKeyUp(int i) {
	}

	public final void releaseKey(int i) {
		if (showsPause(null) && busy) {
			if (isAllowed(i))
				resumeAfterDelay();
		} else {
			pushEvent(i, (byte) 2);
		}
	}

	public static final int getScreenHeight() {
		// Without a canvas these default to 128 by 149, the sizes the screens hard-code.
		return Framework.canvas != null ? Framework.canvas.height : 149;
	}

	public static final int getScreenWidth() {
		return Framework.canvas != null ? Framework.canvas.width : 128;
	}

	public static final void quitApp() {
		Framework.exit();
	}

	public static final String getAppProperty(String name) {
		String s = null;
		try {
			// Falls back to the system property when the app descriptor has none; any exception
			// gives null.
			if ((s = Framework.instance.getAppProperty(name)) == null)
				s = System.getProperty(name);
		} catch (Exception exception) {
			s = null;
		}
		return s;
	}

	public static final boolean openUrl(String url) throws ConnectionNotFoundException {
		return Framework.instance.platformRequest(url);
	}
}
