/*
 * Drives the regular game through GameDriver's simulated keys and frame waits, and checks
 * GameScreen's meters, pin simulation, recording and replay, scoreboard, result screen and help
 * overlay. The tests run in name order and share the static game and s fields. startToMainMenu
 * reaches the main menu once. Test a makes its own state with KeyInput.createState and drives
 * recalcLayout and the recording directly through roll. Tests b, c, d and f call startGame and end
 * with quitGame, and test e ends on the main menu, so each later test starts from the menu. bowl
 * chains leaveIdle, confirmAt and awaitPhase through phases 2, 3 and 4 to the phase asked for.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The regular game (GameManager mode 0): GameScreen on GameCanvas2, its meters, pin deck, replay, scoreboard and end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegularGameTest {

    /**
     * Set by startGame; paint() and confirmAt's onKeyPress go through it, so it must be assigned
     * before either is used.
     */
    static GameManager game;
    /**
     * Normally the game's activeState, read by reflection; test a instead stores the state it
     * built with KeyInput.createState(1), which roll then uses.
     */
    static GameCanvas2 s;

    @BeforeClass
    public static void startToMainMenu() {
        start(null);
        toMainMenu();
    }

    /**
     * Paints afresh on each call, so the Spy reflects the frame current at that moment and not an
     * earlier one.
     */
    static Spy paint() {
        return GameDriver.paint(game);
    }

    /**
     * Widens whatever Number the field holds to int, so byte or short fields compare the same way;
     * callers pass a null owner for the LoadingBar and Storage counters.
     */
    static int intField(Class type, Object owner, String name) {
        return ((Number) field(type, owner, name)).intValue();
    }

    /** Quick Game: the first character on the first lane. */
    static void startGame() {
        // Each await between presses makes sure the screen has changed before the next key, so a
        // press is not swallowed by the screen being left.
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        game = await(GameManager.class);
        // The assert fails if mode 0 put any canvas other than GameScreen in charge.
        s = (GameCanvas2) field(GameManager.class, game, "activeState");
        assertTrue(s instanceof GameScreen);
        // Keys are only sent once the first frame has run, which is what a cleared pending flag
        // shows.
        waitUntil("the first frame", () -> !s.pending);
    }

    /**
     * SOFT_RIGHT opens the TitleScreen, three RIGHT presses and FIRE open a dialog, and RIGHT then
     * FIRE answer it; a second dialog appears only when the difficulty is not 0 and is closed with
     * SOFT_RIGHT, leaving the main menu for the next test's startGame.
     */
    static void quitGame() {
        press(SOFT_RIGHT);
        await(TitleScreen.class);
        press(RIGHT, 3);
        press(FIRE);
        await(DialogScreen.class);
        press(RIGHT);
        press(FIRE);
        if (GameController.getDifficulty() != 0) {
            await(DialogScreen.class);
            press(SOFT_RIGHT);
        }
        await(MainMenuScreen.class);
    }

    static void awaitPhase(int phase) {
        // Both conditions are needed: a matching phase whose frame is still pending would let the
        // next press arrive too early.
        waitUntil("phase " + phase, () -> s.phase == phase && !s.pending);
    }

    /** From an idle phase: the HUD has slid in, confirm lets the aim start. */
    static void leaveIdle() {
        // FIRE is pressed only once the state is idle in phase 0 or 1, reports ready and shows the
        // gauge.
        waitUntil("the HUD", () -> (s.phase == 0 || s.phase == 1) && s.isReady() && s.gauge.isVisible());
        press(FIRE);
        awaitPhase(2);
    }

    static int state(Object meter) {
        // Each meter (panel, itemList, bar) keeps an int state; confirmAt treats 1 as swinging.
        return intField(meter.getClass(), meter, "state");
    }

    /** Waits for the meter to swing, then confirms it at the given offset. */
    static void confirmAt(Object meter, int offset) {
        // The offset is written and the confirm key sent in one loop task, so no frame moves the
        // meter in between and it is confirmed at exactly that offset; the six frames let the
        // phase change go through.
        waitUntil("the swing", () -> state(meter) == 1);
        onLoop(() -> {
            try {
                java.lang.reflect.Field f = meter.getClass().getDeclaredField("offset");
                f.setAccessible(true);
                f.setInt(meter, offset);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            game.onKeyPress(512); // confirm, before the meter moves on
        });
        frames(6);
    }

    /** Bowls one ball from an idle phase with the aim (0..4096), hook and power given, up to the phase given. */
    static void bowl(int aim, int hook, int power, int until) {
        // The aim is given as 0..4096 and shifted by -2048 into the panel's offset: bowl(CENTRE,
        // 0, FULL, 8) confirms offsets 0, 0 and 4096, then waits for phase 8.
        leaveIdle();
        confirmAt(s.panel, aim - 2048);
        awaitPhase(3);
        confirmAt(s.itemList, hook);
        awaitPhase(4);
        confirmAt(s.bar, power);
        awaitPhase(until);
    }

    /** The debug code knocks the whole rack down before the next ball: a sure strike or spare. */
    static void knockAllDown() {
        press(POUND);
        press('1');
    }

    /**
     * After bowl's shift, CENTRE gives aim offset 0 and GUTTER gives -2048; FULL also serves as
     * the largest hook and power.
     */
    static final int CENTRE = 2048, GUTTER = 0, FULL = 4096;

    /** Job 2: recalcLayout hands the path to Device, which knocks pins down with the ball and with other pins. */
    @Test
    public void a_pinsFallByTheBallsPathAndByOtherPins() {
        // No game runs yet in test a, so the state is built on the loop thread, and the
        // one-element array carries it out of the lambda.
        GameCanvas2[] made = new GameCanvas2[1];
        onLoop(() -> made[0] = KeyInput.createState(1));
        s = made[0];
        // Mask 1023 sets the ten low bits, a full rack; the first ten characters of the result are
        // the fallen flags, and the rest give each slot's x and z.
        String strike = roll(1023, CENTRE, 0, FULL);
        assertTrue("straight on the head pin, full power: " + strike, Device.getRemaining() <= 1);
        assertEquals(0, Device.firstPinHit());
        // Identical inputs give an identical string, so the simulation has no randomness between
        // runs.
        assertEquals(strike, roll(1023, CENTRE, 0, FULL));
        String fallen = strike.substring(0, 10); // which pins fell
        // Changing only the aim, only the hook or only the power each changes which pins fall.
        assertNotEquals(fallen, roll(1023, 1024, 0, FULL).substring(0, 10));
        assertNotEquals(fallen, roll(1023, CENTRE, 1024, FULL).substring(0, 10));
        assertNotEquals(fallen, roll(1023, CENTRE, 0, 0).substring(0, 10));

        String edge = roll(1023, GUTTER, 0, FULL);
        assertEquals("the left edge takes the 7 pin alone", "0000001000", edge.substring(0, 10));
        assertEquals(6, Device.firstPinHit());
        assertEquals(9, Device.getRemaining());
        // consume settles the rack, and refreshFlags must run after it so the state's activeCount
        // follows Device: 9 remain, and slot 6 is inactive.
        Device.consume();
        onLoop(() -> s.refreshFlags());
        assertEquals(9, s.activeCount);
        assertFalse(Device.slots()[6].active);

        roll(1023, 512, 0, FULL); // leaves pin 6 standing, pushed aside
        // Pins take two entries in pinSpots, 2i and 2i+1, so entry 11 belongs to slot 5; its value
        // is saved before consume to show that consume moves it.
        int spot = Device.pinSpots[11];
        int left = Device.getRemaining();
        Device.consume();
        onLoop(() -> s.refreshFlags());
        assertEquals(left, s.activeCount);
        assertTrue(Device.slots()[5].active);
        assertEquals(Device.slots()[5].x - 30516, Device.pinSpots[11]); // the next ball finds it where it stands
        assertNotEquals(spot, Device.pinSpots[11]);

        // At the gutter with the hook at 4096 nothing is hit: firstPinHit is -1 and all 10 stay.
        String gutter = roll(1023, GUTTER, 4096, FULL);
        assertEquals("the hook leaves the lane: no pin falls", "0000000000", gutter.substring(0, 10));
        assertEquals(-1, Device.firstPinHit());
        assertEquals(10, Device.getRemaining());

        // Pin 10 stands off the ball's path: it falls only when the head pin is there to hit it.
        assertEquals('0', roll(1 << 9, 1800, 0, FULL).charAt(9));
        // 1 | 1 << 9 is 513, slot 9 plus slot 0; 1 << 9 alone is slot 9 only.
        assertNotEquals('0', roll(1 | 1 << 9, 1800, 0, FULL).charAt(9));
    }

    /** A fresh rack (mask), the meters set, recalcLayout and the loading phase's simulation; the fallen pins. */
    static String roll(int mask, int aim, int hook, int power) {
        // The whole roll runs in one loop task so no frame changes Device between setup and
        // reading. It resets Device, racks the mask, writes the three meter offsets (the panel's
        // by reflection, the others directly), runs recalcLayout, then feeds tileData to Storage
        // and drains the queue 50 at a time until recording stops. A slot counts as '1' only when
        // it is active with a non-zero state.
        StringBuilder fallen = new StringBuilder();
        onLoop(() -> {
            Device.reset();
            Device.setMask(mask);
            try {
                java.lang.reflect.Field f = Wobbler.class.getDeclaredField("offset");
                f.setAccessible(true);
                f.setInt(s.panel, aim - 2048);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            s.itemList.offset = hook;
            s.bar.offset = power;
            s.recalcLayout();
            Storage.setData(s.tileData);
            while (Storage.isRecording())
                s.drainQueue(50);
            for (int i = 0; i < 10; i++)
                fallen.append(Device.slots()[i].active && Device.slots()[i].state != 0 ? '1' : '0');
            for (int i = 0; i < 10; i++)
                fallen.append(' ').append(Device.slots()[i].x).append(',').append(Device.slots()[i].z);
        });
        return fallen.toString();
    }

    /** Job 1: aim, hook and power swing until confirmed, the simulation, then the ball rolls down the lane. */
    @Test
    public void b_aBallIsAimedHookedAndPoweredThenRollsDownTheLaneInPerspective() {
        startGame();
        leaveIdle();
        Object[] meters = { s.panel, s.itemList, s.bar };
        // These are raw meter offsets for confirmAt, so the aim is already shifted: 1024 - 2048
        // gives -1024.
        int[] held = { 1024 - 2048, 0, FULL }; // leaves the head pin standing
        for (int m = 0; m < 3; m++) {
            Object meter = meters[m];
            waitUntil("the swing", () -> state(meter) == 1);
            // For the aim meter any image from 198 to 204 is watched; for hook and power a single
            // id is.
            int id = m == 0 ? 198 : m == 1 ? 206 : 209, last = m == 0 ? 204 : id; // the ball's frames, the markers
            String at = marker(id, last);
            // A change in where the marker is drawn shows the meter moving on screen before it is
            // confirmed.
            waitUntil("meter " + m + " swings", () -> !at.equals(marker(id, last)));
            confirmAt(meter, held[m]);
            assertEquals(held[m], intField(meter.getClass(), meter, "offset"));
            // Only aim and hook are followed by an awaitPhase; after power the test checks phase 5
            // straight away.
            if (m < 2)
                awaitPhase(3 + m);
        }
        assertEquals(5, s.phase);
        assertEquals(1, paint().all(StringTable.getString(13)).size());
        // endPos, startPos and rate are checked against exact values for the meters confirmed
        // above.
        assertEquals(9012 + MathUtil.mul(1024, 43008), s.endPos);
        assertEquals(0, s.startPos);
        assertEquals(4505 + 4506, s.rate);

        List<Object[]> balls = rollDown();
        for (int i = 1; i < balls.size(); i++) {
            // The image index never falls and the y never grows, so the ball's frame follows its
            // distance down the lane as it climbs the screen.
            assertTrue("frame by distance", (Integer) balls.get(i)[0] >= (Integer) balls.get(i - 1)[0]);
            assertTrue("higher up the screen", (Integer) balls.get(i)[2] <= (Integer) balls.get(i - 1)[2]);
        }
        // The roll starts at the first or second of the eight images, ends on the eighth and rises
        // more than 40 pixels.
        assertTrue((Integer) balls.get(0)[0] <= s.laneBallImage + 1);
        assertEquals(s.laneBallImage + 7, balls.get(balls.size() - 1)[0]);
        assertTrue((Integer) balls.get(0)[2] > (Integer) balls.get(balls.size() - 1)[2] + 40);

        // The next ball shows the pins left standing, each where it now stands.
        press(FIRE);
        // Phase 8 is where the scoreboard shows; FIRE then returns to idle phase 1 for the second
        // ball.
        awaitPhase(8);
        press(FIRE);
        awaitPhase(1);
        // The test stops at phase 6 so the pins are painted during the roll.
        bowl(CENTRE, 0, FULL, 6);
        List<Object[]> pins = paint().all(s.lanePinImage);
        int standing = 0;
        for (int i = 0; i < 10; i++) {
            if (!Device.slots()[i].active)
                continue;
            // Each standing pin's screen x is projected the same way as the drawing: z is a
            // constant less the pin's first coordinate, and x is 64 plus the second coordinate
            // times modulus divided by z in MathUtil fixed point. Some lanePinImage must be drawn
            // at that x, and the count of drawn pins must match both the standing slots and
            // activeCount.
            int z = 257145 + 749076 - Device.pinSpots[i << 1];
            int x = 64 + MathUtil.toInt(MathUtil.div(MathUtil.mul(Device.pinSpots[(i << 1) + 1], MathTables.modulus), z));
            boolean drawn = false;
            for (Object[] pin : pins)
                drawn |= (Integer) pin[1] == x;
            assertTrue("pin " + i + " at x " + x, drawn);
            standing++;
        }
        assertEquals(standing, pins.size());
        assertEquals(s.activeCount, standing);
        quitGame();
    }

    /** Where the first image with an id in first..last is drawn. */
    static String marker(int first, int last) {
        // Ops whose first element is an Integer are image draws with x and y at positions 1 and 2;
        // the first match in draw order is returned, and "none" lets a string comparison spot a
        // marker that appears or disappears.
        for (Object[] op : paint().ops)
            if (op[0] instanceof Integer && (Integer) op[0] >= first && (Integer) op[0] <= last)
                return op[1] + "," + op[2];
        return "none";
    }

    /** Paints each frame of phase 6: the ball's {image, x, y}. */
    static List<Object[]> rollDown() {
        // Each pass paints, keeps the draws of the eight images from laneBallImage and advances
        // one frame; the loop ends once the phase leaves 6, and more than five draws are required.
        waitUntil("the roll", () -> s.phase == 6);
        List<Object[]> balls = new ArrayList<Object[]>();
        while (s.phase == 6) {
            for (Object[] op : paint().ops)
                if (op[0] instanceof Integer && (Integer) op[0] >= s.laneBallImage && (Integer) op[0] < s.laneBallImage + 8)
                    balls.add(op);
            frames(1);
        }
        assertTrue(balls.size() > 5);
        return balls;
    }

    /** Job 3: the recording under the loading bar, its playback over the lane picture, skip and replay. */
    @Test
    public void c_thePinActionIsRecordedThenPlayedBackSkippedAndReplayed() {
        startGame();
        // Stopping at phase 5 lets the loading bar be sampled frame by frame while the recording
        // runs.
        bowl(CENTRE, 0, FULL, 5);
        List<Integer> bar = new ArrayList<Integer>();
        while (s.phase == 5) {
            Object[] seen = new Object[2];
            onLoop(() -> {
                // The progress is read in the same loop task as the paint so the bar drawn matches
                // the value read; null marks a sample taken after phase 5 ended.
                seen[0] = s.phase == 5 ? intField(LoadingBar.class, null, "progress") : null;
                seen[1] = paint();
            });
            for (Object[] op : ((Spy) seen[1]).all("rect"))
                if (seen[0] != null && (Integer) op[1] == 16) {
                    assertEquals((Integer) seen[0] * 384 / 400, op[3]); // the bar, 96 pixels at 100
                    bar.add((Integer) seen[0]);
                }
            frames(1);
        }
        // At least four samples, never falling and higher at the end than at the start.
        assertTrue(bar.size() > 3);
        for (int i = 1; i < bar.size(); i++)
            assertTrue(bar.get(i) >= bar.get(i - 1));
        assertTrue(bar.get(bar.size() - 1) > bar.get(0));
        assertEquals(100, intField(LoadingBar.class, null, "progress"));
        assertFalse(Storage.isRecording());
        // The recorded frame count sets the lower bound for the playback time below.
        int frames = intField(Storage.class, null, "frames");
        assertTrue(frames > 10);

        awaitPhase(7);
        Spy first = paint();
        assertEquals(217, first.ops.get(0)[0]);
        assertEquals(1, first.all(108).size());
        // At 40 ms a frame less 200 ms of slack, a 30-frame recording must take at least 29 * 40 -
        // 200 = 960 ms to reach phase 8.
        long started = System.currentTimeMillis();
        awaitPhase(8);
        long took = System.currentTimeMillis() - started;
        assertTrue("played at 40 ms a frame: " + took, took >= (frames - 1) * 40 - 200);
        assertTrue(Storage.isFinished());
        assertEquals(0, paint().all(108).size()); // the ball is in the pit at the end

        // POUND at the scoreboard starts a replay, and the recording is no longer finished.
        press(POUND);
        awaitPhase(7);
        assertFalse(Storage.isFinished());
        int clock = intField(Storage.class, null, "clock");
        long since = System.currentTimeMillis();
        frames(5);
        // Storage's clock may advance at most half the wall time that passed, plus 50 of slack.
        int played = intField(Storage.class, null, "clock") - clock;
        assertTrue("the replay runs at half speed: " + played, played <= (System.currentTimeMillis() - since) / 2 + 50);
        // FIRE during a replay skips it: phase 8 and a finished recording hold at once, with no
        // wait.
        press(FIRE);
        assertEquals(8, s.phase);
        assertTrue(Storage.isFinished());
        press(POUND);
        awaitPhase(7);
        frames(8);
        int replayed = intField(Storage.class, null, "clock");
        // POUND is held without release during a replay, and a lower clock afterwards shows
        // playback restarted; the key is released so it does not stay down for later input.
        display().keyPressed(POUND);
        frames(2);
        assertEquals(7, s.phase);
        assertTrue("replayed from the start", intField(Storage.class, null, "clock") < replayed);
        display().keyReleased(POUND);
        quitGame();
    }

    /** Job 4: the scoreboard's marks, totals and hints, its scrolling, and the rack between balls. */
    @Test
    public void d_theScoreboardShowsMarksTotalsAndHintsAndScrolls() {
        startGame();
        // A gutter ball with full hook knocks nothing down, so string 17 is shown and neither 11
        // nor 12.
        bowl(GUTTER, 4096, FULL, 8);
        Spy board = paint();
        assertEquals(1, board.all(StringTable.getString(17)).size());
        assertEquals(0, board.all(StringTable.getString(11)).size() + board.all(StringTable.getString(12)).size());
        press(FIRE);
        awaitPhase(1);
        assertEquals(10, s.activeCount);
        // The debug code clears the rack, so this second ball is a spare: marks 16 and 12 appear
        // but no total, since a spare waits for its bonus ball.
        knockAllDown();
        bowl(CENTRE, 0, FULL, 8);
        board = paint();
        assertEquals(1, board.all(StringTable.getString(16)).size());
        assertEquals(1, board.all(StringTable.getString(12)).size());
        assertEquals(0, board.all("10").size());
        press(FIRE);
        awaitPhase(1);
        // The cursor has moved to the second frame, and the rack is full again.
        assertEquals(1, s.board.cursor);
        assertEquals("a new rack for the next frame", 10, s.activeCount);
        knockAllDown();
        // A strike in frame 2 completes frame 1's total: 0 + 10 from the spare plus the 10 bonus
        // ball gives "20".
        bowl(CENTRE, 0, FULL, 8);
        board = paint();
        assertEquals(1, board.all(StringTable.getString(18)).size());
        assertEquals(1, board.all(StringTable.getString(11)).size());
        assertEquals(1, board.all("20").size());

        // RIGHT scrolls the board to its maximum and the total is drawn that many pixels further
        // left; LEFT brings it back to 0.
        ValuePicker picker = (ValuePicker) s.slider;
        int x = (Integer) board.all("20").get(0)[1];
        press(RIGHT);
        assertEquals(picker.getMaxScroll(), picker.scrollPos);
        assertTrue(picker.scrollPos > 0);
        assertEquals(x - picker.scrollPos, paint().all("20").get(0)[1]);
        press(LEFT);
        assertEquals(0, picker.scrollPos);
        press(FIRE);
        awaitPhase(1);
        assertEquals("a new rack after a strike", 10, s.activeCount);
        quitGame();
    }

    /** Job 5: after the last frame the result screen with the score and the time, then the main menu; no upgrade. */
    @Test
    public void e_afterTheLastFrameTheResultShowsThenTheMainMenuWithNoUpgrade() {
        // Character 0 is reset and saved first, so the counters compared at the end start from
        // known values.
        CharacterStats fresh = new CharacterStats(0);
        fresh.resetStats();
        fresh.saveCharacter();
        startGame();
        press(POUND);
        press('3'); // the debug code: strikes up to the last frame
        press(POUND); // the code stays armed after '3': this key disarms it
        // The debug code leaves the cursor on the last frame, limitA - 1.
        assertEquals(GameManager.limitA - 1, s.board.cursor);
        knockAllDown();
        bowl(CENTRE, 0, FULL, 8);
        press(FIRE);
        awaitPhase(1);
        assertEquals("the cleared last frame is racked again", 10, s.activeCount);
        // The two gutter balls are the last frame's bonus balls after its strike, and add nothing.
        bowl(GUTTER, 4096, FULL, 8);
        press(FIRE);
        awaitPhase(1);
        bowl(GUTTER, 4096, FULL, 8);
        int score = s.board.getScore();
        assertEquals(120, score);
        press(FIRE);
        // No milestone box shows; the result screen's two values are the score and the profile's
        // elapsed time, formatted by KeyInput.formatTime.
        BattleResultScreen result = await(BattleResultScreen.class);
        assertFalse("no milestone message", s.infoBox.isVisible());
        assertEquals(Integer.toString(score), ((MenuItem) field(BattleResultScreen.class, result, "attackerValue")).text);
        CharacterStats player = GameController.getProfile();
        assertTrue(player.elapsedMillis > 0);
        assertEquals(KeyInput.formatTime(player.elapsedMillis),
                ((MenuItem) field(BattleResultScreen.class, result, "defenderValue")).text);
        // A new CharacterStats(0) is read back after the game, and its three counters must equal
        // the fresh ones: nothing was upgraded.
        CharacterStats saved = new CharacterStats(0);
        for (String counter : new String[] { "countA", "countB", "countC" })
            assertEquals(counter, intField(CharacterStats.class, fresh, counter), intField(CharacterStats.class, saved, counter));
        press(FIRE);
        await(MainMenuScreen.class);
    }

    /** Job 6: '*' opens and closes the help during play; while it is open only '*', up and down act. */
    @Test
    public void f_theHelpOverlayPausesPlayAndLetsOnlyItsKeysThrough() {
        startGame();
        leaveIdle();
        waitUntil("the swing", () -> state(s.panel) == 1);
        // Help opens while the aim meter swings.
        press(STAR);
        assertTrue(s.textBox.isVisible());
        // The text is format string 31 filled with string 37, and its first wrapped line is drawn
        // exactly once.
        assertEquals(StringTable.getFormatted(31, new String[] { StringTable.getString(37) }), field(TextBox.class, s.textBox, "text"));
        assertEquals(1, paint().all(((java.util.Vector) field(TextBox.class, s.textBox, "lines")).elementAt(0)).size());
        int aim = s.panel.getPosition();
        boolean armed = KeyInput.isCheatEnabled();
        // FIRE, RIGHT and POUND are ignored while help is open: the phase, the aim position, the
        // cheat state and the board's scroll are all unchanged.
        press(FIRE);
        press(RIGHT);
        press(POUND);
        frames(5);
        assertEquals(2, s.phase);
        assertEquals(aim, s.panel.getPosition());
        assertEquals(armed, KeyInput.isCheatEnabled());
        assertEquals(0, ((ValuePicker) s.slider).scrollPos);
        // DOWN held sets the text box's direction to 1, and releasing it returns it to 0.
        display().keyPressed(DOWN);
        frames(3);
        assertEquals(1, intField(TextBox.class, s.textBox, "direction"));
        display().keyReleased(DOWN);
        frames(3);
        assertEquals(0, intField(TextBox.class, s.textBox, "direction"));
        press(STAR);
        assertFalse(s.textBox.isVisible());
        // Once help closes the aim swings again, and FIRE confirms it into phase 3.
        waitUntil("the swing again", () -> s.panel.getPosition() != aim);
        press(FIRE);
        awaitPhase(3);
        quitGame();
    }
}
