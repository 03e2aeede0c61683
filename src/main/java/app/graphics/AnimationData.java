package app.graphics;

import java.util.ArrayList;

/**
 * Frame layouts of the scene animations, each a list of KeyInfo entries laid out on a
 * 2048-pixel square: code = width, x = height, y = left offset, size = top offset and type =
 * reveal kind (0 whole, 1 grows up from the bottom, 2 and 4 grow down from the top, 3 grows right
 * from the left edge).
 */
public class AnimationData {
	/**
	 * "countdown1", the hangman drawing: entries 0 to 8 are the frames 000 to 008 (ground,
	 * post, beam, rope, head, body, arms, legs), entries 9 to 13 the end frames F01 to F05, which
	 * all sit on the head.
	 */
	private static final int[][] COUNTDOWN1 = {
			{1400, 120, 300, 1800, 0},
			{120, 1600, 500, 200, 1},
			{900, 100, 500, 200, 3},
			{40, 250, 1280, 300, 2},
			{300, 300, 1150, 550, 0},
			{60, 500, 1270, 850, 2},
			{250, 250, 1050, 900, 4},
			{250, 250, 1300, 900, 4},
			{400, 400, 1100, 1350, 2},
			{300, 300, 1150, 550, 0},
			{300, 300, 1150, 550, 0},
			{300, 300, 1150, 550, 0},
			{300, 300, 1150, 550, 0},
			{300, 300, 1150, 550, 0},
	};

	/**
	 * @return the frames of the named animation, empty for an unknown name
	 */
	public ArrayList getFrames(String name) {
		ArrayList frames = new ArrayList();
		if (name.equals("countdown1")) {
			for (int[] row : COUNTDOWN1) {
				KeyInfo frame = new KeyInfo();
				frame.code = row[0];
				frame.x = row[1];
				frame.y = row[2];
				frame.size = row[3];
				frame.type = row[4];
				frames.add(frame);
			}
		}
		return frames;
	}
}
