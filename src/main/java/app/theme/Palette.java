package app.theme;

/**
 * Text ids of the unit names the hint prices count in (the YYY and ZZZ of a cost template, see
 * app.screen.BaseGameView.checkCost). Each reads the same text as the field named beside it.
 */
public abstract class Palette {
	public static int PAINT_COLOR = 689; // gridpuzzle.GridPuzzleStrings.CELL_LABEL
	public static int TEXT_COLOR = 724; // wordpuzzle.WordPuzzleStrings.WORD_LABEL
}
