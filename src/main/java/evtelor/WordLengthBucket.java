package evtelor;

/**
 * The words of one length in a mode 6 level: how many there are, how many must be found and how
 * many are, and the slots placed by hints on the word chosen for the length.
 */
public class WordLengthBucket {

   public int length;

   /** Position among the lengths in the order they first appear in the word list. */
   public int index;

   public int total;

   /** How many words of this length the level asks for. */
   public int expected;

   public int solvedCount;

   /** Word the hints are placing letters on, or -1. */
   public int matchedWordIndex = -1;

   /** First slot of the matched word that holds no placed letter. */
   public int nextSlot;

   /** Last solved word of this length, as shown. */
   public String sampleText;

   public String matchedText;

   /** Which slots of the matched word hold a placed letter. */
   public boolean[] filled;
}
