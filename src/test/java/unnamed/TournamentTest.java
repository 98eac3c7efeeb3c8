/*
 * Plays one tournament match end to end by pressing keys and waiting for frames, and checks the
 * combat screen's phase, panels and labels and the saved record at each step. The jobs share
 * static state: c is the current combat screen, player is the chosen character, and p, e and
 * opponent are captured at the verdict for the result pages. NAME_ASCENDING runs job1 to job5 in
 * order, and each job starts from the screen the one before it left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue: the tournament (mode 3). One match of GameManager.limitB = 2 frames each is played through
 * jobs 1 to 4, then job 5 takes the next match with the debug keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {

    /**
     * Replaced in job4 by the next match's screen, which playUntil and job5 then act on.
     */
    static CombatScreen c;
    static CharacterStats player;
    /**
     * The player's and opponent's final scores, set in job3 and read in job4 to pick the winner
     * and loser pages.
     */
    static int p, e;
    /**
     * Captured in job3 while the verdict still shows, because job4 runs on the result screen.
     */
    static CharacterStats opponent;

    @BeforeClass
    public static void startTheFirstMatch() {
        start("jad/bowling.jad");
        toMainMenu();
        // Set after the menu appears but before the match is entered.
        GameManager.limitB = 2;
        c = toMatch();
        // Fields resolve by static type, so this cast reads GameCanvas2's currentUnit, the player.
        // job1's c.currentUnit reads CombatScreen's field, and job1 shows that the two differ.
        player = ((GameCanvas2) c).currentUnit;
    }

    /** Main menu, the game-mode entry, the tournament button, the first character. */
    static CombatScreen toMatch() {
        press(RIGHT);
        press(FIRE);
        // Each await blocks until that screen is current, so the following FIRE reaches it and not
        // the screen it replaced.
        await(DialogScreen.class);
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        return combat();
    }

    /** The CombatScreen of the GameManager shown now, once it shows its match intro. */
    static CombatScreen combat() {
        await(GameManager.class);
        // activeState is read reflectively from the GameManager now on screen.
        CombatScreen match = (CombatScreen) field(GameManager.class, current(), "activeState");
        // The lambda captures the local match because c is still unassigned during
        // startTheFirstMatch.
        waitUntil("the match intro", () -> match.phase == 16);
        return match;
    }

    static String text(TextBox box) {
        return (String) field(TextBox.class, box, "text");
    }

    /** Plays with confirm as a player would, letting replays run, until the condition holds. */
    static void playUntil(String what, BooleanSupplier done) {
        // Gives a 60-second budget; the failure message includes the phase it stalled in.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out playing until " + what + " in phase " + c.phase, System.currentTimeMillis() < end);
            // This local p shadows the static score field and only holds the phase.
            int p = c.phase;
            // Phases 0 to 4, 8 and 15 wait for confirm, so they get FIRE. Any other phase, such as
            // the replay at 14, advances one frame.
            if (p <= 4 || p == 8 || p == 15)
                press(FIRE);
            else
                frames(1);
        }
    }

    @Test
    public void job1_introShowsBothNamesAndTheOpponentsLineAndConfirmStartsThePlayersFirstBall() {
        // This local shadows the static opponent, which job3 sets later.
        CharacterStats opponent = c.currentUnit;
        assertNotEquals(player.characterIndex, opponent.characterIndex);
        assertEquals(StringTable.getFormatted(123, new String[] {opponent.getCharacterName(), GameManager.getOpponentLabel(129)}),
                text(c.infoBox));
        assertEquals(player.getCharacterName(), c.slider.topLabel);
        assertEquals(opponent.getCharacterName(), c.slider.bottomLabel);
        // Confirm is sent only once the box is visible and has reached its target.
        waitUntil("the intro", () -> c.infoBox.isVisible() && c.infoBox.isAtTarget());
        press(FIRE);
        assertEquals(0, c.phase);
        assertSame(c.playerPanel, c.board);
        playUntil("the aim", () -> c.phase == 2);
    }

    @Test
    public void job2_playersFrameThenTheOpponentsBallsThenThePlayerAgain() {
        // Phase 11 follows the player's frame: one frame is done, the board moves to the enemy
        // panel and all 10 pins stand again.
        playUntil("the player's frame is over", () -> c.phase == 11);
        assertEquals(1, c.playerPanel.cursor);
        assertSame(c.enemyPanel, c.board);
        assertEquals(10, c.activeCount);
        assertEquals(player.tournamentProgress - 1, c.moveState.matchIndex);

        int ball = 0;
        while (c.phase != 1) {
            final int[] expected = new int[3];
            // A fresh MoveState with the same matchIndex and last damage should choose exactly
            // what the opponent chooses, which is checked against statResult at phase 13.
            onLoop(() -> {
                MoveState ai = new MoveState();
                ai.matchIndex = player.tournamentProgress - 1;
                ai.chooseBall(c.lastDamage, expected);
            });
            // If 10 stand and 3 remain after the roll, the enemy panel must record 7 for this
            // ball.
            int standing = c.activeCount;
            waitUntil("the opponent's roll", () -> c.phase == 13);
            assertArrayEquals(expected, CombatScreen.statResult);
            waitUntil("the opponent's replay", () -> c.phase == 14);
            assertEquals(standing - Device.getRemaining(), c.enemyPanel.countAt(0, ball));
            waitUntil("the scoreboard", () -> c.phase == 15 && c.slider.isAtTarget());
            assertTrue(c.slider.isVisible());
            assertEquals(3, c.slider.mode2);
            assertSame(c.playerPanel, c.slider.values);
            assertSame(c.enemyPanel, c.slider.secondValues);
            // On the first ball only, POUND at the scoreboard replays it (phase 14) before
            // returning to 15.
            if (ball == 0) {
                press(POUND);
                assertEquals(14, c.phase);
                waitUntil("the scoreboard again", () -> c.phase == 15);
            }
            // Read before FIRE, since confirm moves play on.
            boolean frameOver = c.enemyPanel.isTurnOver();
            press(FIRE);
            if (!frameOver) {
                assertTrue(c.phase >= 11 && c.phase <= 13);
                // The second ball faces the pins the first left, e.g. 7 down leaves 3.
                assertEquals(10 - c.enemyPanel.countAt(0, 0), c.activeCount);
            }
            ball++;
        }
        // The loop ends at phase 1: either a strike on one ball or two balls thrown.
        assertTrue(ball == 1 && c.enemyPanel.countAt(0, 0) == 10 || ball == 2);
        assertEquals(1, c.enemyPanel.cursor);
        assertSame(c.playerPanel, c.board);
        assertEquals(10, c.activeCount);
    }

    @Test
    public void job3_verdictAfterLimitBFramesEachUpdatesTheRecordOnAWin() {
        // Snapshots before the verdict so the deltas can be checked.
        int progress = player.tournamentProgress, won = player.matchesWon, points = player.rankPoints;
        int stage = GameController.getStage();
        String winLine = GameManager.getOpponentLabel(158), loseLine = GameManager.getOpponentLabel(187);
        playUntil("the verdict", () -> c.phase == 17);
        assertEquals(1, c.playerPanel.cursor);
        assertTrue(c.playerPanel.isTurnOver() && c.enemyPanel.isTurnOver());
        p = c.playerPanel.getScore();
        e = c.enemyPanel.getScore();
        opponent = c.currentUnit;
        // A tie is not a win, so it expects the losing line and no record change.
        boolean win = p > e;
        assertEquals(win ? winLine : loseLine, text(c.infoBox));
        frames(2);
        assertTrue(c.infoBox.isVisible());
        assertEquals(progress + (win ? 1 : 0), player.tournamentProgress);
        assertEquals(won + (win ? 1 : 0), player.matchesWon);
        // A win adds the player's score, e.g. 180 adds 180 rank points.
        assertEquals(points + (win ? p : 0), player.rankPoints);
        press(FIRE);
        if (win) {
            // A fresh CharacterStats for the same index must already hold the updated progress and
            // points.
            CharacterStats saved = new CharacterStats(player.characterIndex);
            assertEquals(player.tournamentProgress, saved.tournamentProgress);
            assertEquals(player.rankPoints, saved.rankPoints);
            assertFalse(CharacterStats.isStageNew(stage));
            String lane = GameManager.getLabelAt(stage).replace('\n', ' ');
            // After a win, confirm shows message 126 in phase 10 with the stage label, newlines
            // turned to spaces, filled in twice.
            assertEquals(10, c.phase);
            assertEquals(StringTable.getFormatted(126, new String[] {lane, lane}), text(c.infoBox));
            assertNotNull(Bootstrap.readRecord(19));
            press(FIRE);
        }
    }

    @Test
    public void job4_resultPagesThenTheNextMatchWithTheSameCharacter() {
        BattleResultScreen result = await(BattleResultScreen.class);
        // With a tie, the opponent is treated as winner, matching job3's test p > e.
        CharacterStats winner = p > e ? player : opponent, loser = p > e ? opponent : player;
        MenuItem title = (MenuItem) field(BattleResultScreen.class, result, "titleLabel");
        MenuItem score = (MenuItem) field(BattleResultScreen.class, result, "attackerValue");
        Sprite body = (Sprite) field(BattleResultScreen.class, result, "bodyPanel");
        // The first page names the loser with the lower score; RIGHT turns to the winner.
        assertEquals(loser.getCharacterName() + StringTable.getString(47), title.text);
        assertEquals(Integer.toString(Math.min(p, e)), score.text);
        press(RIGHT);
        assertEquals(winner.getCharacterName() + StringTable.getString(46), title.text);
        assertEquals(Integer.toString(Math.max(p, e)), score.text);
        // A second RIGHT adds the portrait panel; LEFT removes it and returns to the winner page.
        press(RIGHT);
        assertTrue(body.children.contains(result.portraitPanel));
        press(LEFT);
        assertFalse(body.children.contains(result.portraitPanel));
        assertEquals(winner.getCharacterName() + StringTable.getString(46), title.text);
        // FIRE restores the portrait without leaving; the next FIRE leaves.
        press(FIRE);
        assertTrue(body.children.contains(result.portraitPanel));
        assertSame(result, current());
        press(FIRE);

        c = combat();
        assertSame(player, ((GameCanvas2) c).currentUnit);
        // The stage of the new match is the one chooseNextOpponent picks for the same player.
        assertEquals(GameManager.chooseNextOpponent(player), GameController.getStage());
        assertEquals(GameManager.pickOpponent(player).characterIndex, c.currentUnit.characterIndex);
        assertEquals(player.tournamentProgress - 1, c.moveState.matchIndex);
    }

    @Test
    public void job5_debugKeysWorkOnlyAfterPound() {
        press(FIRE);
        assertEquals(0, c.phase);
        // A digit without POUND first changes nothing.
        press('9');
        assertEquals(0, c.phase);
        press(POUND);
        // POUND then 3 jumps to the last frame with a strike recorded and the opponent's value at
        // 0.
        press('3');
        assertEquals(GameManager.limitB - 1, c.playerPanel.cursor);
        assertEquals(10, c.playerPanel.countAt(0, 0));
        assertEquals(0, c.enemyPanel.valueAt(0));

        press(POUND);
        // POUND then 5 forces a loss verdict with progress 18 and 5100 rank points.
        press('5');
        assertEquals(17, c.phase);
        assertEquals(18, player.tournamentProgress);
        assertEquals(GameManager.getOpponentLabel(187), text(c.infoBox));
        assertEquals(5100, player.rankPoints);

        String win = GameManager.getOpponentLabel(158);
        int won = player.matchesWon;
        press(POUND);
        // POUND then 9 flips the verdict to a win: one more match won and progress 19.
        press('9');
        assertEquals(win, text(c.infoBox));
        assertEquals(won + 1, player.matchesWon);
        assertEquals(19, player.tournamentProgress);

        String lose = GameManager.getOpponentLabel(187);
        press(POUND);
        // POUND then 7 flips back to a loss, but progress stays at 19.
        press('7');
        assertEquals(lose, text(c.infoBox));
        assertEquals(19, player.tournamentProgress);
        press(FIRE);
        await(BattleResultScreen.class);
    }
}
