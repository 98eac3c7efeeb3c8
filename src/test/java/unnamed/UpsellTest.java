package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import vallevel.Framework;

/**
 * Issue 6: the full descriptor plus the upsell attributes (given as system properties, which
 * getAppProperty falls back to): the More Games entry opens its URL, or shows "link not found".
 */
public class UpsellTest {

    @Test
    public void fullMenuUpsellEntryOpensItsUrlAndEndsOrShowsLinkNotFound() {
        // Set before start, since getAppProperty falls back to system properties.
        System.setProperty("Glu-Upsell-Enabled", "TRUE");
        System.setProperty("Glu-Upsell-URL", "http://localhost:8080/more");
        start("jad/bowling.jad");
        MainMenuScreen menu = toMainMenu();
        TextLabel box = menu.menuBox;
        assertEquals(Arrays.asList(DemoTest.s(221), DemoTest.s(78), DemoTest.s(56), DemoTest.s(75), DemoTest.s(60),
                DemoTest.s(62), DemoTest.s(58)), box.items);
        for (int i = 0; i < box.items.size(); i++)
            assertFalse("locked " + i, box.isLocked(i));
        assertEquals(0, DemoTest.white(44, 20, 40, 10));

        // Without the attribute at the time of the press: the message, until any key.
        press(LEFT);
        // Cleared after start but before the press, so the attribute is read at the press.
        System.clearProperty("Glu-Upsell-URL");
        press(FIRE);
        assertEquals("link not found", GameController.pendingUrl);
        assertEquals(0, screen()[0]);
        assertTrue(DemoTest.white(0, 60, 128, 30) > 0);
        // Any key closes the message and leaves the MIDlet running on the same menu.
        press(RIGHT);
        assertNull(GameController.pendingUrl);
        assertSame(menu, current());
        assertEquals(0, box.selectedIndex);
        assertSame(Framework.instance, MIDletBridge.getCurrentMIDlet());

        System.setProperty("Glu-Upsell-URL", "http://localhost:8080/more");
        press(FIRE);
        // With the attribute present, the MIDlet ends first and the URL is recorded afterwards, so
        // both are waited for.
        waitUntil("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != Framework.instance);
        waitUntil("the URL", () -> !urls.isEmpty());
        assertEquals(Arrays.asList("http://localhost:8080/more"), urls);
        assertNull(GameController.pendingUrl);
    }
}
