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
    static final int STAR = '*', POUND = '#';

    private GameDriver() {
    }

    /** Starts the MIDlet with the full descriptor, or with the one given. */
    static void start(String jad) {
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
            Thread.sleep(60L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) {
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
}
