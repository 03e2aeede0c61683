/*
 * Supplies words for puzzle grids by handing lookup and paging to a strategy chosen in the
 * constructor: either an adaptive dictionary source or a plain game-state source. Page events
 * reach the class through the nested callback. That callback steps the strategy's counting
 * delegate and can trigger a dictionary cache load at baseOffset plus pendingOffset. Word lookup
 * searches the delegate's index first and falls back to the shared buffer. The initialize method
 * fills in clue text before preparing the strategy.
 */
package app.puzzle.words;

import java.util.ArrayList;

import app.crossword.grid.GameSettings;
import app.crossword.grid.GridWord;
import app.crossword.grid.PuzzleGrid;
import app.crossword.grid.PuzzleType;
import app.dictionary.Dictionary;

public class WordIndexSource extends WordSourceBase {

	/**
	 * Set only in the adaptive branch, when the counting delegate is a DeviceInfo; seekWord then
	 * stores -1 instead of the found index.
	 */
	boolean pagedMode = false;
	private int pendingOffset = 0;
	/**
	 * Taken from the puzzle's region count only in the adaptive branch; otherwise it keeps its
	 * default of 0.
	 */
	private int baseOffset;
	private boolean pending = false;
	private GameSettings puzzle;
	private WordSourceCallback callback;
	
	public WordIndexSource(Dictionary aDictionary, GameSettings aPuzzle, PuzzleType type) {
		super(aDictionary, aPuzzle, type);
		
		puzzle = aPuzzle;
		
		// The adaptive source needs an unlabelled puzzle and a same-source dictionary; a codeword
		// puzzle must also not be done, while a jigsaw has no such check.
		if (type == PuzzleType.JIGSAW && aPuzzle.getLabel2() == null && aDictionary.isSameSource() ||
		    type == PuzzleType.CODEWORD && aPuzzle.getLabel2() == null && !aPuzzle.isDone() && aDictionary.isSameSource()) {
			baseOffset = aPuzzle.getRegions();
			
			// use adaptive source for dictionary word generation
			AdaptiveSource source = new AdaptiveSource(aDictionary, aPuzzle, type, baseOffset);
			strategy = source;
			CountingSource counter = source.getDelegate();
			counter.attach(this);
			pending = false;
			
			counter.setPagedMode(false);
			pagedMode = counter instanceof DeviceInfo;
		}
		else {
			// otherwise use a plain game-state source
			pending = false;
			GameState state = new GameState(aDictionary, aPuzzle, type, 
					aPuzzle.getRegions());
			strategy = state;
		}
		
		strategy.attach(this);
		callback = new PositionCallback();
	}
	
	public class PositionCallback implements WordSourceCallback {
		private static final int ENUMERATING = 0;
		private static final int COMPLETE = 1;
		
		private int state = ENUMERATING;
		
		@Override
		public void onRestart() {
			state = ENUMERATING;
			flushPending();
		}
		
		@Override
		public boolean onNext(PuzzleGrid aPage) {
			
			if (state == COMPLETE) return false;
			
			// Goes from ENUMERATING (0) to COMPLETE (1), so a second onNext without an onRestart
			// in between returns false.
			state++;
			pendingOffset = 1;
			
			if (strategy.getDelegate() instanceof CountingSource) {
				CountingSource counter = strategy.getDelegate();
				
				if (!counter.isDone()) {
					counter.advance(1);
				}
				else {
					flushPending();
				}
				return true;
			}
			
			return false;
		}

		@Override
		public void onComplete() {
			state = COMPLETE;
			flushPending();
		}
		
	}
	
	public void flushPending() {
		if (!pending) return;
		
		// ask the dictionary cache to load words from the current offset
		dictionary.getCache().load(dictionary, this.baseOffset + this.pendingOffset, 0, pageSize);
	}
	
	@Override
	public ArrayList listWords(PuzzleGrid aPuzzle) {
		return null;
	}

	@Override
	public int countWords(PuzzleGrid aPuzzle) {
		return 0;
	}

	@Override
	public boolean seekWord(int aLength, GridWord aTarget) {
		
		// Reset here so that a non-negative buffer.index after the lookup can only have been set
		// during the indexOf call.
		buffer.index = -1;
		lastStart = lastEnd = -1;
		
		int result = strategy.getDelegate().indexOf(aTarget.cachedBytes);
		
		if (result != -1) {
			aTarget.cachedBytes = strategy.getDelegate().wordAt(result, aLength);
			aTarget.wordIndex = pagedMode ? -1 : result;
			aTarget.kind = 1;
			return true;
		}
		
		if (buffer.index != -1) {
			// NOTE: We have to copy the buffer...
			aTarget.cachedBytes = new byte[buffer.length];
			System.arraycopy(buffer.bytes, buffer.offset, aTarget.cachedBytes, 0, buffer.length);
			aTarget.wordIndex = buffer.index;
			aTarget.length = buffer.length;
			aTarget.kind = 1;
			if (aTarget.length != 1+aTarget.wordIndex/100000)
				System.out.println("BIG PROBLEM: Wordlength " + buffer.length + 
						" does not match expected for index");
			return true;
		}

		return false;
	}

	@Override
	public boolean acceptsPage(PuzzleGrid aPuzzle, int aPage) {
		return strategy.acceptsPage(aPuzzle, aPage);
	}

	@Override
	public void setStage(int aStage) {
	}

	@Override
	public double getProgress() {
		return strategy.getDelegate().getProgress();
	}

	@Override
	public boolean fill(WordBuffer aBuffer, int aLength, int reserved, int anExclude) {
		if (filter != null) return super.fill(aBuffer, aLength, reserved, anExclude);
		
		// Without a filter, a set stopAt emits the buffer and ends filling by returning false.
		if (stopAt != -1) {
			emit(aBuffer);
			return false;
		}
		return true;
	}

	@Override
	public void onPageChanged(PuzzleGrid aPuzzle, int aPage) {
	}

	@Override
	public void attach(GameSettings aPuzzle, PuzzleGrid aGrid) {		
	}

	@Override
	public PuzzleGrid currentPage() {
		
		// need to actively load the rest of the indexes for paged mode
		if (pending) {
			attachSource(puzzle.getSource(), true);
		}
		return strategy.currentPage();
	}

	@Override
	public boolean isSettled() {
		// Only the game-state strategy can report being settled; the adaptive one always counts as
		// unsettled.
		if (strategy instanceof GameState) 
			return ((GameState)strategy).isSettled();
		return false;
	}

	@Override
	public void onPageLoaded(PuzzleGrid aPage) {
	}

	@Override
	public final SourceStrategy getStrategy() {
		return strategy;
	}

	@Override
	public WordSourceCallback getCallback() {
		return callback;
	}

	@Override
	public void initialize(PuzzleGrid gameState, GameSettings puzzleSettings) {
		super.initialize(gameState, puzzleSettings);
		
		// set full word text fields if not a number puzzle
		if (puzzleSettings.getVariant() != PuzzleType.NUMBER_PUZZLE) {
			for (GridWord word : gameState.getWords()) {
				if (dictionary != null) 
					word.clue = dictionary.resolveText(word.wordIndex, true);
			}
		}
		strategy.prepare(gameState);
	}

}
