package unnamed;

/**
 * The opponent's play in a tournament match: picks hook, power and position for its next ball
 * from the pins still standing. The later the match in the tournament, the smaller its error.
 */
public final class MoveState {

	/** Tournament index 0..19 of the match. */
	public int matchIndex = 0;

	/**
	 * Fills out[0] hook (-4096..4096), out[1] power (0..4096) and out[2] position (0..4096), the
	 * ranges of the player's wheels. The same index, result and standing pins give the same ball.
	 */
	public final void chooseBall(int lastResult, int[] out) {
		DeviceEntry[] entries = Device.slots();
		int mask = 0;
		int front = -1;
		for (int i = 0; i < 10; i++) {
			if (entries[i].active) {
				mask |= 1 << i;
				// the pin nearest the bowler has the largest z offset
				if (front < 0 || Device.pinSpots[i << 1] > Device.pinSpots[front << 1]) {
					front = i;
				}
			}
		}

		// x where the ball reaches the pins; a full rack is played into the pocket beside the head pin
		int target = 30516;
		if (front >= 0) {
			target += Device.pinSpots[(front << 1) + 1];
		}
		if (mask == 1023) {
			// 3100 to the right of the front pin.
			target += 3100;
		}

		// A fixed seed from the inputs, so a replay gives the same ball.
		int seed = matchIndex * 7919 + mask * 31 + lastResult * 131;
		seed = seed * 1103515245 + 12345;
		// 20000 at match 0 down to 3850 at match 19.
		int spread = 20000 - 850 * matchIndex;
		// A uniform offset in -spread..spread.
		target += (((seed >>> 16) & 0x7FFF) * 2 * spread >> 15) - spread;
		seed = seed * 1103515245 + 12345;

		// less hook where the full hook would need a release point past the lane's edge
		out[0] = Math.min(1024 + 64 * matchIndex, (52020 - target) / 7);
		out[1] = Math.max(0, Math.min(4096, 1024 + 128 * matchIndex + (((seed >>> 16) & 0x7FFF) >> 5) - 512));
		// recalcLayout: the ball starts at 9012 + position * 43008 / 4096 and hooks by 7 * hook
		out[2] = Math.max(0, Math.min(4096, (int)(((long)(target + 7 * out[0] - 9012) << 12) / 43008)));
	}
}
