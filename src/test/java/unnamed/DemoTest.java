package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 6, the demo descriptor (ms-demoMode 2 with upsell): its menu, a 3-frame game, the launch count. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {

    /**
     * The tests share one MIDlet and one record store, so they run in name order: a starts no
     * game, b expects 0 stored launches, and c deletes the store.
     */
    static MainMenuScreen menu;

    @BeforeClass
    public static void startToMainMenu() {
        start("jad/bowling-demo.jad");
        menu = toMainMenu();
    }

    static String s(int id) {
        return StringTable.getString(id);
    }

    /** Presses confirm until a game runs: the menu's selected entry, the bowler, the lane. */
    static GameCanvas2 startGame() {
        // The check runs before each FIRE, so no FIRE lands in the game. The 10 frames after each
        // press let the next screen come up.
        waitUntil("a game", () -> {
            if (current() instanceof GameManager)
                return true;
            press(FIRE);
            frames(10);
            return false;
        });
        return (GameCanvas2) field(GameManager.class, await(GameManager.class), "activeState");
    }

    /** The launch count as record 1 of the record store "demo_game" holds it; 0 when there is none. */
    static int stored() throws Exception {
        // Opening with true creates the store if there is none.
        RecordStore store = RecordStore.openRecordStore("demo_game", true);
        try {
            // Only the first byte of record 1 is read, as a signed byte.
            return store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    /** Counts pure white pixels in a rectangle of the last frame. */
    static int white(int x, int y, int w, int h) {
        int[] rgb = screen();
        int n = 0;
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                n += rgb[j * 128 + i] == 0xffffff ? 1 : 0;
        return n;
    }

    @Test
    public void a_demoMenuHasTheDemoEntriesTheUpsellEntryTheDemoLabelAndALockedRecordsEntry() {
        TextLabel box = menu.menuBox;
        assertEquals(Arrays.asList(s(221), s(223), s(224), s(75), s(60), s(62), s(227)), box.items);
        for (int i = 0; i < box.items.size(); i++)
            assertEquals("locked " + i, i == 3, box.isLocked(i));
        assertEquals(s(223), box.itemLabel.text);
        assertTrue("the DEMO label", white(44, 20, 40, 10) > 0);

        // Moves from entry 1 to the locked entry 3, which shows between tildes and ignores FIRE.
        press(RIGHT, 2);
        assertEquals("~ " + s(75) + " ~", box.itemLabel.text);
        press(FIRE);
        frames(15);
        assertSame(menu, current());
        assertTrue(box.isVisible());
        // Returns to entry 1 so that the later tests' FIRE starts a game.
        press(LEFT, 2);
    }

    @Test
    public void b_demoGameEndsAfterThreeFramesAndEachStartCountsOneLaunchInTheStore() throws Exception {
        // The in-memory store starts empty, and test a started no game.
        assertEquals(0, stored());
        GameCanvas2 game = startGame();
        assertEquals(1, stored());
        assertEquals(3, game.board.frameCount);
        // Presses FIRE every 8 frames, for up to 150 s, until the results screen comes.
        for (long end = System.currentTimeMillis() + 150000; !(current() instanceof BattleResultScreen);) {
            assertTrue("the game ends; frame " + game.board.cursor, System.currentTimeMillis() < end);
            press(FIRE);
            frames(8);
        }
        // Counting from 0, the cursor ends on the third frame.
        assertEquals(2, game.board.cursor);
        startGame();
        assertEquals(2, stored());
    }

    @Test
    public void c_launchCountRecordIsReadAtStartAndTheLimitIsThree() throws Exception {
        Method load = GameController.class.getDeclaredMethod("expireEvents");
        load.setAccessible(true);
        java.lang.reflect.Field count = GameController.class.getDeclaredField("launchCount");
        count.setAccessible(true);

        // An empty store: the count stays 0 and the store is made with no record.
        RecordStore.deleteRecordStore("demo_game");
        // Zeroed first, so a nonzero result can only come from the store.
        count.setByte(null, (byte) 0);
        load.invoke(null);
        assertEquals(0, count.getByte(null));
        assertFalse(GameController.isLaunchDone());
        assertEquals(0, stored());

        // A stored count is read back as a fresh start does, and each launch rewrites record 1.
        RecordStore store = RecordStore.openRecordStore("demo_game", true);
        store.addRecord(new byte[] {2}, 0, 1);
        store.closeRecordStore();
        load.invoke(null);
        assertEquals(2, count.getByte(null));
        assertFalse(GameController.isLaunchDone());
        // Writes the new count back to record 1; three launches reach the limit.
        GameController.incrementLaunchCount();
        assertEquals(3, stored());
        assertTrue(GameController.isLaunchDone());

        // A fresh start reads 3 back and stays at the limit.
        count.setByte(null, (byte) 0);
        load.invoke(null);
        assertEquals(3, count.getByte(null));
        assertTrue(GameController.isLaunchDone());
    }
}
