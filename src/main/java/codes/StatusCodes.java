/*
 * Holds two sets of mutable static int ids. The numbered fields stay 0 until an initializer
 * assigns them. The named text ids get their values here, run from 693 to 715, and are not final,
 * so code elsewhere can reassign them. Several names share one value.
 */
package codes;

/**
 * It is abstract and has only statics, so it only groups these ids and cannot be instantiated
 * itself.
 */
public abstract class StatusCodes {
	
	/**
	 * Consecutive values 693 through 714, set by ConstantInitializer.initConstants; the fields are
	 * mutable statics, not constants, so switch case labels cannot use them.
	 */
	public static int id693;
	public static int id694;
	public static int id695;
	public static int id696;
	public static int id697;
	public static int id698;
	public static int id699;
	public static int id700;
	public static int id701;
	public static int id702;
	public static int id703;
	public static int id704;
	public static int id705;
	public static int id706;
	public static int id707;
	public static int id708;
	public static int id709;
	public static int id710;
	public static int id711;
	public static int id712;
	public static int id713;
	public static int id714;

	// Text ids read through AppHost.instance.getString(int).
	public static int ARRANGE_LABEL = 693;
	public static int BACKGROUND_COLOR = 694;
	public static int CHECK_WORDS_ENABLED = 695;
	public static int HIGHLIGHT_COLOR = 696;
	public static int JIGSAW_PIECE_SIZE = 697;
	/**
	 * JIGSAW_PIECE_SIZE, PIECE_SIZE_LABEL and PIECE_SIZE all hold 697, so each of them fetches the
	 * same text.
	 */
	public static int PIECE_SIZE_LABEL = 697;
	public static int PIECE_SIZE = 697;
	public static int NUM_OF_START_PIECES = 698;
	/**
	 * Shares 698 with NUM_OF_START_PIECES.
	 */
	public static int START_PIECES = 698;
	public static int OFF_GRID_PIECES_LIST_ENABLED = 699;
	public static int PIECES_LABEL = 700;
	public static int SWAP_ON_SECOND_SELECT = 701;
	public static int TEXT_COLOR = 702;
	public static int TUTORIAL_INTRO = 703;
	public static int TUTORIAL_PIVOT = 704;
	public static int TUTORIAL_SELECT_FOURTH = 705;
	public static int TUTORIAL_SELECT_SECOND = 706;
	public static int TUTORIAL_SELECT_SIXTH_1 = 707;
	public static int TUTORIAL_SELECT_SIXTH_2 = 708;
	public static int TUTORIAL_SELECT_THIRD = 709;
	public static int TUTORIAL_SLIDE_FOURTH = 710;
	public static int TUTORIAL_TERM = 711;
	public static int TUTORIAL_WELCOME_1 = 712;
	public static int TUTORIAL_WELCOME_2 = 713;
	public static int TUTORIAL_WELCOME_3 = 714;
	/**
	 * 715 lies one past the last numbered field, id714.
	 */
	public static int VIEW_TITLE = 715;
}
