package unnamed;

/**
 * One side's score sheet. Type 0 is ten-pin: two balls a frame, a strike scores 10 plus the next
 * two balls, a spare 10 plus the next ball. Type 2 is candlepin: three balls a frame, strike and
 * spare as in ten-pin, ten pins in three balls score just 10. In both the last frame takes its
 * bonus balls itself, re-racking whenever it is cleared (type 2 always rolls three there). Type 1
 * keeps one raw value a frame and adds them up.
 */
public final class Session
{
    public int frameCount;
    /** Frame being played, 0-based. */
    public int cursor;
    /** True while the frame being played is the last one. */
    public boolean onLastFrame;
    /** Balls already rolled in the frame being played. */
    public int ballsRolled;
    /** The score so far: the last frame total that is known. */
    public int scoreSoFar;

    private final int rolls;
    private final byte type;
    /** Three entries a frame, -1 for a ball not rolled. */
    private final int[] counts;

    public Session(int frameCount, int rollsPerFrame, byte type)
    {
        this.frameCount = frameCount;
        this.rolls = rollsPerFrame;
        this.type = type;
        // Three slots a frame whatever rollsPerFrame is: the last frame, and candlepin, need
        // three.
        counts = new int[frameCount * 3];
        reset();
    }

    public void reset()
    {
        for (int i = 0; i < counts.length; i++)
        {
            counts[i] = -1;
        }

        cursor = 0;
        ballsRolled = 0;
        scoreSoFar = 0;
        // A one-frame game starts on its last frame.
        onLastFrame = frameCount == 1;
    }

    /**
     * Records one ball (pins knocked down, or the frame value for type 1) and returns the pins
     * knocked down so far in the frame.
     */
    public int scoreTurn(int value)
    {
        // The frame must not be over. A fourth ball would spill into the next frame's slots or
        // past the array.
        counts[cursor * 3 + ballsRolled++] = value;
        scoreSoFar = 0;

        // Frames still waiting for bonus balls give -1, so the latest known total is shown. After
        // a strike and then a 3, scoreSoFar stays 0.
        for (int f = cursor; f >= 0; f--)
        {
            int total = frameTotal(f);

            if (total >= 0)
            {
                scoreSoFar = total;
                break;
            }
        }

        // Re-racks count in, so the last frame can exceed 10: three strikes give 30.
        return valueAt(cursor);
    }

    /** True when the frame being played has no balls left. */
    public boolean isTurnOver()
    {
        return isDone(cursor);
    }

    /** Moves on to the next frame; true when there is none, that is when the game is over. */
    public boolean nextRound()
    {
        // At the end the cursor stays on the last frame.
        if (cursor + 1 >= frameCount)
        {
            return true;
        }

        cursor++;
        ballsRolled = 0;
        onLastFrame = cursor == frameCount - 1;
        return false;
    }

    public int getScore()
    {
        return scoreSoFar;
    }

    public int rollsPerFrame()
    {
        return rolls;
    }

    public int countAt(int frame, int roll)
    {
        return counts[frame * 3 + roll];
    }

    /** Pins knocked down in a frame, all its balls together. */
    public int valueAt(int frame)
    {
        int sum = 0;

        for (int r = 0; r < 3; r++)
        {
            // Unrolled -1 slots are left out.
            if (countAt(frame, r) > 0)
            {
                sum += countAt(frame, r);
            }
        }

        return sum;
    }

    /** Running total up to and including a frame, -1 while it is not known yet. */
    public int frameTotal(int frame)
    {
        int total = 0;

        for (int f = 0; f <= frame; f++)
        {
            int score = frameScore(f);

            // One unknown frame makes every later total unknown too.
            if (score < 0)
            {
                return -1;
            }

            total += score;
        }

        return total;
    }

    /** The third ball of the last frame was a strike. */
    public boolean isFinalStrike()
    {
        return markAt(frameCount - 1, 2) == 1;
    }

    /** The third ball of the last frame made a spare. */
    public boolean isFinalSpare()
    {
        return markAt(frameCount - 1, 2) == 2;
    }

    /** The last ball rolled was a strike. */
    public boolean isLastBallStrike()
    {
        return ballsRolled > 0 && markAt(cursor, ballsRolled - 1) == 1;
    }

    /** The last ball rolled made a spare. */
    public boolean isLastBallSpare()
    {
        return ballsRolled > 0 && markAt(cursor, ballsRolled - 1) == 2;
    }

    /**
     * Which ball of its rack cleared the deck with this roll: 1 strike, 2 spare, 3 ten in three
     * balls; 0 when the roll left pins standing or was not rolled.
     */
    private int markAt(int frame, int roll)
    {
        int standing = 10;
        int ball = 0;

        // The last frame rolled 10, 7, 3 gives 1 at roll 0, 0 at roll 1 and 2 at roll 2. Candlepin
        // 3, 3, 4 gives 3 at roll 2.
        for (int r = 0; r <= roll; r++)
        {
            if (countAt(frame, r) < 0)
            {
                return 0;
            }

            ball++;
            standing -= countAt(frame, r);

            if (standing <= 0)
            {
                if (r == roll)
                {
                    return ball;
                }

                // A cleared deck is re-racked, so counting starts again.
                standing = 10;
                ball = 0;
            }
        }

        return 0;
    }

    private boolean isDone(int frame)
    {
        int balls = 0;

        while (balls < 3 && countAt(frame, balls) >= 0)
        {
            balls++;
        }

        if (type == 1)
        {
            return balls >= 1;
        }

        if (frame == frameCount - 1)
        {
            // Ten-pin stops after two balls that leave pins standing; otherwise three are rolled.
            return balls == 3 || (type == 0 && balls == 2 &&
                    markAt(frame, 0) == 0 && markAt(frame, 1) == 0);
        }

        // Other frames end on their last ball or as soon as ten pins are down.
        return balls == rolls || (balls > 0 && valueAt(frame) >= 10);
    }

    private int frameScore(int frame)
    {
        if (type == 1)
        {
            // -1 until that frame is played, which keeps later totals unknown.
            return countAt(frame, 0);
        }

        if (!isDone(frame))
        {
            return -1;
        }

        int score = valueAt(frame);

        if (frame == frameCount - 1)
        {
            return score;
        }

        // A strike takes the next two balls, a spare the next one, anything else none.
        int bonus = markAt(frame, 0) == 1 ? 2 : markAt(frame, 1) == 2 ? 1 : 0;

        // Bonus balls are taken across later frames, skipping unrolled slots. Strike, strike, 7
        // makes the first frame 10 + 10 + 7 = 27.
        for (int i = (frame + 1) * 3; bonus > 0 && i < counts.length; i++)
        {
            if (counts[i] >= 0)
            {
                score += counts[i];
                bonus--;
            }
        }

        // Unknown until enough later balls are rolled.
        return bonus > 0 ? -1 : score;
    }
}
