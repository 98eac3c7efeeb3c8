package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 7: pin hunt (mode 1, MatchGame) with character 0. Tests b and c go on with the game a starts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PinHuntTest {

    @BeforeClass
    public static void startToMainMenu() {
        start(null);
        toMainMenu();
    }

    /**
     * One attempt, counted as the game counts it when the roll ends (test a plays the roll itself): the ball
     * touches pin 'first' first and 'count' pins fall; then 5 on the scoreboard.
     */
    static void attempt(GameCanvas2 s, int first, int count) {
        // All steps run in one turn of the loop, so no frame runs between the roll's end and the
        // scoreboard (phase 8, where test b finds it) being left.
        onLoop(() -> {
            hit(first, count).run();
            s.onTimeout();
            s.setPhase(8);
            s.updateState(0);
            s.handleCommand(512);
        });
    }

    /** The pins racked now, bit i for pin i + 1. */
    static int rack() {
        // Pins 2 and 4 standing give 0b1010 = 10.
        int mask = 0;
        for (int i = 0; i < 10; i++)
            if (Device.slots()[i].active)
                mask |= 1 << i;
        return mask;
    }

    @Test
    public void a_anAttemptBlinksTheTargetAndIsRightWhenTheBallTouchesItFirst() {
        CharacterStats hunter = new CharacterStats(0);
        hunter.precision = 3; // targets 2, 4, 1, ...
        hunter.saveCharacter();
        GameCanvas2 s = startGame(2);
        assertTrue(s instanceof MatchGame);
        waitUntil("the meter", () -> s.meter.isAtTarget());
        // The meter draws its deck (213), the ten pins (212), then the target over pin 2, now 215, now 212.
        Set<String> target = new HashSet<String>();
        // Eight samples two frames apart catch both blink images of the target.
        for (int i = 0; i < 8; i++) {
            List<String> d = drawn();
            int deck = d.indexOf("i213");
            // deck + 2 is pin 2's image and deck + 11 is the target, drawn after all ten pins at
            // the same place.
            assertArrayEquals(positions.get(deck + 2), positions.get(deck + 11));
            target.add(d.get(deck + 11));
            frames(2);
        }
        assertEquals(new HashSet<String>(Arrays.asList("i212", "i215")), target);

        // Right with four pins down, three beyond the target: 11 + frame 0 + bonus 3 = 14.
        bowl(s, hit(1, 4));
        List<String> d = drawn();
        assertTrue(d.contains(StringTable.getString(20)));
        assertFalse(d.contains("i216"));
        assertEquals(11 + 0 + 3, s.board.getScore());

        press(FIRE);
        bowl(s, hit(0, 2)); // pin 1 before the target, pin 4
        Indicator shown = (Indicator) field(MatchGame.class, s, "slider");
        waitUntil("the expected pin", () -> shown.isAtTarget());
        d = drawn();
        assertFalse(d.contains(StringTable.getString(20)));
        assertEquals(14, s.board.getScore());
        // A wrong attempt scores 0 and keeps the total at 14.
        assertEquals(0, s.board.countAt(1, 0));
        // The expected pin (215) and the one hit (216) on one deck.
        int[] expected = positions.get(d.indexOf("i215")), struck = positions.get(d.indexOf("i216"));
        // Each image is measured back from its own offset, so both come back to one deck position.
        assertEquals(expected[0] - Indicator.offsets[6], struck[0] - Indicator.offsets[0]);
        assertEquals(expected[1] - Indicator.offsets[7], struck[1] - Indicator.offsets[1]);
    }

    @Test
    public void b_theScoreboardMarksRightAndWrongAttemptsAndStarShowsTheHelpWhichTakesTheKeys() {
        GameCanvas2 s = game(); // on the scoreboard after a right (14) and a wrong attempt
        List<String> d = drawn();
        assertTrue(d.contains(s.currentUnit.getCharacterName()));
        // The right and wrong marks, then the running totals 14 and 14.
        assertTrue(d.toString(), Collections.indexOfSubList(d,
                Arrays.asList(StringTable.getString(18), StringTable.getString(17), "14", "14")) >= 0);
        press(STAR);
        assertTrue(String.join(" ", drawn()).contains(StringTable.getFormatted(33, new String[] { StringTable.getString(37) })));
        // With the help up, FIRE stays on the scoreboard; once STAR closes it, FIRE moves on to
        // phase 1.
        press(FIRE);
        assertEquals(8, s.phase);
        press(STAR);
        press(FIRE);
        assertEquals(1, s.phase);
    }

    @Test
    public void c_aRunMovesTheTemplateOnAfterNineRightShowsTheMilestoneAndScoreBonusTotalAndRight() {
        GameCanvas2 s = game();
        press(SOFT_RIGHT); // the pause menu's restart
        await(TitleScreen.class);
        press(RIGHT);
        press(FIRE);
        await(DialogScreen.class);
        press(RIGHT);
        press(FIRE);
        await(GameManager.class);
        assertEquals(0, s.phase);
        int template = s.currentUnit.precision;
        int[] targets = MatchGame.MATCH_TEMPLATES[template];
        attempt(s, targets[1] - 1, 1); // a miss: the target stays
        for (int f = 0; f < 9; f++)
            attempt(s, targets[f] - 1, 2); // right, with one pin more: 11 + f + 1
        waitUntil("the milestone", () -> s.phase == 10);
        // Nine right attempts move the template on, wrapping after 4, and the new one is saved.
        assertEquals((template + 1) % 5, s.currentUnit.precision);
        assertEquals(s.currentUnit.precision, new CharacterStats(0).precision);
        press(FIRE);
        await(BattleResultScreen.class);
        List<String> d = drawn();
        // Score 11 + 12 + ... + 19 = 135, bonus 9 (one pin beyond each target), total 144, nine
        // right of ten attempts.
        assertTrue(d.toString(), d.containsAll(Arrays.asList(StringTable.getString(102), "135", StringTable.getString(113), "9",
                StringTable.getString(109), "144", "9/10")));
        press(FIRE);
        assertTrue(await(DialogScreen.class).owner instanceof MainMenuScreen);
    }

    @Test
    public void d_rulesRightScoresElevenPlusFramePlusBonusWrongNoneRackHoldsTargetsLeftAndFortyFiveAddsFortyFive() {
        GameCanvas2 s = startGame(2);
        GameManager game = (GameManager) current();
        int[] t = MatchGame.MATCH_TEMPLATES[s.currentUnit.precision];
        int[] left = new int[11]; // the rack of the targets from f on
        for (int f = 9; f >= 0; f--)
            left[f] = left[f + 1] | 1 << t[f] - 1;
        assertEquals(left[0], rack());
        attempt(s, t[1] - 1, 3); // wrong: 0, the same target again
        assertEquals(left[0], rack());
        attempt(s, t[0] - 1, 0); // right, touched but standing: the bonus is not below 0
        assertEquals(left[1], rack());
        attempt(s, t[1] - 1, 4); // right with three pins more
        assertEquals(left[2], rack());
        // The frame term counts right attempts: attempt 1 is the first right one, 11 + 0 + 0 with
        // the bonus held at 0 instead of -1; attempt 2 is 11 + 1 + 3.
        assertEquals(Arrays.asList(0, 11, 15), Arrays.asList(s.board.countAt(0, 0), s.board.countAt(1, 0), s.board.countAt(2, 0)));

        // Nine right attempts, each clearing its rack, give 9 + 8 + ... + 1 = 45: the tenth adds 45.
        for (int miss = 0; miss < 2; miss++) {
            onLoop(game::onStart); // the pause menu's restart
            for (int f = 0; f < 9; f++)
                attempt(s, t[f] - 1, 10 - f - (f == 0 ? miss : 0));
            // The tenth attempt ends without the scoreboard steps, so its count can be read.
            onLoop(() -> {
                hit(t[9] - 1, 1).run();
                s.onTimeout();
            });
            // The 45 comes only when all nine cleared their racks.
            assertEquals(11 + 9 + (miss == 0 ? 45 : 0), s.board.countAt(9, 0));
        }
    }
}
