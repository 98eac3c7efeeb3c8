/*
 * Checks tournament rules against a live match reached once through TournamentTest.toMatch. The
 * tests share the static c and player and run in name order, so b sees the record left after a.
 * verdict sets both panels' scores and calls onResume in one loop task, then reads the verdict
 * text from infoBox in phase 17. record and unlockRecord read back what was stored, not the
 * in-memory fields.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rules of the tournament: MoveState's choices, the verdict with updateStats, the unlocks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentRulesTest {

    /**
     * The match screen; its panels, phase and infoBox are driven directly by verdict and test c.
     */
    static CombatScreen c;
    static CharacterStats player;

    @BeforeClass
    public static void startAMatch() {
        start("jad/bowling.jad");
        toMainMenu();
        c = TournamentTest.toMatch();
        player = ((GameCanvas2) c).currentUnit;
    }

    /** Ends the match with these scores as the last ball would, and returns the verdict's text. */
    static String verdict(int playerScore, int opponentScore) {
        onLoop(() -> {
            c.playerPanel.scoreSoFar = playerScore;
            c.enemyPanel.scoreSoFar = opponentScore;
            c.onResume();
        });
        assertEquals(17, c.phase);
        return TournamentTest.text(c.infoBox);
    }

    static int[] record() {
        // A newly built CharacterStats for the same index gives the saved values, which may differ
        // from player's fields.
        CharacterStats s = new CharacterStats(player.characterIndex);
        return new int[] {s.rankPoints, s.matchesWon, s.matchesLost, s.matchesDrawn, s.tournamentProgress};
    }

    static int[] unlockRecord() throws IOException {
        // Record 19 holds three ints in order, compared against 1, characterUnlocks and
        // stageUnlocks.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Bootstrap.readRecord(19)));
        return new int[] {in.readInt(), in.readInt(), in.readInt()};
    }

    /** Where the ball ends up across the lane for these choices (GameCanvas2.recalcLayout). */
    static long endX(int[] out) {
        // Only out[0] and out[2] enter the position; the hook in out[1] is ignored.
        return 9012 + MathUtil.mul(out[2], 43008) - MathUtil.mul(28672, out[0]);
    }

    /** The mean of where the ball ends up, and its variance, over 200 balls at one rack. */
    static long[] aim(MoveState ai) {
        // Mean and variance are taken over last values 0 to 199 as the mean of x squared less the
        // squared mean, in long integer division.
        int[] out = new int[3];
        long sum = 0, squares = 0;
        for (int last = 0; last < 200; last++) {
            ai.chooseBall(last, out);
            long x = endX(out);
            sum += x;
            squares += x * x;
        }
        return new long[] {sum / 200, squares / 200 - (sum / 200) * (sum / 200)};
    }

    @Test
    public void a_aiChoicesStayInTheMetersRangesAimAtTheStandingPinAndCloserWithTheIndex() {
        // For every matchIndex 0 to 19, racks 1 to 1023 in steps of 7, and last 0, 5 and 10, the
        // aim stays within -4096..4096 and hook and power within 0..4096. The spread must shrink
        // from index 0 to 9 to 19.
        onLoop(() -> {
            int[] out = new int[3];
            MoveState ai = new MoveState();
            long[] spread = new long[20];
            for (ai.matchIndex = 0; ai.matchIndex < 20; ai.matchIndex++) {
                for (int rack = 1; rack < 1024; rack += 7) {
                    Device.reset();
                    Device.setMask(rack);
                    for (int last = 0; last <= 10; last += 5) {
                        ai.chooseBall(last, out);
                        assertTrue(out[0] >= -4096 && out[0] <= 4096);
                        assertTrue(out[1] >= 0 && out[1] <= 4096);
                        assertTrue(out[2] >= 0 && out[2] <= 4096);
                    }
                }
                Device.reset();
                spread[ai.matchIndex] = aim(ai)[1];
            }
            assertTrue(spread[19] < spread[9] && spread[9] < spread[0]);
            ai.matchIndex = 19;
            // At index 19, for each lone pin, the mean end position lies within 2500 of 30516 plus
            // that pin's second pinSpots entry.
            for (int pin = 0; pin < 10; pin++) {
                Device.reset();
                Device.setMask(1 << pin);
                assertEquals("pin " + pin, 30516 + Device.pinSpots[2 * pin + 1], aim(ai)[0], 2500);
            }
            Device.reset();
        });
    }

    @Test
    public void b_verdictTakesTheHigherScoreAndOnlyAWinUpdatesAndSavesTheRecord() throws IOException {
        // A loss and a 25-25 tie both show the losing label, leave progress at 1 and the saved
        // record unchanged, and keep the stage new.
        int stage = GameController.getStage();
        String lose = GameManager.getOpponentLabel(187), win = GameManager.getOpponentLabel(158);
        int[] before = record();
        assertEquals(lose, verdict(20, 30));
        assertEquals(lose, verdict(25, 25));
        assertEquals(1, player.tournamentProgress);
        assertArrayEquals(before, record());
        assertTrue(CharacterStats.isStageNew(stage));

        // A 40-30 win saves {40, 1, 40, 40, 2}, and the stage stops being new.
        assertEquals(win, verdict(40, 30));
        assertArrayEquals(new int[] {40, 1, 40, 40, 2}, record());
        assertEquals(40, player.rankPoints);
        assertFalse(CharacterStats.isStageNew(stage));
        assertArrayEquals(new int[] {1, CharacterStats.characterUnlocks, CharacterStats.stageUnlocks}, unlockRecord());

        // After wins of 120 and 90, the first and fourth entries are 40 + 120 + 90 = 250, the
        // third is 120, the highest winning score, wins reach 3 and progress 4.
        verdict(120, 100);
        verdict(90, 0);
        assertArrayEquals(new int[] {250, 3, 120, 250, 4}, record());
    }

    @Test
    public void c_unlocksOverTheTwentyMatchesWithTheirMessages() throws IOException {
        onLoop(() -> {
            // Progress and unlocks are reset so the expected events count from match 1.
            player.resetProgress();
            CharacterStats.resetUnlocks();
        });
        // An event of 2 is expected at matches 1, 6, 11 and 16, 1 at 5, 10 and 15, 3 at 20 and 0
        // elsewhere; match 21 repeats 20 and expects 0, since its unlock was already given.
        int[] expected = new int[21];
        expected[1] = expected[6] = expected[11] = expected[16] = 2;
        expected[5] = expected[10] = expected[15] = 1;
        expected[20] = 3;
        for (int match = 1; match <= 21; match++) {
            final int m = match > 20 ? 20 : match;
            onLoop(() -> {
                player.tournamentProgress = (byte) m;
                GameController.setStage(GameManager.chooseNextOpponent(player));
                c.setCurrentUnit(GameManager.pickOpponent(player), m - 1);
            });
            verdict(50, 10);
            int event = (Integer) field(CombatScreen.class, c, "eventResult");
            assertEquals("match " + match, match > 20 ? 0 : expected[match], event);
            if (event != 0) {
                press(FIRE);
                assertEquals(10, c.phase);
                // Event 1 names the current character and event 2 the stage label with its line
                // breaks turned to spaces; event 3 uses string 127, the others format 124 + event.
                String name = event == 1 ? c.currentUnit.getCharacterName()
                        : GameManager.getLabelAt(GameController.getStage()).replace('\n', ' ');
                String message = event == 3 ? StringTable.getString(127) : StringTable.getFormatted(124 + event, new String[] {name, name});
                assertEquals(message, TournamentTest.text(c.infoBox));
                int lines = ((java.util.Vector) field(TextBox.class, c.infoBox, "lines")).size();
                // The wrapped lines times the font height, plus 6, must fit the box's height.
                assertTrue("whole in the box: " + message, 6 + lines * Graphics.getFontHeight(1) <= c.infoBox.height);
            }
        }
        // After the run the bonus is given, progress is back at 1, characterUnlocks is 63 and the
        // stage bits 0, 2, 3, 4 and 6 make 93.
        assertTrue(player.tournamentBonusGiven);
        assertEquals(1, player.tournamentProgress);
        assertEquals(63, CharacterStats.characterUnlocks);
        assertEquals(1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 6, CharacterStats.stageUnlocks);
        assertArrayEquals(new int[] {1, 63, CharacterStats.stageUnlocks}, unlockRecord());
    }
}
