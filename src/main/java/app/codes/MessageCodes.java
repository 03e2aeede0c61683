/*
 * Declares two blocks of mutable static int codes: numbered id fields with no initializer, which
 * read as zero until something assigns them, and named text ids given literal starting values. No
 * field is final, so any class can reassign a code and every reader then sees the new value.
 */
package app.codes;

/**
 * ConstantInitializer.initConstants numbers the id fields 657 to 692, one unbroken range of 36.
 * The named fields after them are text ids read through AppHost.instance.getString(int).
 */
public abstract class MessageCodes {
  /**
   * Source order starts at 683 and runs to 692, with 657 to 682 following after, so declaration
   * order does not match numeric order.
   */
  public static int id683;

  public static int id684;

  public static int id685;

  public static int id686;

  public static int id687;

  public static int id688;

  public static int id689;

  public static int id690;

  public static int id691;

  public static int id692;

  public static int id657;

  public static int id658;

  public static int id659;

  public static int id660;

  public static int id661;

  public static int id662;

  public static int id663;

  public static int id664;

  public static int id665;

  public static int id666;

  public static int id667;

  public static int id668;

  public static int id669;

  public static int id670;

  public static int id671;

  public static int id672;

  public static int id673;

  public static int id674;

  public static int id675;

  public static int id676;

  public static int id677;

  public static int id678;

  public static int id679;

  public static int id680;

  public static int id681;

  public static int id682;

  /**
   * The named ids take consecutive values from 657 in alphabetical name order with no gaps; each
   * is its own literal, so a name added in the middle needs the values after it renumbered by hand
   * to keep that order.
   */
  public static int CHECK_WORD_TEXT = 657;
  public static int CODEWORD_VIEW = 658;
  public static int FINAL_CHECK_TEXT_1 = 659;
  public static int FINAL_CHECK_TEXT_2 = 660;
  public static int FINAL_WORD_TEXT_1 = 661;
  public static int FINAL_WORD_TEXT_2 = 662;
  public static int INTRO_TILES_TEXT_1 = 663;
  public static int INTRO_TILES_TEXT_2 = 664;
  public static int INTRO_WORDS_TEXT_1 = 665;
  public static int INTRO_WORDS_TEXT_2 = 666;
  public static int INTRO_WORDS_TEXT_3 = 667;
  public static int LETTER_CORRECT = 668;
  public static int PLACE_FIRST_TEXT_1 = 669;
  public static int PLACE_FIRST_TEXT_2 = 670;
  public static int POPUP_MENU = 671;
  public static int POPUP_TEXT = 672;
  public static int PUZZLE_COMPLETE = 673;
  public static int SECOND_WORD_TEXT_1 = 674;
  public static int SECOND_WORD_TEXT_2 = 675;
  public static int START_TEXT_1 = 676;
  public static int START_TEXT_2 = 677;
  public static int START_TEXT_3 = 678;
  public static int SWAP_FIRST_POINTER_TEXT = 679;
  public static int SWAP_FIRST_TEXT_2 = 680;
  public static int SWAP_FIRST_TEXT_3 = 681;
  public static int SWAP_FIRST_TOUCH_TEXT = 682;
  /**
   * The named values end at 685, so 686 to 692 of the numbered range have no named counterpart
   * here.
   */
  public static int TUTORIAL_END_TEXT_1 = 683;
  public static int TUTORIAL_END_TEXT_2 = 684;
  public static int TUTORIAL_END_TEXT_3 = 685;
}
