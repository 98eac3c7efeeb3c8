/*
 * Drives the bowling MIDlet's menus through simulated key presses and checks each screen the menus
 * open. A single MIDlet is started once for the class, and the main menu screen it reaches is kept
 * in a static field that every test compares against. Tests run in name order, and each one must
 * finish back on that main menu so the next can navigate from its current selection. The exit test
 * ends the MIDlet, and its "z_" prefix makes it run last.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Issue 3: the menus. Each test starts and ends on the main menu; the exit test ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * The main menu instance from startup; tests use assertSame against it to show that returning
     * to the menu reuses this screen rather than building a new one.
     */
    static MainMenuScreen menu;

    @BeforeClass
    public static void startToMainMenu() {
        // Starts from this descriptor; test j relies on it having no upsell URL.
        start("jad/bowling.jad");
        menu = toMainMenu();
    }

    static String footer() {
        // Reads footerText with a null instance, so it is a class-wide value shared by all
        // screens, not one screen's field.
        return (String) field(MainScreen.class, null, "footerText");
    }

    static DialogScreen dialog() {
        return await(DialogScreen.class);
    }

    /** Moves the main menu to an entry and confirms it. */
    static void open(int entry) {
        // Picks the direction from where the last test left the selection and presses once per
        // step, with no wrap-around assumed. For example, from entry 1 to entry 4 it presses RIGHT
        // three times; from 4 to 1, LEFT three times. When the selection is already on the entry,
        // the count is zero and only FIRE is sent.
        press(entry < menu.menuBox.selectedIndex ? LEFT : RIGHT, Math.abs(entry - menu.menuBox.selectedIndex));
        press(FIRE);
    }

    @Test
    public void a_mainMenuScrollsSlidesOutToTheChosenScreenAndModeDialogPicksModes() {
        // The menu opens on entry 0, and three RIGHT presses reach the settings entry, whose label
        // is string 60.
        assertEquals(StringTable.getString(78), menu.menuBox.itemLabel.text);
        press(RIGHT, 3);
        assertEquals(StringTable.getString(60), menu.menuBox.itemLabel.text);
        press(FIRE);
        ChoiceScreen settings = await(ChoiceScreen.class);
        // While settings is shown, the main menu box is hidden; backing out must make the same
        // menu current and hide the settings box in turn.
        assertFalse(menu.menuBox.isVisible());
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
        assertTrue(settings.menuBox.itemLabel.text, !settings.menuBox.isVisible());

        // Mode-dialog buttons map to difficulties in reverse order: button 0 gives 3, button 1
        // gives 2, button 2 gives 1.
        int[] modes = {3, 2, 1};
        for (int button = 0; button < 3; button++) {
            open(1);
            DialogScreen modeDialog = dialog();
            assertSame(menu, modeDialog.owner);
            assertEquals(3, modeDialog.buttonBar.items.size());
            press(RIGHT, button);
            press(FIRE);
            PlayScreen play = await(PlayScreen.class);
            assertEquals(modes[button], GameController.getDifficulty());
            // The play screen's caption is looked up by difficulty. For example, button 0 gives
            // difficulty 3, which selects string 76.
            assertEquals(StringTable.getString(new int[] {78, 79, 77, 76}[modes[button]]), play.menuBox.captionLabel.text);
            // Clears the chosen mode so that the back key on the play screen goes straight to the
            // main menu instead of reopening the mode dialog.
            GameController.setDifficulty((byte) 0);
            press(SOFT_RIGHT);
            await(MainMenuScreen.class);
        }
        // Opening the mode dialog and backing out must leave no mode chosen and restore the footer
        // that the dialog replaced.
        open(1);
        dialog();
        assertEquals(StringTable.getString(54), footer());
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
        assertTrue(menu.menuBox.isVisible());
        assertEquals(0, GameController.getDifficulty());
        assertEquals(StringTable.getString(28), footer());
    }

    @Test
    public void b_dialogChoosesWithLeftRightAndTellsItsOwnerBeforeItIsPopped() {
        // -2 acts as a "not yet told" marker, so waitUntil can tell that onCommand has run
        // whatever result it gets.
        final int[] told = {-2};
        final Object[] currentWhenTold = {null};
        // Records both the result and the screen that is current at the moment onCommand runs,
        // which shows whether the dialog was still on the stack when its owner was told.
        final MainScreen owner = new MainScreen("", null) {
            public void onCommand(int result) {
                told[0] = result;
                currentWhenTold[0] = current();
            }
        };
        final DialogScreen d = new DialogScreen(StringTable.getString(51), StringTable.getString(58), 0x21);
        d.setPositionAndAlt(64, 120);
        d.setTitle(StringTable.getString(76));
        d.setTitle(StringTable.getString(77));
        d.setTitle(StringTable.getString(79));
        d.owner = owner;
        // Pushes the dialog on the game loop thread rather than the test thread.
        onLoop(() -> GameController.pushScreen(d));
        dialog();
        // LEFT leaves the selection on button 0 and three RIGHT presses stop at 2, so selection
        // clamps at both ends of the three buttons instead of wrapping. The final LEFT then leaves
        // button 1, which SOFT_LEFT confirms.
        press(LEFT);
        assertEquals(0, d.buttonBar.selectedIndex);
        press(RIGHT, 3);
        assertEquals(2, d.buttonBar.selectedIndex);
        press(LEFT);
        press(SOFT_LEFT);
        waitUntil("the dialog's result", () -> told[0] != -2);
        assertEquals(1, told[0]);
        assertSame(d, currentWhenTold[0]);
        // Even though the dialog's owner was the anonymous screen, popping the dialog leaves the
        // main menu current.
        assertSame(menu, await(MainMenuScreen.class));
    }

    @Test
    public void c_aboutTopicsOpenBackOnlyDialogsAndShowTheVersion() {
        open(4);
        AboutScreen about = await(AboutScreen.class);
        // Expected message of each about topic in order; topic 2 carries the version string.
        String[] texts = {StringTable.getFormatted(40, new String[] {StringTable.getString(37)}), StringTable.getString(43),
                StringTable.getFormatted(42, new String[] {"1.0.0"}), StringTable.getString(41)};
        for (int topic = 0; topic < 4; topic++) {
            press(FIRE);
            DialogScreen d = dialog();
            assertSame(about, d.owner);
            assertEquals(texts[topic], field(TextBox.class, d.messageBox, "text"));
            // While a topic dialog is open, the shared title is string 28; after it closes, the
            // about screen's title (string 55) must be back.
            assertEquals(StringTable.getString(28), field(MainScreen.class, null, "titleText"));
            // FIRE does not close these dialogs; only SOFT_RIGHT does.
            press(FIRE);
            assertSame(d, current());
            press(SOFT_RIGHT);
            assertSame(about, await(AboutScreen.class));
            assertEquals(StringTable.getString(55), field(MainScreen.class, null, "titleText"));
            // Steps to the next topic for the following pass.
            press(RIGHT);
        }
        assertTrue(texts[2].contains("1.0.0"));
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
    }

    @Test
    public void d_settingsSoundDialogShowsAndSetsTheMusicState() {
        open(3);
        ChoiceScreen settings = await(ChoiceScreen.class);
        // Music is expected to be paused on entering settings, so the sound dialog's default
        // button is 0.
        assertTrue(SoundManager.isPaused());
        press(FIRE);
        assertEquals(0, dialog().buttonBar.selectedIndex);
        // Choosing the other button flips the music state, and reopening the dialog then defaults
        // to button 1.
        press(RIGHT);
        press(FIRE);
        await(ChoiceScreen.class);
        assertFalse(SoundManager.isPaused());
        press(FIRE);
        assertEquals(1, dialog().buttonBar.selectedIndex);
        press(LEFT);
        press(FIRE);
        await(ChoiceScreen.class);
        assertTrue(SoundManager.isPaused());
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
    }

    @Test
    public void e_resetDataAsksThenRewritesTheSavedCharactersAndUnlocks() throws Exception {
        // Plants non-default progress for character 4 and in the unlock record so the reset's
        // effect can be seen.
        CharacterStats saved = new CharacterStats(4);
        saved.matchesWon = 9;
        saved.tournamentProgress = 12;
        saved.saveCharacter();
        Bootstrap.writeRecord(19, new byte[] {0, 0, 0, 1, 0, 0, 0, 63, 0, 0, 0, 127}, null);
        CharacterStats.loadUnlocks();
        open(3);
        ChoiceScreen settings = await(ChoiceScreen.class);
        press(RIGHT);
        press(FIRE);
        DialogScreen ask = dialog();
        assertEquals(StringTable.getString(72), field(TextBox.class, ask.messageBox, "text"));
        // FIRE on the dialog's default button declines the reset, so character 4 keeps its 9 wins.
        press(FIRE);
        await(ChoiceScreen.class);
        assertEquals(9, new CharacterStats(4).matchesWon);
        press(FIRE);
        dialog();
        press(RIGHT);
        press(FIRE);
        // Waits first for the reset to start; otherwise the second wait could pass before the
        // reset began.
        waitUntil("the reset's progress bar", () -> settings.resetting);
        waitUntil("the end of the reset", () -> !settings.resetting);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 7, 0, 0, 0, 1}, Bootstrap.readRecord(19));
        assertEquals(7, CharacterStats.characterUnlocks);
        // After the reset, records 13 through 18 must all exist.
        for (int i = 0; i < 6; i++)
            assertNotNull("slot " + (13 + i), Bootstrap.readRecord(13 + i));
        CharacterStats reset = new CharacterStats(4);
        assertEquals(0, reset.matchesWon);
        assertEquals(1, reset.tournamentProgress);
        await(ChoiceScreen.class);
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
    }

    @Test
    public void f_recordsPageStepsFromTheSummaryToEachCharacterAndBack() {
        open(2);
        ScoreScreen records = await(ScoreScreen.class);
        // The summary text and the per-character detail are children of the screen one at a time,
        // never both.
        Object report = field(ScoreScreen.class, records, "reportText");
        Object detail = field(ScoreScreen.class, records, "titleLabel");
        assertTrue(records.children.contains(report));
        assertFalse(records.children.contains(detail));
        // Pages 1 to 6 are the characters, labelled with strings 21 to 26.
        for (int page = 1; page <= 6; page++) {
            press(RIGHT);
            assertEquals(StringTable.getString(20 + page), records.menuBox.itemLabel.text);
            assertTrue(records.children.contains(detail));
            assertFalse(records.children.contains(report));
        }
        // A seventh RIGHT stays on page 6, and six LEFT presses go back to the summary.
        press(RIGHT);
        assertEquals(6, records.menuBox.selectedIndex);
        press(LEFT, 6);
        assertTrue(records.children.contains(report));
        assertFalse(records.children.contains(detail));
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
    }

    @Test
    public void g_recordsPagesShowEachCharactersSavedRecordAndTheSummaryTotals() {
        // Saves character 2, which sits on records page 3, reached below by three RIGHT presses.
        CharacterStats c = new CharacterStats(2);
        c.matchesWon = 7;
        c.matchesDrawn = 180;
        c.tournamentProgress = 11;
        c.saveCharacter();
        open(2);
        ScoreScreen records = await(ScoreScreen.class);
        TextBox report = (TextBox) field(ScoreScreen.class, records, "reportText");
        String text = (String) field(TextBox.class, report, "text");
        // The summary must list the 180 draws on its own line and end with a total of 180.
        assertTrue(text, text.contains(StringTable.getString(23) + " 180\n") && text.endsWith(StringTable.getString(109) + " 180"));
        press(RIGHT, 3);
        assertEquals("7", ((MenuItem) field(ScoreScreen.class, records, "highLabel")).text);
        assertEquals("180", ((MenuItem) field(ScoreScreen.class, records, "lowLabel")).text);
        assertEquals(StringTable.getString(48) + " 50%", ((MenuItem) field(ScoreScreen.class, records, "percentLabel")).text);
        assertEquals(CharacterStats.getIconFrame(2), ((Sprite) field(ScoreScreen.class, records, "gauge")).frameId);
        press(RIGHT);
        assertEquals("0", ((MenuItem) field(ScoreScreen.class, records, "highLabel")).text);
        assertEquals(CharacterStats.getIconFrame(3), ((Sprite) field(ScoreScreen.class, records, "gauge")).frameId);
        // indexOf minus lastIndexOf plus 1 equals 1 only when both are the same index, i.e.
        // titleLabel is among the children exactly once after moving between two character pages.
        // Were it at 2 and 5, the result would be -2.
        assertEquals(1, records.children.indexOf(field(ScoreScreen.class, records, "titleLabel"))
                - records.children.lastIndexOf(field(ScoreScreen.class, records, "titleLabel")) + 1);
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
    }

    @Test
    public void h_starKeyOpensAndClosesTheOverlayWhichTakesTheOtherKeys() {
        // While the STAR overlay is open, RIGHT and FIRE must not move or open the menu; once it
        // is closed, RIGHT moves again.
        int selected = menu.menuBox.selectedIndex;
        press(STAR);
        assertTrue(MainScreen.soundPlayerHolder.isVisible());
        press(RIGHT);
        press(FIRE);
        assertEquals(selected, menu.menuBox.selectedIndex);
        assertSame(menu, current());
        press(STAR);
        assertFalse(MainScreen.soundPlayerHolder.isVisible());
        press(RIGHT);
        assertEquals(selected + 1, menu.menuBox.selectedIndex);
        // Moves the selection back so later tests' open() starts from the same entry.
        press(LEFT);
    }

    @Test
    public void i_listScrollStopsAtItsEndsAndShowsLockedAndDisabledItems() {
        // A stand-alone list, so key codes go straight to handleKey: here 1 moves left and 2 moves
        // right.
        TextLabel list = new TextLabel(StringTable.getString(57));
        list.addOption("a");
        list.addOption("b");
        list.addOption("c");
        list.setDefaultOption(1);
        list.disableItem(2);
        // At index 0, key 1 cannot move and handleKey returns false.
        assertFalse(list.handleKey(1));
        assertEquals(0, list.selectedIndex);
        assertEquals("a", list.itemLabel.text);
        list.handleKey(2);
        // The default option is shown framed by tildes.
        assertEquals("~ b ~", list.itemLabel.text);
        assertTrue(list.hasSelection);
        assertTrue(list.canSelect(1));
        list.handleKey(2);
        list.handleKey(2);
        assertEquals(2, list.selectedIndex);
        // The disabled item shows string 69 instead of its own text and cannot be selected.
        assertEquals(StringTable.getString(69), list.itemLabel.text);
        assertFalse(list.canSelect(2));
        list.handleKey(1);
        list.handleKey(1);
        assertEquals("a", list.itemLabel.text);
        assertFalse(list.hasSelection);
    }

    @Test
    public void j_withUpsellOnAndNoUpsellUrlEachEntryKeepsItsOwnAction() {
        // Runs on the game loop thread so the menus are built there. With upsell mode 2 and no
        // upsell URL, each entry keeps its usual label in both demo modes.
        onLoop(() -> {
            GameController.upsellMode = 2; // this descriptor has no upsell URL
            for (byte demo = 0; demo <= 2; demo += 2) {
                GameController.demoMode = demo;
                java.util.Vector items = new MainMenuScreen().menuBox.items;
                assertEquals(StringTable.getString(demo == 0 ? 78 : 223), items.elementAt(MainMenuScreen.STATE_PLAY));
                assertEquals(StringTable.getString(75), items.elementAt(MainMenuScreen.STATE_HELP));
                assertEquals(StringTable.getString(60), items.elementAt(MainMenuScreen.STATE_SETTINGS));
                assertEquals(StringTable.getString(62), items.elementAt(MainMenuScreen.STATE_ABOUT));
                assertEquals(StringTable.getString(demo == 0 ? 58 : 227), items.elementAt(MainMenuScreen.STATE_EXIT));
            }
            assertEquals(StringTable.getString(224), new MainMenuScreen().menuBox.items.elementAt(MainMenuScreen.STATE_DEMO));
            // Puts the modes back to 0 before the later tests run.
            GameController.upsellMode = 0;
            GameController.demoMode = 0;
            new MainMenuScreen();
            MainMenuScreen.STATE_DEMO = 55;
        });
    }

    @Test
    public void z_exitAsksNoSlidesTheMenuBackYesEndsTheMidlet() {
        // Entry 5 is exit. FIRE on the dialog's default button declines, and the menu slides back
        // into view.
        open(5);
        DialogScreen d = dialog();
        assertEquals(StringTable.getString(51), field(TextBox.class, d.messageBox, "text"));
        press(FIRE);
        assertSame(menu, await(MainMenuScreen.class));
        assertTrue(menu.menuBox.isVisible());
        press(FIRE);
        dialog();
        press(RIGHT);
        press(FIRE);
        // Ends once the emulator no longer reports the game framework as its current MIDlet.
        waitUntil("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != vallevel.Framework.instance);
    }
}
