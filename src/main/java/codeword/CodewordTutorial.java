/*
 * Runs a scripted codeword tutorial on a live puzzle, moving through numbered steps that each show
 * a text and either play a pointer animation or rebuild the board. initWords must run first: it
 * takes the puzzle from the host screen, picks a demonstration word and cell, snapshots every
 * tile's slot and which tiles were already locked, and picks a pair of letters to swap. handleTap
 * then drives the steps, and onStepEnter and onStepAdvance both go through onStepChanged, which
 * rebuilds the board from that snapshot. onBack writes the snapshot back so the player's own game
 * comes back.
 */
package codeword;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.ItemProgress;
import app.codes.MessageCodes;
import app.constants.TextConstants;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridType;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.crossword.grid.PuzzleGrid;
import app.effect.Point2;
import app.hangman.ui.TextLabel;
import app.zenrino.ZenriNo;
import app.zenrino.LetterTile;
import app.zenrino.PuzzleState;
import app.puzzle.ui.TutorialBase;
import app.screen.GameScreen;
import app.screen.MainMenuScreen;
import app.screen.ScreenHolder;
import app.settings.ActiveBonus;
import app.settings.Settings;
import app.settings.Text;

import java.util.ArrayList;
import java.util.Iterator;

public class CodewordTutorial extends TutorialBase
{
	private CodewordScreen host;
	private PuzzleState puzzle;
	private CodewordGridView boardLayout;
	private CharacterGrid tileLayout;
	private GridWord currentWord;
	private GridCell selectedTile;
	private LetterTile hintTile;
	private int targetLetterIndex;
	private int sourceLetterIndex;
	private int sourceTileIndex;
	private GridCell sourceTile;
	/**
	 * Tiles already locked when initWords ran; onStepChanged never unlocks them and onBack never
	 * overwrites their slots.
	 */
	private ArrayList correctTiles = new ArrayList();
	/** The player's letter on each number when the tutorial started, saved back at onBack. */
	private int[] playerSlots;

	/**
	 * Holds the host's matches window, the same screen onStepChanged switches to at the end step.
	 */
	GameScreen lessonState;
	private int STEP_INTRO_WORDS;
	private int STEP_INTRO_TILES;
	private int STEP_SELECT_TILE;
	private int STEP_PLACE_FIRST;
	private int STEP_SHOW_RACK;
	private int STEP_SECOND_WORD;
	private int STEP_HINT;
	private int STEP_SWAP_FIRST;
	private int STEP_PICK_HINT;
	private int STEP_CHECK_WORD;
	private int STEP_SWAP_SECOND;
	private int STEP_FINAL_WORD;
	private int STEP_COMPLETE_WORD;
	private int STEP_TUTORIAL_END;
	private int STEP_FINAL_CHECK;
	private int STEP_TITLE;




	public CodewordTutorial(MainMenuScreen screen)
	{
		super("CodewordTutorial", screen);

		host = (CodewordScreen)screen;
		tileLayout = host.getClueView();
		boardLayout = host.getGridView();
		lessonState = host.getMatchesWindow();

		// The step numbers run in a row from zero: intro words 1, intro tiles 2, select tile 3,
		// and so on up to title 16, done 17, rules 18 and final 19. The rules step therefore comes
		// before the final step.
		welcomeStep = 0;
		STEP_INTRO_WORDS = welcomeStep+1;
		STEP_INTRO_TILES = STEP_INTRO_WORDS+1;
		STEP_SELECT_TILE = STEP_INTRO_TILES+1;
		STEP_PLACE_FIRST = STEP_INTRO_TILES+2;
		STEP_SHOW_RACK = STEP_INTRO_TILES+3;
		STEP_SECOND_WORD = STEP_INTRO_TILES+4;
		STEP_HINT = STEP_INTRO_TILES+5;
		STEP_SWAP_FIRST = STEP_INTRO_TILES+6;
		STEP_PICK_HINT = STEP_INTRO_TILES+7;
		STEP_CHECK_WORD = STEP_INTRO_TILES+8;
		STEP_SWAP_SECOND = STEP_INTRO_TILES+9;
		STEP_FINAL_WORD = STEP_INTRO_TILES+10;
		STEP_COMPLETE_WORD = STEP_INTRO_TILES+11;
		STEP_TUTORIAL_END = STEP_INTRO_TILES+12;
		STEP_FINAL_CHECK = STEP_INTRO_TILES+13;
		STEP_TITLE = STEP_INTRO_TILES+14;
		doneStep = STEP_INTRO_TILES+15;
		finalStep = STEP_INTRO_TILES+17;
		rulesStep = STEP_INTRO_TILES+16;
	}

   /**
    * Animate a move to a specific puzzle cell.
    */
   private void animateToCell(final Point2 from,
         final GridCell cell)
   {
	   // Pans from the given point to the cell's screen position. The cell is selected only when
	   // the animation completes, so it is highlighted where the pointer lands.
	   Point2 target = boardLayout.cellToPoint(cell);
	   pan(from, target, true);
	   animateTo(target, ActiveBonus.DEFAULT_DURATION,
			   false, new ActiveBonus.Listener()
	   {
		   @Override
		   public void onComplete()
		   {
			   puzzle.selectCell(cell);
		   }
	   });
   }


	/**
	 * Scans the grid row by row for the first letter cell whose tile is unlocked, has no slot (-1)
	 * and whose letter appears in three or more cells. If no cell qualifies, hintTile keeps its
	 * previous value.
	 */
	private void findHintLetter()
	{
		PuzzleGrid grid = puzzle.getBoardData();
		ZenriNo panel = puzzle.getZenriNo();

		for (int row=0; row<puzzle.getHeight(); ++row)
		{
			for (int col=0; col<puzzle.getWidth(); ++col)
			{
				GridCell cell = grid.getColumns()[col].cells[row];
				if (cell.gridType==GridType.LETTER)
				{
					LetterTile tile = panel.getEntry(
							cell.getLetterIndex());
					if (tile.isLocked()) continue;
					if (tile.getSlot()!=-1) continue;

					int count = grid.countCellsWithValue(
							cell.getLetterIndex());
					if (count>=3)
					{
						hintTile = tile;
						return;
					}
				}
			}
		}
	}


	/**
	 * Picks the swap used by the swap and final-check steps. It takes the first cell of the
	 * current word that is not the demonstration cell, is unlocked and does not share its letter.
	 * It pairs that cell with the first panel entry that has a different letter and is neither
	 * locked nor reserved. If nothing qualifies, the four fields keep their earlier values.
	 */
	private void findWrongLetter()
	{
		ZenriNo panel = puzzle.getZenriNo();


		GridCell[] cells = currentWord.cells;
		for (int i=0; i<cells.length; ++i)
		{
			GridCell cell = cells[i];
			if (cell==selectedTile) continue;
			LetterTile cellTile = panel.getEntry(cell.getLetterIndex());
			if (cellTile.isLocked()) continue;


			for (int j=0; j<panel.getEntryCount(); ++j)
			{
				LetterTile tile = panel.getEntries()[j];
				if (tile.getLetterIndex()==cell.getLetterIndex()) continue;
				if (tile.isLocked()) continue;
				if (cell.getLetterIndex()==selectedTile.getLetterIndex())
					continue;

				if (tile.isReserved()) continue;

				// The target is the other entry's letter, and the source is recorded both as the
				// cell's tile index and as the cell's letter index.
				targetLetterIndex = tile.getLetterIndex();
				sourceLetterIndex = cellTile.getIndex();
				sourceTileIndex = cell.getLetterIndex();
				sourceTile = cell;

				System.out.println("Incorrect letter index: "+
							targetLetterIndex);
				return;
			}
		}
	}


   /**
    * Must run after puzzle is set. findWrongLetter and onStepChanged rely on currentWord and
    * selectedTile being chosen here.
    */
   private void chooseWord()
   {
	   ArrayList words = puzzle.getBoardData().getWords();
	   currentWord = null;
	   for (Iterator<?> i = words.iterator(); i.hasNext(); )
	   {
		   GridWord word = (GridWord)i.next();

		   // A horizontal word always replaces a non-horizontal current choice, and non-horizontal
		   // words are otherwise skipped.
		   if (currentWord==null ||
			   currentWord.orientation!=Orientation.HORIZONTAL &&
			   word.orientation==Orientation.HORIZONTAL)
		   {
			   currentWord = word;
			   continue;
		   }

		   if (word.orientation!=Orientation.HORIZONTAL)
			   continue;


		   // A word of five or more cells replaces a current word shorter than five outright.
		   // Otherwise, a word numbered 1 to 3 wins unless the current one is also 1 to 3 and at
		   // least as long. A word with any other number wins only if the current word is outside
		   // 1 to 3 and either has a higher number or is shorter. For example, current clue 5 of
		   // length 6 loses to clue 1 of length 4.
		   if (currentWord.cells.length>=5 ||
			   word.cells.length<5)
		   {
			   if (word.clueNumber>=1 && word.clueNumber<=3)
			   {
				   if (currentWord.clueNumber>=1 &&
					   currentWord.clueNumber<=3 &&
					   currentWord.cells.length>=
					   word.cells.length)
					   continue;
			   }
			   else if (currentWord.clueNumber>=1 && currentWord.clueNumber<=3 ||
					   currentWord.clueNumber<=word.clueNumber &&
					   currentWord.cells.length>=
					   word.cells.length)
				   continue;
		   }
		   currentWord = word;
	   }

   // Keep advancing until the word has some filled tiles and at least
   // two tiles still open.

		   for (;;)
		   {
			   // Example: a five-cell word with two locked cells leaves three open and is kept. A
			   // four-cell word with three locked leaves one open, so the next word is tried.
			   int count = countFilledTiles(currentWord);
			   if (count==0)
				   currentWord = puzzle.advanceWord(currentWord);
			   else if (currentWord.cells.length-count>=2)
				   break;
			   else
				   currentWord = puzzle.advanceWord(currentWord);
		   }

   // Pick the unlocked cell whose letter occurs most often in the grid,
   // falling back to the other words if this word has none.

   selectedTile = pickHintTile(currentWord);
   if (selectedTile==null)
   {
	   for (Iterator<?> i = words.iterator(); i.hasNext(); )
	   {
		   GridWord word = (GridWord)i.next();
		   selectedTile = pickHintTile(word);
		   if (selectedTile!=null)
		   	break;
	   }
   }
   
   }


	/**
	 * Returns the unlocked cell whose letter is used most in the grid. Ties go to the earliest
	 * cell because the comparison is strict. It returns null only when every cell's tile is
	 * locked.
	 */
	private GridCell pickHintTile(
		GridWord word)
	{
		GridCell[] cells = word.cells;
		ZenriNo panel = puzzle.getZenriNo();
		GridCell result = null;
		int usageCount = 0;
		for (int i=0; i<cells.length; ++i)
		{
			LetterTile tile = panel.getEntry(cells[i].getLetterIndex());
			if (tile.isLocked()) continue;


			int count = puzzle.getBoardData().countCellsWithValue(
						cells[i].getLetterIndex());
			// The result==null test makes the first unlocked cell the initial pick even when its
			// count is zero.
			if (result==null || count>usageCount)
			{
				result = cells[i];
				usageCount = count;
			}
		}

		return result;
	}


	/**
	 * Count the number of filled cells in a word.
	 */
	private int countFilledTiles(GridWord word)
	{
		GridCell[] cells = word.cells;
		ZenriNo panel = puzzle.getZenriNo();
		int result = 0;
		for (int i=0; i<cells.length; ++i)
		{
			LetterTile tile = panel.getEntry(cells[i].getLetterIndex());
			// Cells count as filled only when their tile is locked; an unlocked tile with a
			// player's letter is not counted.
			if (tile.isLocked()) ++result;
		}
		return result;
	}


	/**
	 * Rebuilds the whole board for the given step from the starting state. This lets a step be
	 * entered directly, not only by advancing.
	 */
	private void onStepChanged(int newStep)
	{
		// Deactivates the tutorial while rebuilding; COMPLETE_WORD in handleTap also does this
		// after its animation.
		setActive(false);

	// Unlock every tile that was not already locked when the tutorial
	// started.

		ZenriNo panel = puzzle.getZenriNo();
		LetterTile[] tiles = panel.getEntries();
		for (int i=0; i<tiles.length; ++i)
		{
			LetterTile tile = tiles[i];
			// Unlocking everything else undoes any locking done in earlier steps, so entering a
			// step directly starts from the same base.
			if (correctTiles.contains(tile)) continue;
			if (tile.isLocked())
				tile.setLocked(false);
		}


	// Clear highlights and the panel selection.

		puzzle.clearHighlights();
		panel.setSelectedIndex(-1);
		
		// From the placement step onwards, the demonstration letter is selected again, since the
		// rebuild above cleared it.
		if (newStep>=STEP_PLACE_FIRST)
			placeTile(selectedTile.getLetterIndex());

		// Steps 8 to 11 (first swap through second swap) select the source tile and focus the
		// target letter chosen by findWrongLetter.
		if (newStep>=STEP_SWAP_FIRST && newStep<=STEP_SWAP_SECOND)
		{
			panel.setSelectedIndex(sourceLetterIndex);
			puzzle.focusEntry(targetLetterIndex);
		}

		if (newStep==STEP_FINAL_CHECK)
		{
			LetterTile[] tiles1 = panel.getEntries();
			for (int i=0; i<tiles1.length; ++i)
			{
				LetterTile tile = tiles1[i];
				if (tile.isLocked()) continue;
				if (tile.isReserved()) continue;

				// Places the chosen swap on the board. The source tile takes the target letter,
				// the tile holding the target letter takes the source cell's letter, and every
				// other free tile gets its own letter. Locked and reserved tiles are left alone.
				if (tile.getIndex()==sourceLetterIndex)
				{
					tile.placeInSlot(targetLetterIndex);
					puzzle.setTileValue(tile.getIndex(), targetLetterIndex);
				}
				else if (tile.getLetterIndex()==targetLetterIndex)
				{
					tile.placeInSlot(sourceTileIndex);
					puzzle.setTileValue(tile.getIndex(), sourceTileIndex);
				}
				else
				{
					tile.placeInSlot(tile.getLetterIndex());
					puzzle.setTileValue(
							tile.getIndex(), tile.getLetterIndex());
				}
			}
		}


	// On the end step switch to the game screen; otherwise return to the
	// tutorial's own screen.

		panel.setSelectedIndex(-1);
		if (newStep==STEP_TUTORIAL_END)
		{
			CodewordScreen codewordScreen =
					host;

			GameScreen gameScreen = codewordScreen.getMatchesWindow();
			// The end step shows the game screen with the chosen word focused. The switch happens
			// only if that screen is not already the main view, so repeated calls do not redo it.
			if (ScreenHolder.instance.getMainView()!=
					gameScreen)
			{
				puzzle.setWordFocus(currentWord);
				host.onNoAction();
				ScreenHolder.instance.setMainView(gameScreen);
			}
		}

		else
		{
		// Every other step makes the tutorial screen the main view again, which also brings it
		// back after the end step, and redraws it.
		if (ScreenHolder.instance.getMainView()!=
			host)
			ScreenHolder.instance.setMainView(host);
		host.refresh();
		}
	}





   /**
    * Selects the panel entry for the given letter index and focuses the same entry in the puzzle.
    */
   private void placeTile(int letterIndex)
   {
	ZenriNo panel = puzzle.getZenriNo();
	panel.setSelectedIndex(panel.getEntry(
				letterIndex).getIndex());
		puzzle.focusEntry(letterIndex);
	}


	@Override
	public int getStepHeight()
	{
		// The bottom margin is 45 scaled units on tablets and 20 otherwise.
		int offset;

		if (AppHost.instance.getDisplay().isTablet())
			offset = 45;
		else
			offset = 20;


		// On the end and final-check steps the text may use the full view height. On other steps
		// it stops at the bottom of the board so the grid stays visible.
		if (step==STEP_TUTORIAL_END ||
			step==STEP_FINAL_CHECK)
		{
			return viewHeight-getTopInset()-
				AppHost.instance.getDisplay().scale(offset);
		}
		else
		{
			return boardLayout.getY()+
			boardLayout.getHeight()-getTopInset()-
			AppHost.instance.getDisplay().scale(offset);
		}
	}


	public boolean isInteractive()
	{
		return false;
	}


	@Override
	public void handleTap()
	{
		// Taps are ignored while animations are still queued; super.handleTap runs in every case.
		if (animations.size()==0)
		{
			// Steps 3, 5, 7, 9, 11 and 13 only play pointer animations. All other steps up to the
			// last one set their text and rebuild the board in the final branch.
			if (step==STEP_SELECT_TILE)
			{
				int letterIndex = selectedTile.getLetterIndex();
				final Point2 center = new Point2(
					host.getWidth()/2, host.getHeight()/2);
				final Point2 origin = boardLayout.cellToPoint(
					selectedTile);
				Point2 target = tileLayout.keyCenter(
							letterIndex);
				animateToCell(center, selectedTile);
				pan(origin, target, true);
				animateTo(target, ActiveBonus.DEFAULT_DURATION,
					false, new ActiveBonus.Listener()
				{
					@Override
					public void onComplete()
					{
						// Select the tile's letter in the panel
						placeTile(selectedTile.getLetterIndex());
						host.refresh();
					}
				});
			}

			else if (step==STEP_SHOW_RACK)
			{
				final Point2 center = new Point2(
					host.getWidth()/2, host.getHeight()/2);
				final Point2 origin = boardLayout.cellToPoint(
					selectedTile);
				ZenriNo panel = puzzle.getZenriNo();
				// Points at the key whose index equals the panel's entry count, one past the last
				// letter entry, then deletes a letter when the animation ends.
				Point2 target = tileLayout.keyCenter(
					panel.getEntryCount());
				animateToCell(center, selectedTile);
				pan(origin, target, true);
				animateTo(target, ActiveBonus.DEFAULT_DURATION,
					false, new ActiveBonus.Listener()
				{
					@Override
					public void onComplete()
					{
						puzzle.deleteLetter();
					}
				});
			}

			else if (step==STEP_HINT)
			{
				// The hint tile is searched for at tap time, so it reflects the board as rebuilt
				// for this step.
				findHintLetter();
				puzzle.markHint(hintTile);

				TextLabel label =
					host.getTitleMenu().getItems()[0];
				Point2 location = new Point2(
					host.getWidth()/2, host.getHeight()/2);
				pointTo(location, label);
			}

			else if (step==STEP_PICK_HINT)
			{
				TextLabel label =
					host.getTitleMenu().getItems()[1];

				Point2 location = new Point2(
					host.getWidth()/2, host.getHeight()/2);
				pointTo(location, label);
			}

			else if (step==STEP_SWAP_SECOND)
			{
				Point2 location = new Point2(
					host.getWidth()/2, host.getHeight()/2);
				TextLabel label =
					host.getTitleMenu().getItems()[2];

				Point2 tilePoint = boardLayout.cellToPoint(selectedTile);
				Point2 sourcePoint = boardLayout.cellToPoint(sourceTile);
				// Moves first to the demonstration cell and then on to the source cell found by
				// findWrongLetter, pointing at menu item 2 at each.
				animateToCell(location, selectedTile);
				pointTo(tilePoint, label);

				animateToCell(label.getCenter(), sourceTile);
				pointTo(sourcePoint, label);
			}

			else if (step==STEP_COMPLETE_WORD)
			{
				puzzle.setWordFocus(null);
				final Point2 center = new Point2(
					host.getWidth()/2, host.getHeight()/2);
				// Sweeps from the second cell to the second-to-last cell; for a five-cell word
				// these are cells 1 and 3. The word is refocused when the sweep ends.
				Point2 target1 = boardLayout.cellToPoint(
							currentWord.cells[1]);
				Point2 target2 = boardLayout.cellToPoint(
					currentWord.cells[currentWord.cells.length-2]);

				pan(center, target1, true);
				pan(target1, target2, false);
				animateTo(target2, 10, true, new ActiveBonus.Listener()
					{
						@Override
						public void onComplete()
						{
							puzzle.setWordFocus(currentWord);
							host.refresh();
						}
					});

				pointTo(target2, host.getTitleMenu().getItems()[2]);
				setActive(false);
			}

			else if (step<=getLastStep())
			{
				// The end step switched the main view to the game screen, so the final check
				// switches it back before rebuilding.
				if (step==STEP_FINAL_CHECK)
				{
					ScreenHolder.instance.setMainView(host);
				}

				animations.clear();
				setStepText(getStepText(step));
				onStepChanged(step);

				// These steps advance on their own; the rest wait for the next tap.
				if (step==STEP_PLACE_FIRST ||
					step==STEP_INTRO_TILES ||
					step==STEP_SECOND_WORD ||
					step==STEP_SWAP_FIRST ||
		   			step==STEP_CHECK_WORD ||
					step==STEP_FINAL_WORD)
					autoAdvance = true;
				else
					autoAdvance = false;
			}
		}

		super.handleTap();
	}




   @Override
   public void onStepEnter(int step)
   {
	   super.onStepEnter(step);
	   onStepChanged(step);
   }


   @Override
   public void onStepAdvance(int step)
   {
	super.onStepAdvance(step);
	   // Rebuilds the board for the step after the given one.
	   onStepChanged(step+1);
   }


   @Override
   public void initWords()
   {
   	// puzzle is first set here, so no step method can run before initWords.
   	puzzle = (PuzzleState)host.getGame();
	chooseWord();

	LetterTile[] tiles = puzzle.getZenriNo().getEntries();
	// playerSlots[i] matches getEntries()[i], the same order onBack uses when writing slots back.
	playerSlots = new int[tiles.length];
	for (int i=0; i<tiles.length; ++i)
	{
		LetterTile tile = tiles[i];
		if (tile.isLocked()) correctTiles.add(tile);
		playerSlots[i] = tile.getSlot();
	}

	// Runs after chooseWord because it reads currentWord and selectedTile.
	findWrongLetter();
   	super.initWords();
   }


   /**
    * The player's letters go back on their numbers through the game's save, so the game restored
    * after the tutorial is theirs and holds none of the letters the steps placed.
    */
   @Override
   public void onBack()
   {
	// The null check allows onBack before initWords has taken a snapshot.
	for (int i=0; playerSlots!=null && i<playerSlots.length; ++i)
	{
		if (!correctTiles.contains(puzzle.getZenriNo().getEntries()[i]))
			puzzle.setTileValue(i, playerSlots[i]);
	}
	super.onBack();
   }


   @Override
   public ItemProgress getModel()
   {
   	return puzzle;
   }


public String getStepText(int step)
{
	String text1;
	String text2;
	String text3;

	// Each step's text is built from message strings with anchor codes, turned into sentences and
	// joined with ". ".
	if (step==welcomeStep)
	{
		text1 =	Text.appendText(Text.getText(
			MessageCodes.START_TEXT_1, "123", TextConstants.ANCHOR_TOP, false), "789",
			TextConstants.ANCHOR_BOTTOM, false);
		text2 =	Text.appendText(Text.getText(
			MessageCodes.START_TEXT_2, "123", TextConstants.ANCHOR_TOP, false), "789",
			TextConstants.ANCHOR_BOTTOM, false);
		text3 = Text.getText(
			MessageCodes.START_TEXT_3, "234", TextConstants.ANCHOR_RIGHT, false);

		return Text.sentence(text1)+". "+Text.sentence(text2)+". "+
			Text.sentence(text3);
	}


	if (step==STEP_INTRO_WORDS)
	{
		text1 = Text.appendText(Text.getText(
			MessageCodes.INTRO_WORDS_TEXT_1, "234", TextConstants.ANCHOR_RIGHT, false), "789",
			TextConstants.ANCHOR_BOTTOM, false);
		text2 = AppHost.instance.getString(MessageCodes.INTRO_WORDS_TEXT_2);
		text3 = AppHost.instance.getString(MessageCodes.INTRO_WORDS_TEXT_3);
		return Text.sentence(text1)+". "+Text.sentence(text2)+". "+
			Text.sentence(text3);
	}

	if (step==STEP_INTRO_TILES)
	{
		text1 = Text.appendText(Text.getText(
			MessageCodes.INTRO_TILES_TEXT_1, "123", TextConstants.ANCHOR_TOP, false), "789",
			TextConstants.ANCHOR_BOTTOM, false);
		text2 = Text.appendText(Text.getText(
			MessageCodes.INTRO_TILES_TEXT_2, "123", TextConstants.ANCHOR_TOP, false), "789",
			TextConstants.ANCHOR_BOTTOM, false);
		return Text.sentence(text1)+". "+Text.sentence(text2);
	}


	if (step==STEP_PLACE_FIRST)
	{
		text1 = Text.getText(
			MessageCodes.PLACE_FIRST_TEXT_1, "123", TextConstants.ANCHOR_TOP, false);

		text2 =
			Text.appendText(Text.appendText(Text.getText(
			MessageCodes.PLACE_FIRST_TEXT_2, "123", TextConstants.ANCHOR_TOP, false), "789",
			TextConstants.ANCHOR_BOTTOM, false), "456",
				StringIds.ANCHOR_MIDDLE_FIT, true);
		return Text.sentence(text1)+". "+Text.sentence(text2);
	}

	if (step==STEP_SECOND_WORD)
	{
		text1 = AppHost.instance.getString(MessageCodes.SECOND_WORD_TEXT_1);
		text2 = Text.appendText(Text.getText(
			MessageCodes.SECOND_WORD_TEXT_2, "123", TextConstants.ANCHOR_TOP, false),
			"456", TextConstants.ANCHOR_CENTER, true);
		return Text.sentence(text1)+". "+Text.sentence(text2);
	}


	if (step==STEP_SWAP_FIRST)
	{
		int actionId;
		// The first swap step uses different wording for touch controls than for a pointer.
		if (Settings.getAppSettings().useTouchControls) actionId = MessageCodes.SWAP_FIRST_TOUCH_TEXT;
		else actionId = MessageCodes.SWAP_FIRST_POINTER_TEXT;

		text1 = AppHost.instance.getString(actionId);
		text2 = Text.appendText(Text.getText(
			MessageCodes.SWAP_FIRST_TEXT_2, "456", TextConstants.ANCHOR_CENTER_TALL, true),
			"234", TextConstants.ANCHOR_RIGHT, false);
		text3 = AppHost.instance.getString(MessageCodes.SWAP_FIRST_TEXT_3);
		return Text.sentence(text1)+". "+
			Text.sentence(text2)+". "+Text.sentence(text3);
	}


	if (step==STEP_CHECK_WORD)
	{
		return Text.sentence(
			Text.appendText(Text.appendText(Text.getText(
			MessageCodes.CHECK_WORD_TEXT, "456", StringIds.ANCHOR_CENTER_FIT, true),
			"123", TextConstants.ANCHOR_TOP, false), "789",
			TextConstants.ANCHOR_BOTTOM, false));
	}


	if (step==STEP_FINAL_WORD)
	{
		text1 = Text.appendText(Text.getText(
			MessageCodes.FINAL_WORD_TEXT_1, "234", TextConstants.ANCHOR_RIGHT, false), "567",
			StringIds.ANCHOR_LOWER, false);
		text2 = Text.appendText(Text.getText(
			MessageCodes.FINAL_WORD_TEXT_2, "456", TextConstants.ANCHOR_CENTER_WIDE, true),
				"789", TextConstants.ANCHOR_BOTTOM, false);
		return Text.sentence(text1)+". "+Text.sentence(text2);
	}

	if (step==STEP_TUTORIAL_END)
	{
		text1 = Text.getText(
			MessageCodes.TUTORIAL_END_TEXT_1, "234", TextConstants.ANCHOR_RIGHT, false);
		text2 = Text.appendText(Text.getText(
			MessageCodes.TUTORIAL_END_TEXT_2, "456", StringIds.ANCHOR_MIDDLE_SPLIT, true),
				"234", TextConstants.ANCHOR_RIGHT, false);
		text3 = Text.appendText(Text.getText(
			MessageCodes.TUTORIAL_END_TEXT_3, "456", TextConstants.ANCHOR_CENTER_WIDE, true),
				"234", TextConstants.ANCHOR_RIGHT, false);
		return Text.sentence(text1)+". "+
			Text.sentence(text2)+". "+Text.sentence(text3);
	}


	if (step==STEP_FINAL_CHECK)
	{
		text1 = AppHost.instance.getString(MessageCodes.FINAL_CHECK_TEXT_1);
		text2 = AppHost.instance.getString(MessageCodes.FINAL_CHECK_TEXT_2);
		// Only the first part is made a sentence; the second follows a comma as given.
		return Text.sentence(text1)+", "+text2;
	}


	if (step==STEP_TITLE)
		return AppHost.instance.getString(StringIds.TEXT_FINISH);

	if (step==doneStep)
		return AppHost.instance.getString(StringIds.TUTORIAL_DONE);

	// The notes step gives the game's help.
	if (step==rulesStep)
		return AppHost.instance.lookupString(host.getName()+".help");

	// Steps without their own text, such as the animation steps and finalStep, fall
	// through to this placeholder.
	return "Section "+step+" Text";
}


	@Override
	public void setVisible(boolean visible)
	{
		// Only passes the visibility change to the base class.
		super.setVisible(visible);
	}

}
