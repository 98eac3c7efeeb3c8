/*
 * Runs one match between two Session score tracks, playerPanel and enemyPanel, as a series of
 * numbered phases. setPhase does the entry work for each phase and points board at the side now in
 * play, updateState steps the current phase on each tick, and paint draws it. Command 512 in
 * handleCommand moves play between turns. When the last round of enemyPanel ends, onResume records
 * the result and shows a message in phase 17. Phase 10 then shows an unlock message or calls
 * onFinish, which pushes a BattleResultScreen in mode 3.
 */
package unnamed;

public final class CombatScreen extends GameScreen {

	/** Contains the selected character.	 */
	public Session playerPanel;
	/** Contains the selected opponent.	 */
	public Session enemyPanel;
	/**
	 * Hides the inherited field of the same name; super.currentUnit reaches the parent's unit,
	 * which is a separate field.
	 */
	public CharacterStats currentUnit = null;
	public MoveState moveState = new MoveState();
	/** Current attack damage score result.	 */
	public int lastDamage;
	/** Ticks counted before the turn advances.	 */
	public int turnTimer = 0;
	/** The A, B, C Move Stats damage values.	  */
	public static int[] statResult = new int[3];
	/** Unlock result of the last won match. */
	private int eventResult = 0;


	public CombatScreen() {
		// board starts as playerPanel; setPhase switches it between the two panels.
		this.board = new Session(GameManager.limitB, 2, (byte) 0);
		this.playerPanel = this.board;
		this.enemyPanel = new Session(GameManager.limitB, 2, (byte) 0);

		this.slider = new ValuePicker((byte)3);

		String [] tempParam = {
			StringTable.getString(37)
		};

		textBox.setSize(128, 120);
		textBox.setText(StringTable.getFormatted(34, tempParam));
	}

	public final void setCurrentUnit(CharacterStats character, int matchIndex) {
		this.currentUnit = character;
		this.moveState.matchIndex = matchIndex;

		String [] tempParam = {
			this.currentUnit.getCharacterName(),
			GameManager.getOpponentLabel(129)
		};
		String turnString = StringTable.getFormatted(123, tempParam);
		this.infoBox.setText(turnString);
		this.infoBox.setIcon(this.currentUnit.characterIndex);
	}

	public final void startSession() {
		Device.reset();
		this.refreshFlags();

		this.slider.values = this.playerPanel;
		this.slider.secondValues = this.enemyPanel;
		this.slider.topLabel = super.currentUnit.getCharacterName();
		this.slider.bottomLabel = this.currentUnit.getCharacterName();

		// reset Sessions
		this.playerPanel.reset();
		this.enemyPanel.reset();

		SoundManager.play(1, true);
		// Phase 16 shows the intro info box, and key 512 there moves to phase 0.
		this.setPhase(16);
	}

	/**
	 * Clears all data accumulated by the menu.	 */
	public final void shutdown() {
		super.shutdown();

		this.enemyPanel = null;
		this.currentUnit = null;
		this.moveState = null;
	}

	public final int updateState(int inputs) {
		super.updateState(inputs);

		// While textBox is visible no phase is stepped and -1 is returned.
		if (this.textBox.isVisible()) {
			return -1;
		}

		int tempPhase = -1;
		switch (this.phase) {
			case 11:
				this.advanceTurnTimer(inputs);
				break;

			case 12:
				this.stepLoading(inputs);
				break;

			case 13:
				this.advanceTimer(inputs);
				break;

			case 14:
				Storage.advancePlayback(inputs);
				if (Storage.isFinished()) {
					this.setPhase(15);
				}
				break;

			case 15:
				this.slider.step(inputs);
				this.dial.step(inputs);
				break;

			case 16:
				this.infoBox.step(inputs);
				break;

			case 17:
				this.infoBox.step(inputs);
				break;
		}

		// The phase is reported only while pending is set; otherwise -1 is returned.
		if (this.pending) {
			tempPhase = this.phase;
		}

		return tempPhase;
	}

	/**
	 * Counts up the turn timer and moves on to phase 12 once it has run out.	 */
	public final void advanceTurnTimer(int inputs) {
		// The limit is checked before the add, so with 50 per call turnTimer reaches 400 on the
		// eighth call and the switch to phase 12 comes on the ninth. advance runs on every call
		// either way.
		if (this.turnTimer >= 400) {
			this.turnTimer = 0;
			this.boostMeters(450);
			this.setPhase(12);
		} else {
			this.turnTimer += inputs;
		}

		this.advance(inputs);
	}

	public final void stepLoading(int inputs) {
		// Phase 12 advances LoadingBar until it is done and then enters phase 13; phase 5 is left
		// to the parent.
		switch (this.phase) {
			case 5:
				super.stepLoading(inputs);
				break;

			case 12:
				this.advance(inputs);

				LoadingBar.advance(inputs);
				if (LoadingBar.isDone()) {
					this.setPhase(13);
				} else {
					this.drainQueue(inputs);
				}
				break;
		}
	}

	/**
	 * Computes the damage for the turn from the ticks spent.	 */
	public final void onTimeout() {
		// Ticks used are the active count minus what Device still holds; board, the side now in
		// play, turns them into lastDamage.
		int ticksSpent = this.activeCount - Device.getRemaining();
		this.lastDamage = this.board.scoreTurn(ticksSpent);

		this.setLevelBand(Device.getRemaining(), ticksSpent);

		// Phase 13 moves on to playback in phase 14; any other phase goes to 7.
		if (this.phase == 13) {
			this.setPhase(14);
		} else {
			this.setPhase(7);
		}
	}

	public final void paint(Graphics g) {
		switch (this.phase) {
			case 11:
				// draw info view
				this.paintHud(g);
				g.drawString(StringTable.getString(27), 64, 64, 3);
				break;
			case 12:
				this.paintMenu(g);
				break;
			case 13:
				this.paintStatus(g);
				break;
			case 14:
				this.paintFrame(g);
				break;
			case 15:
				this.paintScene(g);
				this.drawHint(g);
				break;
			case 16:
				this.paintHeader(g);

				this.infoBox.paintTree(g);
				break;
			case 17:
				this.paintHeader(g);

				this.infoBox.paintTree(g);
				break;
		}

		// Runs last, so the parent draws over the content drawn for the phase.
		super.paint(g);
	}

	/** Layered drawing of the turn HUD.	 */
	public final void paintScene(Graphics g) {
		this.paintBackground(g);

		Storage.paint(g);

		this.dial.paintTree(g);

		this.slider.paintTree(g);

		// oldY is the top of slider measured up from 149, and the hint goes three font lines above
		// it; a slider height of 40 and fontHeight 10 give 109 - 30 = 79.
		int oldY = 149 - this.slider.height;
		this.paintLabel(g, 149);

		int newY = oldY - (this.fontHeight * 3);
		KeyInput.drawLabel(g, StringTable.getString(10),
			1, 122, 64, newY, 17);
	}

	public final void snapshot() {
		// In phase 11 the damage becomes three values through the static statResult, which are
		// then copied out; other phases use the parent's snapshot.
		if (this.phase == 11) {
			// show A, B, and C scores
			this.moveState.chooseBall(this.lastDamage, statResult);
			this.startPos = statResult[0];
			this.rate = statResult[1];
			this.endPos = statResult[2];
		} else {
			super.snapshot();
		}
	}

	public final void setPhase(int id) {
		switch (id) {
			// Phase 0 resets the unit's elapsed time and falls through to phase 1, which hands
			// board back to playerPanel.
			case 0:
				this.currentUnit.resetElapsed();
			case 1:
				this.infoBox.slideToHome(450);
				this.board = this.playerPanel;
				break;

			case 10: {
				int panelY;
				// The loop visits 45, 56 and 67 and stops at the first value not below 64, so
				// panelY ends at 67 - 11 = 56.
				for (panelY = 45; panelY < 64; panelY += 11) {}
				panelY -= 11;
				this.infoBox.setSize(128, panelY);
				this.infoBox.scrollOffset = 0;

				// A nonzero eventResult from updateStats shows the matching unlock message and
				// skips onFinish in this branch; zero goes straight to onFinish.
				if (this.eventResult != 0) {
					String [] tempParam = new String[2];
					switch (this.eventResult) {
						case 1:
							tempParam[0] = this.currentUnit.getCharacterName();
							tempParam[1] = tempParam[0];
							this.infoBox.setText(StringTable.getFormatted(125, tempParam));
							break;

						case 2: {
							tempParam[0] = GameManager.getLabelAt(GameController.getStage());
							// flatten line breaks and collapse double spaces
							String stageName = tempParam[0].replace('\r', ' ').replace('\n', ' ');
							for (int index = stageName.indexOf("  "); index != -1; index = stageName.indexOf("  ")) {
								stageName = stageName.substring(0, index) + " " + stageName.substring(index + 2);
							}
							tempParam[0] = stageName;
							tempParam[1] = tempParam[0];
							this.infoBox.setText(StringTable.getFormatted(126, tempParam));
							break;
						}

						case 3:
							this.infoBox.setText(StringTable.getString(127));
							break;
					}
					this.infoBox.setIcon(7);
					this.infoBox.setPositionAndAlt(64, (74 + (this.infoBox.getHeight() >> 2)));
					break;
				}

				this.onFinish();
				break;
			}

			case 11:
				this.dial.setCharacter(this.currentUnit.characterIndex);

				// From phase 11 board and the meter follow enemyPanel until phase 1 switches back;
				// the unit's timer runs until phase 12 stops it.
				this.board = this.enemyPanel;
				this.meter.setStage(this.board.ballsRolled);
				this.meter.setCount(this.board.getScore());

				this.turnTimer = 0;

				this.setLabel(this.currentUnit.getCharacterName());
				this.resetMeters(0);
				this.currentUnit.startTimer();
				break;

			case 12:
				this.currentUnit.stopTimer();

				this.recalcLayout();
				Storage.setData(this.tileData);
				LoadingBar.resetAll(0);
				break;

			case 14:
				Storage.reset();
				if (this.slider != null) {
					this.slider.slideToHome(450);
				}

				if (this.dial != null) {
					this.dial.setCharacter(this.currentUnit.characterIndex);
					this.dial.slideToHome(450);
				}
				break;

			case 15:
				if (this.slider != null) {
					this.slider.slideToAlt(450);
				}

				if (this.dial != null) {
					this.dial.slideToAlt(450);
				}
				break;

			case 16:
				this.infoBox.setSize(128, 149);
				this.infoBox.scrollOffset = 0;

				this.infoBox.setPositionAndAlt(64, (74 + (this.infoBox.getHeight() >> 2)));

				this.infoBox.slideToAlt(450);
				break;
		}
		super.setPhase(id);
	}

	public final boolean handleCommand(int commandId) {
		// no command handling at all when showing a dialog
		if ((this.textBox != null) && this.textBox.isVisible() &&
			(commandId != 128) && (commandId != 4) && (commandId != 8)) {
			return false;
		}

		boolean consume = false;

		if (commandId == 512) {

			if (this.phase == 16) {

				this.setPhase(0);

			} else if (this.phase == 8) {
				// release all panels
				this.dial.slideToHome(450);
				this.slider.slideToHome(450);

				// If the player's turn is over, the next round starts and play passes to phase 11.
				// Otherwise Device is reset when the last frame has no ticks left, or consumed if
				// not, and play returns to phase 1.
				if (this.playerPanel.isTurnOver()) {
					this.playerPanel.nextRound();

					Device.reset();
					this.setPhase(11);

				} else {
					if (this.playerPanel.onLastFrame && Device.getRemaining() <= 0) {
						Device.reset();
					} else {
						Device.consume();
					}

					this.setPhase(1);
				}

				this.refreshFlags();
				consume = true;

			} else if (this.phase == 15) {

				// release all panels
				this.dial.slideToHome(450);
				this.slider.slideToHome(450);

				// The same checks run on enemyPanel. When nextRound reports the match over,
				// onResume ends it and the method returns at once, so the refreshFlags call below
				// is skipped.
				if (this.enemyPanel.isTurnOver()) {
					Device.reset();
					this.refreshFlags();

					// check the game's result
					if (this.enemyPanel.nextRound()) {
						this.onResume();
						return true;
					}

					this.setPhase(1);
				} else {
					if (this.board.onLastFrame && Device.getRemaining() <= 0) {
						Device.reset();
					} else {
						Device.consume();
					}

					this.setPhase(11);
				}

				this.refreshFlags();
				consume = true;

			} else if (this.phase == 14) {

				// Skipping the playback leads straight to phase 15.
				Storage.skipToEnd();
				this.setPhase(15);
				consume = true;

			} else if (this.phase == 17) {

				this.setPhase(10);
				consume = true;
			}

		} else if (commandId == 64) {
			// Command 64 replays the turn: Storage is set to mode 2 and phase 14 starts again.
			if ((this.phase == 14) || (this.phase == 15)) {
				Storage.setMode(2);
				this.setPhase(14);
				consume = true;
			}
		}

		if (!consume) {
			consume |= super.handleCommand(commandId);
		}

		return consume;
	}

	public final void onResume() {
		int playerScore = this.playerPanel.getScore();
		int opponentScore = this.enemyPanel.getScore();
		String questionText = null;

		// A tie counts as not winning and gets the second message.
		if (playerScore > opponentScore) {
			questionText = GameManager.getOpponentLabel(158);
		} else {
			questionText = GameManager.getOpponentLabel(187);
		}

		// Runs before the message is shown, so eventResult is already set when phase 10 reads it.
		this.updateStats(playerScore);

		this.infoBox.setText(questionText);
		this.infoBox.setIcon(this.currentUnit.characterIndex);

		this.infoBox.setPositionAndAlt(64, (74 + (this.infoBox.getHeight() >> 2)));
		this.infoBox.slideToAlt(0);

		this.setPhase(17);
	}

	/**
	 * Update the rank/level stats for the user's current combatant.	 */
	public final void updateStats(int playerScore) {
		int opponentScore = this.enemyPanel.getScore();
		// Only a win changes the stats. The unlock result is kept for phase 10, and unlocks are
		// saved only when it is nonzero.
		if (playerScore > opponentScore) {
			// update stats
			int currentGameId = GameController.getStage();
			this.eventResult = super.currentUnit.checkUnlocks(currentGameId, this.currentUnit);

			if (this.eventResult != 0) {
				CharacterStats.saveUnlocks();
			}

			super.currentUnit.rankPoints += playerScore;

			super.currentUnit.matchesWon++;
			super.currentUnit.matchesLost = (short)Math.max(
				super.currentUnit.matchesLost, playerScore);
			super.currentUnit.matchesDrawn = (short)Math.max(
				super.currentUnit.matchesDrawn, super.currentUnit.rankPoints);

			// increment profile tournament progress
			if (playerScore > opponentScore) {
				super.currentUnit.advanceTournament();
			}

			super.currentUnit.saveCharacter();
		}
	}

	/**
	 * Shows the result screen, ordered by the winner.	 */
	public final void onFinish() {
		int leftSide = this.playerPanel.getScore();
		int rightSide = this.enemyPanel.getScore();
		BattleResultScreen portraitScreen = null;

		// this.currentUnit's elapsed time is raised to the parent unit's when that is larger, so
		// the result screen shows the greater of the two.
		if (super.currentUnit.elapsedMillis > this.currentUnit.elapsedMillis) {
				this.currentUnit.elapsedMillis = super.currentUnit.elapsedMillis;
		}

		// The winning unit is passed first and attacking is true only for the player's win; a tie
		// is shown as the other unit's win.
		if (leftSide > rightSide) {
			portraitScreen = new BattleResultScreen((byte)3,
				super.currentUnit, this.currentUnit);
			portraitScreen.attacking = true;
		} else {
			portraitScreen = new BattleResultScreen((byte)3,
				this.currentUnit, super.currentUnit);
			portraitScreen.attacking = false;
		}

		String verdict = StringTable.getString(28);
		// The lower or equal score goes first, and BattleResultScreen keeps it as topText in mode
		// 3; a 3 to 1 player win passes "1" and then "3".
		if (leftSide > rightSide) {
			portraitScreen.setTexts(Integer.toString(rightSide), Integer.toString(leftSide), verdict);
		} else {
			portraitScreen.setTexts(Integer.toString(leftSide), Integer.toString(rightSide), verdict);
		}

		portraitScreen.otherUnit = super.currentUnit;

		GameController.pushTransition(portraitScreen);
	}

	/**
	 * Handles the debug key shortcuts before the default system keys.	 */
	public final boolean handleSystemKey(int keystate) {
		// Shortcuts run only when KeyInput reports them enabled. The code is consumed first and
		// restored if no shortcut matched.
		if (KeyInput.isCheatEnabled()) {
			KeyInput.consumeCode();

			if (keystate == 4096) {
				this.playerPanel.reset();
				this.enemyPanel.reset();

				// simulate the entire fight
				for (int i = 0; i < (GameManager.limitB - 1); ++i) {
					this.playerPanel.scoreTurn(10);
					this.enemyPanel.scoreTurn(0);
					this.enemyPanel.scoreTurn(0);

					this.playerPanel.nextRound();
					this.enemyPanel.nextRound();
				}

				return true;

				// simulate player's victory
			} else if (keystate == 16384) {
				// Scores of 2 to 1 or 1 to 2 go through onResume to the win or loss path; key 512
				// also presets the parent unit's stats first.
				this.playerPanel.scoreSoFar = 2;
				this.enemyPanel.scoreSoFar = 1;

				this.onResume();
				return true;
				// simulate AI victory
			} else if (keystate == 8192) {
				this.playerPanel.scoreSoFar = 1;
				this.enemyPanel.scoreSoFar = 2;

				this.onResume();
				return true;
			} else if (keystate == 512) {
				this.playerPanel.scoreSoFar = 1;
				this.enemyPanel.scoreSoFar = 2;
				super.currentUnit.matchesDrawn = 5100;
				super.currentUnit.rankPoints = 5100;
				super.currentUnit.tournamentProgress = 18;

				this.onResume();
				return true;
			}

			KeyInput.restoreCode();
		}

		return super.handleSystemKey(keystate);
	}

}	// end CombatScreen class
