/*
 * Runs a ten-frame matching round in which each frame names one target from the MATCH_TEMPLATES
 * row picked by the unit's precision, and a frame is matched when Device.firstPinHit equals that
 * target minus one. setPhase(0) resets the round and falls into phase 1, which points the meter at
 * the current target; onTimeout scores the throw and moves to phase 7; the fire key in phase 8
 * advances frameIndex only on a match and returns to phase 1 or ends the turn. super.slider is the
 * ValuePicker bound to the session, while this class's own slider is the Indicator shown after a
 * miss.
 */
package unnamed;

public final class MatchGame extends GameCanvas2 {
    /**
     * Each row holds every target 1 to 10 once, in the order the frames ask for them; row 1 asks
     * for target 1, then 3, then 6.
     */
    public static final int[][] MATCH_TEMPLATES = new int[][] {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {1, 3, 6, 2, 4, 5, 10, 9, 8, 7},
        {1, 3, 2, 5, 4, 7, 8, 6, 9, 10},
        {2, 4, 1, 3, 6, 5, 9, 8, 7, 10},
        {3, 6, 5, 1, 4, 2, 7, 9, 8, 10}
    };

    private int templateIndex = 0;
    private int frameIndex = 0;
    /**
     * Sum of the bonuses earned; onFinish subtracts it from the score to show the base points.
     */
    private int bonusTotal = 0;
    private Indicator slider = null;

    public MatchGame() {
        setIconSet(0);

        board = new Session(GameManager.limitC, 1, (byte)1);
        super.slider = new ValuePicker((byte)1);
        meter.kind = 1;
        slider = new Indicator((byte)2);

        String[] args = {StringTable.getString(37)};
        textBox.setSize(128, 120);
        textBox.setText(StringTable.getFormatted(33, args));
    }

    /**
       Binds the wheel to the session before starting.
    */
    public final void startSession() {
        super.slider.values = board;
        super.slider.topLabel = currentUnit.getCharacterName();
        super.startSession();
    }

    public final void layoutAll() {
        super.layoutAll();
        slider.updateAll();
    }

    public final void loadStep(int step) {
        super.loadStep(step);
        slider.onEvent(100);
    }

    public final void setPhase(int mode) {
        super.setPhase(mode);

        switch (mode) {
        case 0: { // Init.
                frameIndex = 0;
                bonusTotal = 0;
                currentUnit.resetElapsed();
                // templateIndex comes straight from precision, so precision must lie in 0 to 4 to
                // index a row.
                templateIndex = currentUnit.precision;
                updateLaneMask();
                refreshFlags();
            } // falls through

        case 1: { // Selecting.
                int ballsRolled = board.ballsRolled;
                int score = board.getScore();

                // Needs frameIndex below 10; the cursor is the zero-based target of the current
                // frame.
                meter.setCursor(MATCH_TEMPLATES[templateIndex][frameIndex] - 1);
                meter.setCount(score);
                meter.setStage(ballsRolled);

                slider.frameMask = flagMask;
                resetMeters(450);
            } break;

        case 7: { // Show result.
                // Only a miss uses the Indicator; a match is drawn as text in paintScene instead.
                if (!isCorrectMatch()) {
                    slider.slideToHome(450);
                }
            } break;

        case 8: { // Slide result.
                if (!isCorrectMatch()) {
                    slider.slideToAlt(450);
                }
            } break;
        }
    }

    /**
       Updates label slide.
    */
    public final void updateSliders(int ms) {
        super.updateSliders(ms);
        if (!isCorrectMatch()) {
            slider.step(ms);
        }
    }

    /**
       Makes current selection.
    */
    public final void onTimeout() {
        int points = 0;
        if (isCorrectMatch()) {
            // Worked example: activeCount 20, 12 remaining and 3 balls rolled give a bonus of 4;
            // at frameIndex 2 that scores 11 + 2 + 4 = 17 points.
            int bonus = (activeCount - Device.getRemaining() - board.ballsRolled) - 1;
            if (bonus < 0) bonus = 0;
            // Once bonusTotal is exactly 45, every later match earns a bonus of 45 whatever the
            // count.
            if (bonusTotal == 45) bonus = 45;

            points = 11 + frameIndex + bonus;
            bonusTotal += bonus;
        }

        // A miss scores 0 points but still goes to the session as a turn.
        board.scoreTurn(points);
        setPhase(7);
        if (isCorrectMatch()) {
            setLevelBand(0, 10);
        }
        else {
            setLevelBand(10, 0);
            // After a miss the Indicator shows the expected target beside the one actually hit.
            slider.setCursor(MATCH_TEMPLATES[templateIndex][frameIndex] - 1);
            slider.setExtra(Device.firstPinHit());
        }
    }

    /**
       Returns true if user's selection matches. After the tenth frame there is none left to match.
    */
    public final boolean isCorrectMatch() {
        // frameIndex is tested first so the template is never indexed past its ten entries;
        // firstPinHit is zero-based, hence the minus one.
        if (frameIndex < 10 && Device.firstPinHit() == MATCH_TEMPLATES[templateIndex][frameIndex] - 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
       Key event handler.
    */
    public final boolean handleCommand(int cmd) {
        // While the text box is visible only commands 128, 4 and 8 reach super; every other
        // command is reported as unhandled.
        if (textBox != null && textBox.isVisible() &&
            cmd != 128 &&
            cmd != 4 && cmd != 8) {
            return false;
        }
        boolean rc = super.handleCommand(cmd);

        switch (cmd) {
        case 0x200: {
                if (phase == 8 && !pending) {
                    if (isCorrectMatch()) {
                        // A miss leaves frameIndex unchanged, so the same target is asked for
                        // again.
                        frameIndex++;
                    }
                    Device.consume();
                    dial.slideToHome(450);
                    super.slider.slideToHome(450);
                    if (board.isTurnOver()) {
                        // When the turn is over, a further round resumes with the score message;
                        // otherwise the device is reset and the lane mask rebuilt for the frames
                        // still left.
                        if (board.nextRound()) {
                            onResume();
                            return true;
                        } else {
                            Device.reset();
                            updateLaneMask();
                        }
                    }
                    refreshFlags();
                    setPhase(1);
                    rc = true;
                }
            } break;
        }
        return rc;
    }

    //=================================================================

    public final boolean handleSystemKey(int kc) {
        if (KeyInput.isCheatEnabled()) {
            // With cheats enabled, key 8192 marks all ten frames matched and sets the bonus total
            // to 90.
            if (kc == 8192) {
                frameIndex = 10;
                bonusTotal = 90;
            }
        }
        return super.handleSystemKey(kc);
    }

    public final void onResume() {
        new StringBuffer().append("in analyzeMatchResult currentFrame = ").append(frameIndex).toString();

        // Nine or more matched frames cycle the unit's precision, which picks the template at the
        // next phase-0 init.
        if (frameIndex >= 9) {
            currentUnit.cyclePrecision();
        }
        showMessage(board.getScore());
    }

    public final void onFinish() {
        BattleResultScreen dialog = new BattleResultScreen((byte)1, currentUnit, null);

        int score = board.getScore();
        // Example: score 150 with bonusTotal 30 shows 120, 30 and 150; the title counts matched
        // frames, such as 7/10.
        dialog.setTexts(Integer.toString(score - bonusTotal),
                      Integer.toString(bonusTotal),
                      Integer.toString(score));
        dialog.setTitle(Integer.toString(frameIndex) + "/10");

        GameController.pushTransition(dialog);
    }

    //=================================================================

    /**
       Sets the mask of the lanes used by the remaining frames.
    */
    private void updateLaneMask() {
        // Example: row 0 at frameIndex 7 leaves targets 8, 9 and 10, setting bits 7 to 9 for a
        // mask of 0x380.
        int mask = 0;
        for (int i = frameIndex; i < 10; i ++) {
            mask |= 1 << (MATCH_TEMPLATES[templateIndex][i] - 1);
        }
        Device.setMask(mask);
    }

    //=================================================================

    /**
       Draws results panel.
    */
    public final void paintScene(Graphics g) {
        super.paintScene(g);
        if (isCorrectMatch()) {
            // The match message is centered at x 64, halfway down to the picker's top edge in
            // screen coordinates.
            int y = super.slider.mapY(super.slider.top)>>1;
            g.drawString(StringTable.getString(20), 64, y, 3);
        }
        else {
            slider.paintTree(g);
        }
    }
}
