/*
 * Builds and runs a results panel for a finished match, with up to three label/value rows, in one
 * of four modes kept in mode. The constructor builds headerBox, which holds the title and
 * bodyPanel, and infoPanel; setMode then decides which rows and menu options exist. setTexts
 * either fills the value rows or, in mode 3, stores the texts for layoutUnit. updateAll
 * repositions everything on each pass and calls layoutUnit to refresh the texts and the unit icon.
 * In mode 3 the menu choice, kept in pendingCommand, selects whose stats and which rows are shown,
 * and the back key leads on to advanceScreen.
 */
package unnamed;

public final class BattleResultScreen extends MainScreen {

	/**
	 * Modes 0, 1 and 2 show fixed result rows and lead to the main menu; mode 3 switches between
	 * three views through the menu.
	 */
	private byte mode;

	// battle results screen
	private Sprite infoPanel = null;
	private MenuItem headerBox = null;
	private MenuItem titleLabel = null;
	private Sprite bodyPanel = null;
	private MenuItem attackerLabel = null;
	private MenuItem attackerValue = null;
	private MenuItem defenderLabel = null;
	private MenuItem defenderValue = null;
	private MenuItem resultLabel = null;
	private MenuItem resultValue = null;

	/**
	 * Created in the constructor but added to bodyPanel only while view 2 is shown in mode 3, so
	 * updateAll sizes it by hand.
	 */
	public Sprite portraitPanel = null;

	private CharacterStats firstUnit = null;
	private CharacterStats secondUnit = null;

	/** The winner's score text.	 */
	private String bottomText = null;
	/** The loser's score text.	 */
	private String topText = null;

	/**
	 * Unit handed to the profile screen that advanceScreen opens in mode 3.
	 */
	public CharacterStats otherUnit = null;
	/**
	 * Set by the caller only after construction, so the setMode call made from the constructor
	 * always sees the default true.
	 */
	public boolean attacking = true;


	public BattleResultScreen(byte mode, CharacterStats firstCharacter, CharacterStats secondCharacter) {
		super(null, null);
		this.ready = false;

		this.headerBox = new MenuItem(StringTable.getString(101), 1, 20, 46, 20);
		this.titleLabel = new MenuItem(StringTable.getString(28), 1, 6, -1, 36);
		this.headerBox.addChild(this.titleLabel);

		this.bodyPanel = new Sprite(47, 20);
		this.headerBox.addChild(this.bodyPanel);

		this.attackerLabel = new MenuItem(StringTable.getString(102), 1, 6, -1, 20);
		this.bodyPanel.addChild(this.attackerLabel);
		this.attackerValue = new MenuItem(StringTable.getString(102), 1, 10, 48, 24);
		this.bodyPanel.addChild(this.attackerValue);

		this.defenderLabel = new MenuItem(StringTable.getString(102), 1, 6, -1, 20);
		this.bodyPanel.addChild(this.defenderLabel);
		this.defenderValue = new MenuItem(StringTable.getString(102), 1, 10, 48, 24);
		this.bodyPanel.addChild(this.defenderValue);

		this.resultLabel = new MenuItem(StringTable.getString(102), 1, 6, -1, 20);
		this.bodyPanel.addChild(this.resultLabel);
		this.resultValue = new MenuItem(StringTable.getString(102), 1, 10, 48, 24);
		this.bodyPanel.addChild(this.resultValue);

		this.addChild(this.headerBox);

		// Starts on icon frame 0; layoutUnit swaps in the shown unit's icon.
		this.infoPanel = new Sprite(CharacterStats.getIconFrame(0), 17);
		this.addChild(this.infoPanel);

		this.portraitPanel = new Sprite(57, 17);

		this.firstUnit = firstCharacter;
		this.secondUnit = secondCharacter;

		// Must run after the rows and menu above exist, because setMode edits them.
		this.setMode(mode);
	}

	public final void onShow() {
		super.onShow();

		pushFooter(StringTable.getString(28));
		pushTitle(StringTable.getString(55));

		// force screen to be exiting
		KeyHandler.exiting = true;
		this.ready = false;
	}

	// =========================================================
	// menu mode methods
	// =========================================================

	public final void setMode(byte mode) {
		this.mode = mode;
		// Modes 0 and 2 remove the result row, leaving two rows; mode 1 keeps all three under
		// other captions; mode 3 adds three menu options, one for each view that onKeyPress
		// switches between. addOption appends, so a second call adds more options on top of the
		// existing ones.
		switch (mode) {
			case 0:
			case 2:
				this.menuBox.addOption(StringTable.getString(50));
				this.defenderLabel.setText(StringTable.getString(103));
				this.bodyPanel.children.removeElement(this.resultLabel);
				this.bodyPanel.children.removeElement(this.resultValue);
				break;

			case 1:
				this.menuBox.addOption(StringTable.getString(50));
				this.defenderLabel.setText(StringTable.getString(113));
				this.resultLabel.setText(StringTable.getString(109));
				this.titleLabel.setText(StringTable.getString(102));
				break;

			case 3:
				this.menuBox.addOption(StringTable.getString(50));
				this.menuBox.addOption(StringTable.getString(50));
				this.menuBox.addOption(StringTable.getString(50));
				this.attackerLabel.setText(StringTable.getString(102));
				this.defenderLabel.setText(StringTable.getString(103));
				if (this.attacking && (this.pendingCommand == 0)) {
					this.resultLabel.setText(StringTable.getString(28));
				} else {
					this.resultLabel.setText(StringTable.getString(109));
				}
				break;
		}

		this.pendingCommand = 0;
		this.menuBox.selectOption(0);
	}

	public final void setTexts(String text1, String text2, String text3) {
		// In mode 3 the texts are kept for layoutUnit, which shows topText for view 0 and
		// bottomText otherwise; text3 goes unused.
		if (this.mode != 3) {
			this.attackerValue.setText(text1);
			this.defenderValue.setText(text2);
			this.resultValue.setText(text3);
		} else {
			this.topText = text1;
			this.bottomText = text2;
		}
	}

	public final void setTitle(String title) {
		this.titleLabel.setText(title);
		this.titleLabel.layoutText();
	}
	// =========================================================

	public final void onEvent(int style) {
		super.onEvent(style);

		this.portraitPanel.onEvent(style);
	}

	public final void updateAll() {
		int x;
		int y;
		int w;

		super.updateAll();

		// The home position raises headerBox by its own height plus bodyPanel's, and its alt
		// position is the origin.
		int tH = this.headerBox.height;
		int tHeight = -(tH + this.bodyPanel.height);

		this.headerBox.setAltPosition(0, 0);
		this.headerBox.setPosition(0, tHeight);

		this.headerBox.setBounds(3, 1, this.headerBox.width, this.headerBox.height);
		this.titleLabel.setPositionAndAlt(3, this.headerBox.height);

		// layout icons and portraits
		if (this.mode != 3) {
			this.layoutUnit(this.firstUnit);
		} else {
			this.layoutUnit(this.secondUnit);
		}

		// menu containers
		w = this.bodyPanel.width;
		x = 128 + this.infoPanel.width;
		y = tH;

		// set item x values
		int altX = 128 - ((128 - w) >> 1);
		this.infoPanel.setAltPosition(altX, y);
		this.infoPanel.setPosition(x, y);

		this.bodyPanel.setPositionAndAlt(0, tH);
		this.attackerLabel.setPositionAndAlt(3, 1);

		// Rows stack downward from y = 1; each value sits at bodyPanel width minus 3 under its
		// label, with a gap of 3 before the next label.
		y = 1 + this.attackerLabel.height;
		this.attackerValue.setPositionAndAlt((this.bodyPanel.width - 3), y);

		y += this.attackerValue.height;

		// Not a child here, so it is sized by hand.
		this.portraitPanel.updateAll();
		// Centered across bodyPanel at the defender row's y, a row that view 2 removes while the
		// portrait is shown.
		this.portraitPanel.setPositionAndAlt((this.bodyPanel.width >> 1), y);

		y += 3;
		this.defenderLabel.setPositionAndAlt(3, y);

		y += this.defenderLabel.height;
		this.defenderValue.setPositionAndAlt((this.bodyPanel.width - 3), y);

		y += this.defenderValue.height + 3;
		this.resultLabel.setPositionAndAlt(3, y);

		y += this.resultLabel.height;
		this.resultValue.setPositionAndAlt((this.bodyPanel.width - 3), y);
	}

	public final boolean onKeyPress(int keyCode) {
		boolean handled = false;
		int oldSelection = this.menuBox.selectedIndex;
		// The superclass gets the key first and may move the menu selection; oldSelection holds
		// the index from before that.
		if ((handled |= super.onKeyPress(keyCode)) == false) {
			// In mode 3 the back key resends key 2 to this method unless pendingCommand is already
			// 2. From view 2 it falls through to the shared case, as modes 0 to 2 always do, which
			// slides the screen home and clears KeyHandler.exiting.
			if (keyCode == 512) {
				switch (this.mode) {
					case 3:
						if (this.pendingCommand != 2) {
							this.onKeyPress(2);
							break;
						}
					case 0:
					case 1:
					case 2:
						this.slideToHome(450);
						KeyHandler.exiting = false;
						break;
				}
				handled = true;
			} else if ((this.mode == 3) && ((keyCode == 1) || (keyCode == 2))) {
				// View 0 shows the second unit and view 1 the first unit; view 2 hides the lower
				// rows and shows portraitPanel in their place.
				this.pendingCommand = this.menuBox.selectedIndex;
				switch (this.pendingCommand) {
					case 0:
						this.layoutUnit(this.secondUnit);
						break;

					case 1:
						this.attackerLabel.setText(StringTable.getString(102));
						this.attackerLabel.layoutText();
						// Coming from view 2, the rows removed there are put back and the portrait
						// is taken out.
						if (oldSelection == 2) {
							this.bodyPanel.addChild(this.defenderLabel);
							this.bodyPanel.addChild(this.defenderValue);
							this.bodyPanel.addChild(this.resultLabel);
							this.bodyPanel.addChild(this.resultValue);
							this.bodyPanel.children.removeElement(this.portraitPanel);
							this.portraitPanel.slideToHome(0);
						}
						this.layoutUnit(this.firstUnit);
						break;

					case 2:
						this.attackerLabel.setText(StringTable.getString(109));
						this.attackerLabel.layoutText();
						this.bodyPanel.children.removeElement(this.defenderLabel);
						this.bodyPanel.children.removeElement(this.defenderValue);
						this.bodyPanel.children.removeElement(this.resultLabel);
						this.bodyPanel.children.removeElement(this.resultValue);
						this.bodyPanel.addChild(this.portraitPanel);
						this.portraitPanel.slideToAlt(0);
						break;
				}
			}
		}

		return handled;
	}

	public final void advanceScreen() {
		switch (this.mode) {
			case 0:
			case 1:
			case 2:
				// transition to the main menu
				GameController.pushTransition(new MainMenuScreen());
				break;

			case 3:
				// Mode 3 opens a profile screen for otherUnit with the main menu behind it, and
				// sends it key 512 right after pushing it.
				PlayScreen profileScreen = new PlayScreen(new MainMenuScreen(), (byte)0);

				SoundManager.stopAll();
				profileScreen.setCharacter(this.otherUnit);
				GameController.pushTransition(profileScreen);

				profileScreen.onKeyPress(512);
				break;
		}
	}

	// =========================================================
	// battle results layout screen
	// =========================================================

	private void layoutUnit(CharacterStats character) {
		// Mode 0 only relays out the two values, and modes 1 and 2 only blank the header text;
		// mode 3 rewrites every row for the given unit.
		switch (this.mode) {
			case 0:
				this.attackerValue.layoutText();
				this.defenderValue.layoutText();
				break;

			case 1:
			case 2:
				this.headerBox.setText("");
				break;

			case 3:
				int titleId = ((this.pendingCommand == 0) ? 47 : 46);
				this.setTitle(character.getCharacterName() + StringTable.getString(titleId));
				this.headerBox.setText("");

				// set the time and progress display
				this.attackerValue.setText((this.pendingCommand == 0) ?
					this.topText: this.bottomText);
				this.attackerValue.layoutText();

				this.defenderValue.setText(KeyInput.formatTime(character.elapsedMillis));
				this.defenderValue.layoutText();

				// The rank row collapses to zero size for the attacking side on view 0 and for the
				// defending side on view 1. Otherwise it shows rankPoints at two thirds of
				// bodyPanel's width and one eighth of its height; a width of 90 gives (90 << 1) /
				// 3 = 60.
				if (this.attacking && (this.pendingCommand == 0)) {
					this.resultValue.setText(StringTable.getString(28));
					this.resultValue.setSize(0, 0);
					this.resultLabel.setText(StringTable.getString(28));
				} else if ((this.attacking == false) && (this.pendingCommand == 1)) {
					this.resultValue.setText(StringTable.getString(28));
					this.resultValue.setSize(0, 0);
					this.resultLabel.setText(StringTable.getString(28));
				} else {
					this.resultValue.setText(Integer.toString(character.rankPoints));
					this.resultValue.setSize(((this.bodyPanel.width << 1) / 3), (this.bodyPanel.height / 8));
					this.resultLabel.setText(StringTable.getString(109));
				}
				this.resultValue.layoutText();
				break;
		}

		// set the info panel
		this.infoPanel.frameId = character.getCharacterIcon();
		this.infoPanel.onEvent(100);
		this.infoPanel.updateAll();
		this.infoPanel.updateVisibility();
	}

}	// end BattleResultScreen class
