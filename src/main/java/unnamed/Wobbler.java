/*
 * Animates a ball that slides in from above, swings left and right until the fire key is pressed,
 * then slides back out with a short trail. update drives a four-state machine (sliding, bouncing,
 * hiding, finished) from the ball slider's progress, advance moves the swing offset between -2048
 * and 2048, and paintAt maps that offset to an x column and picks one of seven frame images from
 * it. showSprite loads the frame images from id 198 and hideSprite unloads them.
 */
package unnamed;

/**
   Animation sprite.
*/
public final class Wobbler {
    //=================================================================
    private Slider ball = null;

    //=================================================================
    /**
       Image id of the first ball frame.
    */
    private int firstFrameId = 198;

    /**
       Animation state.
    */
    private int state = 0; // 0 sliding, 1 bouncing, 2 hiding, 3 finished

    /**
       Swing speed.
    */
    private int speed = 2<<1;

    /**
       Swing offset.
    */
    private int offset = 0;

    /**
       Current swing direction.
    */
    private int direction = 1; // 1/-1

    /**
       Number of trail images drawn while hiding.
    */
    private int phase = 1; // 1, 2, 3

    /**
       Milliseconds since the last phase change.
    */
    private int counter = 0;

    public Wobbler() {
        ball = new Slider(StringTable.getString(6), 1, 191, 24);
    }

    //=================================================================

    public final int getPosition() {
        // Shifts the swing offset into a 0 to 4096 range with 2048 at the centre.
        return 2048 + offset;
    }

    /**
       Shows ball sprites.
    */
    public final void showSprite() {
        // Frames 198 to 204 are loaded, one for each image number 0 to 6 used by paintFrame.
        for (int i = 0; i < 7; i++) Graphics.loadImage(firstFrameId + i);
        ball.onEvent(100);
    }

    /**
       Hides ball sprites.
    */
    public final void hideSprite() {
        for (int i = 0; i < 7; i++) Graphics.unloadImage(firstFrameId + i);
        ball.resetAll();
    }

    /**
       Resets the ball sprite and its positions.
    */
    public final void resetSprite() {
        Graphics.getImageHeight(firstFrameId);
        ball.updateAll();
        // Home sits one ball height above alt at y 0 and the ball starts at home, so startSlide
        // moves it down to alt and startReturn moves it back up.
        ball.setAltPosition(128, 0);
        ball.setHomePosition(128, -ball.height);
        ball.setPosition(128, -ball.height);
    }

    /**
       Resets offset.
    */
    public final void resetOffset() {
        offset = 0;
    }

    public final boolean isFinished() {
        if (state == 3) {
            return true;
        } else {
            return false;
        }
    }

    public final void setState(int x) {
        if (x == 2) {
            // Entering the hiding state restarts the 50 ms trail timer.
            counter = 0;
        }
        state = x;
    }

    public final void startSlide(int ms) {
        ball.slideToAlt(ms);
        setState(0);
    }

    public final void startReturn(int ms) {
        ball.slideToHome(ms);
        setState(2);
    }

    /**
       Animates in response to time passage.
    */
    public final void update(int ms) {
        // The ball steps first so the arrival checks below see this frame's position.
        ball.step(ms);

        if (state == 1) { // 1 bouncing
            advance(ms);
        } else if (state == 2) { // 2 hiding
            counter += ms;
            // Every 50 ms the trail count cycles 1, 2, 3 and back to 1.
            if (counter > 50) {
                counter = 0;
                phase += 1;
                if (phase > 3) {
                    phase = 1;
                }
            }
            if (ball.isAtTarget()) {
                setState(3);
            }
        } else if (state == 0) { // 0 sliding
            // Bouncing starts only once the slide has ended with the ball on screen.
            if (ball.isAtTarget() && ball.isVisible()) {
                setState(1);
            }
        }
    }

    /**
       Starts hiding the ball on fire while it is bouncing.
    */
    public final boolean onFireKey(int k) {
        boolean rc = false;
        // Fire is taken only while bouncing; it starts a 450 ms return and reports the key
        // handled.
        if (k == 0x200 && state == 1) {
            startReturn(450);
            rc = true;
        }
        return rc;
    }

    /**
       Advances the swing offset in response to time passage.
    */
    private void advance(int ms) {
        // Speed is 4 offset units per ms, doubled beyond 1024 either side. Example: offset 2000,
        // direction 1 and 10 ms give 80, reaching 2080, which reflects to 2016 with the direction
        // flipped.
        int delta = speed * direction * ms;
        if (offset > 1024 || offset < -1024) {
            delta =  delta << 1;
        }
        offset += delta;

        if (offset > 2048) {
            // The overshoot past 2048 is mirrored back, which keeps the offset in range for any
            // step under 4096 units.
            offset -= (offset - 2048) << 1;
            direction = -direction;
        } else if (offset < -2048) {
            offset += (-2048 - offset) << 1;
            direction = -direction;
        }
    }

    //=================================================================

    public final void paint(Graphics g) {
        paintAt(g);
    }

    public final void paintOverlay(Graphics g) {
        // The slider is drawn here only while it moves; after arriving it is no longer drawn by
        // this overlay.
        if (!ball.isAtTarget()) {
            ball.paintTree(g);
        }
    }

    /**
       Draws current frame for current animation state.
    */
    private void paintAt(Graphics g) {
        // x is 64 plus the offset scaled by 64/2048, so the swing spans columns 0 to 128; offset
        // 1024 gives x 96.
        int x = 128/2 + MathUtil.toInt(MathUtil.div(MathUtil.mul(offset, MathUtil.toFixed(128/2)), 2048));
	paintFrame(g, x);
    }

    /**
       Paints ball at the given position.
    */
    private void paintFrame(Graphics g, int x) {
        // trail offset per image, unused, image number
        int firstOffset = 0;
        int secondOffset = 0;
        int imageNumber;
        // Columns fall into seven 18-pixel bands, each with its own image and a trail step
        // pointing back toward the centre; x 64 lands in the band up to 72, image 3 with no trail
        // shift.
        if (x <= 12 + 6) {
            imageNumber = 0;
            firstOffset = 3;
        } else if (x <= 24 + 12) {
            imageNumber =  1;
            firstOffset = 2;
        } else if (x <= 36 + 18) {
            imageNumber = 2;
            firstOffset = 1;
        } else if (x <= 48 + 24) {
            imageNumber =  3;
        } else if (x <= 60 + 30) {
            imageNumber = 4;
            firstOffset = -1;
        } else if (x <= 72 + 36) {
            imageNumber =  5;
            firstOffset = -2;
        } else {
            imageNumber =  6;
            firstOffset = -3;
        }

        if (state == 2) { // 2 hiding
            // The cases fall through, so phase 3 draws three images at y 113, 116 and 119, phase 2
            // the lower two, and phase 1 only the one at 119.
            switch (phase) {
            case 3: drawSprite(g, x + (firstOffset<<1), 113, imageNumber);
            case 2: drawSprite(g, x + firstOffset, 116, imageNumber);
            case 1: drawSprite(g, x, 119, imageNumber);
                break;
            }
        } else {
            drawSprite(g, x, 119, imageNumber);
        }
    }

    //=================================================================

    private void drawSprite(Graphics g, int x, int y, int imageNumber) {
        g.drawImage(firstFrameId + imageNumber, x, y, 17);
    }
}
