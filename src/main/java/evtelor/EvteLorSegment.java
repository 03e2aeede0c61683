/*
 * Holds the play state of one puzzle level: the letters, the words to find, the player's letter
 * placements and which words are solved, all read from the session's current challenge entry. Two
 * modes get extra handling. Mode 4 places words on a row/column grid, so a crossing word can fill
 * a cell. Mode 6 groups words into buckets by length: the player fills a length slot, and the code
 * picks which word of that length it becomes. Solving a word by placements, hints or reveals goes
 * through revealWordLetters, which flags it, pays the reward, drops its placements and refreshes
 * letter counts and the suggested placement. State changes are written back to the board entry
 * through its setters, and the screen's state is marked modified.
 */
package evtelor;

import app.book.BodyBase;
import app.book.CurrencyWallet;
import app.book.GameSession;
import app.book.PageItem;
import app.game.WordListScreen;
import app.survey.PointAnswer;
import dictionary.Record;
import dictionary.WordEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Core game state for a Word Connect puzzle session. Manages the active word grid, player
 * placements, hint logic, and completion tracking for a single level play session.
 */
public class EvteLorSegment {

   /**
    * One count per position in letters: how often that position's character occurs in unsolved
    * words. It stays null until initLetterCounts or getLetterCounts creates it.
    */
   private int[] letterCounts;

   private Random rng;

   /**
    * Number of buckets buildBuckets has created, which is also the next bucket index it hands out.
    */
   private int bucketCount;

   /**
    * Buckets indexed directly by word length, null for lengths no word has. The array is sized
    * letters.length() + 1, so no word may be longer than the letter set.
    */
   private WordLengthBucket[] lengthBuckets;

   /**
    * The non-null entries of lengthBuckets, shortest first, sharing the same objects. In mode 6, a
    * word index passed to resolvePlacement or canPlaceLetter is a position in this array; outside
    * mode 6 it stays null.
    */
   private WordLengthBucket[] activeBuckets;

   /**
    * When true, a bucket counts as done only at its full total; otherwise reaching its expected
    * count is enough.
    */
   private boolean strictMode;

   private CurrencyWallet scoreManager;

   private PageItem screen;

   private WordEntry board;

   private String letters;

   private int gameMode;

   private int levelNumber;

   private String[] words;

   private String[] clues;

   private String[] displayWords;

   private String[] clueLabels;

   /**
    * Record objects in which amount is the word index, level the letter position inside the word
    * and mode the position in letters. The list is written back to the board through setSubItems
    * when entries are removed.
    */
   private ArrayList placements;

   private int longestWordLength;

   private int penultimateLength;

   /**
    * Grid start of each word in mode 4. A flagged position runs along the column index, an
    * unflagged one along the row index.
    */
   private PointAnswer[] cellPositions;

   private int rowCount;

   private int columnCount;

   /**
    * Placement used when placeLetter gets word index -1. It is recomputed after each change and
    * may be null.
    */
   private Record suggestedPlacement;

   private boolean hintsEnabled;

   private boolean solved;

   /**
    * Reads every puzzle value from the session's current challenge after resolving it against the
    * session's alphabet. The callback must be a PageItem, and at least two words are needed, since
    * the second-to-last word is read.
    */
   public EvteLorSegment(BodyBase gameSession, GameSession boardCallback) {

      rng = new Random();
      bucketCount = 0;
      lengthBuckets = null;
      activeBuckets = null;
      strictMode = false;
      scoreManager = CurrencyWallet.getInstance();
      screen = (PageItem)boardCallback;
      board = (WordEntry)gameSession.getCurrentChallenge();
      board.resolve(gameSession.getAlphabet());
      letters = board.getHeadword();
      gameMode = board.getStatus();
      levelNumber = board.getFlags();
      words = board.getResolvedForms();
      clues = board.getResolvedAlts();
      displayWords = board.getResolvedVariants();
      clueLabels = board.getResolvedAltVariants();
      placements = board.getSubItems();

      // Taking lengths from the last two words treats the list as ordered by length. Mode 4
      // rescans for the longest, and mode 6 recomputes the second length from the buckets.
      longestWordLength = words[words.length - 1].length();
      penultimateLength = words[words.length - 2].length();

      //
      // Mode-specific initialization: mode 4 lays the words out on a grid and restores cell
      // positions and row/column counts, while mode 6 groups the words into buckets by length
      // and checks whether the solved counts already reach the encoded targets.
      //

      if (gameMode == 4) {
         cellPositions = board.getSubEntries();
         rowCount = board.getRank2();
         columnCount = board.getScore2();

         for (String word : words) {
            if (word.length() > longestWordLength) {
               longestWordLength = word.length();
            }
         }
      } else if (gameMode == 6) {
         bucketCount = 0;

         // One target count per active bucket, in increasing length order.
         byte[] encodedTargets = board.getLimits();

         lengthBuckets = new WordLengthBucket[letters.length() + 1];

         buildBuckets();

         // Compacts the non-null length buckets, shortest first.
         activeBuckets = new WordLengthBucket[bucketCount];

         int activeIndex = 0;

         for (int idx = 0; idx < lengthBuckets.length; idx++) {
            if (lengthBuckets[idx] != null) {
               activeBuckets[activeIndex] = lengthBuckets[idx];
               ++activeIndex;
            }
         }

         boolean targetsMet = true;

         // Targets overwrite the expected counts, which buildBuckets set to each bucket's total;
         // buckets past the end of the targets keep their total. Strict mode starts on only when
         // every targeted bucket already has its target solved, so targets {2, 1} with solved
         // counts {2, 0} leave it off.
         for (int bIdx = 0; bIdx < encodedTargets.length; bIdx++) {
            if (bIdx >= activeBuckets.length) {
               break;
            }

            WordLengthBucket currentBucket = activeBuckets[bIdx];
            byte targetCount = encodedTargets[bIdx];
            currentBucket.expected = targetCount;

            if (currentBucket.solvedCount < targetCount) {
               targetsMet = false;
            }
         }

         strictMode = targetsMet;

         // Second-longest distinct length, or 0 when there is a single bucket.
         penultimateLength = activeBuckets.length > 1 ? activeBuckets[activeBuckets.length - 2].length : 0;
      }

      // Totals are written after strictMode is settled, because in mode 6 both counts depend on
      // it.
      board.setColumn(countTotalLetters());
      board.setLine(countRevealedLetters());

      suggestedPlacement = findSuggestion();
      // Hint mode and solved state are restored from flags stored on the board.
      hintsEnabled = board.isMarked();
      solved = board.isHidden();
   }


   /**
    * Maps a letter of a word to a position in letters. A character repeated in the word takes the
    * last matching position of letters at its last occurrence, and the first matching position
    * everywhere else. With letters ABBC and word ABB, index 1 gives 1 and index 2 gives 2.
    */
   private int letterIndexFor(String word, int idx) {
      char ch = word.charAt(idx);
      int primaryIdx = letters.indexOf(ch);

      if (word.indexOf(ch) != word.lastIndexOf(ch) &&
            idx == word.lastIndexOf(ch)) {
         return letters.lastIndexOf(ch);
      }
      return primaryIdx;
   }


   /**
    * True when the cell at idx of the word is already covered by a solved word running the other
    * way; unsolved crossing words are ignored. It relies on cellPositions, which is set only in
    * mode 4.
    */
   private boolean isCellBlocked(int wordIndex, int idx) {
      PointAnswer pos = cellPositions[wordIndex];
      boolean isVertical = pos.isFlagged();
      int checkRow = pos.getRow() + (isVertical ? 0 : idx);
      int checkCol = pos.getColumn() + (isVertical ? idx : 0);
      for (int k = 0; k < words.length; ++k) {
         if (!board.isFlagged(k)) continue;
         String solvedWord = words[k];
         PointAnswer solvedPos = cellPositions[k];
         if (pos.isFlagged() == solvedPos.isFlagged()) continue;
         if (solvedPos.isFlagged()) {
            if (checkRow != solvedPos.getRow() || checkCol < solvedPos.getColumn() || checkCol >= solvedPos.getColumn() + solvedWord.length()) continue;
            return true;
         }
         if (checkCol != solvedPos.getColumn() || checkRow < solvedPos.getRow() || checkRow >= solvedPos.getRow() + solvedWord.length()) continue;
         return true;
      }
      return false;
   }


   /**
    * Clears each bucket's match and filled slots. If asked, it then replays the placements: each
    * one marks its slot filled in the bucket of its word's length and makes that word the bucket's
    * match, so the last placement of a given length wins. After each replayed placement, nextSlot
    * becomes the first slot still empty.
    */
   private void rebuildBuckets(boolean buildNextSlot) {
      for (int i = 0; i < activeBuckets.length; ++i) {
         WordLengthBucket bucket = activeBuckets[i];
         bucket.matchedText = null;
         bucket.matchedWordIndex = -1;
         bucket.nextSlot = 0;
         bucket.filled = new boolean[bucket.length];
      }
      if (buildNextSlot) {
         for (int p = 0; p < placements.size(); ++p) {
            Record pl = (Record)placements.get(p);
            String w = words[pl.amount];
            WordLengthBucket bucket = lengthBuckets[w.length()];
            bucket.matchedText = w;
            bucket.matchedWordIndex = pl.amount;
            bucket.filled[pl.level] = true;
            for (int i = 0; i < bucket.filled.length; ++i) {
               if (bucket.filled[i]) continue;
               bucket.nextSlot = i;
               break;
            }
         }
      }
   }


   /**
    * Drops the placements on a word that was just solved. In mode 6, if the word had none,
    * placements on other words of the same length are also dropped, but only when each of their
    * letters equals the solved word's letter at that slot. Those letters are read from the first
    * such placement's word. For example, solving CAT removes placements at slots 0 and 1 of CAR,
    * but keeps them all if one sits at slot 2.
    */
   private void clearWordPlacements(int wordIndex) {
      ArrayList<Record> buf = new ArrayList<>();
      for (Record pl : (ArrayList<Record>)placements) {
         if (pl.amount != wordIndex) continue;
         buf.add(pl);
      }

      if (buf.size() == 0 &&
            gameMode == 6) {
         String selectedWord = displayWords != null ? displayWords[wordIndex] : null;
         if (selectedWord == null) {
            selectedWord = words[wordIndex];
         }
         int n = selectedWord.length();
         ArrayList<Record> otherContained = new ArrayList<>();

         for (Record pl : (ArrayList<Record>)placements) {
            if (words[pl.amount].length() != n) continue;
            otherContained.add(pl);
         }

         if (otherContained.size() > 0) {
            int messyIdx = otherContained.get(0).amount;
            String messyWordN = displayWords != null ? displayWords[messyIdx] : null;
            if (messyWordN == null) {
               messyWordN = words[messyIdx];
            }
            boolean foundDivergent = false;

            for (Record keptPl : otherContained) {
               if (selectedWord.charAt(keptPl.level) != messyWordN.charAt(keptPl.level)) {
                  foundDivergent = true;
                  break;
               }
            }

            // placements of the same length are dropped only when they all fit the solved word
            if (!foundDivergent) {
               buf.addAll(otherContained);
            }
         }
      }

      // Writes the list back only when something was removed.
      if (buf.size() > 0) {
         placements.removeAll(buf);

         board.setSubItems(placements);
      }
   }


   /**
    * Picks unsolved words of one length by comparing their rank with the board's level value.
    * Ranks 10 to 20 are flagged and lowered by 10. Unflagged words ranked at or below the level go
    * straight in; flagged ones go to a fallback list. Above the level, only words sharing the
    * lowest such rank are kept, unflagged ahead of flagged. The fallbacks are used, in that order,
    * only if the first group is empty. With level 2 and ranks 5, 13, 4, the kept rank becomes 3
    * and the result is the second word.
    */
   private void collectCandidates(ArrayList candidates, int length) {
      ArrayList<Integer> candDo = new ArrayList<>();
      ArrayList<Integer> candMaybe = new ArrayList<>();
      ArrayList<Integer> candLow = new ArrayList<>();
      byte place = board.getLevel3();
      byte[] ranks = board.getExtras();
      int lastRank = 100;

      boolean flagged;
      for (int i = 0; i < words.length; ++i) {
         if (words[i].length() != length) continue;
         if (board.isFlagged(i)) continue;

         // ranks from 10 to 20 mark flagged words, shifted down by 10
         int rank = ranks[i];
         flagged = rank >= 10 && rank <= 20;
         int effectiveRank = flagged ? rank - 10 : rank;
         if (place < effectiveRank) {
            // A lower rank above the level restarts both above-level lists; a higher one is
            // skipped.
            if (effectiveRank < lastRank) {
               candMaybe.clear();
               candDo.clear();
               lastRank = effectiveRank;
            } else if (effectiveRank > lastRank) continue;
            if (flagged) {
               candDo.add(i);
               continue;
            }
            candMaybe.add(i);
            continue;
         }
         if (flagged) {
            candLow.add(i);
            continue;
         }
         candidates.add(i);
      }

      if (candidates.size() == 0) {
         if (candLow.size() > 0) {
            candidates.addAll(candLow);
         } else if (candMaybe.size() > 0) {
            candidates.addAll(candMaybe);
         } else {
            candidates.addAll(candDo);
         }
      }
   }


   /**
    * Chooses the words a hint or suggestion may target in mode 6. A bucket needs filling when it
    * is below its expected count or, in strict mode, below its total. Buckets still under their
    * expected count are preferred over those only short of their total. Among several buckets the
    * pick is random, after first narrowing to the lowest next empty slot when preferOpen is set. A
    * bucket already matched to a word yields just that word; otherwise collectCandidates supplies
    * the choices. Nothing is added when no bucket needs filling.
    */
   private void collectHintCandidates(ArrayList result, boolean preferOpen) {
      // With preferOpen false the placements are not replayed, so every match is cleared and the
      // choice always goes through collectCandidates.
      rebuildBuckets(preferOpen);

      ArrayList<Integer> keepFill = new ArrayList<>();
      ArrayList<Integer> keepSolved = new ArrayList<>();

      for (int li = 0; li < activeBuckets.length; ++li) {
         WordLengthBucket bay = activeBuckets[li];
         boolean needsFill = strictMode ? bay.solvedCount != bay.total : bay.solvedCount < bay.expected;

         if (!needsFill) continue;

         if (bay.solvedCount >= bay.expected) {
            keepSolved.add(bay.length);
         } else {
            keepFill.add(bay.length);
         }
      }

      if (keepFill.size() <= 0) {
         keepFill = keepSolved;
      }

      if (keepFill.size() == 0) return;

      int targetStartLen;
      if (keepFill.size() == 1) {
         targetStartLen = keepFill.get(0);
      } else {
         if (preferOpen) {
            int filterIdx = Integer.MAX_VALUE;

            int i;
            for (i = 0; i < keepFill.size(); ++i) {
               targetStartLen = keepFill.get(i);
               int ni = lengthBuckets[targetStartLen].nextSlot;
               if (ni >= filterIdx) continue;
               filterIdx = ni;
            }

            ArrayList<Integer> narrowed = new ArrayList<>();

            for (i = 0; i < keepFill.size(); ++i) {
               int candidate = keepFill.get(i);
               if (lengthBuckets[candidate].nextSlot != filterIdx) continue;
               narrowed.add(candidate);
            }

            keepFill = narrowed;
         }

         targetStartLen = keepFill.get(rng.nextInt(keepFill.size()));
      }

      int matched = lengthBuckets[targetStartLen].matchedWordIndex;

      if (matched != -1) {
         result.add(matched);
      } else {
         collectCandidates(result, targetStartLen);
      }
   }


   /**
    * Lists every solved word with its display text, falling back to the plain word, together with
    * its variant from the board.
    */
   public ArrayList getDisplayHints() {
      ArrayList<WordListScreen.WordEntry> togglesMap = new ArrayList<>();
      for (int i = 0; i < words.length; ++i) {
         if (!board.isFlagged(i)) continue;
         togglesMap.add(new WordListScreen.WordEntry(displayWords != null ? displayWords[i] : words[i], board.getVariant(i)));
      }
      return togglesMap;
   }


   public int getLevelNumber() {
      return levelNumber;
   }


   /**
    * Returns the placement for a slot, or null if the slot is already taken. Outside mode 6,
    * wordIndex names a word. In mode 6 it names an active bucket, and a slot counts as taken when
    * any word of that length has a placement there. The word is the bucket's matched one or a
    * random candidate, which then becomes the match; at least one candidate must exist, since
    * Random.nextInt rejects a bound of 0.
    */
   public Record resolvePlacement(int wordIndex, int letterIndex) {
      Record pl;

      for (int p = 0; p < placements.size(); ++p) {
         if ((gameMode == 6 ? words[((Record)placements.get(p)).amount].length() != activeBuckets[wordIndex].length : ((Record)placements.get(p)).amount != wordIndex) || ((Record)placements.get(p)).level != letterIndex) continue;
         return null;
      }

      if (gameMode == 6) {
         rebuildBuckets(true);

         int targetLen = activeBuckets[wordIndex].length;
         int target = lengthBuckets[targetLen].matchedWordIndex;

         if (target == -1) {
            ArrayList<Integer> cands = new ArrayList<>();
            collectCandidates(cands, targetLen);
            target = cands.get(rng.nextInt(cands.size()));
         }

         WordLengthBucket bay = activeBuckets[wordIndex];
         bay.matchedWordIndex = target;
         bay.matchedText = words[target];

         pl = new Record(target, letterIndex);
      } else {
         pl = new Record(wordIndex, letterIndex);
      }

      return pl;
   }


   public String getWordText(int wordIndex) {
      return board.getVariant(wordIndex);
   }


   public String[] getDisplayWords() {
      return displayWords;
   }


   public int getWordLength(int wordIndex) {
      return words[wordIndex].length();
   }


   public String[] getWords() {
      return words;
   }


   /**
    * Places a letter at a chosen slot, or at the current suggestion when wordIndex is -1, and
    * returns it, or null if nothing can be placed. When a word is completed outside mode 6,
    * letters are recounted, so letterCounts must already exist. The suggestion is recomputed
    * afterwards.
    */
   public Record placeLetter(int wordIndex, int letterIndex) {
      Record pl;

      if (wordIndex != -1) {
         pl = resolvePlacement(wordIndex, letterIndex);
      } else {
         pl = suggestedPlacement;
      }

      if (pl == null) {
         return null;
      }

      // Stores which position in letters this letter comes from.
      pl.mode = (byte)letterIndexFor(words[pl.amount], pl.level);
      placements.add(pl);
      screen.getState().setModified(true);

      boolean completed = tryCompleteWord(pl.amount);

      if (gameMode != 6 && completed) {
         recountLetters();
      }

      refreshSuggestion();
      return pl;
   }


   /**
    * Solves one word chosen at random and returns its index, or -1 when none qualifies. Outside
    * mode 6 any unsolved word is eligible; in mode 6 the word comes from collectHintCandidates
    * without replaying placements.
    */
   public int revealRandomHint() {
      ArrayList<Integer> eligible = new ArrayList<>();

      if (gameMode == 6) {
         collectHintCandidates(eligible, false);
      } else {
         for (int i = 0; i < words.length; ++i) {
            if (board.isFlagged(i)) continue;
            eligible.add(i);
         }
      }

      if (eligible.size() == 0) {
         return -1;
      }

      int chosen = eligible.get(rng.nextInt(eligible.size()));
      revealWordLetters(chosen);

      // On the grid, the newly solved word may fill the last open cells of crossing words, which
      // are then solved too.
      if (gameMode == 4) {
         countCompletedWords();
      }

      refreshSuggestion();
      return chosen;
   }


   /**
    * Fills every open slot of the letter with the most open slots across unsolved words and
    * returns those placements; ties are broken at random. With letters CAT and unsolved words CAT
    * and AT, A and T each have two open slots, so each is chosen with equal odds. Returns null in
    * mode 6 or when no slot is open.
    */
   public ArrayList revealBestLetters() {
      if (gameMode == 6) return null;

      int alphaLen = letters.length();
      ArrayList<Record>[] slotGroups = new ArrayList[alphaLen];

      for (int li = 0; li < alphaLen; ++li) {
         // Only the first position of each distinct character gets a group, and indexOf below
         // always lands on that position.
         if (li != letters.indexOf(letters.charAt(li))) continue;
         slotGroups[li] = new ArrayList<>();
      }

      for (int i = 0; i < words.length; ++i) {
         if (board.isFlagged(i)) continue;

         String w = words[i];
         for (int k = 0; k < w.length(); ++k) {
            boolean placed = false;

            for (int p = 0; p < placements.size(); ++p) {
               if (((Record)placements.get(p)).amount != i || ((Record)placements.get(p)).level != k) continue;
               placed = true;
               break;
            }

            // On the grid, a cell already covered by a solved crossing word is not open.
            if (placed || gameMode == 4 && isCellBlocked(i, k)) continue;

            int charIdx = letters.indexOf(w.charAt(k));
            slotGroups[charIdx].add(new Record(i, k));
         }
      }

      int bestCount = 0;
      int tieCount = 0;

      for (int c = 0; c < alphaLen; ++c) {
         if (slotGroups[c] == null) continue;
         if (slotGroups[c].size() > bestCount) {
            bestCount = slotGroups[c].size();
            tieCount = 1;
            continue;
         }
         if (slotGroups[c].size() != bestCount) continue;
         ++tieCount;
      }

      if (bestCount == 0) return null;

      ArrayList revealed = null;
      int pick = rng.nextInt(tieCount);

      for (int c = 0; c < alphaLen; ++c) {
         if (slotGroups[c] == null || slotGroups[c].size() != bestCount) continue;
         if (pick == 0) {
            revealed = slotGroups[c];
            break;
         }
         --pick;
      }

      // Letters are recounted once at the end if any of the placements completed a word.
      boolean changed = false;
      Iterator iter = revealed.iterator();

      while (iter.hasNext()) {
         Record pl = (Record)iter.next();
         pl.mode = (byte)letterIndexFor(words[pl.amount], pl.level);
         placements.add(pl);
         boolean completed = tryCompleteWord(pl.amount);
         if (!changed && !completed) continue;
         changed = true;
      }

      if (changed) {
         recountLetters();
      }

      screen.getState().setModified(true);
      refreshSuggestion();

      return revealed;
   }


   /**
    * Mode 6 only: gives each active bucket the first letter of a word. A matched bucket gets slot
    * 0 of its matched word unless that is already placed; an unmatched bucket that still needs
    * words gets a random candidate. The matches come from the last bucket rebuild, which
    * refreshSuggestion runs just before calling this. Returns the new placements, or null when
    * there are none.
    */
   public ArrayList collectTargetHints() {
      if (gameMode != 6) return null;

      ArrayList<Record> candidates = new ArrayList<>();

      for (int i = 0; i < activeBuckets.length; ++i) {
         WordLengthBucket bay = activeBuckets[i];
         if (bay.matchedWordIndex != -1) {
            boolean found = false;

            for (int pi = 0; pi < placements.size(); ++pi) {
               Record pl = (Record)placements.get(pi);
               if (pl.amount != bay.matchedWordIndex || pl.level != 0) continue;
               found = true;
               break;
            }

            if (found) continue;

            candidates.add(new Record(bay.matchedWordIndex, 0));
            continue;
         }

         boolean needsMore = strictMode ? bay.solvedCount < bay.total : bay.solvedCount < bay.expected;
         if (!needsMore) continue;

         ArrayList<Integer> cands = new ArrayList<>();
         collectCandidates(cands, bay.length);
         int chosen = cands.get(rng.nextInt(cands.size()));
         candidates.add(new Record(chosen, 0));
      }

      if (candidates.size() > 0) {
         Iterator iter = candidates.iterator();
         boolean changed = false;

         while (iter.hasNext()) {
            Record pl = (Record)iter.next();
            pl.mode = (byte)letterIndexFor(words[pl.amount], pl.level);

            placements.add(pl);

            boolean completed = tryCompleteWord(pl.amount);
            if (!changed && !completed) continue;
            changed = true;
         }

         if (changed) {
            recountLetters();
         }

         screen.getState().setModified(true);
         // Sets the suggestion directly rather than through refreshSuggestion, which calls back
         // into this method when hints are on.
         suggestedPlacement = findSuggestion();

         return candidates;
      }

      return null;
   }


   public boolean getHintsEnabled() {
      return hintsEnabled;
   }


   public boolean isWordRevealed(int wordIndex) {
      return board.isFlaggedAlt(wordIndex);
   }


   /**
    * In mode 6, checks every bucket against its total in strict mode or its expected count
    * otherwise; other modes require every word to be solved.
    */
   public boolean isComplete() {
      if (gameMode == 6) {
         if (strictMode) {
            for (int i = 0; i < activeBuckets.length; ++i) {
               WordLengthBucket bay = activeBuckets[i];
               if (bay.solvedCount < bay.total) return false;
            }
         } else {
            for (int i = 0; i < activeBuckets.length; ++i) {
               WordLengthBucket bay = activeBuckets[i];
               if (bay.solvedCount < bay.expected) return false;
            }
         }

         return true;
      }

      if (countRevealedLetters() != getWords().length) {
         return false;
      }
      return true;
   }


   public boolean getStrictMode() {
      return strictMode;
   }


   public boolean getSolved() {
      return solved;
   }


   /**
    * Outside mode 6, the slot must belong to an unsolved word and be empty. In mode 6, wordIndex
    * is an active bucket index: the bucket must still need words, and no word of its length may
    * hold a placement at that slot.
    */
   public boolean canPlaceLetter(int wordIndex, int letterIndex) {
      if (gameMode != 6) {
         if (board.isFlagged(wordIndex)) {
            return false;
         }
         for (int p = 0; p < placements.size(); ++p) {
            if (((Record)placements.get(p)).amount != wordIndex || ((Record)placements.get(p)).level != letterIndex) continue;
            return false;
         }
      } else {
         WordLengthBucket bay = activeBuckets[wordIndex];

         if (strictMode) {
            if (bay.solvedCount >= bay.total) {
               return false;
            }
         } else if (bay.solvedCount >= bay.expected) {
            return false;
         }

         for (int p = 0; p < placements.size(); ++p) {
            if (words[((Record)placements.get(p)).amount].length() != bay.length || ((Record)placements.get(p)).level != letterIndex) continue;
            return false;
         }
      }
      return true;
   }


   /**
    * Reads activeBuckets, which exists only in mode 6, and ignores both strict mode and expected
    * counts.
    */
   public boolean allBucketsFull() {
      for (int i = 0; i < activeBuckets.length; ++i) {
         WordLengthBucket bay = activeBuckets[i];
         if (bay.solvedCount < bay.total) return false;
      }
      return true;
   }


   /**
    * True when any other word running the other way, solved or not, passes through the cell at
    * offset of the given word. It reads cellPositions, so it applies to mode 4.
    */
   public boolean hasCrossing(int wordIndex, int offset) {
      PointAnswer probe = cellPositions[wordIndex];
      boolean isVertical = probe.isFlagged();
      int probeRow = probe.getRow() + (isVertical ? 0 : offset);
      int probeCol = probe.getColumn() + (isVertical ? offset : 0);
      for (int k = 0; k < cellPositions.length; ++k) {
         if (k == wordIndex) continue;
         PointAnswer placed = cellPositions[k];
         if (placed.isFlagged() == isVertical) continue;
         String wordOther = words[k];
         for (int idx = 0; idx < wordOther.length(); ++idx) {
            int pRow = placed.getRow() + (placed.isFlagged() ? 0 : idx);
            int pCol = placed.getColumn() + (placed.isFlagged() ? idx : 0);
            if (pRow != probeRow || pCol != probeCol) continue;
            return true;
         }
      }
      return false;
   }


   public boolean isWordSolved(int wordIndex) {
      return board.isFlagged(wordIndex);
   }


   /**
    * Mode 6 consults the buckets, checking bounds first because lengthBuckets only reaches
    * letters.length().
    */
   public boolean hasWordOfLength(int targetLength) {
      if (gameMode == 6) {
         return targetLength < lengthBuckets.length && lengthBuckets[targetLength] != null;
      }
      for (String w : words) {
         if (w.length() == targetLength) return true;
      }
      return false;
   }


   /**
    * Counts, for each position in letters, the occurrences of its character across unsolved words,
    * so positions holding the same letter get the same total. With letters ABBC and only ABB
    * unsolved, the counts are 1, 2, 2, 0. letterCounts must already be allocated.
    */
   public void recountLetters() {
      for (int i = 0; i < letterCounts.length; ++i) {
         letterCounts[i] = 0;
      }

      char[] chars = letters.toCharArray();

      for (int ci = 0; ci < letterCounts.length; ++ci) {
         char ch = chars[ci];
         for (int wi = 0; wi < words.length; ++wi) {
            int pos;
            String w = words[wi];
            if (board.isFlagged(wi)) continue;

            // Each match restarts the search one past it, so every occurrence is counted.
            for (pos = 0; (pos = w.indexOf(ch, pos)) != -1; ++pos) {
               ++letterCounts[ci];
            }
         }
      }
   }


   /**
    * The suggestion is computed first because in mode 6 it rebuilds the bucket matches that
    * collectTargetHints then reads.
    */
   public void refreshSuggestion() {
      suggestedPlacement = findSuggestion();

      if (hintsEnabled) {
         collectTargetHints();
      }
   }


   /**
    * revealWordLetters skips words that are already solved, but each call still refreshes the
    * suggestion.
    */
   public void revealAll() {
      for (int i = 0; i < words.length; ++i) {
         revealWordLetters(i);
      }
   }


   /**
    * Pays for all unsolved words but one, at the screen's per-word amount; with 3 unsolved and an
    * amount of 5 this earns 10. The count comes from the board's forms rather than words.
    */
   public void awardRemainingReward() {
      int remaining = board.getForms().length - board.countFlagged();
      int l2 = screen.getLevel2();

      if (remaining > 0) {
         scoreManager.earn((remaining - 1) * l2, true, "EARN", null, true, screen);
      }
   }


   /**
    * Leaves the first unsolved word, in list order, and solves all the others.
    */
   public void revealAllButOne() {
      boolean first = false;

      for (int i = 0; i < words.length; ++i) {
         if (isWordSolved(i)) continue;
         if (!first) {
            first = true;
            continue;
         }
         revealWordLetters(i);
      }
   }


   /**
    * Mode 4 only: solves each unsolved word whose every cell is covered, either by a solved
    * crossing word or by any placement on the same grid cell, whichever word that placement
    * belongs to. Returns how many words were solved. A word solved here counts as covering for
    * words checked later in the same pass.
    */
   public int countCompletedWords() {
      int completed = 0;

      for (int i = 0; i < words.length; ++i) {
         int k;
         if (board.isFlagged(i)) continue;

         String w = words[i];
         PointAnswer pos = cellPositions[i];

         // a word is complete when every cell is covered by a solved crossing word or a placement
         for (k = 0; k < w.length(); ++k) {
            int checkRow = pos.getRow() + (pos.isFlagged() ? 0 : k);
            int checkCol = pos.getColumn() + (pos.isFlagged() ? k : 0);
            boolean occupied = false;

            for (int j = 0; j < words.length; ++j) {
               if (!board.isFlagged(j)) continue;
               String solvedWord = words[j];
               PointAnswer solvedPos = cellPositions[j];
               if (pos.isFlagged() == solvedPos.isFlagged()) continue;
               if (solvedPos.isFlagged()) {
                  if (checkRow != solvedPos.getRow() || checkCol < solvedPos.getColumn() || checkCol >= solvedPos.getColumn() + solvedWord.length()) continue;
                  occupied = true;
                  break;
               }
               if (checkCol != solvedPos.getColumn() || checkRow < solvedPos.getRow() || checkRow >= solvedPos.getRow() + solvedWord.length()) continue;
               occupied = true;
               break;
            }

            if (occupied) continue;

            boolean placed = false;

            for (int p = 0; p < placements.size(); ++p) {
               Record pl = (Record)placements.get(p);
               PointAnswer plPos = cellPositions[pl.amount];
               int plRow = plPos.getRow() + (plPos.isFlagged() ? (byte)0 : pl.level);
               int plCol = plPos.getColumn() + (plPos.isFlagged() ? pl.level : (byte)0);
               if (checkRow != plRow || checkCol != plCol) continue;
               placed = true;
               break;
            }

            if (placed) continue;
            break;
         }

         // k stops early at the first uncovered cell.
         if (k < words[i].length()) continue;

         revealWordLetters(i);
         ++completed;
      }

      return completed;
   }


   /**
    * Persists the choice to the board.
    */
   public void setHintsEnabled(boolean val) {
      hintsEnabled = val;
      board.setMarked(val);
   }


   /**
    * Creates one bucket per word length when that length is first seen, numbering buckets in
    * creation order. It counts each word into total and expected, and each already solved word
    * into solvedCount, keeping the last such word as sampleText. Counts accumulate, so repeated
    * calls add to them.
    */
   public void buildBuckets() {
      for (int i = 0; i < words.length; ++i) {
         String w = words[i];
         int len = w.length();
         if (lengthBuckets[len] == null) {
            WordLengthBucket bay;
            lengthBuckets[len] = bay = new WordLengthBucket();
            bay.length = len;
            bay.index = bucketCount++;
         }
         if (board.isFlagged(i)) {
            WordLengthBucket bay = lengthBuckets[len];
            bay.solvedCount++;
            bay.sampleText = w;
         }
         WordLengthBucket bay = lengthBuckets[len];
         bay.total++;
         bay.expected++;
      }
   }


   /**
    * Marks a word's clue as revealed once; repeat calls change nothing.
    */
   public void revealWord(int wordIndex) {
      if (!board.isFlaggedAlt(wordIndex)) {
         board.flagAlt(wordIndex);
         screen.countEvent(true);
         screen.getState().setModified(true);
      }
   }


   /**
    * Allocates one count per letter position and fills the counts.
    */
   public void initLetterCounts() {
      letterCounts = new int[letters.length()];
      recountLetters();
   }


   /**
    * Turning strict mode on rewrites the board's totals, which then use bucket totals, and
    * refreshes the suggestion; turning it off changes neither.
    */
   public void setStrictMode(boolean val) {
      strictMode = val;

      if (val) {
         board.setColumn(countTotalLetters());
         board.setLine(countRevealedLetters());
         refreshSuggestion();
      }
   }


   /**
    * Also stored on the board, and the screen state is marked modified.
    */
   public void setSolved(boolean val) {
      solved = val;
      board.setHidden(val);
      screen.getState().setModified(true);
   }


   /**
    * Solves a word once. It flags the word, drops its placements and pays the screen's per-word
    * amount, plus one when the letter set has nine or more letters. In mode 6 it updates the
    * word's bucket; it recounts letters if counts exist and stores the new solved count on the
    * board. The suggestion is refreshed even when the word was already solved.
    */
   public void revealWordLetters(int wordIndex) {
      if (!board.isFlagged(wordIndex)) {
         board.flag(wordIndex);

         int reward = screen.getLevel2();
         if (letters.length() >= 9) ++reward;

         clearWordPlacements(wordIndex);

         scoreManager.earn(reward, true, "EARN", null, true, screen);

         if (gameMode == 6) {
            String w = words[wordIndex];
            int len = w.length();
            WordLengthBucket bay = lengthBuckets[len];
            bay.solvedCount++;

            String sample = displayWords != null ? displayWords[wordIndex] : null;
            if (sample == null) {
               sample = w;
            }
            bay.sampleText = sample;

            // The board's result for this bucket's index is passed to the screen as the event
            // outcome.
            boolean failed = board.consume(bay.index);
            screen.countEvent(failed);
         } else {
            screen.countEvent(false);
         }

         if (letterCounts != null) {
            recountLetters();
         }

         board.setLine(countRevealedLetters());
         screen.getState().setModified(true);
      }

      refreshSuggestion();
   }


   public WordLengthBucket[] getActiveBuckets() {
      return activeBuckets;
   }


   /**
    * Outside mode 4, solves the word once it has at least as many placements as letters. In mode 4
    * any word whose cells are all covered may be solved, not just this one, and true means at
    * least one was.
    */
   public boolean tryCompleteWord(int wordIndex) {
      if (gameMode == 4) {
         return countCompletedWords() > 0;
      }

      String w = words[wordIndex];
      int count = 0;

      for (Record pl : (ArrayList<Record>)placements) {
         if (pl.amount != wordIndex) continue;
         ++count;
      }

      if (count >= w.length()) {
         revealWordLetters(wordIndex);
         return true;
      }

      return false;
   }


   public int getMode() {
      return gameMode;
   }


   public String[] getClues() {
      return clues;
   }


   /**
    * Pairs each revealed clue's label with the board's alternate form; clueLabels must be set
    * whenever clues is.
    */
   public ArrayList getClueList() {
      ArrayList<WordListScreen.WordEntry> toggles = new ArrayList<>();

      if (clues != null) {
         for (int i = 0; i < clues.length; ++i) {
            if (!board.isFlaggedAlt(i)) continue;

            toggles.add(new WordListScreen.WordEntry(clueLabels[i], board.getAltForm(i)));
         }
      }

      return toggles;
   }


   public WordEntry getBoard() {
      return board;
   }


   public Record getSuggestedPlacement() {
      return suggestedPlacement;
   }


   public ArrayList getPlacements() {
      return placements;
   }


   public PointAnswer[] getCellPositions() {
      return cellPositions;
   }


   public int getLongestWordLength() {
      return longestWordLength;
   }


   /**
    * Creates and fills the counts on first use.
    */
   public int[] getLetterCounts() {
      if (letterCounts == null) {
         initLetterCounts();
      }
      return letterCounts;
   }


   public String getLetters() {
      return letters;
   }


   public int getPenultimateLength() {
      return penultimateLength;
   }


   /**
    * In mode 6, picks a word from collectHintCandidates, preferring the lowest open slot, and
    * suggests that bucket's next empty slot. Other modes gather the open slots with the lowest
    * letter position across all unsolved words and pick one at random. In mode 4, a cell is also
    * closed when a solved crossing word covers it or any placement sits on that grid cell. With
    * CAT holding a placement at slot 0 and DOG empty, CAT's slot 1 is found first, then DOG's slot
    * 0 replaces it. Returns null when nothing is open.
    */
   public Record findSuggestion() {
      Record result;

      if (gameMode == 6) {
         ArrayList<Integer> cands = new ArrayList<>();
         collectHintCandidates(cands, true);

         if (cands.size() == 0) return null;

         int wIdx = cands.get(rng.nextInt(cands.size()));
         int len = words[wIdx].length();
         int suggestedIndex = lengthBuckets[len].nextSlot;

         result = new Record(wIdx, suggestedIndex);
      } else {
         ArrayList<Record> openings = new ArrayList<>();
         int minIndex = Integer.MAX_VALUE;

         for (int i = 0; i < words.length; ++i) {
            int k;
            if (board.isFlagged(i)) continue;

            String w = words[i];

            if (gameMode == 4) {
               PointAnswer pos = cellPositions[i];

               for (k = 0; k < w.length(); ++k) {
                  // Slots past the best position found so far cannot win, so they are skipped.
                  if (k > minIndex || isCellBlocked(i, k)) continue;

                  int checkRow = pos.getRow() + (pos.isFlagged() ? 0 : k);
                  int checkCol = pos.getColumn() + (pos.isFlagged() ? k : 0);
                  boolean filled = false;

                  for (int p = 0; p < placements.size(); ++p) {
                     Record pl = (Record)placements.get(p);
                     PointAnswer plPos = cellPositions[pl.amount];
                     int plRow = plPos.getRow() + (plPos.isFlagged() ? (byte)0 : pl.level);
                     int plCol = plPos.getColumn() + (plPos.isFlagged() ? pl.level : (byte)0);
                     if (checkRow != plRow || checkCol != plCol) continue;
                     filled = true;
                     break;
                  }

                  if (filled) continue;

                  if (k < minIndex) {
                     openings.clear();
                     minIndex = k;
                  }

                  openings.add(new Record(i, k));
               }
            } else {
               for (k = 0; k < w.length(); ++k) {
                  if (k > minIndex) continue;

                  boolean filled = false;

                  for (int p = 0; p < placements.size(); ++p) {
                     if (((Record)placements.get(p)).amount != i || ((Record)placements.get(p)).level != k) continue;
                     filled = true;
                     break;
                  }

                  if (filled) continue;

                  if (k < minIndex) {
                     openings.clear();
                     minIndex = k;
                  }

                  openings.add(new Record(i, k));
               }
            }
         }

         if (openings.size() == 0) {
            return null;
         }

         result = openings.get(rng.nextInt(openings.size()));
      }

      return result;
   }


   /**
    * Lists the letters and every word, comma separated.
    */
   @Override
   public String toString() {
      StringBuffer b = new StringBuffer("EvteLorGameSegment [letters=" + letters + ", wordsToFind=");

      for (int j = 0; j < words.length; ++j) {
         if (j != 0) {
            b.append(",");
         }

         b.append(words[j]);
      }

      return b.toString();
   }


   public int getBoardMaximum() {
      return board.getCount(true);
   }


   public int getRowCount() {
      return rowCount;
   }


   public int getColumnCount() {
      return columnCount;
   }


   /**
    * Counts solved words, not letters. In mode 6 a bucket contributes at most its expected count
    * unless strict mode is on, so 3 solved against 2 expected adds 2, or 3 when strict.
    */
   public int countRevealedLetters() {
      if (gameMode == 6) {
         int total = 0;
         for (int i = 0; i < activeBuckets.length; ++i) {
            int take = strictMode ? activeBuckets[i].solvedCount : Math.min(activeBuckets[i].solvedCount, activeBuckets[i].expected);
            total += take;
         }
         return total;
      }
      return board.countFlagged();
   }


   /**
    * Number of words needed: bucket totals in strict mode or expected counts otherwise, and every
    * word outside mode 6.
    */
   public int countTotalLetters() {
      if (gameMode == 6) {
         int total = 0;
         if (strictMode) {
            for (int i = 0; i < activeBuckets.length; ++i) {
               WordLengthBucket bay = activeBuckets[i];
               total += bay.total;
            }
         } else {
            for (int i = 0; i < activeBuckets.length; ++i) {
               WordLengthBucket bay = activeBuckets[i];
               total += bay.expected;
            }
         }
         return total;
      }
      return words.length;
   }


   /**
    * Sums solved words over the buckets with no cap; it reads activeBuckets, so it applies to mode
    * 6.
    */
   public int countPlacedLetters() {
      int total = 0;
      for (int i = 0; i < activeBuckets.length; ++i) {
         WordLengthBucket bay = activeBuckets[i];
         total += bay.solvedCount;
      }
      return total;
   }

}
