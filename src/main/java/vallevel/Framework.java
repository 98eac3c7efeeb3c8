package vallevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Bootstrap;
import unnamed.GameController;
import unnamed.GameCanvas;
import unnamed.Graphics;
import unnamed.KeyHandler;
import unnamed.SoundManager;

public final class Framework extends MIDlet implements Runnable {
	/** Running MIDlet instance. */
	public static Framework instance;
	/** Java ME device screen context. */
	public static Display display;
	/** Java ME drawing canvas. */
	public static GameCanvas canvas;
	/** True once the main loop has started the scene, so it may be drawn. */
	private static boolean started;

	public static KeyHandler scene;
	/** Iff true continue activity. */
	private static boolean running = true;
	/** Iff true make extra MainLoop pass. */
	private static volatile boolean wakeFlag;
	/** Iff true then suppress external notification of additional events. */
	private static boolean stopping;
	/** Origin of the game clock; moved forward by the time spent paused. */
	private long startTime = -1L;
	private long pauseTime = 0L;
	private int elapsed;
	/** Current activity state. */
	private static int state;
	private final static int WAITING = 0;
	private final static int RUNNING = 2;
	private final static int SUSPENDED = 1;
	private final static int SHUTDOWN = 3;
	/** Monitor the main loop waits on. */
	private static final Object lock = new Object();
	public static int frameInterval = 10;

	public static final void wake() {
		// Skips the notify when a wake is already pending or shutdown has begun.
		if (!(wakeFlag || stopping)) {
			wakeFlag = true;
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	public static final void exit() {
		stop();
		instance.notifyDestroyed();
	}

	public Framework() {
		instance = this;
		display = Display.getDisplay(this);
		started = false;
		canvas = new GameCanvas();
		canvas.owner = this;
		state = WAITING;
		Bootstrap.init(this);
		scene = new GameController();
	}

	/**
	 * Draws the scene once the main loop has started it.
	 */
	public final void paint(Graphics g) {
		if (started) {
			scene.draw(g);
		}
	}

	public final void startApp() throws MIDletStateChangeException {
		if (WAITING == state) {
			launch();
		} else if (SUSPENDED == state) {
			state = RUNNING;
			scene.resume();
			// Adds the time spent suspended to the clock origin, so elapsedMillis() excludes the
			// pause. Example: paused at 5000 and resumed at 8000 moves startTime forward by 3000.
			startTime += ((int) (System.currentTimeMillis() - pauseTime));
			pauseTime = 0L;
			wakeFlag = false;
			wake();
		}
	}

	/**
	 * Initiate mainloop.
	 */
	private final void launch() {
		state = RUNNING;
		startTime = System.currentTimeMillis();
		display.setCurrent(canvas);
		new Thread(this).start();
	}

	public final void suspend(boolean silent) {
		// Locks on the canvas, the same monitor update() holds around the scene call, so a suspend
		// never overlaps a scene update.
		synchronized (canvas) {
			if (RUNNING == state) {
				wakeFlag = false;
				SoundManager.stopAllOnEvent(silent);
				scene.suspend();
				pauseTime = System.currentTimeMillis();
				state = SUSPENDED;
			}
		}
	}

	public final void pauseApp() {

		suspend(true);
	}

	public static final void stop() {
		synchronized (canvas) {
			// Repeated calls from exit() and destroyApp() do the shutdown work only once.
			if (SHUTDOWN != state) {
				stopping = true;
				running = false;
				// wake() is suppressed from here on, so the loop is released directly.
				synchronized (lock) {
					lock.notify();
				}
				scene.onStop();

				SoundManager.releaseAll();
			
				state = SHUTDOWN;
			}
		}
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		stop();
	}

	public final void run() {
		SoundManager.prefetchSingle();
		scene.onStart();
		started = true;
		try {
			int nextEvent;
			while (true) {
				// A zero pauseTime is the marker for not suspended; suspend() sets it and
				// startApp() clears it.
				if (0L == pauseTime) {
					nextEvent = update(elapsedMillis());
				} else {
					// While paused, the scene is not updated and the loop waits with no timeout
					// until woken.
					nextEvent = Integer.MAX_VALUE;
				}
				if (!running) {
					return;
				}
				// A negative delay, or a pending wake, means yield and loop again at once instead
				// of waiting.
				if (!wakeFlag && -1 < nextEvent) {
					if (0 == nextEvent) {
						// wait(0) would block with no timeout, so a zero delay is raised to one
						// millisecond.
						nextEvent = 1;
					} else if (Integer.MAX_VALUE == nextEvent) {
						// wait(0) sleeps until the loop is woken
						nextEvent = 0;
					}
					// The flags are read again under the lock, so a wake or stop that came after the
					// check above is not lost.
					synchronized (lock) {
						if (running && !wakeFlag)
							lock.wait(nextEvent);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
			return;
		} catch (Throwable e) {
			e.printStackTrace();
			exit();
		}
	}

	public final int update(int event) {
		int startMillis = (int) System.currentTimeMillis();
		wakeFlag = false;
		synchronized (canvas) {
			event = scene.tick(event);
		}
		if (!stopping) {
			canvas.refresh();
		}
		if (Integer.MAX_VALUE != event) {
			// Subtracts the time the update itself took from the requested delay, clamped at zero.
			// Example: a 30 ms request after a 12 ms update leaves 18 ms.
			if ((event -= (int) System.currentTimeMillis() - startMillis) < 0) {
				event = 0;
			}
			wakeFlag = event <= -1;
		}
		return event;
	}

	public final int elapsedMillis() {
		// Milliseconds since startTime; the cast wraps after about 24 days of running.
		return (this.elapsed = (int) (System.currentTimeMillis() - this.startTime));
	}
}
