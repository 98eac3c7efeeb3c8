package unnamed;

/**
 * Runs a two-sided match. board points at whichever Session is taking its turn: playerPanel or
 * enemyPanel.
 */
public final class CombatScreen extends GameScreen {

	/** Contains the selected character.	 */
	public Session playerPanel;
	/** Contains the selected opponent.	 */
	public Session enemyPanel;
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
		this.board = new Session(GameManager.limitB, 2, (byte) 0);
		this.playerPanel = this.board;
		this.enemyPanel = new Session(GameManager.limitB, 2, (byte) 0);

		this.panel2 = new ValuePicker((byte)3);

		String [] tempParam = {
			StringTable.getString(37)
		};

		view.setFrameSize(128, 120);
		view.setText(StringTable.getFormatted(34, tempParam));
	}

	/**
	 * Must run before startSession, which reads currentUnit.
	 */
	public final void setCurrentUnit(CharacterStats character, int timerId) {
		this.currentUnit = character;
		this.moveState.timerId = timerId;

		String [] tempParam = {
			this.currentUnit.getCharacterName(),
			GameManager.getOpponentLabel(129)
		};
		String turnString = StringTable.getFormatted(123, tempParam);
		this.panel.setText(turnString);
		this.panel.setIcon(this.currentUnit.characterIndex);
	}

	public final void startSession() {
		this.device.reset();
		this.resetTurn();

		this.panel2.values = this.playerPanel;
		this.panel2.secondValues = this.enemyPanel;
		this.panel2.topLabel = profile.getCharacterName();
		this.panel2.bottomLabel = this.currentUnit.getCharacterName();

		// reset Sessions
		this.playerPanel.reset();
		this.enemyPanel.reset();

		SoundManager.play(1, true);
		this.setPhase(16);
	}

	/**
	 * Clears all data accumulated by the menu.	 */
	public final void release() {
		super.release();

		this.enemyPanel = null;
		this.currentUnit = null;
		this.moveState = null;
	}

	public final int handleInput(int inputs) {
		super.handleInput(inputs);

		if (this.view.isShowing()) {
			// -1 while the dialog is up, and also whenever the screen is inactive.
			return -1;
		}

		int tempPhase = -1;
		switch (this.phase) {
			case 11:
				this.advanceTimer(inputs);
				break;

			case 12:
				this.handleSubInput(inputs);
				break;

			case 13:
				this.updateResult(inputs);
				break;

			case 14:
				this.timerBar.advance(inputs);
				if (this.timerBar.isFinished()) {
					this.setPhase(15);
				}
				break;

			case 15:
				this.panel2.step(inputs);
				this.hud.step(inputs);
				break;

			case 16:
				this.panel.step(inputs);
				break;

			case 17:
				this.panel.step(inputs);
				break;
		}

		if (this.active) {
			tempPhase = this.phase;
		}

		return tempPhase;
	}

	/**
	 * Counts up the turn timer and moves on to phase 12 once it has run out.	 */
	public final void advanceTimer(int inputs) {
		// Checked before adding, so the phase changes on the call after reaching 400. For example,
		// with 16 per call it changes on the 26th call.
		if (this.turnTimer >= 400) {
			this.turnTimer = 0;
			this.hideTurn(450);
			this.setPhase(12);
		} else {
			this.turnTimer += inputs;
		}

		this.updateFrame(inputs);
	}

	public final void handleSubInput(int inputs) {
		switch (this.phase) {
			case 5:
				super.handleSubInput(inputs);
				break;

			case 12:
				this.updateFrame(inputs);

				this.loadingBar.advance(inputs);
				if (this.loadingBar.isDone()) {
					this.setPhase(13);
				} else {
					this.updateTurn(inputs);
				}
				break;
		}
	}

	/**
	 * Computes the damage for the turn from the ticks spent.	 */
	public final void onTimeout() {
		// E.g. limit 3000 with 1200 remaining spends 1800 ticks.
		int ticksSpent = this.timeLimit - this.device.getRemaining();
		this.lastDamage = this.board.scoreTurn(ticksSpent);

		this.showTiming(this.device.getRemaining(), ticksSpent);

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
				this.drawIntro(g);
				g.drawString(StringTable.getString(27), 64, 64, 3);
				break;
			case 12:
				this.drawLoading(g);
				break;
			case 13:
				this.drawTurnResult(g);
				break;
			case 14:
				this.drawTimer(g);
				break;
			case 15:
				this.paintHud(g);
				this.drawHint(g);
				break;
			case 16:
				this.drawBackground(g);

				this.panel.draw(g);
				break;
			case 17:
				this.drawBackground(g);

				this.panel.draw(g);
				break;
		}

		// Runs last, so the base layer draws over the phase content.
		super.paint(g);
	}

	/** Layered drawing of the turn HUD.	 */
	public final void paintHud(Graphics g) {
		this.drawBoard(g);

		this.timerBar.draw(g);

		this.hud.draw(g);

		this.panel2.draw(g);

		int oldY = 149 - this.panel2.height;
		this.drawScores(g, 149);

		// The icon sits 3 pixels per row above the panel's top edge at 149.
		int newY = oldY - (this.rows * 3);
		KeyInput.drawIcon(g, StringTable.getString(10),
			1, 122, 64, newY, 17);
	}

	public final void updateStats() {
		if (this.phase == 11) {
			// show A, B, and C scores
			this.moveState.computeScores(this.lastDamage, statResult);
			this.statA = statResult[0];
			this.statB = statResult[1];
			this.statC = statResult[2];
		} else {
			super.updateStats();
		}
	}

	public final void setPhase(int id) {
		switch (id) {
			case 0:
				// Falls through, so phase 0 also does phase 1's slide and board reset.
				this.currentUnit.resetTimer();
			case 1:
				this.panel.slideToHome(450);
				this.board = this.playerPanel;
				break;

			case 10: {
				int panelY;
				// Leaves the largest 45 + 11k below 64: 45, 56, 67 stops, then back to 56.
				for (panelY = 45; panelY < 64; panelY += 11) {}
				panelY -= 11;
				this.panel.setFrameSize(128, panelY);
				this.panel.scrollOffset = 0;

				// With an unlock message the screen stays up and onFinish is not called on this
				// pass.
				if (this.eventResult != 0) {
					String [] tempParam = new String[2];
					switch (this.eventResult) {
						case 1:
							tempParam[0] = this.currentUnit.getCharacterName();
							tempParam[1] = tempParam[0];
							this.panel.setText(StringTable.getFormatted(125, tempParam));
							break;

						case 2: {
							tempParam[0] = Messages.getStageName(GameController.getStage());
							// flatten line breaks and collapse double spaces
							String stageName = tempParam[0].replace('\r', ' ').replace('\n', ' ');
							for (int index = stageName.indexOf("  "); index != -1; index = stageName.indexOf("  ")) {
								stageName = stageName.substring(0, index) + " " + stageName.substring(index + 2);
							}
							tempParam[0] = stageName;
							tempParam[1] = tempParam[0];
							this.panel.setText(StringTable.getFormatted(126, tempParam));
							break;
						}

						case 3:
							this.panel.setText(StringTable.getString(127));
							break;
					}
					this.panel.setIcon(7);
					this.panel.setPositionAndAlt(64, (74 + (this.panel.getHeight() >> 2)));
					break;
				}

				this.onFinish();
				break;
			}

			case 11:
				this.hud.setCharacter(this.currentUnit.characterIndex);

				// The enemy takes its turn, so board switches before the status bar reads it.
				this.board = this.enemyPanel;
				this.statusBar.setPlayer(this.board.playerId);
				this.statusBar.setLimit(this.board.getTurnLimit());

				this.turnTimer = 0;

				this.setTurnName(this.currentUnit.getCharacterName());
				this.showTurn(0);
				this.currentUnit.startTimer();
				break;

			case 12:
				this.currentUnit.stopTimer();

				this.prepareTurn();
				this.timerBar.start(this.turnTime);
				this.loadingBar.resetAll(0);
				break;

			case 14:
				this.timerBar.stop();
				if (this.panel2 != null) {
					this.panel2.slideToHome(450);
				}

				if (this.hud != null) {
					this.hud.setCharacter(this.currentUnit.characterIndex);
					this.hud.slideToHome(450);
				}
				break;

			case 15:
				if (this.panel2 != null) {
					this.panel2.slideToAlt(450);
				}

				if (this.hud != null) {
					this.hud.slideToAlt(450);
				}
				break;

			case 16:
				this.panel.setFrameSize(128, 149);
				this.panel.scrollOffset = 0;

				this.panel.setPositionAndAlt(64, (74 + (this.panel.getHeight() >> 2)));

				this.panel.slideToAlt(450);
				break;
		}
		// Per-phase setup always runs before the base class records the new phase.
		super.setPhase(id);
	}

	public final boolean handleCommand(int commandId) {
		// no command handling at all when showing a dialog
		if ((this.view != null) && this.view.isShowing() &&
			(commandId != 128) && (commandId != 4) && (commandId != 8)) {
			return false;
		}

		boolean consume = false;

		if (commandId == 512) {

			if (this.phase == 16) {

				this.setPhase(0);

			} else if (this.phase == 8) {
				// release all panels
				this.hud.slideToHome(450);
				this.panel2.slideToHome(450);

				if (this.playerPanel.isTurnOver()) {
					this.playerPanel.nextRound();

					this.device.reset();
					this.setPhase(11);

				} else {
					// A timed side that has run out restarts from a reset device rather than
					// resuming.
					if (this.playerPanel.timeLimited && this.device.getRemaining() <= 0) {
						this.device.reset();
					} else {
						this.device.start();
					}

					this.setPhase(1);
				}

				// Runs after setPhase, so the new phase starts with a cleared turn.
				this.resetTurn();
				consume = true;

			} else if (this.phase == 15) {

				// release all panels
				this.hud.slideToHome(450);
				this.panel2.slideToHome(450);

				if (this.enemyPanel.isTurnOver()) {
					this.device.reset();
					this.resetTurn();

					// check the game's result
					if (this.enemyPanel.nextRound()) {
						this.onResume();
						return true;
					}

					this.setPhase(1);
				} else {
					if (this.board.timeLimited && this.device.getRemaining() <= 0) {
						this.device.reset();
					} else {
						this.device.start();
					}

					this.setPhase(11);
				}

				this.resetTurn();
				consume = true;

			} else if (this.phase == 14) {

				this.timerBar.skip();
				this.setPhase(15);
				consume = true;

			} else if (this.phase == 17) {

				this.setPhase(10);
				consume = true;
			}

		} else if (commandId == 64) {
			if ((this.phase == 14) || (this.phase == 15)) {
				// Command 64 replays the timer with 2 from either result phase.
				this.timerBar.start(2);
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
		int attackerDamage = this.playerPanel.getScore();
		int defenderDamage = this.enemyPanel.getScore();
		String questionText = null;

		// Ties take the second label.
		if (attackerDamage > defenderDamage) {
			questionText = GameManager.getOpponentLabel(158);
		} else {
			questionText = GameManager.getOpponentLabel(187);
		}

		this.applyDamage(attackerDamage);

		this.panel.setText(questionText);
		this.panel.setIcon(this.currentUnit.characterIndex);

		this.panel.setPositionAndAlt(64, (74 + (this.panel.getHeight() >> 2)));

		this.setPhase(17);
	}

	/**
	 * Update the rank/level stats for the user's current combatant.	 */
	public final void applyDamage(int damage) {
		int cpc = this.enemyPanel.getScore();
		// Stats change only on a strict win. Unlocks are saved only when something unlocked.
		if (damage > cpc) {
			// update stats
			int currentGameId = GameController.getStage();
			this.eventResult = profile.checkUnlocks(currentGameId, this.currentUnit);

			if (this.eventResult != 0) {
				CharacterStats.saveUnlocks();
			}

			profile.rankPoints += damage;

			profile.matchesWon++;
			// These fields keep a running maximum rather than a count.
			profile.matchesLost = (short)Math.max(
				profile.matchesLost, damage);
			profile.matchesDrawn = (short)Math.max(
				profile.matchesDrawn, profile.rankPoints);

			// increment profile tournament progress
			if (damage > cpc) {
				profile.advanceTournament();
			}

			profile.saveCharacter();
		}
	}

	/**
	 * Shows the result screen, ordered by the winner.	 */
	public final void onFinish() {
		int leftSide = this.playerPanel.getScore();
		int rightSide = this.enemyPanel.getScore();
		BattleResultScreen portraitScreen = null;

		// currentUnit keeps the larger of the two elapsed times.
		if (profile.elapsedMillis > this.currentUnit.elapsedMillis) {
				this.currentUnit.elapsedMillis = profile.elapsedMillis;
		}

		// A tie takes the else branch: currentUnit first, with attacking false.
		if (leftSide > rightSide) {
			portraitScreen = new BattleResultScreen((byte)3,
				profile, this.currentUnit);
			portraitScreen.attacking = true;
		} else {
			portraitScreen = new BattleResultScreen((byte)3,
				this.currentUnit, profile);
			portraitScreen.attacking = false;
		}

		String verdict = StringTable.getString(28);
		if (leftSide > rightSide) {
			// The lower score is always passed first. BattleResultScreen shows it on entry 0.
			portraitScreen.setTexts(Integer.toString(rightSide), Integer.toString(leftSide), verdict);
		} else {
			portraitScreen.setTexts(Integer.toString(leftSide), Integer.toString(rightSide), verdict);
		}

		portraitScreen.otherUnit = profile;

		GameController.pushTransition(portraitScreen);
	}

	/**
	 * Handles the debug key shortcuts before the default system keys.	 */
	public final boolean handleSystemKey(int keystate) {
		if (KeyInput.hasCodeInput()) {
			// The code is consumed only when a shortcut matches. Otherwise it is restored before
			// the default keys run.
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
				this.playerPanel.roundsWon = 2;
				this.enemyPanel.roundsWon = 1;

				this.onResume();
				return true;
				// simulate AI victory
			} else if (keystate == 8192) {
				this.playerPanel.roundsWon = 1;
				this.enemyPanel.roundsWon = 2;

				this.onResume();
				return true;
			} else if (keystate == 512) {
				this.playerPanel.roundsWon = 1;
				this.enemyPanel.roundsWon = 2;
				profile.matchesDrawn = 5100;
				profile.rankPoints = 5100;
				profile.tournamentProgress = 18;

				this.onResume();
				return true;
			}

			KeyInput.restoreCode();
		}

		return super.handleSystemKey(keystate);
	}

}	// end CombatScreen class
