/*
 * Runs one game screen as a phase machine: updateState steps the current phase each frame and
 * reports a change, paint draws it, and setPhase runs each phase's entry actions and marks the
 * change pending. Play moves from the two idle phases through three input meters (panel, itemList,
 * bar). recalcLayout turns their offsets into scaled values for Device.rollBall, the load phase
 * records simulated frames into Storage, and the scroll phase advances progress until onTimeout.
 * Replay plays Storage back and ends on the scoreboard, while showMessage enters the message
 * phase. loadStep and releaseResources load and free the images chosen by setIconSet.
 */
package unnamed;

public abstract class GameCanvas2
{
    /**
     * Passed as the same argument to every slide, press and release call this class makes on its
     * widgets.
     */
    private static final int ANIM_DURATION = 450;

    private static final int STATE_GAME_START = 0;
    private static final int STATE_NEXT_BALL = 1;
    private static final int STATE_AIM = 2;
    private static final int STATE_HOOK = 3;
    private static final int STATE_POWER = 4;
    private static final int STATE_LOAD = 5;
    private static final int STATE_SCROLL = 6;
    private static final int STATE_REPLAY = 7;
    private static final int STATE_SCOREBOARD = 8;
    private static final int STATE_MESSAGE = 10;

    /**
     * advanceTimer calls onTimeout once progress passes this value, and recalcLayout feeds
     * computeValue of it to Device.rollBall.
     */
    private static final int PHYS_MAX = 775778;
    /**
     * Divided by columnCount to size the columns; paintBars also subtracts a pin coordinate from
     * it to form the computeX offset.
     */
    private static final int PHYS_RANGE = 749076;
    private static final int GRID_COLS = 8;
    /**
     * recalcLayout multiplies the raw itemList offset by this factor to form startPos.
     */
    private static final int CENTER_X = 28672;

    /**
     * Buffer of 2640 shorts handed to Storage in the constructor and again on entering STATE_LOAD;
     * shutdown detaches it.
     */
    public short[] tileData = null;
    /**
     * paintGauges draws image laneBallImage + column, so with 8 columns it uses ids 100 to 107.
     */
    public int laneBallImage = 100;
    /**
     * Also passed to Storage.configure; loaded in the 50 band of loadStep and freed by
     * releaseResources.
     */
    public int replayPinImage = 151;
    /**
     * Drawn once for every flagged slot by paintBars.
     */
    public int lanePinImage = 150;
    public Wheel itemList = null;
    public Wobbler panel = null;
    public BonusWheel bar = null;
    public ValuePicker slider = null;
    public Slider gauge = null;
    public Indicator meter = null;
    public TextBox textBox = null;
    public CharacterSprite dial = null;

    /**
     * Image ids filled in by setIconSet: slotA, slotB and slotC form the top row in paintTop, and
     * slotD and slotE the row drawn by paintBottom.
     */
    public int slotA;
    /**
     * Half the width of the slotB image, set in layoutAll, so slotA and slotC sit that far either
     * side of x 64.
     */
    public int halfWidth;
    public int slotB;
    public int slotC;
    public int fontHeight;
    public int slotD;
    public int slotE;
    public int textY;

    /**
     * snapshot stores the raw meter offsets in these three fields, and recalcLayout then
     * overwrites them with scaled values in place.
     */
    public int rate = 0;
    public int endPos = 0;
    public int startPos = 0;
    /**
     * Value drawn across the screen by paintGauges through computeX; held at 4506 or 56526 when
     * recalcLayout clamps it.
     */
    public int displayPos;
    public int progress;
    /**
     * When true, computeValue returns a fixed edge value instead of interpolating.
     */
    public boolean clamped = false;
    public int phase;
    public CharacterStats currentUnit = null;
    public int columnCount = GRID_COLS;
    /**
     * With 8 columns this gives 749076 / 8 = 93634, as setColumnCount does.
     */
    public int columnSpan = PHYS_RANGE / columnCount;
    /**
     * Bit i is set when Device slot i is active; the starting 1023 has all ten low bits set,
     * matching activeCount 10.
     */
    public short flagMask = 1023;
    public byte activeCount = 10;
    /**
     * Set by setPhase and cleared at the start of each updateState, so it tells updateState
     * whether a step changed the phase.
     */
    public boolean pending = false;
    /**
     * Not set in this class; startSession and handleSystemKey need it non-null.
     */
    public Session board = null;
    public TextBox infoBox = null;

    /**
     * unit must not be null, since the dial reads its characterIndex after setUnit has stored it.
     */
    public final void attachUnitAt(CharacterStats unit, int index)
    {
        setUnit(unit);
        setIconSet(index);
        dial.setCharacter(currentUnit.characterIndex);
    }

    /**
     * Each index from 0 to 6 selects five consecutive image ids, though not in index order: index
     * 3 gives 25 to 29 and index 5 gives 15 to 19. Any other index leaves all five slots as they
     * were.
     */
    public final void setIconSet(int index)
    {
        switch (index)
        {
        case 0:
            slotA = 0;
            slotB = 1;
            slotC = 2;
            slotD = 3;
            slotE = 4;
            return;

        case 1:
            slotA = 5;
            slotB = 6;
            slotC = 7;
            slotD = 8;
            slotE = 9;
            return;

        case 2:
            slotA = 10;
            slotB = 11;
            slotC = 12;
            slotD = 13;
            slotE = 14;
            return;

        case 3:
            slotA = 25;
            slotB = 26;
            slotC = 27;
            slotD = 28;
            slotE = 29;
            return;

        case 4:
            slotA = 20;
            slotB = 21;
            slotC = 22;
            slotD = 23;
            slotE = 24;
            return;

        case 5:
            slotA = 15;
            slotB = 16;
            slotC = 17;
            slotD = 18;
            slotE = 19;
            return;

        case 6:
            slotA = 30;
            slotB = 31;
            slotC = 32;
            slotD = 33;
            slotE = 34;
            return;
        }
    }

    /**
     * After the text changes, the gauge is given its own current width and height again and then
     * re-anchored by refreshLayout.
     */
    public final void setLabel(String text)
    {
        gauge.setText(text);
        gauge.setSize(gauge.width, gauge.height);
        refreshLayout();
    }

    /**
     * A null unit is stored but leaves the gauge label unchanged.
     */
    public final void setUnit(CharacterStats unit)
    {
        currentUnit = unit;

        if (currentUnit != null)
        {
            setLabel(currentUnit.getCharacterName());
        }
    }

    /**
     * columnCount must not be zero or the division throws; with 4 columns columnSpan becomes
     * 749076 / 4 = 187269.
     */
    public final void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
        columnSpan = PHYS_RANGE / this.columnCount;
    }

    /**
     * Storage is configured before tileData is attached to it. slider, board and currentUnit start
     * null and are not created here.
     */
    public GameCanvas2()
    {
        tileData = new short[2640];
        Storage.configure(replayPinImage, 108, 1);
        Storage.setData(tileData);
        Device.setCandlepin(false);
        panel = new Wobbler();
        itemList = new Wheel();
        bar = new BonusWheel();
        LoadingBar.setProgress(-1);
        dial = new CharacterSprite(24, 0);
        gauge = new Slider(StringTable.getString(28), 1, 191, 40);
        meter = new Indicator((byte)0);
        String[] labels = new String[] { StringTable.getString(37) };
        textBox = new TextBox(StringTable.getFormatted(31, labels),
                1, 20, 3, -1, true);
        infoBox = new TextBox(StringTable.getString(128), 1, 17,
                3, 7, true);
    }

    /**
     * The gauge rests at y 149 in its alternate position and one gauge height lower at home;
     * advance treats it as gone once it has slid home and is no longer visible.
     */
    public final void refreshLayout()
    {
        gauge.updateAll();
        int originX = gauge.width;
        gauge.setAltPosition(originX, 149);
        gauge.setPosition(originX, 149 + gauge.height);
    }

    /**
     * Positions every widget and reads image and font sizes, so setIconSet must have chosen the
     * slots first; the width of slotB gives halfWidth.
     */
    public void layoutAll()
    {
        refreshLayout();
        meter.updateAll();

        if (dial != null)
        {
            dial.updateAll();
            // The dial sits at x 128 in its alternate position and one dial width further right at
            // home.
            dial.setAltPosition(128, 0);
            dial.setPosition(128 + dial.width, 0);
        }

        if (slider != null)
        {
            slider.updateAll();
            // Like the gauge, the slider's home position lies one slider height below y 149.
            slider.setAltPosition(0, 149);
            slider.setPosition(0, 149 + slider.height);
        }

        textBox.updateAll();
        textBox.setPositionAndAlt(64, 74);
        halfWidth = Graphics.getImageWidth(slotB) >> 1;
        textY = 22;
        Graphics.loadImage(slotD);
        fontHeight = Graphics.getFontHeight(1);
        panel.resetSprite();
        itemList.update();
        bar.update();
        infoBox.updateAll();
    }

    // Loads resources in bands as the step value counts through 10..99; errors are ignored
    public void loadStep(int step)
    {
        try
        {
            // Step 100 and any step below 10 load nothing; for example, step 35 falls in the 30
            // band and loads slotD, slotE and image 217.
            if (step != 100)
            {
                if (step >= 90)
                {
                    gauge.onEvent(step);
                }
                else if (step >= 80)
                {
                    meter.onEvent(step);
                    LoadingBar.raise();
                }
                else if (step >= 70)
                {
                    if (dial != null)
                    {
                        dial.onEvent(step);
                    }

                    if (slider != null)
                    {
                        slider.onEvent(step);
                    }
                }
                else if (step >= 60)
                {
                    infoBox.onEvent(step);
                    textBox.onEvent(step);
                    Graphics.loadImage(laneBallImage);
                }
                else if (step >= 50)
                {
                    Graphics.loadImage(replayPinImage);

                    if (panel != null)
                    {
                        panel.showSprite();
                    }

                    if (itemList != null)
                    {
                        itemList.initialize();
                    }
                }
                else if (step >= 40)
                {
                    if (bar != null)
                    {
                        bar.initialize();
                    }
                }
                else if (step >= 30)
                {
                    Graphics.loadImage(slotD);
                    Graphics.loadImage(slotE);
                    Graphics.loadImage(217);
                }
                else if (step >= 20)
                {
                    Graphics.loadImage(slotA);
                    Graphics.loadImage(slotB);
                }
                else if (step >= 10)
                {
                    Graphics.loadImage(slotC);
                }
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     * Runs the entry actions for newPhase, then records it and sets pending.
     */
    public void setPhase(int newPhase)
    {
        // Once the message phase is set, further changes are dropped until updateState or paint
        // clears pending.
        if (pending && phase == STATE_MESSAGE)
        {
            return;
        }

        switch (newPhase)
        {
        // currentUnit must be non-null here; both idle phases refresh the dial and the gauge label
        // from it.
        case STATE_GAME_START:
        case STATE_NEXT_BALL:
            dial.setCharacter(currentUnit.characterIndex);
            setLabel(currentUnit.getCharacterName());
            break;

        case STATE_AIM:
            panel.resetOffset();
            panel.startSlide(ANIM_DURATION);

            // The unit timer runs from the start of the aim until STATE_LOAD stops it.
            currentUnit.startTimer();
            break;

        case STATE_HOOK:
            itemList.clearOffset();
            itemList.onPress(ANIM_DURATION);
            break;

        case STATE_POWER:
            bar.clearOffset();
            bar.onPress(ANIM_DURATION);
            break;

        case STATE_LOAD:
            currentUnit.stopTimer();
            // recalcLayout reads the offsets of itemList, bar and panel, so it must run after all
            // three meters have stopped.
            recalcLayout();
            LoadingBar.resetAll(0);
            Graphics.loadImage(laneBallImage);
            Storage.setData(tileData);
            break;

        case STATE_REPLAY:
            Storage.reset();

            if (slider != null)
            {
                slider.slideToHome(ANIM_DURATION);
            }

            if (dial != null)
            {
                dial.slideToHome(ANIM_DURATION);
            }

            break;

        case STATE_SCOREBOARD:
            // Unlike STATE_REPLAY, this case does not check for null, so slider and dial must both
            // exist before STATE_SCOREBOARD is entered.
            slider.slideToAlt(ANIM_DURATION);
            dial.slideToAlt(ANIM_DURATION);
            break;

        case STATE_MESSAGE:
            infoBox.slideToAlt(0);
            break;
        }

        // pending makes updateState return this phase at the end of the frame in which it was set.
        phase = newPhase;
        pending = true;
    }

    /**
     * Device.reset runs before refreshFlags so the flag mask reflects the slots after the reset;
     * board must be non-null.
     */
    public void startSession()
    {
        Device.reset();
        refreshFlags();
        board.reset();
        setPhase(STATE_GAME_START);
        SoundManager.play(1, true);
    }

    public void shutdown()
    {
        // Storage is detached from tileData before the images are freed.
        Storage.setData(null);
        releaseResources();
    }

    /**
     * Frees the same images the loadStep bands load, plus the widgets' own resources; the slot
     * fields must still hold the ids that were loaded.
     */
    public final void releaseResources()
    {
        gauge.resetAll();
        meter.resetAll();

        if (dial != null)
        {
            dial.resetAll();
        }

        if (slider != null)
        {
            slider.resetAll();
        }

        Graphics.unloadImage(laneBallImage);
        Graphics.unloadImage(replayPinImage);

        if (panel != null)
        {
            panel.hideSprite();
        }

        if (itemList != null)
        {
            itemList.unload();
        }

        if (bar != null)
        {
            bar.unload();
        }

        Graphics.unloadImage(slotD);
        Graphics.unloadImage(slotE);
        Graphics.unloadImage(217);
        Graphics.unloadImage(slotA);
        Graphics.unloadImage(slotB);
        Graphics.unloadImage(slotC);
    }

    public final void collectGarbage()
    {
        System.gc();
        slider.releaseChildren();
        SoundManager.play(1, true);
    }

    /**
     * While textBox is visible the key goes to it and false is returned; otherwise infoBox sees
     * the release and the slider's cancelKey result is returned.
     */
    public final boolean handleSoftKey(int key)
    {
        boolean handled = false;

        if (infoBox != null && !textBox.isVisible())
        {
            infoBox.handleKeyRelease(key);
        }

        if (textBox.isVisible())
        {
            textBox.handleKeyRelease(key);
        }
        else if (slider != null)
        {
            handled = slider.cancelKey(key);
        }

        return handled;
    }

    /**
     * With slot above 0, a level below 3 gives frame offset 1, levels 3 to 6 give 0, and 7 or more
     * give 2; for example, level 5 gives 0. A slot of 0 or less always gives 2.
     */
    public final void setLevelBand(int level, int slot)
    {
        if (slot > 0)
        {
            if (level < 3)
            {
                dial.frameOffset = 1;
                return;
            }

            if (level < 7)
            {
                dial.frameOffset = 0;
                return;
            }

            dial.frameOffset = 2;
        }
        else
        {
            dial.frameOffset = 2;
            return;
        }

        return;
    }

    /**
     * True only when gauge, meter and dial have all reached their targets.
     */
    public final boolean isReady()
    {
        return gauge.isAtTarget() && meter.isAtTarget() &&
            dial.isAtTarget() ? true : false;
    }

    /**
     * System keys are tried first. Command 512 acts on the current phase, 64 restarts the replay
     * from the replay or scoreboard phase, and 128 opens or closes the text box. Afterwards a
     * visible text box gets the key, or else the slider does and its result is ORed in.
     */
    public boolean handleCommand(int command)
    {
        if (handleSystemKey(command))
        {
            return true;
        }

        boolean handled = false;

        if (command == 512)
        {
            if (!textBox.isVisible())
            {
                switch (phase)
                {
                case STATE_GAME_START:
                case STATE_NEXT_BALL:
                    // Sliding the gauge home starts the move to the aim phase, which advance
                    // completes once the gauge is hidden and the meter is at its target.
                    if (isReady() && gauge.isVisible())
                    {
                        gauge.slideToHome(ANIM_DURATION);
                        dial.slideToHome(ANIM_DURATION);
                        handled = true;
                    }

                    break;

                case STATE_AIM:
                    handled = panel.onFireKey(command);
                    break;

                case STATE_HOOK:
                    handled = itemList.onKeyEvent(command);
                    break;

                case STATE_POWER:
                    // The assignment keeps bar's result as the return value; on success the meters
                    // return home and the load phase begins.
                    if (handled = bar.onKeyEvent(command))
                    {
                        boostMeters(ANIM_DURATION);
                        bar.onRelease(ANIM_DURATION);
                        setPhase(STATE_LOAD);
                    }

                    break;

                case STATE_REPLAY:
                    // Skipping the replay goes straight to the scoreboard.
                    Storage.skipToEnd();
                    setPhase(STATE_SCOREBOARD);
                    handled = true;
                    break;

                case STATE_MESSAGE:
                    // onFinish runs, but the command is still reported as unhandled.
                    onFinish();
                    break;
                }
            }
        }
        else if (command == 64)
        {
            if (!textBox.isVisible())
            {
                if (phase == STATE_REPLAY || phase == STATE_SCOREBOARD)
                {
                    Storage.setMode(2);
                    setPhase(STATE_REPLAY);
                    handled = true;
                }
            }
        }
        else if (command == 128)
        {
            // A visible text box is closed by sliding it home, and a hidden one is opened by
            // sliding it to its alternate position at once.
            if (textBox == null || textBox.isVisible())
            {
                closeMenu();
            }
            else
            {
                textBox.slideToAlt(0);
            }
        }

        if (textBox.isVisible())
        {
            textBox.handleKeyPress(command);
        }

        if (slider != null && !textBox.isVisible())
        {
            handled |= slider.onKey(command);
        }

        return handled;
    }

    public abstract void onFinish();

    /**
     * When the cheat check passes, the code is consumed: keys 8192 and 16384 set board.scoreSoFar
     * to 1 or 2 and call onResume, 2048 calls Device.knockDownAll, and other keys return false.
     * Otherwise key 64 restores the code but still returns false, so handleCommand goes on to
     * process it.
     */
    public boolean handleSystemKey(int key)
    {
        if (KeyInput.isCheatEnabled())
        {
            KeyInput.consumeCode();
            switch (key)
            {
            case 8192:
                board.scoreSoFar = 1;
                onResume();
                return true;

            case 16384:
                board.scoreSoFar = 2;
                onResume();
                return true;

            case 2048:
                Device.knockDownAll();
                return true;
            }
        }
        else if (key == 64)
        {
            KeyInput.restoreCode();
        }

        return false;
    }

    private void closeMenu()
    {
        if (textBox != null)
        {
            textBox.slideToHome(0);
        }
    }

    /**
     * Returns the new phase when the step for the current phase changed it, else -1. For example,
     * when the panel finishes during aim, stepAim sets the hook phase and 3 is returned. While
     * textBox is visible no phase step runs and -1 is returned.
     */
    public int updateState(int input)
    {
        textBox.step(input);

        if (textBox.isVisible())
        {
            return -1;
        }

        // Cleared before the step, so pending is true at the end only if this frame's step called
        // setPhase; clearing it also lifts the message-phase guard in setPhase.
        pending = false;

        if (phase == STATE_GAME_START)
        {
            stepFast(input);
        }
        else if (phase == STATE_NEXT_BALL)
        {
            stepSlow(input);
        }
        else if (phase == STATE_AIM)
        {
            stepAim(input);
        }
        else if (phase == STATE_HOOK)
        {
            stepHook(input);
        }
        else if (phase == STATE_POWER)
        {
            stepPower(input);
        }
        else if (phase == STATE_LOAD)
        {
            stepLoading(input);
        }
        else if (phase == STATE_SCROLL)
        {
            advanceTimer(input);
        }
        else if (phase == STATE_REPLAY)
        {
            updateStorage(input);
        }
        else if (phase == STATE_SCOREBOARD)
        {
            updateSliders(input);
        }
        else if (phase == STATE_MESSAGE)
        {
            infoBox.step(input);
        }

        if (pending)
        {
            return phase;
        }

        return -1;
    }

    /**
     * Steps the three HUD widgets; every phase step from the idle phases through the load phase
     * calls it.
     */
    public final void advance(int input)
    {
        gauge.step(input);
        meter.step(input);
        dial.step(input);

        // Leaving the idle phases needs the gauge slid off screen and the meter step done; only
        // then does the aim start.
        if (((phase == STATE_GAME_START) || (phase == STATE_NEXT_BALL))
                && gauge.isAtTarget() && !gauge.isVisible())
        {
            if (meter.isAtTarget())
            {
                setPhase(STATE_AIM);
            }
        }
    }

    /**
     * Sets the dial frame offset to -1 before sliding all three widgets to their alternate
     * positions.
     */
    public final void resetMeters(int slot)
    {
        gauge.slideToAlt(slot);
        meter.slideToAlt(slot);
        dial.frameOffset = -1;
        dial.slideToAlt(slot);
    }

    /**
     * Slides all three widgets home, which takes the gauge off screen.
     */
    public final void boostMeters(int slot)
    {
        gauge.slideToHome(slot);
        meter.slideToHome(slot);
        dial.slideToHome(slot);
    }

    private void stepSlow(int input)
    {
        advance(input);
    }

    private void stepFast(int input)
    {
        advance(input);
    }

    /**
     * Moves to the scoreboard once playback finishes, which requires slider and dial.
     */
    public final void updateStorage(int input)
    {
        Storage.advancePlayback(input);

        if (Storage.isFinished())
        {
            setPhase(STATE_SCOREBOARD);
        }
    }

    public void updateSliders(int input)
    {
        if (slider != null)
        {
            slider.step(input);
        }

        if (dial != null)
        {
            dial.step(input);
        }
    }

    /**
     * Copies the raw itemList and bar offsets and the panel position; recalcLayout scales them in
     * place right after.
     */
    public void snapshot()
    {
        startPos = itemList.offset;
        rate = bar.offset;
        endPos = panel.getPosition();
    }

    /**
     * Scales the snapshot into startPos, rate and endPos, then checks endPos - startPos against
     * the window 9012 to 52020. Outside it, displayPos is pinned to 4506 below or 56526 above; for
     * example, a difference of 60000 sets clamped and displayPos 56526.
     */
    public final void recalcLayout()
    {
        snapshot();
        startPos = MathUtil.mul(CENTER_X, startPos);
        rate = 4505 + MathUtil.mul(rate, 4506);
        endPos = 9012 + MathUtil.mul(endPos, 43008);
        displayPos = endPos;
        progress = 0;
        clamped = false;

        if (endPos - startPos > 52020)
        {
            clamped = true;
            displayPos = 56526;
        }
        else if (endPos - startPos < 9012)
        {
            clamped = true;
            displayPos = 4506;
        }

        // With clamped set, both computeValue calls return the pinned edge. clamped is cleared
        // afterwards, whatever those calls set, so the scroll phase starts unclamped.
        Device.rollBall(rate, computeValue(PHYS_MAX),
            computeValue(PHYS_MAX - rate), clamped);
        clamped = false;
    }

    /**
     * Rebuilds activeCount and flagMask from the first ten Device slots, so Device.slots must
     * return at least ten entries. With slots 0 and 3 active, the count is 2 and the mask 9. The
     * meter receives the same mask.
     */
    public final void refreshFlags()
    {
        activeCount = 0;
        flagMask = 0;
        DeviceEntry[] entries = Device.slots();

        for (int i = 0; i < 10; i++)
        {
            if (entries[i].active)
            {
                activeCount++;
                flagMask |= 1 << i;
            }
        }

        meter.frameMask = flagMask;
    }

    /**
     * refreshFlags only ever sets bits 0 to 9, so slots 10 to 31 always give false.
     */
    public final boolean hasFlag(short slot)
    {
        if ((flagMask & (1 << slot)) != 0)
        {
            return true;
        }

        return false;
    }

    public abstract void onResume();

    /**
     * Moves to the scroll phase once LoadingBar reports done; until then one recording step runs
     * per frame.
     */
    public void stepLoading(int input)
    {
        bar.tick(input);
        advance(input);
        LoadingBar.advance(input);

        if (LoadingBar.isDone())
        {
            setPhase(STATE_SCROLL);
        }
        else
        {
            drainQueue(input);
        }
    }

    public final void drainQueue(int input)
    {
        // The loop runs at most once per frame, so queue draining is spread over many frames. A
        // Throwable from Device.simulate is ignored, so the storage is not advanced that time.
        for (int i = 0; i < 1; i++)
        {
            // Progress is shown before the recording check, so the bar also updates on the frame
            // in which recording has ended.
            LoadingBar.setProgress(Storage.recordingProgress());

            if (!Storage.isRecording())
            {
                break;
            }

            try
            {
                Device.simulate(Device.frameMs);
                Storage.recordFrame();
            }
            catch (Throwable ex)
            {
            }
        }
    }

    /**
     * Progress grows by 2 * rate * input divided by MathUtil.toInt(128000); integer division drops
     * the remainder, so a small product can add nothing in a frame. onTimeout is called on every
     * frame past PHYS_MAX once recording has stopped, for as long as the phase stays unchanged.
     */
    public final void advanceTimer(int input)
    {
        int increment = 2 * (rate * input) / MathUtil.toInt(128000);
        progress += increment;
        displayPos = computeValue(progress);

        if (progress > PHYS_MAX && !Storage.isRecording())
        {
            onTimeout();
        }
    }

    public abstract void onTimeout();

    /**
     * Maps a progress value to a column in 0 to columnCount - 1. With a span of 93634, input
     * 200000 gives 2, 749076 gives 8 and is clamped to 7, and -100000 gives -1 and is clamped to
     * 0.
     */
    public final int columnFor(int input)
    {
        int column = input / columnSpan;

        if (column < 0)
        {
            column = 0;
        }
        else if (column >= columnCount)
        {
            column = columnCount - 1;
        }

        return column;
    }

    /**
     * Unclamped, passes 0, 0, -startPos and input / Device.laneLength to MathUtil.interpolate and
     * adds endPos. A result outside 9012 to 52020 sets clamped only if endPos - startPos is also
     * outside that window, and that call still returns the computed result. Clamped, it returns
     * 4506 when displayPos is below 30516, the midpoint of 4506 and 56526, and 56526 otherwise.
     */
    public final int computeValue(int input)
    {
        int result;

        if (!clamped)
        {
            if (((result = MathUtil.interpolate(0, 0, -startPos,
                            MathUtil.div(input, Device.laneLength)) + endPos) < 9012 ||
                    result > 52020) &&
                    (endPos - startPos < 9012 || endPos - startPos > 52020))
            {
                clamped = true;
            }
        }
        else
        {
            if (displayPos < 30516)
            {
                result = 4506;
            }
            else
            {
                result = 56526;
            }
        }

        return result;
    }

    /**
     * Maps value to a screen x: 30516 lands on x 64, and the distance from it is scaled by modulus
     * over offset + 257145.
     */
    private int computeX(int value, int offset)
    {
        offset += 257145;
        value -= 30516;
        return 64 +
        MathUtil.toInt(MathUtil.div(MathUtil.mul(value,
                        MathTables.modulus), offset));
    }

    /**
     * paintGauges passes progress to both this and computeX, so the y offset from 12 and the x
     * offset from 64 are divided by the same progress + 257145.
     */
    private int computeY(int input)
    {
        return 12 +
        MathUtil.toInt(MathUtil.div(MathUtil.mul(MathTables.multiplier,
                    MathTables.modulus), input + 257145));
    }

    /**
     * Moves to the hook phase once the panel reports finished.
     */
    private void stepAim(int input)
    {
        advance(input);
        panel.update(input);

        if (panel.isFinished())
        {
            setPhase(STATE_HOOK);
        }
    }

    /**
     * Moves to the power phase once itemList reports finished.
     */
    private void stepHook(int input)
    {
        advance(input);
        itemList.tick(input);

        if (itemList.isFinished())
        {
            setPhase(STATE_POWER);
        }
    }

    /**
     * The power phase ends only through command 512 in handleCommand, not here.
     */
    private void stepPower(int input)
    {
        advance(input);
        bar.tick(input);
    }

    /**
     * Draws the screen for the current phase, then a visible text box on top; any Throwable during
     * painting is dropped.
     */
    public void paint(Graphics graphics)
    {
        try
        {
            if ((phase == STATE_GAME_START) || (phase == STATE_NEXT_BALL))
            {
                paintHud(graphics);

                // String 9 is split on the &br& marker into up to three lines at y 74, 91 and 108.
                // For A&br&B&br&C the first marker is at 1 and the last & at 9; 9 - 3 = 6 differs
                // from 1, so A, B and C are drawn. For A&br&B, 4 - 3 = 1 equals the first marker,
                // so only A and B are drawn. A marker at index 0 draws the whole string as one
                // line.
                if (StringTable.getString(9).indexOf("&br&") > 0)
                {
                    String text = StringTable.getString(9);
                    graphics.drawString(text.substring(0, text.indexOf("&br&")),
                        64, 74, 1);

                    if (text.indexOf("&br&") != (text.lastIndexOf('&') - 3))
                    {
                        graphics.drawString(text.substring(text.indexOf("&br&") +
                                4, text.lastIndexOf('&') - 3), 64, 91, 1);
                        graphics.drawString(text.substring(text.lastIndexOf('&') +
                                1), 64, 108, 1);
                    }
                    else
                    {
                        graphics.drawString(text.substring(text.lastIndexOf('&') +
                                1), 64, 91, 1);
                    }
                }
                else
                {
                    graphics.drawString(StringTable.getString(9), 64, 74, 0 | 1 | 0x2);
                }
            }
            else if (phase == STATE_AIM)
            {
                paintAim(graphics);
            }
            else if (phase == STATE_HOOK)
            {
                paintHook(graphics);
            }
            else if (phase == STATE_POWER)
            {
                paintPower(graphics);
            }
            else if (phase == STATE_LOAD)
            {
                paintMenu(graphics);
            }
            else if (phase == STATE_SCROLL)
            {
                paintStatus(graphics);
            }
            else if (phase == STATE_REPLAY)
            {
                paintFrame(graphics);
            }
            else if (phase == STATE_SCOREBOARD)
            {
                paintScene(graphics);
            }
            else if (phase == STATE_MESSAGE)
            {
                // Clearing pending here releases the setPhase guard that holds the message phase.
                pending = false;
                paintOverlay(graphics);
            }

            if (textBox.isVisible())
            {
                textBox.paintTree(graphics);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    public final void paintOverlay(Graphics graphics)
    {
        paintHeader(graphics);

        if (infoBox != null)
        {
            infoBox.paintTree(graphics);
        }
    }

    public final void paintHud(Graphics graphics)
    {
        paintHeader(graphics);
        paintBars(graphics);
        meter.paintTree(graphics);
        dial.paintTree(graphics);
        gauge.paintTree(graphics);
    }

    public final void paintBackground(Graphics graphics)
    {
        graphics.drawImage(217, 64, 0, 17);
    }

    public final void paintFrame(Graphics graphics)
    {
        paintBackground(graphics);
        Storage.paint(graphics);
        int yPos = 149 - (fontHeight << 1);
        KeyInput.drawLabel(graphics, StringTable.getString(10),
            1, 122, 64, yPos, 16 | 1);
        paintLabel(graphics, 149);
    }

    /**
     * slider and dial must be non-null; both labels are placed relative to the slider's height.
     */
    public void paintScene(Graphics graphics)
    {
        paintBackground(graphics);
        Storage.paint(graphics);
        dial.paintTree(graphics);
        slider.paintTree(graphics);
        int yPos = 149 - slider.height + fontHeight;
        paintLabel(graphics, yPos);
        yPos = 149 - (slider.height + fontHeight * 3);
        KeyInput.drawLabel(graphics, StringTable.getString(10),
            1, 122, 64, yPos, 16 | 1);
    }

    public final void paintMenu(Graphics graphics)
    {
        paintHud(graphics);
        bar.render(graphics);
        LoadingBar.draw(graphics);
        graphics.drawString(StringTable.getString(13), 64, 74, 0 | 1 | 0x2);
    }

    public final void paintStatus(Graphics graphics)
    {
        paintTop(graphics);
        paintBottom(graphics);
        paintBars(graphics);
        paintGauges(graphics);
        paintLabel(graphics, 149);
    }

    private void paintGauges(Graphics graphics)
    {
        // The drawn image moves through consecutive ids as progress crosses each column span.
        int column = columnFor(progress);
        int xVal = computeX(displayPos, progress);
        int yVal = computeY(progress);
        graphics.setClip(0, 0, 128, 149);
        graphics.drawImage(laneBallImage + column, xVal, yVal, 1 | 0x2);
        graphics.setClip(0, 0, 128, 149);
    }

    private void paintBars(Graphics graphics)
    {
        // Counts down so lower slots are drawn last; slots 6 to 9 use y 40, slots 3 to 5 y 41,
        // slots 1 and 2 y 42, and slot 0 y 43.
        for (short slot = 9 ; slot >= 0 ; slot--)
        {
            if (!hasFlag(slot))
            {
                continue;
            }

            int yVal;

            if (slot > 5)
            {
                yVal = 40;
            }
            else if (slot > 2)
            {
                yVal = 41;
            }
            else if (slot != 0)
            {
                yVal = 42;
            }
            else
            {
                yVal = 43;
            }

            // pinSpots holds two values per slot, so slot 4 reads entries 8 and 9.
            int xVal = computeX(30516 +
                        Device.pinSpots[(slot << 1) + 1], PHYS_RANGE -
                    Device.pinSpots[slot << 1]);
            graphics.drawImage(lanePinImage, xVal, yVal, 1 | 32);
        }
    }

    private void paintHook(Graphics graphics)
    {
        meter.paintOverlay2(graphics);
        int pad = 0;
        int index = 0;
        int width = 0;
        paintBottom(graphics);
        paintHud(graphics);
        panel.paint(graphics);
        graphics.setClip(0, 0, 128, 149);
        itemList.render(graphics);
        itemList.renderSlider(graphics);
    }

    private void paintPower(Graphics graphics)
    {
        meter.paintOverlay2(graphics);
        paintBottom(graphics);
        paintBars(graphics);
        paintHud(graphics);
        panel.paint(graphics);
        graphics.setClip(0, 0, 128, 149);
        bar.render(graphics);
        bar.renderSlider(graphics);
    }

    private void paintAim(Graphics graphics)
    {
        meter.paintOverlay2(graphics);
        paintHud(graphics);
        panel.paint(graphics);
        panel.paintOverlay(graphics);
        graphics.setClip(0, 0, 128, 149);
        paintLabel(graphics, 149);
    }

    public final void paintHeader(Graphics graphics)
    {
        paintTop(graphics);
        paintBottom(graphics);
        paintLabel(graphics, 149);
    }

    private void paintTop(Graphics graphics)
    {
        // The three top images sit at x 64 and halfWidth either side of it.
        graphics.drawImage(slotA, 64 - halfWidth, 0, 0 | 16 | 8);
        graphics.drawImage(slotB, 64, 0, 16 | 1);
        graphics.drawImage(slotC, 64 + halfWidth, 0, 0 | 4 | 16);
    }

    private void paintBottom(Graphics graphics)
    {
        graphics.drawImage(slotD, 64, textY, 0 | 16 | 8);
        graphics.drawImage(slotE, 64, textY, 0 | 4 | 16);
    }

    /**
     * String 5 is drawn at x 125 with the caller's y.
     */
    public final void paintLabel(Graphics graphics, int yPos)
    {
        graphics.drawString(StringTable.getString(5), 125, yPos, 32 | 8);
    }

    /**
     * Only awards 4, 5 and 6 show a message, using strings 6, 7 and 8 for both placeholders of
     * format 128; any other award calls onFinish instead. The unit is saved before the box is laid
     * out and the message phase is entered.
     */
    public void showMessage(int milestone)
    {
        String text;
        String[] titles = new String[2];
        int award = currentUnit.awardMilestone(milestone);

        switch (award)
        {
        case 4:
            text = StringTable.getString(6);
            titles[0] = text;
            break;

        case 5:
            text = StringTable.getString(7);
            titles[0] = text;
            break;

        case 6:
            text = StringTable.getString(8);
            titles[0] = text;
            break;

        default:
            onFinish();
            return;
        }

        currentUnit.saveCharacter();
        titles[1] = text;
        infoBox.setText(StringTable.getFormatted(128, titles));
        infoBox.setSize(128, 149);
        infoBox.scrollOffset = 0;
        // The box is placed a quarter of its height below y 74; a height of 40 puts it at 84.
        infoBox.setPositionAndAlt(64, 74 + (infoBox.getHeight() >> 2));
        setPhase(STATE_MESSAGE);
    }
}
