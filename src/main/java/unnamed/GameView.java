package unnamed;

// Game screen that shows the score when the session finishes

public final class GameView extends GameScreen {

	/**
	 * Passed to every new session; static, so shared by all views.
	 */
	private static int startDepth = 3;

	public GameView() {
		keyLeft = 104;
		keyRight = 112;
		keyFire = 111;
		setLayoutMode(4);
		setFocusIndex(0);
		board = new Session(GameManager.currentPlayer, startDepth, (byte) 2);
		panel2 = new ValuePicker((byte) 2);
		Device.setAutoRepeat(true);
		Storage.write(keyRight, 109, 1);
		String args[] = {
			StringTable.getString(37)
		};
		messageBox.setExtent(128, 120);
		messageBox.setText(StringTable.getFormatted(32, args));
	}

	public final void paintScene(Graphics graphics) {
		super.paintScene(graphics);
		// Hint shown only when the cursor frame holds a ten with a third count recorded, outside a
		// final strike or spare.
		if (board.valueAt(board.cursor) == 10 && board.countAt(board.cursor, 2) > 0 && !board.isFinalStrike() && !board.isFinalSpare())
			graphics.drawString(StringTable.getString(14), 64, 64, 3);
	}

	public final void onResume() {
		// Delay grows with the score, five units per point.
		setDelay(board.score() * 5);
	}

	public final void onFinish() {
		ResultDialog dialog = new ResultDialog((byte) 2, currentUnit, null);
		int score = board.score();
		// Score is passed twice, filling both the first and last value slots of the dialog.
		dialog.setValues(Integer.toString(score), TextUtil.formatTime(currentUnit.elapsedMillis), Integer.toString(score));
		GameController.pushTransition(dialog);
	}
}
