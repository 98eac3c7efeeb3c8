package unnamed;

/**
 * One body on the pin deck, a pin or the ball, as Device moves it.
 */
public final class DeviceEntry
{
    /** A pin: racked on the deck. The ball: still rolling on the deck. */
    public boolean active;
    /** 0 standing, 1 lying along the lane, 2 lying across it, 3 gone into the pit. */
    public int state;
    /**
     * x and z are in lane units; vx and vz are in units per 3 ms step.
     */
    public int x;
    public int z;
    public int vx;
    public int vz;
}
