/*
 * Shows game statistics as a menu screen. Option 0 is a summary report that lists six characters'
 * matchesDrawn with a total. Options 1 to 6 load one character and show wins, draws, tournament
 * percentage and icon. updateAll lays out the widgets and then removes the character widgets so
 * the summary shows first. onKeyPress swaps the widget sets when the selected option changes. A
 * single CharacterStats, stats, is reused through loadCharacter by both pages.
 */
package unnamed;

// MainScreen with statistics panel

public final class ScoreScreen extends MainScreen {

	private Sprite gauge = null;
	private MenuItem titleLabel = null;
	private MenuItem percentLabel = null;
	private TextBox reportText = null;
	private Sprite panel = null;
	private TextBox headerBox = null;
	private MenuItem highLabel = null;
	private MenuItem dividerLabel = null;
	private MenuItem lowLabel = null;
	private CharacterStats stats = null;

	public ScoreScreen(Screen owner) {
		super(StringTable.getString(111), owner);
		// percentLabel and panel, with the labels under it, are attached to titleLabel; page
		// switches add and remove only titleLabel and gauge.
		titleLabel = new MenuItem(StringTable.getString(28), 1, 20, 46, 20);
		percentLabel = new MenuItem(StringTable.getString(48), 1, 20, -1, 36);
		titleLabel.addChild(percentLabel);
		panel = new Sprite(47, 20);
		titleLabel.addChild(panel);
		headerBox = new TextBox(StringTable.getString(117), 1, 20, 20, -1, false);
		panel.addChild(headerBox);
		highLabel = new MenuItem(StringTable.getString(102), 1, 10, 48, 24);
		panel.addChild(highLabel);
		dividerLabel = new MenuItem(StringTable.getString(118), 1, 6, -1, 20);
		panel.addChild(dividerLabel);
		lowLabel = new MenuItem(StringTable.getString(102), 1, 10, 48, 24);
		panel.addChild(lowLabel);
		addChild(titleLabel);
		stats = new CharacterStats(0);
		gauge = new Sprite(stats.getCharacterIcon(), 17);
		addChild(gauge);
		reportText = new TextBox(StringTable.getString(102), 1, 20, 33, -1, true);
		addChild(reportText);
		menuBox.addOption(StringTable.getString(112));
		menuBox.addOption(StringTable.getString(21));
		menuBox.addOption(StringTable.getString(22));
		menuBox.addOption(StringTable.getString(23));
		menuBox.addOption(StringTable.getString(24));
		menuBox.addOption(StringTable.getString(25));
		menuBox.addOption(StringTable.getString(26));
		// Starts at 0, the summary page, to match the menu selection below, so a key press before
		// the selection changes does nothing.
		pendingCommand = 0;
		menuBox.selectOption(0);
	}

	public final void onShow() {
		super.onShow();
		pushTitle(StringTable.getString(28));
	}

	private void showStats(CharacterStats character) {
		highLabel.setText(Integer.toString(character.matchesWon));
		highLabel.layoutText();
		lowLabel.setText(Integer.toString(character.matchesDrawn));
		lowLabel.layoutText();
		// Integer percent of 20 steps. For example, progress 11 gives 10*100/20 = 50, and progress
		// 1 gives 0; the bonus flag forces 100.
		int percent = character.tournamentBonusGiven ? 100 : (character.tournamentProgress - 1) * 100 / 20;
		percentLabel.setText((new StringBuffer()).append(StringTable.getString(48)).append(" ").append(percent).append("%").toString());
		percentLabel.setBounds(1, 1, 100, 12);
		percentLabel.setPosition(1, 1);
		percentLabel.setAltPosition(1, 1);
		percentLabel.setHomePosition(1, 1);
		percentLabel.align = 20;
		percentLabel.setBounds(1, 1, 100, 12);
		gauge.frameId = character.getCharacterIcon();
		gauge.onEvent(100);
		gauge.updateAll();
		gauge.updateVisibility();
	}

	/**
	 * Reloads stats for indices 0 to 5, so afterwards it holds character 5 until a page loads
	 * another. Each line is "name draws", followed by a blank line and string 109 with the sum;
	 * for example, draws 1,2,0,0,3,4 give a total of 10.
	 */
	private String buildReport() {
		String report = "";
		int total = 0;
		for (int i = 0; i < 6; i++) {
			if (stats != null)
				stats.loadCharacter(i);
			else
				stats = new CharacterStats(i);
			String s1 = (new StringBuffer()).append(report).append(stats.getCharacterName()).toString();
			String s2 = (new StringBuffer()).append(s1).append(" ").toString();
			String s3 = (new StringBuffer()).append(s2).append(stats.matchesDrawn).toString();
			report = (new StringBuffer()).append(s3).append("\n").toString();
			total += stats.matchesDrawn;
		}

		String s1 = (new StringBuffer()).append(report).append("\n").toString();
		String s2 = (new StringBuffer()).append(s1).append(StringTable.getString(109)).toString();
		String s3 = (new StringBuffer()).append(s2).append(" ").toString();
		String s4 = (new StringBuffer()).append(s3).append(total).toString();
		return s4;
	}

	public final void updateAll() {
		super.updateAll();
		headerBox.setSize(panel.width, headerBox.height);
		dividerLabel.setSize(panel.width, dividerLabel.height);
		int titleHeight = titleLabel.height;
		// Puts titleLabel's position its own height plus the panel height above the top, with its
		// alt position at 0,0, so slideToAlt brings it into view.
		int offset = -(titleHeight + panel.height);
		titleLabel.setAltPosition(0, 0);
		titleLabel.setPosition(0, offset);
		titleLabel.setBounds(3, 1, titleLabel.width, titleLabel.height);
		percentLabel.setPositionAndAlt(3, titleLabel.height);
		int panelWidth = panel.width;
		// The gauge starts just past the 128-pixel width. Its alt x is centred in the space right
		// of the panel: with a panel 60 wide, 128 - (68 >> 1) = 94.
		int gaugeX = 128 + gauge.width;
		int panelY = titleHeight;
		gauge.setAltPosition(128 - (128 - panelWidth >> 1), panelY);
		gauge.setPosition(gaugeX, panelY);
		panel.setPositionAndAlt(0, titleHeight);
		headerBox.setPositionAndAlt(3, 1);
		int headerY = 1 + headerBox.height;
		highLabel.setPositionAndAlt(panel.width - 3, headerY);
		int dividerY = headerY + highLabel.height;
		dividerLabel.setPositionAndAlt(3, dividerY);
		int lowY = dividerY + dividerLabel.height;
		lowLabel.setPositionAndAlt(panel.width - 3, lowY);
		// Removes the character widgets so the screen starts on the summary page.
		children.removeElement(titleLabel);
		children.removeElement(gauge);
		// Places the report above the info bar and menu at the bottom of the 149-pixel screen.
		int footerY = 149 - infoBar.height - menuBox.childrenHeight();
		reportText.setPositionAndAlt(64, footerY);
		reportText.setText(buildReport());
	}

	public final boolean onKeyPress(int key) {
		boolean handled;
		// Only keys 1 and 2 that super left unhandled switch pages, and the new page is read from
		// menuBox after super has moved the selection.
		if (!(handled = super.onKeyPress(key)) && (key == 1 || key == 2)) {
			int previous = pendingCommand;
			pendingCommand = menuBox.selectedIndex;
			if (previous == pendingCommand)
				return true;
			if (pendingCommand != 0) {
				// Switching from the summary page to a single character page
				if (previous == 0) {
					children.removeElement(reportText);
					addChild(titleLabel);
					addChild(gauge);
					menuBox.setCaption(StringTable.getString(28));
				}
				// Option n maps to character n - 1.
				stats.loadCharacter(pendingCommand - 1);
				showStats(stats);
				gauge.frameId = stats.getCharacterIcon();
				gauge.onEvent(100);
				gauge.updateAll();
				gauge.updateVisibility();
				slideToAlt(0);
			} else {
				// Back to the summary: slide out, drop the character widgets and show the report
				// again.
				slideToHome(0);
				children.removeElement(titleLabel);
				children.removeElement(gauge);
				menuBox.setCaption(StringTable.getString(111));
				addChild(reportText);
				slideToAlt(0);
			}
		}
		return handled;
	}
}
