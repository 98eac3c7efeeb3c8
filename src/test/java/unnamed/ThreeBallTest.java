package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 6: the three-ball game (mode 2, GameView). Each ball is played with 5 at each gauge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ThreeBallTest {

    @BeforeClass
    public static void startToMainMenu() {
        start(null);
        toMainMenu();
    }

    /** The images of 'first' to 'last' among what was drawn. */
    static Set<Integer> images(List<String> drawn, int first, int last) {
        // Only entries of the form "i<number>" count; the other drawn entries are texts.
        Set<Integer> ids = new TreeSet<Integer>();
        for (String d : drawn)
            if (d.matches("i\\d+") && Integer.parseInt(d.substring(1)) >= first && Integer.parseInt(d.substring(1)) <= last)
                ids.add(Integer.valueOf(d.substring(1)));
        return ids;
    }

    /** Plays the balls, each knocking down that many racked pins; returns the pins racked for each ball. */
    static List<Integer> play(GameCanvas2 s, int[] balls, Runnable rolling) {
        List<Integer> racks = new ArrayList<Integer>();
        for (int ball = 0; ball < balls.length; ball++) {
            if (ball > 0)
                press(FIRE);
            // The rack is read before each ball, so entry i is what ball i meets.
            racks.add((int) s.activeCount);
            Runnable outcome = hit(-1, balls[ball]);
            bowl(s, () -> {
                outcome.run();
                rolling.run();
            });
        }
        return racks;
    }

    @Test
    public void a_aGameIsLimitDFramesOfThreeBallsWithItsOwnHelpBallPinAndReplayImages() {
        // Two frames of three balls: six balls of one pin each.
        GameManager.limitD = 2;
        GameCanvas2 s = startGame(1);
        assertTrue(s instanceof GameView);
        press(STAR);
        assertTrue(String.join(" ", drawn()).contains(StringTable.getFormatted(32, new String[] { StringTable.getString(37) })));
        press(STAR);

        Set<Integer> rolling = new TreeSet<Integer>(), replay = new TreeSet<Integer>();
        List<Integer> racks = play(s, new int[] { 1, 1, 1, 1, 1, 1 },
                () -> (s.phase == 6 ? rolling : replay).addAll(images(drawn(), 100, 151)));
        // Worked: 10, 9, 8 as each ball takes one pin, then a fresh rack for the second frame.
        assertEquals(Arrays.asList(10, 9, 8, 10, 9, 8), racks);
        // The ball in four columns down the lane (104..107), the lane's pins 111; the replay's pins and ball.
        assertEquals(new TreeSet<Integer>(Arrays.asList(104, 105, 106, 107, 111)), rolling);
        assertEquals(new TreeSet<Integer>(Arrays.asList(109, 112)), replay);
        press(FIRE);
        await(BattleResultScreen.class);
        press(FIRE);
        await(DialogScreen.class);
    }

    @Test
    public void b_theEndShowsTheMilestoneFiveTimesTheScoreReachesThenScoreAndTimeThenTheMainMenu() {
        GameManager.limitD = 1;
        GameCanvas2 s = startGame(1);
        // Three tens in a one-frame game give 30 points.
        play(s, new int[] { 10, 10, 10 }, () -> {
        });
        press(FIRE);
        waitUntil("the milestone", () -> s.phase == 10 && s.infoBox.isAtTarget());
        // 30 points, 150 for the milestones: the first (70) raises character 0's third counter.
        String power = StringTable.getString(8);
        assertTrue(String.join(" ", drawn()).contains(StringTable.getFormatted(128, new String[] { power, power })));
        press(FIRE);
        await(BattleResultScreen.class);
        List<String> shown = drawn();
        assertTrue(shown.containsAll(Arrays.asList(StringTable.getString(102), "30", StringTable.getString(103),
                KeyInput.formatTime(s.currentUnit.elapsedMillis))));
        assertFalse(shown.contains(StringTable.getString(109)));
        press(FIRE);
        assertTrue(await(DialogScreen.class).owner instanceof MainMenuScreen);
    }

    @Test
    public void c_tensInOneTwoOrThreeBallsScoreAsInTheSheetWithTheHintAndTheThreeSlotScoreboard() {
        GameManager.limitD = 3;
        GameCanvas2 s = startGame(1);
        List<Boolean> hints = new ArrayList<Boolean>();
        String hint = StringTable.getString(14);
        List<Integer> racks = new ArrayList<Integer>();
        // A ten in one ball, in two balls and in three balls.
        int[][] frames = { { 10 }, { 4, 6 }, { 3, 3, 4 } };
        for (int[] frame : frames) {
            if (frame != frames[0])
                press(FIRE);
            racks.addAll(play(s, frame, () -> {
            }));
            hints.add(drawn().contains(hint));
        }
        // A ten ends the frame; the last frame rolls three balls even when two leave pins standing.
        assertEquals(Arrays.asList(10, 10, 6, 10, 7, 4), racks);
        // The hint, text 14, shows only in the last frame.
        assertEquals(Arrays.asList(false, false, true), hints);

        List<String> d = drawn();
        String x = StringTable.getString(18), spare = StringTable.getString(16);
        // Worked totals: 10 + 4 + 6 = 20; the spare's 10 plus the bonus 3 gives 33; the last
        // frame's 10 gives 43.
        int at = Collections.indexOfSubList(d, Arrays.asList(x, "4", spare, "3", "3", "4", "20", "33", "43"));
        assertTrue(d.toString(), at >= 0);
        // Each frame is three slots, one and a half frame images wide; a ten in one ball goes to the third.
        int slot = positions.get(at + 1)[0] - positions.get(at)[0];
        assertEquals(Graphics.getImageWidth(218) / 2, slot);
        // The texts' slots in order: the strike in frame 0's third slot (2), frame 1's first two
        // (3, 4), and frame 2's three (6, 7, 8).
        int[] slots = { 2, 3, 4, 6, 7, 8 };
        for (int i = 1; i < slots.length; i++)
            assertEquals((slots[i] - 2) * slot, positions.get(at + i)[0] - positions.get(at)[0]);
        // Images 218 and 219 are drawn in pairs.
        assertEquals(Collections.frequency(d, "i218"), Collections.frequency(d, "i219"));
    }
}
