package unnamed;

/**
 * Animated sprite with support for independent show/hide/slide animations.
 * Supports sliding-in and sliding-out independently, and has independent
 * slide-in and slide-out destinations.  All times are in milliseconds and
 * positions in pixels.
 */

public abstract class Sprite2 {
    /**
       Destination coordinates for slide-to-show animations.
    */
    private int altX = 0, altY = 0;

    /**
       Destination coordinates for slide-to-hide animations.
    */
    private int homeX = 0, homeY = 0;

    /**
       Current position.
    */
    private int curX = 0, curY = 0;

    /**
       Positional animation target.
    */
    private int targetX = 0, targetY = 0;

    /**
       Sprite width and height in pixels.
    */
    public int width = 0, height = 0;

    /**
       Sprite bounds in coordinates.
     */
    public int left = 0, right = 0, top = 0, bottom = 0;

    /**
       Slide speed per millisecond, in fixed point.
    */
    private int stepX = 0, stepY = 0;

    /**
       The part of a pixel moved and not yet shown, in fixed point.
    */
    private int restX = 0, restY = 0;

    /**
       Animation mode for positional parameters.
    */
    private int mode = 1; // 0 slide to home, else slide to alt

    /**
       True if there are no positional animation in progress.
    */
    private boolean atTarget = true;

    /**
       True if sprite is actually on screen now.  This can be false even
       if the sprite is enabled, such as during a smooth sliding animation.
    */
    private boolean visible = false;

    /**
       True if sprite is enabled, that is, using space in screen layout.
       This includes smooth sliding animations.
    */
    private boolean enabled = false;

    /**
       Anchor alignment flags.
    */
    public int align = 3; // horizontal and vertical center

    /**
     * align is a bit set: 1 horizontal center, 4 left, 8 right, 2 vertical center, 0x10 top, 0x20
     * bottom. Horizontal and vertical flags are tested independently.
     */
    public Sprite2(int align1) {
        align = align1;
    }

    /**
       Sets the alternate position, used for slide-to-show animations.
     */
    public final void setAltPosition(int x, int y) {
        altX = x;
        altY = y;
    }

    public final void setHomePosition(int x, int y) {
        homeX = x;
        homeY = y;
    }

    /**
     * Moving the sprite also makes this point the slide-to-hide destination. The alternate
     * position is kept.
     */
    public final void setPosition(int x, int y) {
        curX = x;
        curY = y;
        setHomePosition(x, y);
        updateBounds();
    }

    public final void setPositionAndAlt(int x, int y) {
        setPosition(x,  y);
        setAltPosition(x, y);
    }

    /**
       Sets the size of this sprite.
       @param w Width in pixels.
       @param h Height in pixels.
     */
    public final void setSize(int w, int h) {
        width = w;
        height = h;
        updateBounds();
    }

    /**
       Recalculates the bounds of this sprite from the current position.
    */
    public final void updateBounds() {
        // Horizontal flags are checked in order center, left, right, so center wins if several are
        // set. If none is set, left and right keep their old values. An odd width loses a pixel at
        // center: width 5 gives delta 2 and a span of 4.
        if ((align&1) != 0) { // horizontal center
            int delta = width >> 1;
            left = curX - delta;
            right = curX + delta;
        } else if ((align&4) != 0) { // left
            left = curX;
            right = curX + width;
        } else if ((align&8) != 0) { // right
            left = curX - width;
            right = curX;
        }
        // Same precedence vertically: center, then top, then bottom. If no vertical flag is set,
        // top and bottom are left unchanged.
        if ((align&2) != 0) { // vertical center
            int delta = height >> 1;
            top = curY - delta;
            bottom = curY + delta;;
        } else if ((align&0x10) != 0) { // top
            top = curY;
            bottom = curY + height;
        } else if ((align&0x20) != 0) { // bottom
            top = curY - height;
            bottom = curY;
        }
    }

    /**
       Returns false only once the sprite has finished sliding to its
       alternate position.
     */
    public boolean isBusy() {
        // A slide home always counts as busy, even once it has arrived, because mode stays 0.
        if (mode == 1 && isAtTarget()) {
            return false;
        } else {
            return true;
        }
    }

    /**
       Return true if sprite is present on screen now.
    */
    public boolean isVisible() {
        return visible;
    }

    /**
       Transform from sprite to screen coordinates.
    */
    public int mapX(int x) {
        return x;
    }

    public int mapY(int y) {
        return y;
    }

    /**
       Updates visibility to match position units.
    */
    public final void updateVisibility() {
        // The screen is taken as 128x149 pixels. A zero-sized sprite is never visible.
        visible = enabled &&
            mapX(right) > 0 && mapX(left) < 128 && mapY(bottom) > 0 && mapY(top) < 149 &&
            width > 0 && height > 0;
        // Once a slide home carries the sprite fully off screen, it stops taking layout space.
        if (mode == 0 && !isVisible()) {
            enabled = false;
        }
    }

    /**
       Animates sprite and position in response to time passage.
    */
    public void step(int ms) {
        if (!atTarget) {
            // atTarget only turns true on the step after the position reaches the target, so
            // callers see one extra step of motion.
            if (curX == targetX && curY == targetY) {
                atTarget = true;
            }

            int oldX = curX;
            int oldY = curY;

            // The step is speed times elapsed ms in MathUtil fixed point. For example, 90 px over
            // 450 ms moves 10 px in a 50 ms step. The part of a pixel left over is kept for the
            // next step, so a slide of under a pixel a step still moves.
            int n = MathUtil.toFixed(ms);
            restX += MathUtil.mul(stepX, n);
            restY += MathUtil.mul(stepY, n);
            curX += MathUtil.toInt(restX);
            curY += MathUtil.toInt(restY);
            restX -= MathUtil.toFixed(MathUtil.toInt(restX));
            restY -= MathUtil.toFixed(MathUtil.toInt(restY));

            // If the target lies between the old and new position on both axes, the sprite snaps
            // onto it so it cannot overshoot. An axis that did not move counts as between when it
            // already sits on the target.
            if (((oldX <= targetX && targetX <= curX) ||
                 (oldX >= targetX && targetX >= curX)) &&
                ((oldY <= targetY && targetY <= curY) ||
                 (oldY >= targetY && targetY >= curY))) {
                curX = targetX;
                curY = targetY;
            }
            updateBounds();
        }
        updateVisibility();
    }

    /**
       True if this control is not animating.
    */
    public boolean isAtTarget() {
        return atTarget;
    }

    /**
       Slides to the alternate position, using the given time.
    */
    public void slideToAlt(int ms) {
        targetX = altX;
        targetY = altY;

        // Enabled at once, so the sprite reserves layout space for the whole slide in.
        enabled = true;

        // With zero time the sprite jumps and no step is computed. This also avoids a division by
        // a zero duration.
        if (ms == 0) {
            atTarget = true;
            visible = true;
            enabled = true;
            stepX = stepY = 0;
            curX = targetX;
            curY = targetY;
            updateBounds();
        } else {
            computeStep(ms);
            atTarget = false;
            // mode is only changed by timed slides. An instant jump leaves the previous mode in
            // place.
            mode = 1;
        }
    }

    /**
       Moves to home position.
    */
    public void slideToHome(int ms) {
        targetX = homeX;
        targetY = homeY;
        if (ms == 0) {
            atTarget = true;
            visible = false;
            // An instant slide home disables the sprite at once. A timed slide waits until
            // updateVisibility finds it off screen.
            enabled = false;
            stepX = stepY = 0;
            curX = targetX;
            curY = targetY;
            updateBounds();
        } else {
            computeStep(ms);
            atTarget = false;
            mode = 0;
        }
    }

    /**
       Computes movement speed for slide ending in <ms> milliseconds.
    */
    private void computeStep(int ms) {
        // Speed in pixels per ms, in fixed point, is the remaining distance divided by ms. ms must
        // be nonzero; both callers check this.
        stepX = MathUtil.div(MathUtil.toFixed(targetX - curX), MathUtil.toFixed(ms));
        stepY = MathUtil.div(MathUtil.toFixed(targetY - curY), MathUtil.toFixed(ms));
        restX = restY = 0;
    }

}
