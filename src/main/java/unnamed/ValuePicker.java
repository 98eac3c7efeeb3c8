/*
 * Draws a horizontally scrolling score sheet for a Session. It shows a row of frame cells,
 * per-roll marks, frame totals and frame numbers, and in mode 3 a second row for secondValues.
 * mode2 chooses the layout: mode 2 makes cells 1.5 times width2, and modes 0 and 3 widen the last
 * frame by half a cell. Keys 1 and 2 set direction, and step keeps scrolling until cancelKey
 * zeroes it; scrollBy clamps scrollPos to the range 0 to getMaxScroll. stepSize, font and
 * rowHeight are static, so all instances share the values updateAll last computed.
 */
package unnamed;

// Horizontally scrolling score strip

public final class ValuePicker extends Sprite {

	public byte mode2;
	public Session values;
	public Session secondValues;
	public static int stepSize = 1;
	public static int font = 1;
	public static int rowHeight = 1;
	public int gap;
	public int direction;
	public int scrollPos;
	public String topLabel;
	public String bottomLabel;

	public ValuePicker(byte mode) {
		super(218, 36);
		values = null;
		secondValues = null;
		gap = 1;
		direction = 0;
		scrollPos = 0;
		mode2 = mode;
	}

	public final void releaseChildren() {
		super.releaseChildren();
		direction = 0;
	}

	public final void updateAll() {
		super.updateAll();
		if (mode2 == 2)
			stepSize = width2 * 3 >> 1;
		else
			stepSize = width2;
		rowHeight = Graphics.getFontHeight(font);
		// The strip between the rows ends up rowHeight + 9 high; it holds the frame numbers and
		// scroll arrows.
		gap = rowHeight + 3;
		gap += 6;
		if (mode2 == 3)
			setSize(128, rowHeight + height * 2 + gap + rowHeight);
		else
			setSize(128, height + gap + rowHeight);
	}

	public final boolean onKey(int i) {
		boolean flag = true;
		if (i == 1 && canScrollUp()) {
			direction = -1;
			// A press jumps 10 pixels at once; step then keeps scrolling while direction is set.
			scrollBy(direction * 10);
		} else
		if (i == 2 && canScrollDown()) {
			direction = 1;
			scrollBy(direction * 10);
		} else
		{
			flag = false;
		}
		return flag;
	}

	public final boolean cancelKey(int i) {
		boolean flag = true;
		if (i == 1 || i == 2)
			direction = 0;
		else
			flag = false;
		return flag;
	}

	public final void scrollBy(int i) {
		scrollPos += i;
		int range = getMaxScroll();
		if (scrollPos < 0) {
			scrollPos = 0;
			return;
		}
		if (scrollPos > range)
			scrollPos = range;
	}

	public final void step(int i) {
		super.step(i);
		if (!isVisible())
			return;
		if (direction != 0)
			scrollBy((direction * i) / 10);
	}

	public final int getCentringOffset() {
		// Pixel offset of the cursor frame from the middle of the 128-wide view. For example,
		// cursor 5, step 30 and scroll 0 give 150 - 64 = 86; slideToAlt scrolls by this, clamped.
		int range = values.cursor * stepSize - scrollPos;
		range -= 64;
		return range;
	}

	public final int getMaxScroll() {
		if (mode2 == 0 || mode2 == 1) {
			// For example, 10 frames of 20 give 200 - 128 = 72, and mode 0 adds half a cell to
			// reach 82 for its wider last frame.
			int maxScroll = values.frameCount * stepSize - 128;
			if (mode2 == 0)
				maxScroll += stepSize >> 1;
			return Math.max(maxScroll, 0);
		}
		if (mode2 == 2)
			return Math.max(values.frameCount * stepSize - 128, 0);
		if (mode2 == 3) {
			int maxScroll = values.frameCount * stepSize - 128 + (stepSize >> 1);
			return Math.max(maxScroll, 0);
		} else {
			return 0;
		}
	}

	public final boolean canScrollUp() {
		if (scrollPos <= 0)
			return false;
		else
			return true;
	}

	public final boolean canScrollDown() {
		if (scrollPos >= getMaxScroll())
			return false;
		else
			return true;
	}

	public final void paintSelf(Graphics graphics) {
		paintTopLabel(graphics);
		if (mode2 == 3)
			paintBottomLabel(graphics);
		paintMarkers(graphics);
		paintSelector(graphics);
		paintTicks(graphics);
		paintValues(graphics, values, rowHeight);
		if (mode2 == 3)
			paintValues(graphics, secondValues, rowHeight + height2 + gap);
	}

	public final void paintSelector(Graphics graphics) {
		graphics.color = 0xff0000;
		graphics.style = 3;
		graphics.fillRect(0, rowHeight + height2, 128, gap);
	}

	public final void paintTicks(Graphics graphics) {
		// Index of the first visible frame and how many pixels of it are scrolled off the left.
		int startX = scrollPos / stepSize;
		int offsetX = scrollPos % stepSize;
		int column = 0;
		int y = rowHeight + height2 + (rowHeight >> 1);
		graphics.setClip(0, 0, 128, 149);
		int x;
		for (; (x = -offsetX + column * stepSize + (stepSize >> 1)) < 128; column++) {
			int value = startX + column + 1;
			// The last frame's number moves a quarter step right to the centre of its wider cell,
			// and drawing stops there.
			if ((mode2 == 0 || mode2 == 3) && value == values.frameCount) {
				graphics.drawString(Integer.toString(value), x + (stepSize >> 2), y, 3);
				break;
			}
			graphics.drawString(Integer.toString(value), x, y, 3);
		}
		graphics.setClip(0, 0, 128, 149);
		y += rowHeight - 1;
		// Arrow strings are shown at each edge only while more content lies that way.
		if (canScrollUp())
			graphics.drawString(StringTable.getString(0), 3, y, 3);
		if (canScrollDown())
			graphics.drawString(StringTable.getString(1), 125, y, 3);
	}

	public final void paintMarkers(Graphics graphics) {
		int startX = scrollPos / stepSize;
		int offsetX = scrollPos % stepSize;
		int column = 0;
		int x = 0;
		int y0 = rowHeight;
		int y1 = rowHeight + height2 + gap;
		for (x = -offsetX; x < 128;) {
			boolean lastFrame = false;
			if ((mode2 == 0 || mode2 == 3) && startX + column == values.frameCount - 1)
				lastFrame = true;
			graphics.drawImage(frameId, x, y0, 20);
			if (mode2 == 3)
				graphics.drawImage(frameId, x, y1, 20);
			else
			if (mode2 == 2)
				graphics.drawImage(219, x + width2, y0, 20);
			// The last frame is drawn one and a half cells wide
			if (lastFrame) {
				graphics.drawImage(219, x + stepSize, y0, 20);
				if (mode2 == 3)
					graphics.drawImage(219, x + stepSize, y1, 20);
				// The last cell advances stepSize plus the rest of a half step, for example 20 +
				// 10 = 30.
				x += stepSize - (stepSize >> 1);
			}
			x += stepSize;
			column++;
		}

	}

	public final void paintValues(Graphics graphics, Session session, int y) {
		int valuesHeight = height2;
		int startX1 = scrollPos / stepSize;
		int offsetX = scrollPos % stepSize;
		int x = startX1;
		// Each roll gets an equal share of the cell, for example 30 / 3 = 10 pixels; mode 1 uses
		// half a cell instead.
		int gap = stepSize / session.rollsPerFrame();
		if (mode2 == 1)
			gap = stepSize >> 1;
		// The first mark sits in the middle of its roll slot.
		int offsetX1 = -offsetX + (gap >> 1);
		int valueY = y + (valuesHeight >> 2) - (rowHeight >> 1);
		int lastIndex = session.cursor;
		if (mode2 == 1) {
			for (; offsetX1 < 128 && x <= lastIndex; x++, offsetX1 += gap) {
				int digit1 = session.countAt(x, 0);
				// Mode 1 moves one gap here and one gap in the loop update, so it draws one mark
				// per frame, a full cell apart: string 17 for a zero count and 18 otherwise.
				offsetX1 += gap;
				if (digit1 == -1)
					break;
				graphics.drawString(StringTable.getString(digit1 != 0 ? 18 : 17), offsetX1, valueY, 17);
			}

		} else {
			for (; offsetX1 < 128 && x <= lastIndex; x++, offsetX1 += gap) {
				int digit1 = session.countAt(x, 0);
				int digit2 = session.countAt(x, 1);
				int digit3 = session.countAt(x, 2);
				// A count of -1 means the roll has not been recorded, so drawing stops.
				if (digit1 == -1)
					break;
				if (digit1 == 0)
					graphics.drawString(StringTable.getString(17), offsetX1, valueY, 17);
				else
				if (digit1 == 10) {
					// A ten outside the last frame fills the whole frame
					if (x + 1 != session.frameCount) {
						// Jumps to the last roll slot. The loop update then adds one more gap:
						// with three rolls and a gap of 10, 20 + 10 = 30 lands on the next frame.
						offsetX1 += gap * (session.rollsPerFrame() - 1);
						graphics.drawString(StringTable.getString(18), offsetX1, valueY, 17);
						continue;
					}
					graphics.drawString(StringTable.getString(18), offsetX1, valueY, 17);
				} else {
					graphics.drawString(Integer.toString(digit1), offsetX1, valueY, 17);
				}
				offsetX1 += gap;
				if (offsetX1 > 128 || digit2 == -1)
					break;
				String value = null;
				// Second mark: a zero gives string 17, a ten after a ten gives 18, two rolls
				// making 10 give 16, and anything else gives the digit.
				if (digit2 == 0)
					value = StringTable.getString(17);
				else
				if (digit1 == 10 && digit2 == 10)
					value = StringTable.getString(18);
				else
				if (digit1 + digit2 == 10)
					value = StringTable.getString(16);
				else
					value = Integer.toString(digit2);
				graphics.drawString(value, offsetX1, valueY, 17);
				// In mode 2 the third slot is always stepped over, so each frame spans three gaps
				// even without a third roll.
				if (mode2 == 2 || digit3 >= 0)
					offsetX1 += gap;
				if (digit3 < 0)
					continue;
				if (offsetX1 > 128)
					break;
				if (digit3 == 0)
					value = StringTable.getString(17);
				else
				if (x + 1 == session.frameCount) {
					if (session.isFinalStrike())
						value = StringTable.getString(18);
					else
					if (session.isFinalSpare())
						value = StringTable.getString(16);
					else
						value = Integer.toString(digit3);
				} else {
					value = Integer.toString(digit3);
				}
				graphics.drawString(value, offsetX1, valueY, 17);
			}

		}
		x = startX1;
		// Totals sit under the marks, centred in each cell and offset by the sprite's left edge.
		int ox = left - offsetX + (stepSize >> 1);
		int oy = valueY + (valuesHeight >> 1);
		while (ox < 128)  {
			if (x > lastIndex)
				break;
			int worth = 0;
			// frameTotal -1 ends the row at the first frame without a total.
			if ((worth = session.frameTotal(x)) == -1)
				break;
			if (x == session.frameCount - 1 && (mode2 == 0 || mode2 == 3))
				ox += stepSize >> 2;
			graphics.drawString(Integer.toString(worth), ox, oy, 17);
			x++;
			ox += stepSize;
		}
	}

	public final void paintTopLabel(Graphics graphics) {
		graphics.drawString(topLabel, 3, 0, 20);
	}

	public final void paintBottomLabel(Graphics graphics) {
		graphics.drawString(bottomLabel, 3, height, 36);
	}

	public final void slideToAlt(int i) {
		scrollBy(getCentringOffset());
		super.slideToAlt(i);
	}
}
