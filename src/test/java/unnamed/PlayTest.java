/*
 * Plays through the game's start-up paths, the pause menu, suspend and resume, and saved progress
 * by pressing keys in the running MIDlet. Tests run in name order on one MIDlet started once, and
 * each returns to the main menu, mostly through quitGame. Helpers pick a mode in the mode dialog,
 * confirm play-screen entries, wait for a game's first frame and leave through the pause menu, and
 * they assume the selection positions that the previous step left. Tests that change the static
 * unlock masks restore them before ending. The last test destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Issue 4: the play screen, starting a game, the pause menu, suspend and saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startToMainMenu() {
        start(null);
        toMainMenu();
    }

    static GameCanvas2 state(GameManager game) {
        // Reads the GameManager's private active state through the driver's field helper.
        return (GameCanvas2) field(GameManager.class, game, "activeState");
    }

    /** Picks a game mode in the main menu's mode dialog (button 0 tournament, 1 three balls, 2 pin hunt). */
    static PlayScreen chooseMode(int button) {
        // A single RIGHT assumes the main menu is on entry 0; entry 1 opens the mode dialog.
        // Buttons 0, 1 and 2 give difficulties 3, 2 and 1.
        press(RIGHT);
        press(FIRE);
        await(DialogScreen.class);
        press(RIGHT, button);
        press(FIRE);
        return await(PlayScreen.class);
    }

    /** Confirms the given entry of the current play screen page. */
    static void pick(int entry) {
        // Counts steps from the page's current selection, so it expects a freshly opened page on
        // entry 0.
        press(RIGHT, entry);
        press(FIRE);
    }

    /** Waits until a game runs: its state has taken a frame since the session started. */
    static GameManager awaitGame() {
        GameManager game = await(GameManager.class);
        // pending is cleared once the state has taken a frame; waiting for that makes sure later
        // key presses reach the running game.
        waitUntil("the game's first frame", () -> !state(game).pending);
        return game;
    }

    /** Leaves a game through the pause menu's main-menu entry; a chosen mode reopens the mode dialog. */
    static MainMenuScreen quitGame() {
        // SOFT_RIGHT opens the pause menu, whose entry 3 returns to the main menu after a confirm
        // (string 104) answered with RIGHT then FIRE.
        press(SOFT_RIGHT);
        await(TitleScreen.class);
        press(RIGHT, 3);
        press(FIRE);
        assertEquals(StringTable.getString(104), field(TextBox.class, await(DialogScreen.class).messageBox, "text"));
        press(RIGHT);
        press(FIRE);
        // With a mode chosen, leaving reopens the three-button mode dialog, which is backed out
        // of. With difficulty 0, the main menu comes straight back.
        if (GameController.getDifficulty() != 0) {
            assertEquals(3, await(DialogScreen.class).buttonBar.items.size());
            press(SOFT_RIGHT);
        }
        return await(MainMenuScreen.class);
    }

    @Test
    public void a_lockedCharactersCannotBeChosenAndTheChosenOnesRecordIsLoaded() {
        CharacterStats saved = new CharacterStats(2);
        saved.matchesWon = 4;
        saved.saveCharacter();
        // Bits 0, 2 and 5 (0x25), so characters 0, 2 and 5 are open. The first pick lands on
        // locked character 1, which shows string 69 and stays put; the second moves on to
        // character 2.
        CharacterStats.characterUnlocks = 0x25;
        press(FIRE);
        PlayScreen characters = await(PlayScreen.class);
        assertEquals(6, characters.menuBox.items.size());
        pick(1);
        assertEquals(StringTable.getString(69), characters.menuBox.itemLabel.text);
        assertSame(characters, current());
        pick(1);
        PlayScreen lanes = await(PlayScreen.class);
        assertNotSame(characters, lanes);
        CharacterStats profile = (CharacterStats) field(PlayScreen.class, lanes, "profile");
        assertEquals(2, profile.characterIndex);
        assertEquals(4, profile.matchesWon);
        press(SOFT_RIGHT);
        assertSame(characters, await(PlayScreen.class));
        press(SOFT_RIGHT);
        await(MainMenuScreen.class);
        // Restores the unlock mask that the later tests expect.
        CharacterStats.characterUnlocks = 7;
    }

    @Test
    public void b_lockedLanesCannotBeChosenAndTheTournamentPicksLaneAndOpponent() {
        // 0x45 sets bits 0, 2 and 6, so lane 1 is locked and one more step reaches lane 2.
        CharacterStats.stageUnlocks = 0x45;
        press(FIRE);
        await(PlayScreen.class);
        pick(0);
        PlayScreen lanes = await(PlayScreen.class);
        assertEquals(7, lanes.menuBox.items.size());
        pick(1);
        assertSame(lanes, current());
        pick(1);
        awaitGame();
        assertEquals(2, GameController.getStage());
        assertEquals(0, GameController.getProfile().characterIndex);
        quitGame();
        CharacterStats.stageUnlocks = 1;

        CharacterStats player = new CharacterStats(1);
        player.tournamentProgress = 7;
        player.saveCharacter();
        // Predicts the tournament's lane and opponent for character 1 at progress 7 before
        // starting, then checks that the game uses both.
        int lane = GameManager.chooseNextOpponent(player);
        int opponent = GameManager.pickOpponent(player).characterIndex;
        chooseMode(0);
        // In tournament mode, choosing a character starts the match directly, with no lane page.
        pick(1);
        GameManager game = awaitGame();
        assertTrue(state(game) instanceof CombatScreen);
        assertEquals(lane, GameController.getStage());
        assertEquals(opponent, ((CharacterStats) field(CombatScreen.class, state(game), "currentUnit")).characterIndex);
        assertEquals(7, state(game).currentUnit.tournamentProgress);
        quitGame();
    }

    @Test
    public void c_startSetsProfileStageAndModeAndRunsTheGameAfterLoading() {
        chooseMode(1);
        pick(0);
        await(PlayScreen.class);
        press(FIRE);
        // A loading transition must be current before the game screen appears.
        waitUntil("the loading screen", () -> current() instanceof ScreenTransition);
        GameManager game = awaitGame();
        assertEquals(2, GameController.getDifficulty());
        assertTrue(state(game) instanceof GameView);
        assertSame(GameController.getProfile(), state(game).currentUnit);
        assertEquals(0, GameController.getProfile().characterIndex);
        assertEquals(0, GameController.getStage());
        assertEquals(0, state(game).phase);
        // The screen stack must be empty once the game runs.
        assertTrue(stack().isEmpty());
        quitGame();
    }

    @Test
    public void d_backFromThePlayScreenReturnsToTheMenuOrToTheModeDialog() {
        MainMenuScreen menu = await(MainMenuScreen.class);
        press(FIRE);
        await(PlayScreen.class);
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
        // Ten more frames confirm that nothing reopens after backing out with no mode chosen.
        frames(10);
        assertSame(menu, current());

        chooseMode(2);
        // With a mode chosen, back reopens the mode dialog owned by the main menu, and the mode is
        // still set.
        press(SOFT_RIGHT);
        DialogScreen modes = await(DialogScreen.class);
        assertSame(menu, modes.owner);
        assertEquals(1, GameController.getDifficulty());
        press(SOFT_RIGHT);
        assertSame(menu, await(MainMenuScreen.class));
    }

    /** Starts a quick game with character 0 on lane 0 and bowls up to the power gauge's phase. */
    static GameManager quickGameInPhase2() {
        // The LEFT press moves back from entry 1, where chooseMode leaves the menu, so FIRE opens
        // quick play on entry 0.
        press(LEFT);
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        GameManager game = awaitGame();
        // Bounded at 20 presses so a game that never leaves phase 0 fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 20 && state(game).phase == 0; i++)
            press(FIRE);
        assertEquals(2, state(game).phase);
        return game;
    }

    @Test
    public void e_pauseMenuResumesRestartsSetsTheSoundAndQuitsAfterAsking() {
        GameManager game = quickGameInPhase2();
        GameCanvas2 play = state(game);
        press(SOFT_RIGHT);
        await(TitleScreen.class);
        // The pause menu sits above the game, which stays under it on the stack.
        assertSame(game, stack().peek());
        press(FIRE);
        assertSame(game, await(GameManager.class));
        assertSame(play, state(game));
        assertEquals(2, play.phase);

        press(SOFT_RIGHT);
        await(TitleScreen.class);
        // Restart asks first (string 105), then resets the same state object to phase 0 rather
        // than creating a new one.
        pick(1);
        assertEquals(StringTable.getString(105), field(TextBox.class, await(DialogScreen.class).messageBox, "text"));
        press(RIGHT);
        press(FIRE);
        assertSame(game, await(GameManager.class));
        assertSame(play, state(game));
        assertEquals(0, play.phase);

        press(SOFT_RIGHT);
        await(TitleScreen.class);
        pick(2);
        // The sound dialog opens on button 0 when paused and on 1 when playing. Because RIGHT
        // clamps at the last button, RIGHT then FIRE leaves music playing from either start.
        assertEquals(SoundManager.isPaused() ? 0 : 1, await(DialogScreen.class).buttonBar.selectedIndex);
        press(RIGHT);
        press(FIRE);
        await(TitleScreen.class);
        assertFalse(SoundManager.isPaused());
        // From entry 2, one RIGHT reaches entry 3, which leaves to the main menu after confirming.
        press(RIGHT);
        press(FIRE);
        await(DialogScreen.class);
        press(RIGHT);
        press(FIRE);
        await(MainMenuScreen.class);
        assertTrue(stack().isEmpty());
    }

    @Test
    public void f_suspendShowsThePauseScreenAndAKeyReleaseResumesTheGame() throws Exception {
        GameManager game = quickGameInPhase2();
        // Pausing and restarting the MIDlet marks keys busy. A press alone must not resume the
        // game, even ten frames later; only the release does, and it leads to the pause menu over
        // the game.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(KeyHandler.busy);
        display().keyPressed(FIRE);
        frames(10);
        assertTrue(KeyHandler.busy);
        assertSame(game, current());
        assertEquals(2, state(game).phase);
        display().keyReleased(FIRE);
        waitUntil("the resume", () -> !KeyHandler.busy);
        await(TitleScreen.class);
        assertSame(game, stack().peek());
        press(FIRE);
        assertSame(game, await(GameManager.class));
        assertEquals(2, state(game).phase);
        quitGame();
    }

    @Test
    public void g_progressTheGameSavesIsReadBackFromTheRecords() {
        CharacterStats fresh = new CharacterStats(0);
        // Starts from a cleared profile for character 0 and cleared unlocks so the saved values
        // checked below come only from this match.
        fresh.resetStats();
        fresh.saveCharacter();
        CharacterStats.resetUnlocks();
        chooseMode(0);
        pick(0);
        GameManager game = awaitGame();
        CharacterStats player = state(game).currentUnit;
        press(POUND);
        press('3');
        press(POUND);
        press('9');
        // After the key presses, waits until the player's won count reaches 1.
        waitUntil("the won match", () -> player.matchesWon == 1);
        int stages = CharacterStats.stageUnlocks;
        // The lane mask holds lane 0 plus the lane just played. For example, stage 3 gives 1 | 8 =
        // 9.
        assertEquals(1 | 1 << GameController.getStage(), stages);
        // Clearing and reloading the unlocks shows the mask was written to the records, not only
        // kept in memory.
        CharacterStats.resetUnlocks();
        CharacterStats.loadUnlocks();
        assertEquals(stages, CharacterStats.stageUnlocks);
        assertEquals(7, CharacterStats.characterUnlocks);
        CharacterStats read = new CharacterStats(0);
        assertEquals(1, read.matchesWon);
        assertEquals(2, read.tournamentProgress);
        assertEquals(player.rankPoints, read.rankPoints);
        quitGame();
    }

    @Test
    public void h_entriesAreLockedExactlyWhereTheirUnlockBitIsClear() {
        // 0x2A opens characters 1, 3 and 5; 0x55 opens lanes 0, 2, 4 and 6. Each page's canSelect
        // must follow bit i exactly.
        CharacterStats.characterUnlocks = 0x2A;
        CharacterStats.stageUnlocks = 0x55;
        PlayScreen[] pages = new PlayScreen[2];
        onLoop(() -> {
            // Builds both pages on the game loop thread with no owner.
            pages[0] = new PlayScreen(null, (byte) 0);
            pages[1] = new PlayScreen(null, (byte) 1);
        });
        for (int i = 0; i < 7; i++) {
            if (i < 6)
                assertEquals("character " + i, (0x2A >> i & 1) == 1, pages[0].menuBox.canSelect(i));
            assertEquals("lane " + i, (0x55 >> i & 1) == 1, pages[1].menuBox.canSelect(i));
        }
        CharacterStats.resetUnlocks();
    }

    @Test
    public void i_tournamentMeetsEachRivalOncePerFiveMatchesAndPlaysHomeAndFinalLanes() throws Exception {
        // pickOpponent and chooseNextOpponent read this static through reflection, so it is set to
        // each player in turn.
        java.lang.reflect.Field progress = GameManager.class.getDeclaredField("playerProgress");
        progress.setAccessible(true);
        for (int c = 0; c < 6; c++) {
            CharacterStats player = new CharacterStats(c);
            progress.set(null, player);
            for (int block = 0; block < 4; block++) {
                int met = 0;
                for (int match = block * 5 + 1; match <= block * 5 + 5; match++) {
                    player.tournamentProgress = (byte) match;
                    // Collects one bit per opponent met in the block of five matches.
                    met |= 1 << GameManager.pickOpponent(player).characterIndex;
                    int lane = GameManager.chooseNextOpponent(player);
                    // Lane rule: matches above 15 use lane 6; every fifth match and match 13 use
                    // the player's own lane; all others use another lane below 6.
                    if (match > 15)
                        assertEquals(6, lane);
                    else if (match % 5 == 0 || match == 13)
                        assertEquals(c, lane);
                    else
                        assertTrue(lane != c && lane < 6);
                    // Bases 129, 158 and 187 each begin a run of 29 strings, and the label must be
                    // a non-empty one of them.
                    for (int base = 129; base <= 187; base += 29) {
                        String label = GameManager.getOpponentLabel(base);
                        int k = 0;
                        while (k < 29 && !label.equals(StringTable.getString(base + k)))
                            k++;
                        assertTrue(label, k < 29 && label.length() > 0);
                    }
                }
                // Each block must meet all five rivals once. For example, character 2 expects 0x3F
                // without bit 2, which is 0x3B.
                assertEquals("character " + c + " block " + block, 0x3F & ~(1 << c), met);
            }
        }
    }

    @Test
    public void j_destroyedWhileSuspendedTheMainLoopEnds() throws Exception {
        Thread loop = null;
        // Finds the thread running the framework's main loop from its stack trace.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement f : t.getValue())
                if (f.getClassName().equals("vallevel.Framework") && f.getMethodName().equals("run"))
                    loop = t.getKey();
        MIDletBridge.getMIDletAccess().pauseApp();
        frames(3);
        // Destroying the MIDlet while it is paused must let that loop end within five seconds.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
