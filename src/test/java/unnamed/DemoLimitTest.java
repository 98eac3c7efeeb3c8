package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import vallevel.Framework;

/** Issue 6: the demo's third launch locks the menu and shows the buy overlay, whose confirm opens ms-demoUrl. */
public class DemoLimitTest {

    static Object overlay() {
        // A static field; null while no overlay is shown.
        return field(GameController.class, null, "demoPopup");
    }

    static String overlayText() {
        return (String) field(TextBox.class, field(InfoScreen.class, overlay(), "messageBox"), "text");
    }

    /** The overlay is what the game draws: a white screen dimmed by its tiles, so the corner is grey. */
    static void assertOverlayDrawn() {
        frames(3);
        int corner = screen()[0];
        // The % 0xffffff test rules out black and white. The product requires red, green and blue
        // to be equal, as in 0x80 * 0x10101 = 0x808080.
        assertTrue(Integer.toHexString(corner), corner % 0xffffff != 0 && corner == (corner & 0xff) * 0x10101);
    }

    /** Opens the pause menu and confirms its entry (1 restart, 3 main menu, 4 exit). */
    static void pauseMenu(int entry) {
        press(SOFT_RIGHT);
        await(TitleScreen.class);
        // Entries count from the first, one RIGHT each.
        press(RIGHT, entry);
        press(FIRE);
    }

    static void restart() {
        pauseMenu(1);
        await(DialogScreen.class);
        press(RIGHT);
        press(FIRE);
        await(GameManager.class);
    }

    @Test
    public void theThirdLaunchLocksPlayAndTheOverlayAsksToBuyBackClosesItConfirmOpensTheUrlAndEnds() throws Exception {
        start("jad/bowling-demo.jad");
        toMainMenu();
        DemoTest.startGame();

        // Exit in the pause menu: the overlay over the exit dialog, with the launches left.
        pauseMenu(4);
        waitUntil("the overlay", () -> overlay() != null);
        assertEquals(3, GameController.demoState);
        // After the first launch, two are left.
        assertTrue(overlayText(), overlayText().startsWith(StringTable.getFormatted(218, new String[] {"2"})));
        assertOverlayDrawn();
        // Closes the overlay and returns to the exit dialog. FIRE there goes back to the pause
        // menu, and SOFT_RIGHT back to the game.
        press(SOFT_RIGHT);
        assertNull(overlay());
        await(DialogScreen.class);
        press(FIRE);
        await(TitleScreen.class);
        press(SOFT_RIGHT);
        await(GameManager.class);

        // The second launch leaves no URL pending; the third reaches the limit and makes one
        // pending.
        restart();
        assertFalse(GameController.urlPending);
        restart();
        assertEquals(3, DemoTest.stored());
        assertTrue(GameController.urlPending);

        // Back to the main menu: the limit overlay, over a menu with Play and Records locked.
        pauseMenu(3);
        await(DialogScreen.class);
        press(RIGHT);
        press(FIRE);
        waitUntil("the overlay", () -> overlay() != null);
        assertEquals(2, GameController.demoState);
        assertEquals(StringTable.getString(219) + "\n" + StringTable.getString(217), overlayText());
        assertOverlayDrawn();
        MainMenuScreen menu = (MainMenuScreen) field(ScreenTransition.class, current(), "target");
        // Entries 1 and 3 are locked, and the selection falls back to 0.
        assertTrue(menu.menuBox.isLocked(1) && menu.menuBox.isLocked(3));
        assertEquals(0, menu.menuBox.selectedIndex);

        // Confirming the overlay ends the MIDlet and asks the device to open the descriptor's buy
        // URL, then clears it.
        press(SOFT_LEFT);
        waitUntil("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != Framework.instance);
        waitUntil("the URL", () -> !urls.isEmpty());
        assertEquals(Arrays.asList("http://localhost:8080/buy"), urls);
        assertNull(GameController.pendingUrl);
    }
}
