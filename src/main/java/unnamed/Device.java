package unnamed;

/**
 * The pin deck seen from above: ten pins and the ball as discs, in the lane units of GameCanvas2
 * (4096 = 1 dm; x across, 30516 the lane centre, the kickbacks at 0 and 61032; z down the lane,
 * the head pin at 749076). rollBall rolls a ball in from where the lane animation leaves it,
 * simulate(ms) moves everything on, and the pins knocked down are read back once it is over.
 */
public final class Device
{
    /** Pin spots before the ball: pin i stands at z = 749076 - pinSpots[2i], x = 30516 + pinSpots[2i+1]. */
    public static int[] pinSpots = new int[20];
    /** Milliseconds simulated by one simulate call, that is by one recorded frame. */
    public static int frameMs = 24;
    /** Lane length over which the ball hooks. */
    public static int laneLength = 775778;

    private static final int HEAD_Z = 749076;
    private static final int CENTRE_X = 30516;
    private static final int WALL_X = 61032;
    /**
     * The pit starts 38436 units past the head pin; anything beyond it is off the deck.
     */
    private static final int PIT_Z = HEAD_Z + 38436;
    private static final int START_Z = HEAD_Z - 30000;
    /**
     * One step is 3 ms, so the default 24 ms frame runs 8 steps.
     */
    private static final int STEP_MS = 3;
    /**
     * The smallest speed gain in one collision that knocks a standing pin over.
     */
    private static final int FALL_SPEED = 120;

    /** Pins 0..9 (head pin, then row by row from the left), then the ball. */
    private static final DeviceEntry[] entries = new DeviceEntry[11];
    private static final DeviceEntry ball;
    private static boolean candlepin = false;
    private static boolean gutter = false;
    /** A ball has been rolled since the last reset or consume. */
    private static boolean rolled = false;
    private static int firstPin = -1;

    static
    {
        for (int i = 0; i < entries.length; i++)
        {
            entries[i] = new DeviceEntry();
        }

        ball = entries[10];
        reset();
    }

    /** True for candlepin: thin pins as heavy as the small ball. */
    public static void setCandlepin(boolean thin)
    {
        candlepin = thin;
    }

    /** A full rack on the standard spots. */
    public static void reset()
    {
        for (int i = 0; i < 10; i++)
        {
            // Rows are 10812 apart and the pins in a row 12485 (12 inches), the head pin nearest.
            int row = i < 1 ? 0 : i < 3 ? 1 : i < 6 ? 2 : 3;
            pinSpots[i << 1] = -10812 * row;
            // The offset is the pin's place in its row, centred. Pin 3 (row 2, first) gets (0 - 2)
            // * 12485 / 2 = -12485; pin 1 gets -6242.
            pinSpots[(i << 1) + 1] = 12485 * (((i - (row * (row + 1) >> 1)) << 1) - row) / 2;
            entries[i].active = true;
            entries[i].state = 0;
        }

        ball.active = false;
        rolled = false;
        firstPin = -1;
    }

    /** Takes the knocked-down pins away; the ones left standing stay where they ended up. */
    public static void consume()
    {
        for (int i = 0; i < 10; i++)
        {
            DeviceEntry pin = entries[i];

            // Lying and pit pins are both removed.
            if (pin.state != 0)
            {
                pin.active = false;
                pin.state = 0;
            }
            else if (rolled)
            {
                // Standing pins keep the spot where the last ball left them. Without a roll since
                // the last reset, the spots stay as they were.
                pinSpots[i << 1] = HEAD_Z - pin.z;
                pinSpots[(i << 1) + 1] = pin.x - CENTRE_X;
            }
        }

        ball.active = false;
        rolled = false;
        firstPin = -1;
    }

    /** Racks only the pins whose bit is set. */
    public static void setMask(int mask)
    {
        for (int i = 0; i < 10; i++)
        {
            // Only active changes; state and spots are left as they are.
            entries[i].active = (mask & (1 << i)) != 0;
        }
    }

    public static DeviceEntry[] slots()
    {
        return entries;
    }

    /**
     * Starts a ball at speed units per lane step, passing x = xEnd at the lane's end and
     * x = xPrev one step earlier; a ball in the gutter touches no pin.
     */
    public static void rollBall(int speed, int xEnd, int xPrev, boolean inGutter)
    {
        for (int i = 0; i < 10; i++)
        {
            DeviceEntry pin = entries[i];
            pin.x = CENTRE_X + pinSpots[(i << 1) + 1];
            pin.z = HEAD_Z - pinSpots[i << 1];
            pin.vx = 0;
            pin.vz = 0;
        }

        gutter = inGutter;
        rolled = true;
        firstPin = -1;
        ball.active = true;
        ball.z = START_Z;
        // Runs the ball back from the lane's end to START_Z on the same slope. That is 56702
        // units, and 56702 / speed steps of xEnd - xPrev. speed must not be 0. long keeps the
        // product from overflowing.
        ball.x = xEnd - (int)((long)(xEnd - xPrev) * (laneLength - START_Z) / speed);
        // The lane animation covers 2 * speed / 31 units a millisecond.
        ball.vz = 2 * STEP_MS * speed / 31;
        ball.vx = 2 * STEP_MS * (xEnd - xPrev) / 31;
    }

    /** Moves the deck on by ms milliseconds. */
    public static void simulate(int ms)
    {
        // Steps round up: 25 ms runs 9 steps.
        for (int t = 0; t < ms; t += STEP_MS)
        {
            step();
        }
    }

    /** Pins still standing. */
    public static int getRemaining()
    {
        int count = 0;

        for (int i = 0; i < 10; i++)
        {
            if (entries[i].active && entries[i].state == 0)
            {
                count++;
            }
        }

        return count;
    }

    /** The first pin the ball touched, -1 if none. */
    public static int firstPinHit()
    {
        return firstPin;
    }

    /** Knocks the whole rack down. */
    public static void knockDownAll()
    {
        for (int i = 0; i < 10; i++)
        {
            if (entries[i].active && entries[i].state == 0)
            {
                entries[i].state = 1;
            }
        }
    }

    private static int radius(int i)
    {
        if (i == 10)
        {
            return candlepin ? 2341 : 4424;
        }

        // A pin lying down reaches about twice as far as it is wide.
        int r = candlepin ? 1529 : 2478;
        return entries[i].state == 0 ? r : r << 1;
    }

    private static int mass(int i)
    {
        // Ten-pin: a 7 kg ball against 1.5 kg pins. A candlepin weighs as much as its ball, but
        // tips over rather than taking the whole blow.
        return i == 10 ? (candlepin ? 12 : 15) : candlepin ? 6 : 3;
    }

    private static void step()
    {
        for (int i = 0; i < 11; i++)
        {
            DeviceEntry body = entries[i];

            if (!body.active || body.state == 3)
            {
                continue;
            }

            body.x += body.vx;
            body.z += body.vz;

            if (i < 10)
            {
                // A standing pin only shuffles; a lying one slides to a stop.
                body.vx -= body.state == 0 ? body.vx >> 1 : (body.vx >> 6) + (body.vx >> 31 | 1);
                body.vz -= body.state == 0 ? body.vz >> 1 : (body.vz >> 6) + (body.vz >> 31 | 1);
            }

            // Without this cut, the one-unit friction term would keep a stopped body flipping
            // between -1 and 1.
            if (Math.abs(body.vx) + Math.abs(body.vz) < 16)
            {
                body.vx = 0;
                body.vz = 0;
            }

            if (body.z > PIT_Z)
            {
                if (i == 10)
                {
                    // Once the ball is in the pit, only the pins keep moving.
                    body.active = false;
                }
                else
                {
                    body.state = 3;
                    body.vx = 0;
                    body.vz = 0;
                }

                continue;
            }

            // The kickbacks beside the deck throw bodies back in at half their speed.
            int r = radius(i);

            // The kickbacks act only from 20000 units before the head pin. A gutter ball never
            // bounces back.
            if (body.z > HEAD_Z - 20000 && !(i == 10 && gutter))
            {
                if (body.x < r && body.vx < 0 || body.x > WALL_X - r && body.vx > 0)
                {
                    // The sign is reversed before the halving.
                    body.vx = -body.vx >> 1;
                }
            }
        }

        for (int i = 0; i < 11; i++)
        {
            for (int j = i + 1; j < 11; j++)
            {
                // The ball, at index 10, is always the second body of a pair, so j == 10 tests for
                // the ball.
                collide(i, j);
            }
        }
    }

    private static void collide(int i, int j)
    {
        DeviceEntry a = entries[i];
        DeviceEntry b = entries[j];

        if (!a.active || !b.active || a.state == 3 || b.state == 3 || j == 10 && gutter)
        {
            return;
        }

        int reach = radius(i) + radius(j);
        int dx = b.x - a.x;
        int dz = b.z - a.z;

        // A box test first, so most pairs need no multiplication.
        if (dx >= reach || dx <= -reach || dz >= reach || dz <= -reach)
        {
            return;
        }

        long square = (long)dx * dx + (long)dz * dz;

        if (square >= (long)reach * reach)
        {
            return;
        }

        int distance = (int)Math.sqrt(square);
        int nx = 0;
        // Coinciding centres are pushed apart along the lane.
        int nz = 4096;

        if (distance > 0)
        {
            nx = MathUtil.div(dx, distance);
            nz = MathUtil.div(dz, distance);
        }

        int ma = mass(i);
        int mb = mass(j);
        int closing = MathUtil.mul(a.vx - b.vx, nx) + MathUtil.mul(a.vz - b.vz, nz);

        // Set on the first contact, even one that is already separating.
        if (j == 10 && firstPin < 0)
        {
            firstPin = i;
        }

        if (closing <= 0)
        {
            return;
        }

        // Three quarters of the closing speed comes back.
        int impulse = closing * 7 / 4;
        // The lighter body takes the larger share. In ten-pin, closing 400 gives impulse 700: the
        // pin gains 700 * 15 / 18 = 583 and the ball loses 116.
        int gainA = impulse * mb / (ma + mb);
        int gainB = impulse * ma / (ma + mb);
        a.vx -= MathUtil.mul(nx, gainA);
        a.vz -= MathUtil.mul(nz, gainA);
        b.vx += MathUtil.mul(nx, gainB);
        b.vz += MathUtil.mul(nz, gainB);
        // Runs after the velocity change, so a pin's lying direction follows its new motion.
        knock(a, gainA);
        knock(b, gainB);
    }

    private static void knock(DeviceEntry pin, int speed)
    {
        if (pin != ball && pin.state == 0 && speed >= FALL_SPEED)
        {
            // 2 when sideways motion is the larger, else 1.
            pin.state = Math.abs(pin.vx) > Math.abs(pin.vz) ? 2 : 1;
        }
    }
}
