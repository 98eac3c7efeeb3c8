package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import vallevel.Framework;

/**
 * Starts the real MIDlet in MicroEmulator, headless, with the system class loader so that the test
 * sees the game's own classes, and drives it with key events through MicroEmulator's display.
 * Each test class runs in a JVM of its own (see the surefire settings in pom.xml).
 */
final class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * '*' and '#' match MIDP's KEY_STAR (42) and KEY_POUND (35).
     */
    static final int STAR = '*', POUND = '#';

    private GameDriver() {
    }

    /** Starts the MIDlet with the full descriptor, or with the one given. */
    static void start(String jad) {
        // "--rms memory" keeps record stores in memory, so each JVM starts with none.
        String[] args = jad == null
                ? new String[] { "--rms", "memory", "--usesystemclassloader", "vallevel.Framework" }
                : new String[] { "--rms", "memory", "--usesystemclassloader", "vallevel.Framework", "--propertiesjad", jad };
        Headless.main(args);
        waitUntil("the language chooser", () -> Framework.scene != null && phase() == 22);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, and lets the game take both events. */
    static void press(int key) {
        // Leaves three frames after each event, so the loop takes the press and the release in
        // different frames.
        display().keyPressed(key);
        frames(3);
        display().keyReleased(key);
        frames(3);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++)
            press(key);
    }

    /** Waits for n frames of the main loop (50 ms each). */
    static void frames(int n) {
        try {
            // 60 ms, more than the loop's 50, so each call spans at least one frame's time.
            Thread.sleep(60L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        // 20 s limit. The condition is checked before the first wait, so one that is already true
        // returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; screen is " + current());
            frames(1);
        }
    }

    /** The screen GameController shows now. */
    static Object current() {
        return field(GameController.class, null, "currentScreen");
    }

    /** GameController's launch phase: 22 the language chooser, 1..5 the splash, 6 the screens. */
    static int phase() {
        return ((Number) field(GameController.class, Framework.scene, "phase")).intValue();
    }

    /**
     * A null owner reads a static field; a reflection failure fails the test.
     */
    static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the current screen is of the given type and no slide is running. */
    static <T> T await(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> {
            synchronized (Framework.canvas) { // the loop sets a screen, then shows it
                // current() is read under the same lock, so its type and busy state come from the
                // same moment.
                return type.isInstance(current()) && !((Screen) current()).isBusy();
            }
        });
        return type.cast(current());
    }

    /** From the language chooser through the splash and the sound prompt (sound off) to the main menu. */
    static MainMenuScreen toMainMenu() {
        press(FIRE);
        waitUntil("sound prompt", () -> current() instanceof DialogScreen && !((Screen) current()).isBusy());
        press(FIRE);
        return await(MainMenuScreen.class);
    }

    /** The screens under the current one, bottom first. */
    static java.util.Stack stack() {
        return (java.util.Stack) field(GameController.class, null, "screenStack");
    }

    /** Runs the code between two frames of the main loop, which holds the canvas while it updates. */
    static void onLoop(Runnable code) {
        synchronized (Framework.canvas) {
            code.run();
        }
    }

    /** What the game drew last: its 128x149 back buffer, as 0xRRGGBB. */
    static int[] screen() {
        int[] rgb = new int[128 * 149];
        // Read under the loop's lock, so no half-drawn frame is copied.
        onLoop(() -> ((javax.microedition.lcdui.Image) field(GameCanvas.class, Framework.canvas, "buffer"))
                .getRGB(rgb, 0, 128, 0, 0, 128, 149));
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xffffff;
        return rgb;
    }

    /** The URLs the MIDlet asked the device to open: headless MicroEmulator reports each as a message. */
    static final java.util.List<String> urls = new java.util.Vector<String>();
    static {
        String asked = "MIDlet requests that the device handle the following URL: ";
        // Registered once per JVM, when GameDriver is first used.
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> {
            if (text != null && text.startsWith(asked))
                urls.add(text.substring(asked.length()));
        });
    }

    /** The game state the running GameManager holds. */
    static GameCanvas2 game() {
        return (GameCanvas2) field(GameManager.class, current(), "activeState");
    }

    /**
     * From the main menu, or the mode dialog it reopens after a game, with the dialog's button (0 tournament,
     * 1 three balls, 2 pin hunt), the selected character and lane 0 to the game's first frame.
     */
    static GameCanvas2 startGame(int button) {
        // After a game the dialog is already up. From the menu, one RIGHT selects the entry that
        // opens it.
        if (!(current() instanceof DialogScreen)) {
            press(RIGHT);
            press(FIRE);
            await(DialogScreen.class);
        }
        press(RIGHT, button);
        press(FIRE);
        PlayScreen characters = await(PlayScreen.class);
        press(FIRE);
        // The lanes screen is a second PlayScreen, told apart from the character screen by
        // identity.
        waitUntil("the lanes", () -> current() != characters && current() instanceof PlayScreen && !((Screen) current()).isBusy());
        press(FIRE);
        await(GameManager.class);
        GameCanvas2 state = game();
        waitUntil("the first frame", () -> !state.pending);
        return state;
    }

    /** Where drawn() saw each thing drawn: x and y, by its index in drawn()'s list. */
    static final java.util.List<int[]> positions = new java.util.ArrayList<int[]>();

    /**
     * MicroEmulator's own graphics over a 128x149 image, noting what it is asked to draw and where:
     * {image id, text or "rect", x, y, width}.
     */
    static final class Spy extends org.microemu.device.j2se.J2SEDisplayGraphics {
        final java.util.List<Object[]> ops = new java.util.ArrayList<Object[]>();
        /**
         * Sums the translations, so every recorded position is in image coordinates.
         */
        private int dx, dy;

        Spy() {
            this(new org.microemu.device.j2se.J2SEMutableImage(128, 149));
        }

        private Spy(org.microemu.device.j2se.J2SEMutableImage image) {
            super(clipped((java.awt.Graphics2D) image.getImage().getGraphics()), image);
        }

        /** Clipped to the image, as MicroEmulator's own J2SEMutableImage.getGraphics() does. */
        private static java.awt.Graphics2D clipped(java.awt.Graphics2D awt) {
            awt.setClip(0, 0, 128, 149);
            return awt;
        }

        public void translate(int x, int y) {
            dx += x;
            dy += y;
            super.translate(x, y);
        }

        public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor) {
            // The index in Graphics.images, or -1 for an image not in it.
            ops.add(new Object[] { java.util.Arrays.asList((Object[]) field(Graphics.class, null, "images")).indexOf(img),
                    x + dx, y + dy });
            super.drawImage(img, x, y, anchor);
        }

        public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
            ops.add(new Object[] { text.substring(offset, offset + length), x + dx, y + dy });
            super.drawSubstring(text, offset, length, x, y, anchor);
        }

        public void fillRect(int x, int y, int w, int h) {
            // Only the width is noted, not the height.
            ops.add(new Object[] { "rect", x + dx, y + dy, w });
            super.fillRect(x, y, w, h);
        }

        java.util.List<Object[]> all(Object what) {
            java.util.List<Object[]> found = new java.util.ArrayList<Object[]>();
            for (Object[] op : ops)
                if (op[0].equals(what))
                    found.add(op);
            return found;
        }
    }

    /** Paints the current screen through a Spy, between two frames of the game loop. */
    static Spy paint(Screen screen) {
        Spy spy = new Spy();
        Graphics g = new Graphics();
        g.canvas = spy;
        // Under the loop's lock, so the screen does not change while it is painted.
        onLoop(() -> screen.paintTree(g));
        return spy;
    }

    /** Paints the current screen and lists what it draws: "i<id>" for each image, and each text. */
    static java.util.List<String> drawn() {
        java.util.List<String> out = new java.util.ArrayList<String>();
        // Cleared on each call, so positions match only the latest list.
        positions.clear();
        for (Object[] op : paint((Screen) current()).ops) {
            // Rectangles are left out, so positions stay index for index with the texts and
            // images.
            if ("rect".equals(op[0]))
                continue;
            out.add(op[0] instanceof Integer ? "i" + op[0] : (String) op[0]);
            positions.add(new int[] { (Integer) op[1], (Integer) op[2] });
        }
        return out;
    }

    /**
     * Plays one ball with 5 at each gauge. While the ball rolls (before the game counts the pins) and during
     * the replay, runs 'rolling' between two frames; then waits for the scoreboard to settle. 5 ends the replay
     * only once the dial and the scoreboard stand still: a slide turned back near its end may stop short.
     */
    static void bowl(GameCanvas2 s, Runnable rolling) {
        boolean[] rolled = { false };
        long end = System.currentTimeMillis() + 60000;
        // Ends only once the game waits in phase 8 with nothing pending and both gauges at rest.
        while (s.phase != 8 || s.pending || !s.dial.isAtTarget() || !s.slider.isAtTarget()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the ball stopped in phase " + s.phase);
            // The hook runs under the loop's lock, so what it sets is what the next frame sees.
            if (s.phase == 6 || s.phase == 7)
                onLoop(() -> {
                    // Notes that the roll itself was caught, not only the replay.
                    rolled[0] |= s.phase == 6;
                    rolling.run();
                });
            // Presses FIRE in the phases before 5, and in a replay whose gauges stand still;
            // otherwise it waits a frame.
            if (s.phase < 5 || s.phase == 7 && s.dial.isAtTarget() && s.slider.isAtTarget())
                press(FIRE);
            else
                frames(1);
        }
        if (!rolled[0])
            throw new AssertionError("the roll was missed");
    }

    /** The outcome of a ball: it touches pin 'first' (-1 none) first; 'count' racked pins fall, that one first. */
    static Runnable hit(int first, int count) {
        return () -> {
            DeviceEntry[] pins = Device.slots();
            for (int i = 0; i < 10; i++) {
                // Every pin goes back to standing on its rack spot, so the hook gives the same
                // outcome in each frame it runs.
                pins[i].state = 0;
                // pinSpots holds z, then x, for each pin, as offsets from the head pin at 30516,
                // 749076.
                pins[i].x = 30516 + Device.pinSpots[2 * i + 1];
                pins[i].z = 749076 - Device.pinSpots[2 * i];
            }
            // k = -1 takes 'first' before pins 0 to 9. A pin that is already falling is skipped,
            // so 'first' is never counted twice, and inactive pins never fall.
            for (int k = -1, n = count; k < 10 && n > 0; k++) {
                int i = k < 0 ? first : k;
                if (i >= 0 && pins[i].active && pins[i].state == 0) {
                    pins[i].state = 1;
                    n--;
                }
            }
            try {
                Field f = Device.class.getDeclaredField("firstPin");
                f.setAccessible(true);
                f.setInt(null, first);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        };
    }
}
