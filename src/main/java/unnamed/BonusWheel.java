/*
 * Runs a swinging indicator over a framed image. On a press, a slider and two sprites slide in.
 * The offset then swings back and forth until a key press slides everything back out. `state`
 * moves from 0 (sliding in) to 1 (swinging, advanced each tick), then to 2 (sliding out while the
 * top image blinks), and reaches 3 once the slider is back at its target. Callers run
 * `initialize`, then `update`, then `onPress`, then `tick` every frame with the elapsed time,
 * together with `render` and `renderSlider`; `unload` frees the images. `offset` stays at its
 * stopped value after the slide-out until `clearOffset` zeroes it.
 */
package unnamed;

public final class BonusWheel {

    private Slider slider = null;
    private Sprite leftSprite = null;
    private Sprite rightSprite = null;
    private int topFrameId = 209;
    private int frameId = 208;
    private int speed = 1;
    private int state = 0;
    /**
     * Offset units added per elapsed unit of `dt`. The step is doubled when `offset` lies outside
     * 0..2048.
     */
    private int swingSpeed = 4;
    /**
     * Swing position, kept within 0..4096 by `advance`. It is also the input to the curve that
     * places the top image.
     */
    public int offset = 0;
    private int direction = 1;
    /**
     * Gates `render`. It is set by `onPress` and cleared when the slide-out finishes or by
     * `clearOffset`.
     */
    private boolean active = false;
    private boolean flashing = false;
    private int timer = 0;
    private int centerX = 64;
    /**
     * Only assigned in `update`, where it is fixed at 46.
     */
    private int centerY;

    public BonusWheel() {
        slider = new Slider(StringTable.getString(8), 1, 191, 24);
        leftSprite = new Sprite(99, 3);
        rightSprite = new Sprite(210, 3);
    }

    public final void initialize() {
        // Loads both frame images and passes event 100 to the slider and sprites, so they can load
        // their own images before `update` reads sizes.
        Graphics.loadImage(frameId);
        slider.onEvent(100);
        Graphics.loadImage(topFrameId);
        leftSprite.onEvent(100);
        rightSprite.onEvent(100);
    }

    public final void update() {
        slider.updateAll();
        leftSprite.updateAll();
        rightSprite.updateAll();
        speed = Graphics.getImageWidth(frameId);
        Graphics.getImageHeight(frameId);
        Graphics.getImageHeight(topFrameId);
        centerY = 46;
        slider.setAltPosition(128, 0);
        // The slider's home is one slider-height above the top edge and its alt position is y = 0,
        // so it drops in on press and rises out on release.
        slider.setHomePosition(128, -slider.height);
        slider.setPosition(128, -slider.height);
        leftSprite.setAltPosition(64, 99);
        // Both sprites rest below at 149 plus the left sprite's height and slide up to y = 99. The
        // right sprite stops an extra eighth of that height lower, for example 5 pixels for a
        // 40-pixel sprite.
        leftSprite.setHomePosition(64, 149 + leftSprite.height);
        leftSprite.setPosition(64, 149 + leftSprite.height);
        rightSprite.setAltPosition(64, 99 + (leftSprite.height >> 3));
        rightSprite.setHomePosition(64, 149 + leftSprite.height);
        rightSprite.setPosition(64, 149 + leftSprite.height);
        speed *= 2;
    }

    public final void unload() {
        Graphics.unloadImage(frameId);
        slider.resetAll();
        leftSprite.resetAll();
        rightSprite.resetAll();
        Graphics.unloadImage(topFrameId);
    }

    public final void clearOffset() {
        active = false;
        offset = 0;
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
        // Setting `active` before the slide starts lets `render` draw the frame during the
        // slide-in.
        active = true;
        slider.slideToAlt(ms);
        rightSprite.slideToAlt(ms);
        leftSprite.slideToAlt(ms);
        setState(0);
    }

    public final void onRelease(int ms) {
        slider.slideToHome(ms);
        rightSprite.slideToHome(ms);
        leftSprite.slideToHome(ms);
        setState(2);
    }

    public final void tick(int dt) {
        // Animations step first, so the `isAtTarget` checks below see this tick's positions.
        slider.step(dt);
        rightSprite.step(dt);
        leftSprite.step(dt);
        if (state == 1)
            advance(dt);
        else if (state == 2) {
            timer += dt;
            // The top image blinks each time the accumulated time passes 50. For example, with
            // `dt` 20, the toggle comes on the third tick (`timer` 60), and `timer` restarts from
            // 0.
            if (timer > 50) {
                timer = 0;
                flashing = !flashing;
            }
            if (slider.isAtTarget()) {
                // Once the slider is back home, `render` stops drawing and `state` 3 ignores
                // further ticks.
                active = false;
                setState(3);
            }
        } else if (state == 0 && slider.isAtTarget())
            setState(1);
    }

    public final void render(Graphics g) {
        if (!active)
            return;
        renderFrame(g);
        leftSprite.paintTree(g);
        rightSprite.paintTree(g);
    }

    public final void renderSlider(Graphics g) {
        // Not gated by `active`, and drawn only while the slider is moving.
        if (!slider.isAtTarget())
            slider.paintTree(g);
    }

    public final boolean onKeyEvent(int evt) {
        boolean rv = false;
        // Key 512 counts only while swinging. It starts a 450 ms slide-out and reports the key as
        // handled.
        if (evt == 512 && state == 1) {
            onRelease(450);
            rv = true;
        }
        return rv;
    }

    // swings the offset between 0 and 4096, faster in the upper half
    private void advance(int dt) {
        // Worked case: `swingSpeed` 4, direction 1, `dt` 20 gives `k` = 80. `offset` 4050 is above
        // 2048, so `k` becomes 160 and `offset` goes to 4210. That is 114 past the bound, so it
        // reflects to 4096 - 114 = 3982 and the direction flips to -1.
        int k = swingSpeed * direction * dt;
        // The test uses the offset before this step is added.
        if (offset > 2048 || offset < 0)
            k <<= 1;
        offset += k;
        if (offset > 4096) {
            offset -= (offset - 4096) << 1;
            direction = -direction;
        } else if (offset < 0) {
            // Reflects off 0 the same way: -30 becomes 30.
            offset += (0 - offset) << 1;
            direction = -direction;
        }
    }

    private void renderFrame(Graphics g) {
        g.drawImage(frameId, centerX, centerY, 17);
        if (flashing) {
            int py = centerY;
            // The vertical shift comes from `MathUtil.interpolate` over curve entries 1, 3 and 5
            // at the current offset, converted by `toInt`. It is added to `centerY`.
            int dy = MathUtil.toInt(MathUtil.interpolate(MathTables.bonusWheelCurve[1], MathTables.bonusWheelCurve[3], MathTables.bonusWheelCurve[5], offset));
            py += dy;
            g.drawImage(topFrameId, centerX, py, 3);
        }
    }
}
