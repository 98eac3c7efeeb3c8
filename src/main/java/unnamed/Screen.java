package unnamed;

/**
 * A screen on the GameController stack. The names are ContainerNode's own.
 */
public interface Screen {

    /** Became current. */
    void onShow();

    /** Per frame. */
    void step(int ms) throws InterruptedException;

    /**
     * Paints this screen with everything added to it.
     */
    void paintTree(Graphics g);

    /** Keys are blocked while true. */
    boolean isBusy();

    /** Resumed. */
    void releaseChildren();

    /** Leave and release. */
    void resetAll();

    /** Load step, 0 to 100. */
    void onEvent(int progress);

    /** Key down. */
    boolean onKeyPress(int key);

    /** Key up. */
    boolean consumeKeyRelease(int key);

    /** Dialog result. */
    void onCommand(int result);

    /** Raw key code to logical key. */
    int filterKey(int rawCode, int key);
}
