/*
 * Runs a swinging indicator over a framed image. On a press, a slider and two sprites slide in,
 * the offset swings between -4096 and 4096, and a key press slides them out. The state numbers
 * match those of `BonusWheel`: `isFinished` reports `state` 3 once the slider has returned. While
 * the top image is shown, it moves along a curve, mirrored left for negative offsets. `render`
 * always draws and has no active flag; only the draw order depends on the state. Call `initialize`
 * and `update` before `onPress`, `tick` and the two render methods.
 */
package unnamed;

public final class Wheel {

    private Slider slider = null;
    private Sprite leftSprite = null;
    private Sprite rightSprite = null;
    private int topFrameId = 206;
    private int topFrameHeight = 1;
    private int frameId = 205;
    private int speed = 1;
    private int frameHeight = 1;
    /**
     * Evaluates to 0 here, since `frameHeight` starts at 1; `update` recomputes it from the loaded
     * image.
     */
    private int halfFrameHeight = frameHeight >> 1;
    private int centerX = 64;
    private int centerY = 74;
    private int state = 0;
    private int swingSpeed = 4;
    public int offset = 0;
    private int direction = 1;
    private boolean flashing = false;
    private int timer = 0;

    public Wheel() {
        slider = new Slider(StringTable.getString(7), 1, 191, 24);
        leftSprite = new Sprite(99, 3);
        rightSprite = new Sprite(210, 3);
    }

    public final void initialize() {
        Graphics.loadImage(frameId);
        slider.onEvent(100);
        leftSprite.onEvent(100);
        rightSprite.onEvent(100);
        Graphics.loadImage(topFrameId);
    }

    public final void update() {
        slider.updateAll();
        leftSprite.updateAll();
        rightSprite.updateAll();
        speed = Graphics.getImageWidth(frameId);
        frameHeight = Graphics.getImageHeight(frameId);
        halfFrameHeight = frameHeight >> 1;
        topFrameHeight = Graphics.getImageHeight(topFrameId);
        centerX = 64;
        // The frame's center sits `topFrameHeight` below y = 74.
        centerY = 74 + topFrameHeight;
        slider.setAltPosition(128, 0);
        slider.setHomePosition(128, -slider.height);
        slider.setPosition(128, -slider.height);
        leftSprite.setAltPosition(64, 74 + topFrameHeight);
        // The sprites rest off the left edge at x = -width and slide across to x = 64. The right
        // sprite sits an eighth of the left sprite's height lower.
        leftSprite.setHomePosition(-leftSprite.width, 74 + topFrameHeight);
        leftSprite.setPosition(-leftSprite.width, 74 + topFrameHeight);
        rightSprite.setAltPosition(64, 74 + topFrameHeight + (leftSprite.height >> 3));
        rightSprite.setHomePosition(-leftSprite.width, 74 + topFrameHeight + (leftSprite.height >> 3));
        rightSprite.setPosition(-leftSprite.width, 74 + topFrameHeight + (leftSprite.height >> 3));
        speed *= 2;
    }

    public final void unload() {
        Graphics.unloadImage(frameId);
        slider.resetAll();
        Graphics.unloadImage(topFrameId);
        leftSprite.resetAll();
        rightSprite.resetAll();
    }

    public final void clearOffset() {
        offset = 0;
    }

    public final boolean isFinished() {
        return state == 3;
    }

    public final void setState(int _state) {
        if (_state == 0)
            flashing = false;
        else if (_state == 1)
            flashing = true;
        else if (_state == 2)
            timer = 0;
        state = _state;
    }

    public final void onPress(int ms) {
        slider.slideToAlt(ms);
        leftSprite.slideToAlt(ms);
        rightSprite.slideToAlt(ms);
        setState(0);
    }

    public final void onRelease(int ms) {
        slider.slideToHome(ms);
        leftSprite.slideToHome(ms);
        rightSprite.slideToHome(ms);
        setState(2);
    }

    public final void tick(int dt) {
        slider.step(dt);
        leftSprite.step(dt);
        rightSprite.step(dt);
        // The ordering matches `BonusWheel.tick`, but this class tracks no active flag; reaching
        // state 3 alone marks the end.
        if (state == 1)
            advance(dt);
        else if (state == 2) {
            timer += dt;
            if (timer > 50) {
                timer = 0;
                flashing = !flashing;
            }
            if (slider.isAtTarget())
                setState(3);
        } else if (state == 0 && slider.isAtTarget())
            setState(1);
    }

    public final void render(Graphics g) {
        // While swinging, the sprites are drawn behind the frame; in every other state the frame
        // is drawn first and the sprites over it.
        if (state == 1) {
            leftSprite.paintTree(g);
            rightSprite.paintTree(g);
            renderFrame(g);
        } else {
            renderFrame(g);
            leftSprite.paintTree(g);
            rightSprite.paintTree(g);
        }
    }

    public final void renderSlider(Graphics g) {
        if (!slider.isAtTarget())
            slider.paintTree(g);
    }

    public final boolean onKeyEvent(int evt) {
        boolean rv = false;
        // Key 512 acts only while swinging, starting a 450 ms slide-out.
        if (evt == 512 && state == 1) {
            onRelease(450);
            rv = true;
        }
        return rv;
    }

    // swings the offset between -4096 and 4096, faster in the outer half
    private void advance(int dt) {
        // Worked case: `offset` -4050, direction -1, `dt` 20 gives `k` = -80, doubled to -160
        // because the offset is past -2048. -4210 overshoots -4096 by 114, so the offset reflects
        // to -3982 and the direction becomes 1.
        int k = swingSpeed * direction * dt;
        if (offset > 2048 || offset < -2048)
            k <<= 1;
        offset += k;
        if (offset > 4096) {
            offset -= (offset - 4096) << 1;
            direction = -direction;
        } else if (offset < -4096) {
            offset += (-4096 - offset) << 1;
            direction = -direction;
        }
    }

    private void renderFrame(Graphics g) {
        g.drawImage(frameId, centerX, centerY, 3);
        if (flashing) {
            int px = centerX;
            // The top image starts half a frame height above the frame's center, with the curve
            // shifts added to that.
            int py = centerY - halfFrameHeight;
            // The curve is evaluated at the offset's magnitude. The x shift is added for positive
            // offsets and subtracted otherwise, while the y shift is added for both. Offset 0
            // takes the second branch.
            if (offset > 0) {
                px += MathUtil.toInt(MathUtil.interpolate(MathTables.wheelCurve[0], MathTables.wheelCurve[2], MathTables.wheelCurve[4], offset));
                py += MathUtil.toInt(MathUtil.interpolate(MathTables.wheelCurve[1], MathTables.wheelCurve[3], MathTables.wheelCurve[5], offset));
            } else {
                px -= MathUtil.toInt(MathUtil.interpolate(MathTables.wheelCurve[0], MathTables.wheelCurve[2], MathTables.wheelCurve[4], -offset));
                py += MathUtil.toInt(MathUtil.interpolate(MathTables.wheelCurve[1], MathTables.wheelCurve[3], MathTables.wheelCurve[5], -offset));
            }
            g.drawImage(topFrameId, px, py, 3);
        }
    }
}
