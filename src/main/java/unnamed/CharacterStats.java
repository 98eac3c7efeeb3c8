/*
 * Holds one character's saved progress: three counters, match tallies, rank points, tournament
 * position, a precision setting and milestone flags. Static bitmasks of unlocked characters and
 * stages are shared by all instances. Constructing an instance loads the record whose slot is
 * derived from the character index; `saveCharacter` writes it back. The unlock masks go to a
 * separate record, 19. Both records begin with an int 1, and a reader that finds another value
 * skips the payload. Score milestones raise the lowest counter toward 4, and `checkUnlocks` grants
 * characters, stages or a bonus by tournament position.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CharacterStats {

    // bit masks of unlocked characters and stages
    public static int characterUnlocks = 7;
    public static int stageUnlocks = 1;
    // starting values of the three counters, per character
    public static final byte[][] statTable = {
            {3, 1, 1},
            {1, 1, 3},
            {1, 3, 1},
            {1, 3, 3},
            {3, 2, 3},
            {4, 2, 3}
    };

    /**
     * The three counters start from `statTable` and are raised by `awardMilestone`, never above 4.
     */
    private int countA;
    private int countB;
    private int countC;
    public short rankPoints = 0;
    public short matchesWon = 0;
    public short matchesLost = 0;
    public short matchesDrawn = 0;
    public int characterIndex;
    public int elapsedMillis = 0;
    private long startTime = 0;
    public byte precision = 0;
    /**
     * One bit per score threshold: 1 for 70, 2 for 90, 4 for 140, 8 for 350, 0x10 for 450 and 0x20
     * for 700.
     */
    private byte milestoneFlags = 0;
    /**
     * Runs 1..20, wrapping back to 1 in `advanceTournament`. It is stored as a byte in the save
     * record.
     */
    public byte tournamentProgress = 1;
    public boolean tournamentBonusGiven = false;

    /**
     * Each call claims at most one milestone, the lowest unclaimed threshold the score reaches. A
     * score of 150 with no flags claims only the 70 bit, and later calls claim 90, then 140. It
     * returns 0 when nothing is claimed, or when the claimed milestone finds every counter at 4.
     */
    public final int awardMilestone(int aScore) {
        if ((milestoneFlags & 1) == 0 && aScore >= 70)
            milestoneFlags = (byte) (milestoneFlags | 1);
        else if ((milestoneFlags & 2) == 0 && aScore >= 90)
            milestoneFlags = (byte) (milestoneFlags | 2);
        else if ((milestoneFlags & 4) == 0 && aScore >= 140)
            milestoneFlags = (byte) (milestoneFlags | 4);
        else if ((milestoneFlags & 8) == 0 && aScore >= 350)
            milestoneFlags = (byte) (milestoneFlags | 8);
        else if ((milestoneFlags & 0x10) == 0 && aScore >= 450)
            milestoneFlags = (byte) (milestoneFlags | 0x10);
        else if ((milestoneFlags & 0x20) == 0 && aScore >= 700)
            milestoneFlags = (byte) (milestoneFlags | 0x20);
        else return 0;
        // Raises the lowest counter that is still below 4, with ties going to A, then C, then B.
        // The return value 4, 6 or 5 names the raised counter. Example: A=3, B=1, C=1: A is not
        // the lowest, C ties B, so C rises and 6 is returned.
        if (countA < 4 && countA <= countB && countA <= countC) {
            countA++;
            return 4;
        } else if (countC < 4 && countC <= countB && countC <= countA) {
            countC++;
            return 6;
        } else if (countB < 4 && countB <= countC && countB <= countA) {
            countB++;
            return 5;
        }
        return 0;
    }

    /**
     * Rules by `tournamentProgress`: at 5, 10 and 15 (and 20 once the bonus is given) the enemy's
     * character is unlocked if new, returning 1. At 1, 6, 11, 16 and 13 the given stage is
     * unlocked if new, returning 2. All other cases return 0.
     */
    public final int checkUnlocks(int stage, CharacterStats enemy) {

        new StringBuffer().append("updateUnlocks, tournamentProgress = ").append(tournamentProgress).toString();
        switch (tournamentProgress % 5) {
            case 0:
                // The first time position 20 is reached, the bonus result 3 is returned instead,
                // and the enemy unlock waits for a later call.
                if (tournamentProgress == 20 && !tournamentBonusGiven) {
                    tournamentBonusGiven = true;
                    return 3;
                }
                if ((characterUnlocks & 1 << enemy.characterIndex) == 0) {
                    characterUnlocks |= 1 << enemy.characterIndex;
                    return 1;
                }
                break;
            case 3:
                if (tournamentProgress != 13)
                    break;
            // Case 3 falls through into case 1 only for position 13.
            case 1:
                if ((stageUnlocks & 1 << stage) == 0) {
                    stageUnlocks |= 1 << stage;
                    return 2;
                }
                break;
        }
        return 0;
    }

    public static final int getIconFrame(int character) {
        // Characters 0-5 map to consecutive frames 68-73; anything else gives -1.
        switch (character) {
            case 0:
                return 68;
            case 1:
                return 69;
            case 2:
                return 70;
            case 3:
                return 71;
            case 4:
                return 72;
            case 5:
                return 73;
            default:
                return -1;
        }
    }

    public static final int getLabelFrame(int character) {
        // Unlike the icon lookup, this also maps character 7.
        switch (character) {
            case 0:
                return 61;
            case 1:
                return 62;
            case 2:
                return 63;
            case 3:
                return 64;
            case 4:
                return 65;
            case 5:
                return 66;
            case 7:
                return 67;
            default:
                return -1;
        }
    }

    public static final String lookupName(int character) {
        // Names are stored consecutively from string 21, so character 2 reads string 23.
        return StringTable.getString(21 + character - 0);
    }

    /**
     * The first of the character's overlay images; CharacterSprite adds a frame offset to it. -1
     * means no such image.
     */
    public static final int getOverlayFrame(int character) {
        switch (character) {
            case 0:
                return 75;
            case 1:
                return 79;
            case 2:
                return 95;
            case 3:
                return 91;
            case 4:
                return 83;
            case 5:
                return 87;
            default:
                return -1;
        }
    }

    public CharacterStats(int characterIndex) {
        // Loads saved progress, or the table defaults when no record exists.
        loadCharacter(characterIndex);
    }

    public static final boolean isStageNew(int level) {
        // True while the stage's bit is clear. Java masks the shift distance to 0-31.
        return (stageUnlocks & 1 << level) == 0;
    }

    public static final boolean isCharacterNew(int character) {
        return (characterUnlocks & 1 << character) == 0;
    }

    public final void resetProgress() {
        matchesWon = 0;
        matchesLost = 0;
        matchesDrawn = 0;
        rankPoints = 0;
        tournamentProgress = 1;
        tournamentBonusGiven = false;
    }

    public final void cyclePrecision() {
        // Cycles through 0..4, so 4 wraps to 0.
        precision++;
        if (precision >= 5)
            precision = 0;
        new StringBuffer().append("new precision = ").append(precision).toString();
    }

    public final void advanceTournament() {
        // Position 20 advances back to 1.
        if (++tournamentProgress > 20)
            tournamentProgress = 1;
    }

    public final void resetElapsed() {
        elapsedMillis = 0;
    }

    public final void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public final void stopTimer() {
        // Adds the time since the last `startTimer`. The compound assignment narrows the long
        // difference back to int.
        elapsedMillis += System.currentTimeMillis() - startTime;
    }

    public final int getCharacterIcon() {
        return getIconFrame(characterIndex);
    }

    /**
     * Applies the character's table defaults and clears milestones, tournament progress and
     * precision. `loadCharacter` uses this when no record exists.
     */
    private void resetCounters() {
        countA = statTable[characterIndex][0];
        countB = statTable[characterIndex][1];
        countC = statTable[characterIndex][2];
        milestoneFlags = 0;
        resetProgress();
        precision = 0;
    }

    /**
     * Performs the same reset as `resetCounters`, but can be called from other classes.
     */
    public final void resetStats() {
        countA = statTable[characterIndex][0];
        countB = statTable[characterIndex][1];
        countC = statTable[characterIndex][2];
        milestoneFlags = 0;
        resetProgress();
        precision = 0;
    }

    /**
     * Record layout: int 1, four shorts, three bytes, a boolean and three ints, 28 bytes in all.
     * `loadCharacter` reads them back in the same order.
     */
    public final void saveCharacter() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeInt(1);
                    dos.writeShort(rankPoints);
                    dos.writeShort(matchesWon);
                    dos.writeShort(matchesLost);
                    dos.writeShort(matchesDrawn);
                    dos.writeByte(precision);
                    dos.writeByte(milestoneFlags);
                    dos.writeByte(tournamentProgress);
                    dos.writeBoolean(tournamentBonusGiven);
                    dos.writeInt(countA);
                    dos.writeInt(countB);
                    dos.writeInt(countC);
                    dos.flush();
                    new StringBuffer().append("...Saving character data (").append(baos.size()).append(" bytes)...").toString();
                    Bootstrap.writeRecord(getSaveSlot(characterIndex), baos.toByteArray(), null);
                } finally {
                    dos.close();
                }
            } finally {
                baos.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // On any failure, the stack trace is printed and an error dialog (string 124, titled
            // with string 50) is pushed.
            DialogScreen dialog = new DialogScreen(StringTable.getString(124), null, 33);
            dialog.setPositionAndAlt(64, 74);
            dialog.setTitle(StringTable.getString(50));
            GameController.pushScreen(dialog);
        }
    }

    private static int getSaveSlot(int characterIndex) {
        // Character 0 uses slot 13 and character 5 uses slot 18, below the unlock record 19.
        return 12 + 1 + characterIndex;
    }

    public final void loadCharacter(int characterIndex) {
        this.characterIndex = characterIndex;
        byte bytes[] = Bootstrap.readRecord(getSaveSlot(this.characterIndex));
        // With no record, the table defaults apply.
        if (bytes == null) {
            resetCounters();
            return;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                DataInputStream dis = new DataInputStream(bais);
                try {
                    new StringBuffer().append("...Reading characters's data (").append(bytes.length).append(" bytes)...").toString();
                    int magic = dis.readInt();
                    // With a different leading int, the fields keep the values they already had.
                    // If an `IOException` interrupts reading, the fields read before it keep their
                    // new values.
                    if (1 == magic) {
                        rankPoints = dis.readShort();
                        matchesWon = dis.readShort();
                        matchesLost = dis.readShort();
                        matchesDrawn = dis.readShort();
                        precision = dis.readByte();
                        milestoneFlags = dis.readByte();
                        tournamentProgress = dis.readByte();
                        tournamentBonusGiven = dis.readBoolean();
                        countA = dis.readInt();
                        countB = dis.readInt();
                        countC = dis.readInt();
                    }
                } finally {
                    dis.close();
                }
            } finally {
                bais.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes int 1 and the two masks, 12 bytes, to record 19. Failures are only printed.
     */
    public static final void saveUnlocks() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeInt(1);
                    dos.writeInt(characterUnlocks);
                    dos.writeInt(stageUnlocks);
                    dos.flush();
                    new StringBuffer().append("...Saving unlocked data (").append(baos.size()).append(" bytes)...").toString();
                    Bootstrap.writeRecord(19, baos.toByteArray(), null);
                } finally {
                    dos.close();
                }
            } finally {
                baos.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static final void resetUnlocks() {
        characterUnlocks = 7;
        stageUnlocks = 1;
    }

    public static final void loadUnlocks() {
        // A missing record restores the default masks.
        byte bytes[] = Bootstrap.readRecord(19);
        if (bytes == null) {
            resetUnlocks();
            return;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                DataInputStream dis = new DataInputStream(bais);
                try {
                    new StringBuffer().append("...Reading unlocked data (").append(bytes.length).append(" bytes)...").toString();
                    int magic = dis.readInt();
                    if (1 == magic) {
                        characterUnlocks = dis.readInt();
                        stageUnlocks = dis.readInt();
                    }
                } finally {
                    dis.close();
                }
            } finally {
                bais.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String getCharacterName() {
        return lookupName(characterIndex);
    }

    /**
     * Selects the counter by stat number 0, 1 or 2; any other stat gives 0.
     */
    public final int classify(int stat, int value) {
        switch (stat) {
            case 0:
                return classifyByA(value);
            case 1:
                return classifyByB(value);
            case 2:
                return classifyByC(value);
        }
        return 0;
    }

    /**
     * Returns 1 below the character's starting value, 0 at or above the current counter, and 2 in
     * between. For character 0 (start 3) with `countA` 4: value 2 gives 1, 3 gives 2, and 4 gives
     * 0.
     */
    public final int classifyByA(int value) {
        if (value < statTable[characterIndex][0])
            return 1;
        return value >= countA ? 0 : 2;
    }

    public final int classifyByB(int value) {
        if (value < statTable[characterIndex][1])
            return 1;
        return value >= countB ? 0 : 2;
    }

    public final int classifyByC(int value) {
        if (value < statTable[characterIndex][2])
            return 1;
        return value >= countC ? 0 : 2;
    }
}
