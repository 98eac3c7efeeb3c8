/*
 * Shows one option at a time from a list, with arrows when more options lie to either side. items,
 * enabledFlags and markedFlags are parallel Vectors created on the first addOption, together with
 * itemLabel, which shows the selected entry. A disabled entry is replaced by a fixed string and a
 * marked one is wrapped in tildes. handleKey moves the selection with keys 1 and 2, layout places
 * itemLabel and the optional captionLabel, and paintOverlay draws the arrows.
 */
package unnamed;

import java.util.Vector;

public final class TextLabel extends ContainerNode {

	/**
	 * True while the shown entry is a marked one.
	 */
	public  boolean hasSelection = false;

	public Vector items = null;

	/** Index of the selected item.	 */
	public int selectedIndex = 0;
	/** Items are disabled if false.	 */
	public Vector  enabledFlags = null;
	public Vector   markedFlags = null;

	/** Text object containing the labels displayed in the TextLabel.	 */
	public MenuItem itemLabel = null;
	public MenuItem captionLabel = null;

	public TextLabel(String label) {
		super(3);

		// A null or empty label makes no caption, and setCaption then has no caption to set.
		if ((label != null) && (label.length() > 0)) {
			this.captionLabel = new MenuItem(label, 1, 3, -1, 36);
			this.addChild(this.captionLabel);
		}
	}

	private void initLists(String label) {
		this.items = new Vector();

		this.enabledFlags = new Vector();
		this.markedFlags = new Vector();

		this.selectOption(-1);

		this.itemLabel = new MenuItem(label, 1, 3, 43, 33);
		this.addChild(this.itemLabel);
	}

	public final void selectOption(int index) {
		this.selectedIndex = index;

		// Skipped for -1 and before the first addOption.
		if ((this.selectedIndex != -1) && (this.items != null) && (this.itemLabel != null)) {
			String string = null;
			if (this.canSelect(this.selectedIndex)) {
				if (this.isLocked(this.selectedIndex)) {
					string = "~ " + (String)this.items.elementAt(this.selectedIndex) + " ~";
					this.hasSelection = true;
				} else {
					string = (String)this.items.elementAt(this.selectedIndex);
					this.hasSelection = false;
				}
			} else {
				string = StringTable.getString(69);
			}

			this.itemLabel.setFont(1);
			this.itemLabel.setText(string);
		}
	}

	public final void addOption(String displayText) {
		if (this.items == null) {
			this.initLists(displayText);
		}

		this.items.addElement(displayText);

		this.enabledFlags.addElement(new Boolean(true));
		this.markedFlags.addElement(new Boolean(false));

		// force initialization of first item's text and position
		if (this.items.size() == 1) {
			this.selectOption(0);
		}
	}

	public final void setCaption(String labelText) {
		this.captionLabel.setText(labelText);
	}

	/** Disables the text menu item from being selected.	 */
	public final void disableItem(int index) {
		if ((this.enabledFlags != null) && (index >= 0) && (index < this.enabledFlags.size())) {
			this.enabledFlags.setElementAt(new Boolean(false), index);
		}
	}

	public final boolean canSelect(int index) {
		boolean enabled = false;

		// Unlike isLocked, the index is not range-checked, so it must be valid once the lists
		// exist; before the first addOption the result is false.
		if (this.enabledFlags != null) {
			enabled = ((Boolean)this.enabledFlags.elementAt(index)).booleanValue();
		}

		return enabled;
	}

	/** Applies selection display style to a text menu item.	 */
	public final void setDefaultOption(int index) {
		if ((this.markedFlags != null) && (index >= 0) && (index < this.markedFlags.size())) {
			this.markedFlags.setElementAt(new Boolean(true), index);
		}
	}

	public final boolean isLocked(int index) {
		boolean rendered = false;

		if ((this.markedFlags != null) && (index >= 0) && (index < this.markedFlags.size())) {
			rendered = ((Boolean)this.markedFlags.elementAt(index)).booleanValue();
		}

		return rendered;
	}

	public final void layout() {
		int w = 0;
		int h = 0;

		if (this.itemLabel != null) {
			// 18 is trimmed from each side, so a width of 100 leaves 64 for the text.
			this.itemLabel.setBounds(18, 0, this.itemLabel.width - 18 - 18, this.itemLabel.height - 0 - 0);
			this.itemLabel.setAltPosition(0, 0);

			h = this.itemLabel.height;
			w = this.itemLabel.width;

			int y = 149 + h - this.mapY(this.top);
			this.itemLabel.setHomePosition(0, y);
			this.itemLabel.setPosition(0, y);
		}

		if (this.captionLabel != null) {
			// draw horizontally centered
			int altX = ((w != 0) ? -(w >> 1) : (-this.mapX(this.left) + 3));
			int altY = -h;
			this.captionLabel.setAltPosition(altX, altY);

			// start off screen, then transition
			this.captionLabel.setHomePosition(-64 - this.captionLabel.width, altY);
			this.captionLabel.setPosition(-64 - this.captionLabel.width, altY);
		}
	}

	public final void paintOverlay(Graphics g) {
		if (this.itemLabel != null) {
			int y = this.itemLabel.top + (this.itemLabel.height >> 1);

			if (this.canScrollUp()) {
				g.drawString(StringTable.getString(0), (this.itemLabel.left + 6), y, 6);
			}
			if (this.canScrollDown()) {
				g.drawString(StringTable.getString(1), (this.itemLabel.left + this.itemLabel.width - 6), y, 10);
			}
		}
	}

	public final boolean handleKey(int keyCode) {
		if (keyCode == 1) {
			if (this.canScrollUp()) {
				this.selectOption(--this.selectedIndex);
			}
		} else if (keyCode == 2) {
			if (this.canScrollDown()) {
				this.selectOption(++this.selectedIndex);
			}
		}

		// Always false, so callers still see the key as unhandled even after the selection moves.
		return false;
	}

	/** Checks to see if the selectedIndex may be decremented.	 */
	public final boolean canScrollUp() {
		boolean scroll = false;

		if (this.selectedIndex > 0) {
			scroll = true;
		}

		return scroll;
	}

	/** Checks the bounds of selectedIndex.	 */
	public final boolean canScrollDown() {
		boolean scroll = false;

		if (this.items != null) {
			if (this.selectedIndex < (this.items.size() - 1)) {
				scroll = true;
			}
		}

		return scroll;
	}

}	// end TextLabel class
