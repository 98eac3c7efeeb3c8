/*
 * Sets up a candlepin game screen. The constructor picks image ids and builds a Session of
 * three-roll frames, the ValuePicker strip and the intro text. paintScene may overlay a notice,
 * onResume reports five times the score, and onFinish pushes a result dialog showing the score and
 * elapsed time.
 */
package unnamed;

// Game screen that shows the score when the session finishes

public final class GameView extends GameScreen {

	private static int rollsPerFrame = 3;

	public GameView() {
		laneBallImage = 104;
		replayPinImage = 112;
		lanePinImage = 111;
		setColumnCount(4);
		setIconSet(0);
		board = new Session(GameManager.limitD, rollsPerFrame, (byte) 2);
		slider = new ValuePicker((byte) 2);
		Device.setCandlepin(true);
		Storage.configure(replayPinImage, 109, 1);
		String args[] = {
			StringTable.getString(37)
		};
		textBox.setSize(128, 120);
		textBox.setText(StringTable.getFormatted(32, args));
	}

	public final void paintScene(Graphics graphics) {
		super.paintScene(graphics);
		// The notice (string 14) is drawn only when the cursor frame's value is 10 and it already
		// holds a third roll, and the session reports neither a final strike nor a final spare.
		if (board.valueAt(board.cursor) == 10 && board.countAt(board.cursor, 2) > 0 && !board.isFinalStrike() && !board.isFinalSpare())
			graphics.drawString(StringTable.getString(14), 64, 64, 3);
	}

	public final void onResume() {
		// Milestones are checked against five times the score.
		showMessage(board.getScore() * 5);
	}

	public final void onFinish() {
		BattleResultScreen dialog = new BattleResultScreen((byte) 2, currentUnit, null);
		int score = board.getScore();
		dialog.setTexts(Integer.toString(score), KeyInput.formatTime(currentUnit.elapsedMillis), Integer.toString(score));
		GameController.pushTransition(dialog);
	}
}
