package jigsaw.words;

import java.util.ArrayList;
import java.util.Collections;

import app.crossword.grid.GameSettings;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;
import app.puzzle.words.WordIndexSource;
import jigsaw.JigsawGame;

/**
 * Word source of the jigsaw: the board is cut into square pieces of the game's piece size; once
 * the board is made, the game's start pieces are picked (they stay in their home slots, locked)
 * and the other pieces are shuffled over the other slots.
 */
public class JigsawWordSource extends WordIndexSource {
	private final JigsawGame game;

	public JigsawWordSource(Dictionary dictionary, JigsawGame game) {
		super(dictionary, game, PuzzleType.JIGSAW);
		this.game = game;
	}

	/**
	 * Sets the board's jigsaw positions (the start pieces, at least two pieces left loose) and
	 * rotations (for each slot in row-major order, the piece shown there).
	 */
	@Override
	public void initialize(PuzzleGrid grid, GameSettings settings) {
		super.initialize(grid, settings);
		int pieceSize = game.getPieceSize();
		int slots = (game.getCols() / pieceSize) * (game.getRows() / pieceSize);
		int given = Math.max(0, Math.min(game.getStartPieces(), slots - 2));
		ArrayList<Short> pieces = new ArrayList<Short>();
		for (int i = 0; i < slots; i++) {
			pieces.add((short) i);
		}
		Collections.shuffle(pieces, random);
		short[] positions = new short[given];
		short[] rotations = new short[slots];
		for (int i = 0; i < given; i++) {
			positions[i] = pieces.get(i);
			rotations[positions[i]] = positions[i];
		}
		// The loose pieces, shuffled again, fill the free slots in order.
		ArrayList<Short> loose = new ArrayList<Short>(pieces.subList(given, slots));
		ArrayList<Short> free = new ArrayList<Short>(loose);
		Collections.sort(free);
		Collections.shuffle(loose, random);
		for (int i = 0; i < free.size(); i++) {
			rotations[free.get(i)] = loose.get(i);
		}
		grid.setJigsawPositions(positions);
		grid.setJigsawRotations(rotations);
	}
}
