package unnamed;

/**
 * Records the pin action while Device simulates it, then plays it back as a close-up of the deck.
 * Each recorded frame holds, for the ten pins and then the ball, x and z relative to the head pin
 * in quarter units and a look: 0 not shown, 1 standing (the ball: rolling), 2 lying along the
 * lane, 3 lying across it.
 */
public final class Storage
{
    /**
     * Eleven bodies, each with x, z and look, make 33 shorts per frame.
     */
    private static final int FRAME = 33;
    /**
     * Each recorded frame lasts 40 ms of playback clock, which is 80 ms of real time at mode 2.
     */
    private static final int PLAY_MS = 40;
    /** Frames always recorded, so the ball is seen into the pins. */
    private static final int MIN_FRAMES = 12;
    /** Close-up camera: 30000 units before the head pin, horizon at y 27. */
    private static final int CAMERA_Z = 719076;
    private static final int HORIZON = 27;
    private static final int DEPTH = 2194000;
    private static final int WIDTH = 100;
    private static final int PIN_LENGTH = 15565;

    /**
     * Null while nothing is recorded; paint then draws nothing.
     */
    private static short[] recording = null;
    private static int pinImage;
    private static int ballImage;
    private static int firstMode = 1;
    /** Playback runs at 1/mode speed. */
    private static int mode = 1;
    private static int frames = 0;
    private static boolean recorded = false;
    private static int clock = 0;
    /**
     * Body indices of the shown frame, farthest first; every paint reuses the array.
     */
    private static final int[] order = new int[11];

    /** The images drawn for a standing pin and the ball, and the playback mode of each new ball. */
    public static void configure(int pinId, int ballId, int playMode)
    {
        pinImage = pinId;
        ballImage = ballId;
        firstMode = playMode;
        mode = playMode;
    }

    /** Takes the buffer and starts a new recording; null lets it go. */
    public static void setData(short[] buffer)
    {
        recording = buffer;
        frames = 0;
        recorded = false;
        clock = 0;
        mode = firstMode;
    }

    /** Recording progress 0..100, exactly 100 once it is over. */
    public static int recordingProgress()
    {
        if (!isRecording())
        {
            return 100;
        }

        // Example: 3300 shorts hold 100 frames, so 50 recorded frames give 50.
        return frames * FRAME * 100 / recording.length;
    }

    public static boolean isRecording()
    {
        return recording != null && !recorded;
    }

    /** Records the deck as Device left it; stops when the buffer is full or nothing moves. */
    public static void recordFrame()
    {
        DeviceEntry[] entries = Device.slots();
        boolean moving = false;
        int at = frames * FRAME;

        for (int i = 0; i < 11; i++)
        {
            DeviceEntry body = entries[i];
            int look = 0;

            // A body in state 3 is stored with look 0, and is neither drawn nor counted as moving.
            if (body.active && body.state != 3)
            {
                look = i == 10 ? 1 : body.state + 1;
                moving |= body.vx != 0 || body.vz != 0;
            }

            // Quarter units keep up to 131068 units either side of the head pin within a short;
            // the shift rounds down.
            recording[at++] = (short)((body.x - 30516) >> 2);
            recording[at++] = (short)((body.z - 749076) >> 2);
            recording[at++] = (short)look;
        }

        frames++;
        // Ends when another frame would not fit, or once MIN_FRAMES are in and no shown body
        // moves.
        recorded = at + FRAME > recording.length || frames >= MIN_FRAMES && !moving;
    }

    /** Rewinds the playback. */
    public static void reset()
    {
        clock = 0;
    }

    /** Moves the playback on by ms, slowed down by the mode (2 for the replay). */
    public static void advancePlayback(int ms)
    {
        // Integer division: at mode 2 an odd ms loses a millisecond. The mode must not be 0.
        clock += ms / mode;
    }

    /** The playback has reached the last recorded frame. */
    public static boolean isFinished()
    {
        // With no frames recorded this is already true.
        return clock / PLAY_MS >= frames - 1;
    }

    /** Jumps to the end of the playback. */
    public static void skipToEnd()
    {
        clock = (frames - 1) * PLAY_MS;
    }

    public static void setMode(int playMode)
    {
        mode = playMode;
    }

    /** Draws the deck at the playback time, far bodies first. */
    public static void paint(Graphics g)
    {
        if (recording == null || frames == 0)
        {
            return;
        }

        // Past the last frame the playback holds on it.
        int at = Math.min(clock / PLAY_MS, frames - 1) * FRAME;
        int count = 0;

        for (int i = 0; i < 11; i++)
        {
            if (recording[at + i * 3 + 2] != 0)
            {
                int k = count++;

                // Insertion sort on z, largest first. The strict compare keeps bodies with equal z
                // in body order.
                while (k > 0 && recording[at + order[k - 1] * 3 + 1] < recording[at + i * 3 + 1])
                {
                    order[k] = order[k - 1];
                    k--;
                }

                order[k] = i;
            }
        }

        g.color = 0xFFFFFF;

        for (int n = 0; n < count; n++)
        {
            int i = order[n];
            int x = recording[at + i * 3] << 2;
            int depth = 749076 + (recording[at + i * 3 + 1] << 2) - CAMERA_Z;
            int look = recording[at + i * 3 + 2];

            // Skips bodies within 4096 units of the camera or behind it, where the projection
            // would blow up or flip.
            if (depth < 4096)
            {
                continue;
            }

            // At the head pin depth is 30000, so sy = 27 + 2194000 / 30000 = 100, and 300 units of
            // x make one pixel.
            int sx = 64 + x * WIDTH / depth;
            int sy = HORIZON + DEPTH / depth;

            // Images stand on the body's spot: BOTTOM | HCENTER.
            if (i == 10)
            {
                g.drawImage(ballImage, sx, sy, 33);
            }
            else if (look == 1)
            {
                g.drawImage(pinImage, sx, sy, 33);
            }
            else if (look == 3)
            {
                // At depth 30000 a pin lying across is 1556500 / 30000 = 51 pixels wide.
                int w = PIN_LENGTH * WIDTH / depth;
                g.fillRect(sx - (w >> 1), sy - 3, w, 3);
            }
            else
            {
                // A pin lying along the lane runs from its foot up to the screen y of a point
                // PIN_LENGTH farther. At depth 30000 that is 100 - 27 - 48 = 25 pixels, and never
                // under 2.
                int h = sy - HORIZON - DEPTH / (depth + PIN_LENGTH);
                g.fillRect(sx - 1, sy - h, 3, Math.max(h, 2));
            }
        }
    }
}
