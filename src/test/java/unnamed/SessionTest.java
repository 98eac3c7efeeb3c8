/*
 * Checks Session scoring rules and a Sprite slide without the game loop. play feeds each ball to
 * scoreTurn and calls nextRound whenever isTurnOver reports the frame done, so one list of balls
 * runs across frames. The constructor takes the frame count, the balls per frame and the rule
 * type.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The score sheet's rules: ten-pin (type 0), three-roll (type 2) and pin matching (type 1); and how a sprite slides. */
public class SessionTest {

    private static Session play(Session s, int... balls) {
        for (int pins : balls) {
            s.scoreTurn(pins);
            if (s.isTurnOver())
                s.nextRound();
        }
        return s;
    }

    @Test
    public void tenPinStrikeAndSpareTakeTheirBonusBallsAndTotalsStayOpenUntilKnown() {
        // Strike 10 and 7 leave frame 0 open (-1). After 3 it is 10 + 7 + 3 = 20, and frame 1's 7
        // + 3 spare waits. After 9 it is 20 + 19 = 39, then 9 + 0 gives 48.
        Session s = play(new Session(10, 2, (byte) 0), 10, 7);
        assertEquals(-1, s.frameTotal(0));
        assertFalse(s.isTurnOver());
        play(s, 3);
        assertEquals(20, s.frameTotal(0));
        assertEquals(-1, s.frameTotal(1));
        play(s, 9, 0);
        assertEquals(39, s.frameTotal(1));
        assertEquals(48, s.frameTotal(2));
        assertEquals(48, s.getScore());
        // countAt takes frame then ball: frame 1's second ball was 3, and an unplayed frame gives
        // -1.
        assertEquals(3, s.countAt(1, 1));
        assertEquals(-1, s.countAt(3, 0));
    }

    @Test
    public void tenPinLastFrameGivesBonusBallsOnlyAfterAStrikeOrSpare() {
        Session perfect = new Session(3, 2, (byte) 0);
        // In 3 frames four strikes do not end the game; the fifth does, and each frame is worth
        // 30, so the score is 90.
        play(perfect, 10, 10, 10, 10);
        assertFalse(perfect.isTurnOver());
        perfect.scoreTurn(10);
        assertTrue(perfect.isTurnOver());
        assertTrue(perfect.isFinalStrike());
        assertTrue(perfect.nextRound());
        assertEquals(90, perfect.getScore());

        // A one-frame session starts on its last frame: an open 4 + 5 ends after two balls.
        Session open = new Session(1, 2, (byte) 0);
        assertTrue(open.onLastFrame);
        open.scoreTurn(4);
        open.scoreTurn(5);
        assertTrue(open.isTurnOver());
        assertEquals(9, open.getScore());

        Session spare = new Session(1, 2, (byte) 0);
        // The spare 6 + 4 earns a third ball, making 6 + 4 + 7 = 17.
        spare.scoreTurn(6);
        spare.scoreTurn(4);
        assertFalse(spare.isTurnOver());
        spare.scoreTurn(7);
        assertTrue(spare.isTurnOver());
        assertFalse(spare.isFinalSpare());
        assertEquals(17, spare.getScore());
    }

    @Test
    public void threeRollFramesEndOnTenAndTenInThreeBallsTakesNoBonus() {
        // Three rolls, 3 + 3 + 4, make ten and end the frame at 10 with no bonus. The strike in
        // frame 1 takes the next two balls, so it is 10 + 2 + 5 = 17 and the cumulative total is
        // 27; frame 2's 2 + 5 + 3 adds 10 for 37.
        Session s = new Session(10, 3, (byte) 2);
        s.scoreTurn(3);
        s.scoreTurn(3);
        assertFalse(s.isTurnOver());
        s.scoreTurn(4);
        assertTrue(s.isTurnOver());
        s.nextRound();
        play(s, 10, 2);
        assertEquals(10, s.frameTotal(0));
        s.scoreTurn(5);
        assertFalse(s.isTurnOver());
        play(s, 3);
        assertEquals(27, s.frameTotal(1));
        assertEquals(37, s.frameTotal(2));
    }

    @Test
    public void threeRollLastFrameAlwaysRollsThreeAndMarksTheThirdBall() {
        // In a last three-roll frame, ten in two balls still leaves a third: 5 + 5 + 10 = 20.
        Session s = new Session(1, 3, (byte) 2);
        s.scoreTurn(5);
        s.scoreTurn(5);
        assertFalse(s.isTurnOver());
        s.scoreTurn(10);
        assertTrue(s.isTurnOver());
        assertTrue(s.isFinalStrike());
        assertEquals(20, s.getScore());
    }

    @Test
    public void threeRollSpareEndsTheFrameAfterTwoBallsAndTakesOneBonusBall() {
        // Four and six end the frame after two balls, but its total stays -1 until the bonus ball
        // 10 gives 20.
        Session s = new Session(2, 3, (byte) 2);
        s.scoreTurn(4);
        s.scoreTurn(6);
        assertTrue(s.isTurnOver());
        assertEquals(-1, s.frameTotal(0));
        s.nextRound();
        play(s, 10, 4, 6);
        assertEquals(20, s.frameTotal(0));
        assertTrue(s.isFinalSpare());
    }

    @Test
    public void pinMatchingAddsOneRawValuePerFrame() {
        // Type 1 takes one raw value per frame, 13 here. Totals are cumulative, so frame 1 after a
        // 0 is still 13.
        Session s = new Session(10, 1, (byte) 1);
        s.scoreTurn(13);
        assertTrue(s.isTurnOver());
        assertFalse(s.nextRound());
        s.scoreTurn(0);
        assertEquals(13, s.frameTotal(1));
        assertEquals(13, s.getScore());
    }

    @Test
    public void aSlideOfUnderAPixelAStepStillArrives() {
        // Moving 3 pixels in 450 ms at 50 ms steps is a third of a pixel per step; after nine
        // steps left is only 17, and two more steps reach 18 and the target.
        Sprite sprite = new Sprite(-1, 3);
        sprite.setSize(10, 10);
        sprite.setPosition(20, 20);
        sprite.setAltPosition(23, 20);
        sprite.slideToAlt(450); // a third of a pixel a 50 ms step
        for (int i = 0; i < 9; i++)
            sprite.step(50);
        assertEquals(17, sprite.left);
        sprite.step(50);
        sprite.step(50);
        assertTrue(sprite.isAtTarget());
        assertEquals(18, sprite.left);
    }
}
