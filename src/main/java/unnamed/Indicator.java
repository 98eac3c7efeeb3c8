/*
 * Draws a cluster of up to ten dots in one of three layouts chosen by kind, optionally with a base
 * image showing a level:count label. Callers set the mask, the cursor and the extra slot, and step
 * drives a 300 ms blink. paintSelf or paintOverlay2 then draw the dots at positions from the
 * shared offsets table. updateAll reads image sizes to size and place the sprite, so it must run
 * after the images load.
 */
package unnamed;

public final class Indicator extends Sprite {
	public int baseX = 1;
	public int baseY = 1;
	public int rowY = 1;
	public int iconHeight = 1;
	public int count = 0;
	public int level = 0;

	/** Bit mask of the dot slots that are drawn. */
	public short frameMask = 1023;
	public byte kind;
	public final static byte TRGAUGE_ATTACHINDICATOR = 0;
	public final static byte WGEM_LSCREEN = 1;
	public final static byte WGEM_RSCREEN = 2;

	public Indicator(byte type) {
		super(213, 20);
		kind = type;
		setCursor(0);
	}

	public final void reset(int index) {
		// Clearing elapsed restarts the blink timer whenever the cursor moves.
		elapsed = 0;
		setCursor(index);

	}

	public final void onEvent(int eventType) {
		super.onEvent(eventType);
		Graphics.loadImage(211);
		Graphics.loadImage(212);
		if (kind != TRGAUGE_ATTACHINDICATOR) {
			Graphics.loadImage(215);
			Graphics.loadImage(216);
		}
	}

	public final void updateAll() {
		super.updateAll();

		baseX = Graphics.getImageWidth(211);
		baseY = Graphics.getImageHeight(211);

		iconHeight = Graphics.getImageHeight(212);
		if (kind != WGEM_RSCREEN) {

			// The dot rows start one pixel below the base image, and paintSelf adds rowY to their
			// y.
			rowY = baseY + 1;

			this.setSize(baseX, rowY + this.height2);
			this.setAltPosition(0, 0);
			this.setPosition(0, -height);
		} else {
			this.setSize(this.width2, this.height2);
			// The right-screen kind is centred on 64,64 and lifted 15 pixels; a height of 40 gives
			// posY 64-20-15 = 29, and it starts one width to the left.
			int posY = (64 - (this.height >> 1)) - 15;
			this.setAltPosition(64 - (this.width >> 1), posY);
			this.setPosition(-width, posY);

		}
	}

	private int iconCursorRow = 0;

	/** Dot offsets from the cluster position, as x,y pairs for the ten slots. */
	public static int[] offsets = new int[20];
	static {

		// Runs at class load, so these image sizes are read then. dx0 and dy0 are the room left in
		// image 213 after one dot image and margins, and the pairs below spread slots over thirds
		// or sixths of it, centred by subtracting half of dx0.
		final int dx0 = Graphics.getImageWidth(213) - Graphics.getImageWidth(212) - 6;
		final int dy0 = Graphics.getImageHeight(213) - Graphics.getImageHeight(212) - 3;

		final int itemHalfWidth = dx0 >> 1;
		offsets[0] = 0;
		offsets[1] = dy0 - 4;

		offsets[2] = (dx0 / 3) - itemHalfWidth;
		offsets[3] = ((dy0 << 1) / 3) - 3;

		offsets[4] = ((dx0 << 1) / 3) - itemHalfWidth;
		offsets[5] = ((dy0 << 1) / 3) - 3;

		offsets[6] = (dx0 / 6) - itemHalfWidth;
		offsets[7] = (dy0 / 3) - 2;

		offsets[8] = 0;
		offsets[9] = (dy0 / 3) - 2;

		offsets[10] = ((5 * dx0) / 6) - itemHalfWidth;
		offsets[11] = (dy0 / 3) - 2;

		offsets[12] = -itemHalfWidth - 2;
		offsets[13] = 0;
		offsets[14] = (dx0 / 3) - itemHalfWidth;
		offsets[15] = 0;
		offsets[16] = ((dx0 << 1) / 3) - itemHalfWidth;
		offsets[17] = 0;
		offsets[18] = itemHalfWidth + 2;
		offsets[19] = 0;

	}

	public final void setCursor(int index) {
		// The slot is doubled so it indexes the x of that slot's pair in offsets; slot 3 gives 6,
		// which reads offsets[6] and offsets[7].
		iconCursorRow = index << 1;
	}

	private int extraSlot = -1;

	/**
	 * Marks a second slot; values outside 0-9 clear the mark.
	 * 
	 * @param slot
	 *            slot index
	 */
	public final void setExtra(int slot) {
		if (slot >= 0 && slot < 10) {
			this.extraSlot = slot << 1;
		} else {
			this.extraSlot = -1;
		}

	}

	public final void paintSelf(Graphics g) {
		if (kind != WGEM_RSCREEN) {
			paintBase(g);
		}
		paintIcon(g);
		// Dots centre on the middle of the second width, moved 6 pixels left and below the base
		// row when the base image is shown.
		int itemX = width - (this.width2 >> 1);
		int itemY = (1 + (iconHeight >> 1));

		if (kind != WGEM_RSCREEN) {
			itemY += rowY;
			itemX -= 6;
		}
		paintSlots(g, itemX, itemY);
		if (kind != TRGAUGE_ATTACHINDICATOR) {
			paintCursor(g, itemX, itemY);
		}
	}

	public final void paintBase(Graphics g) {
		g.drawImage(211, 0, 0, 20);
		paintCount(g);
	}

	public final void paintCount(Graphics g) {

		// With setStage(0) and setCount(-1), this shows "1:0".
		String word = Integer.toString(level) + ":" + Integer.toString(count);
		g.drawString(word, baseX - 1, top + (baseY >> 1), 10);
	}

	public final void paintIcon(Graphics g) {

		if (kind == WGEM_RSCREEN) {
			g.drawImage(frameId, 0, 0, 20);
		} else
			g.drawImage(frameId, width - (this.width2 >> 1) - 6, rowY, 17);
	}

	public final void paintSlots(Graphics g, int xStart, int yStart) {
		int ix = 0;
		final int size = 10;
		for (short i = 0; i < size; ++i) {
			if (!isSlotSet(i)) {
				continue;
			}
			ix = i << 1;
			g.drawImage(212, xStart + offsets[ix], yStart + offsets[ix + 1], 3);
		}
	}

	public final boolean isSlotSet(final short index) {
		if (kind == WGEM_RSCREEN) {
			int ix = index << 1;
			// On the right screen the cursor and extra slots are skipped here because paintCursor
			// draws them with their own images.
			if ((this.frameMask & (1 << index)) != 0 && (ix != this.iconCursorRow && ix != this.extraSlot)) {
				return true;
			} else {
				return false;
			}
		} else

			if ((this.frameMask & (1 << index)) != 0) {
				return true;
			} else {
				return false;
			}
	}

	private int elapsed = 0;
	private boolean pulseBlink = false;

	public final void step(int elapsedTime) {
		super.step(elapsedTime);
		elapsed += elapsedTime;

		final int PULSE_TIME = 300;

		if (elapsed >= PULSE_TIME) {
			pulseBlink = !pulseBlink;
			// The counter resets to zero instead of subtracting 300, so any overshoot is dropped
			// and toggles come at least 300 ms apart.
			elapsed = 0;
		}
	}

	public final void paintOverlay2(Graphics g) {
		if (kind != TRGAUGE_ATTACHINDICATOR) {
			paintIcon(g);
			int itemX = width - (this.width2 >> 1) - 6;
			int itemY = rowY + 1 + (iconHeight >> 1);
			paintSlots(g, itemX, itemY);
			paintCursor(g, itemX, itemY);
		}
	}

	public final void setCount(final int number) {
		count = (number == -1 ? 0 : number);
	}

	public final void setStage(int number) {
		level = number + 1;
	}

	private void paintCursor(Graphics g, int x, int y) {
		if (kind == WGEM_LSCREEN) {
			// cursor blinks between the two slot images
			if (pulseBlink) {
				g.drawImage(215, x + offsets[iconCursorRow], y + offsets[1 + iconCursorRow], 3);
			} else {
				g.drawImage(212, x + offsets[iconCursorRow], y + offsets[1 + iconCursorRow], 3);

			}
		} else if (kind == WGEM_RSCREEN) {
			// The right-screen cursor stays steady with image 215, and the optional extra slot
			// uses image 216.
			g.drawImage(215, x + offsets[iconCursorRow], y + offsets[1 + iconCursorRow], 3);
			if (extraSlot != -1) {
				g.drawImage(216, x + offsets[extraSlot], y + offsets[1 + extraSlot], 3);

			}
		}
	}

}
