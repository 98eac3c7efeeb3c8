/*
 * Hosts one game-state object at a time, created by `KeyInput.createState` from a state number
 * that the constructor picks by mode. It forwards show, start, key, update, paint and cleanup
 * calls to that object. The player's progress, the current opponent and the opponent's tournament
 * index are static, and the static helpers read them to choose opponents and labels by tournament
 * position. Demo mode lowers the four public limits to 3 when a manager is constructed.
 */
package unnamed;

public final class GameManager implements Screen {

    private static CharacterStats playerProgress = null;
    private int level;
    public static int limitA = 5;
    public static int limitB = 10;
    public static int limitC = 10;
    public static int limitD = 10;
    private GameCanvas2 activeState = null;
    private byte mode;
    private static CharacterStats opponent = null;
    private static int tournamentIndex = 0;
    /**
     * One row per player character and one column per tournament position 1..20.
     * `getOpponentLabel` adds the entry to a string index.
     */
    private static final byte[][] sequenceTable = {
            {5, 2, 4, 6, 7, 10, 13, 9, 11, 7, 15, 18, 14, 17, 20, 22, 28, 19, 27, 29},
            {5, 1, 4, 6, 3, 10, 13, 8, 11, 7, 15, 18, 14, 16, 20, 24, 28, 26, 27, 29},
            {2, 1, 4, 6, 7, 10, 9, 8, 11, 7, 15, 18, 17, 16, 20, 24, 25, 26, 27, 29},
            {2, 1, 4, 6, 5, 13, 9, 8, 11, 7, 15, 14, 17, 16, 20, 21, 22, 28, 27, 29},
            {2, 1, 4, 3, 5, 13, 9, 8, 11, 10, 18, 14, 17, 16, 20, 21, 22, 28, 26, 29},
            {2, 1, 6, 3, 5, 13, 9, 8, 7, 10, 18, 14, 17, 16, 15, 24, 25, 28, 26, 27}
    };

    public GameManager(CharacterStats stats, int level, byte mode) {
        if (GameController.demoMode > 0) {
            limitA = 3;
            limitB = 3;
            limitC = 3;
            limitD = 3;
        }
        playerProgress = stats;
        this.level = level;
        this.mode = mode;
        SoundManager.stopCurrent();
        StringTable.reset();
        // Mode 0 maps to state 1, mode 1 to state 3, mode 2 to state 2 and mode 3 to state 4. Mode
        // 3 treats the new state as a `CombatScreen` and hands it the opponent and index stored by
        // the last `pickOpponent` call.
        switch (this.mode) {
            case 0:
                setState(1);
                break;

            case 1:
                setState(3);
                break;

            case 2:
                setState(2);
                break;

            case 3:
                setState(4);
                ((CombatScreen) activeState).setCurrentUnit(opponent, tournamentIndex);
                break;

        }
    }

    public final void onShow() {
        if (null != activeState) {
            activeState.layoutAll();
            activeState.startSession();
        }
    }

    public final boolean isBusy() {
        return false;
    }

    public final void onEvent(int i) {
        if (activeState != null)
            activeState.loadStep(i);
    }

    public final void onCommand(int i) {
    }

    public final void resetAll() {
        playerProgress = null;
        opponent = null;
        if (activeState != null) {
            activeState.shutdown();
            activeState = null;
        }
    }

    public final void onStart() {
        if (null != activeState)
            activeState.startSession();
    }

    public final void releaseState() {
        if (activeState != null)
            activeState.releaseResources();
        SoundManager.stopCurrent();
    }

    public final boolean onKeyPress(int i) {
        boolean rv = false;
        // Key 256, which `filterKey` also produces for key code -22, releases the state and pushes
        // a transition to a new title screen instead of forwarding the key.
        if (i == 256) {
            releaseState();
            TitleScreen titleScreen = new TitleScreen();
            GameController.pushScreen(new ScreenTransition(titleScreen, 3));
        } else if (activeState != null)
            rv |= activeState.handleCommand(i);
        return rv;
    }

    public final boolean consumeKeyRelease(int i) {
        if (activeState != null)
            return activeState.handleSoftKey(i);
        return false;
    }

    public final void setState(int state) {
        // The previous state is shut down before being replaced, then the new one gets the static
        // player progress and this manager's level.
        if (activeState != null)
            activeState.shutdown();
        activeState = KeyInput.createState(state);
        activeState.attachUnitAt(playerProgress, level);
    }

    public final void step(int i) {
        // Any `Throwable` from the state's update is swallowed, so the frame loop keeps running.
        try {
            if (activeState != null)
                activeState.updateState(i);
        } catch (Throwable _ex) {
        }
    }

    public final void paintTree(Graphics g) {
        try {
            if (activeState != null)
                activeState.paint(g);
        } catch (Throwable _ex) {
        }
    }

    public final void releaseChildren() {
        if (activeState != null)
            activeState.collectGarbage();
    }

    public static final String getOpponentLabel(int opponentId) {
        // The string index is `opponentId` plus the table entry for the player's character and
        // tournament position, minus 1. Character 0 at position 1 reads entry 5, giving
        // `opponentId` + 4. Requires `playerProgress` to be set by a constructor.
        return StringTable.getString(opponentId + sequenceTable[playerProgress.characterIndex][playerProgress.tournamentProgress - 1] - 1);
    }

    public static final String getLabelAt(int index) {
        return StringTable.getString(83 + index);
    }

    public static final CharacterStats pickOpponent(CharacterStats progress) {
        // Positions 16-20 (index 15-19) pick opponent `index % 5` directly. Other positions use
        // `(6 + index/5 - index%5) % 5`. Any choice at or above the player's own index is shifted
        // up one to skip it. Example: position 3 gives (6+0-2)%5 = 4; a player of character 1 then
        // faces character 5.
        tournamentIndex = progress.tournamentProgress - 1;
        int opponentChoice;
        if (tournamentIndex / 5 == 3)
            opponentChoice = tournamentIndex % 5;
        else
            opponentChoice = (6 + (tournamentIndex / 5) - tournamentIndex % 5) % 5;
        if (progress.characterIndex <= opponentChoice)
            opponentChoice++;
        opponent = new CharacterStats(opponentChoice);
        return opponent;
    }

    public static final int chooseNextOpponent(CharacterStats progress) {
        int tIndex = progress.tournamentProgress - 1;
        // The base choice serves even places within each group of five. Place 1 adds 3 and place 3
        // adds 2, both modulo 5, before skipping the player's index. Example: index 1 gives
        // (5+3)%5 = 3, which becomes 4 for player character 2.
        int opponentChoice = (6 + tIndex / 5 - tIndex % 5) % 5;
        if (tIndex % 5 % 2 == 0)
            opponentChoice = (6 + tIndex / 5 - tIndex % 5) % 5;
        else {
            if (tIndex % 5 == 1)
                opponentChoice = ((6 + tIndex / 5 - tIndex % 5) + 3) % 5;
            if (tIndex % 5 == 3)
                opponentChoice = ((6 + tIndex / 5 - tIndex % 5) + 2) % 5;
        }
        if (progress.characterIndex <= opponentChoice)
            opponentChoice++;
        // The last place of each group of five, and index 12, return the player's own character.
        if (tIndex == 12 || (tIndex + 1) % 5 == 0)
            opponentChoice = progress.characterIndex;
        // Indices 15-19 return 6, overriding every earlier choice.
        if (tIndex / 5 == 3)
            opponentChoice = 6;
        return opponentChoice;
    }

    public final int filterKey(int evt, int key) {
        if (evt == -22) // key code -22 becomes the back command
            return 256;
        return key;
    }
}
