/*
 * Hosts a codeword game on top of BaseGameView. initLayout builds the grid, clue view, help
 * overlay, matches window and letter popup, then setGame and onGameUpdated attach the PuzzleState
 * and refresh relabels the action buttons. Button labels come back through handleMenuAction, which
 * maps them to generic puzzle actions. The hint paths price a hint from the count of dictionary
 * matches and open the matches window. onEvent stores a pending word that onStart later passes to
 * chooseWord, and when the store has no dictionary in landscape the consent controller starts
 * while pendingAction records what to resume.
 */
package codeword;

import app.advert.AdColorScheme;
import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;

import app.book.Achievement;
import app.book.ContentItem;
import app.book.HighScoreTable;
import app.book.ItemProgress;
import app.book.Refreshable;
import app.book.ScoreTable;

import app.codes.MessageCodes;

import app.settings.ActiveBonus;
import app.settings.Settings;

import app.consent.ConsentUiController;

import app.constants.GameStrings;

import app.crossword.grid.AbstractPuzzleGame;
import app.crossword.grid.GridWord;

import app.graphics.Placement;

import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;

import app.lang.LanguageManager;

import app.zenrino.Callbacks;
import codeword.settings.CodewordSettings;
import app.zenrino.PuzzleItem;
import app.zenrino.PuzzleState;

import app.popup.ChoicePopup;

import app.puzzle.res.PuzzleStrings;
import app.puzzle.ui.BaseGameView;
import app.puzzle.ui.HelpOverlay;
import app.puzzle.ui.GameConfig;
import app.puzzle.ui.GameEvent;
import app.puzzle.ui.ViewState;
import app.puzzle.ui.PuzzleListener2;
import app.crossword.grid.PuzzleType;
import app.puzzle.ui.WordBuffer;

import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;

import app.ui.LinearLayoutPanel;

import java.util.ArrayList;

public class CodewordScreen extends BaseGameView implements Callbacks, Refreshable {
	private TextLabel letterButton, sweepButton;
	private TextLabel clearWrongButton, hintButton, definitionButton;
	private CodewordGridView gridView;
	private LinearLayoutPanel boardPanel;
	private CharacterGrid clueView;
	private ChoicePopup popupMenu;
	/**
	 * The same object as the current game, set in setGame; most handlers check it for null first.
	 */
	private PuzzleState puzzle;
	private GameConfig searchOptions;
	/**
	 * Created in initLayout; setEnabled, onReturn and showMatches use it, so they need initLayout
	 * to have run first.
	 */
	private GameScreen matchesWindow;
	/**
	 * Holds the pending word that onEvent sets and onStart reads back.
	 */
	private WordBuffer matchList;
	private TextLabel revealButton;

	public CodewordScreen(CodewordSettings gameInstance) {
		super("Codeword", gameInstance, true);
	}

	/* The MatchesView Redirects here */
	private void chooseWord(String suggestedWord) {
		// Acts only when a word is selected. The suggestion is lower-cased and must have exactly
		// as many letters as the word has cells, so a 5-letter suggestion for a 6-cell word is
		// ignored.
		if (puzzle != null && puzzle.getCurrentCell() != null) {
			suggestedWord = suggestedWord.toLowerCase();
			if (suggestedWord.length() == puzzle.getCurrentCell().cells.length) {
				System.out.println("ShowMatches selected Word " + suggestedWord);
				puzzle.selectWord(suggestedWord);
			}
		}
	}

	private void showMatches(int hintCost) {
		GridWord selectedCell = puzzle.getCurrentCell();
		String wordText = puzzle.getWordLetters(selectedCell);
		String pattern = puzzle.getPattern();
		// The solved text is appended to the pattern so the search accounts for letters already
		// decoded.
		char[] selectedLetters = puzzle.getZenriNo().getSolvedText().toCharArray();
		if (selectedLetters != null)
			pattern = new StringBuilder(pattern).append(selectedLetters).toString();
		// if not yet seen, consume a hint
		if (!puzzle.markSeen(selectedCell, wordText, false)) {
			puzzle.prepareHint();
			puzzle.applyHintPenalty(hintCost);
		}
		// Clearing the pending word before the search keeps an earlier choice from being applied
		// on return.
		matchList.setPendingWord(null);
		matchList.search(puzzle.getPuzzleId(), puzzle.getSettings().getCode(), wordText, pattern,
				puzzle.getSettings().getRegions(), searchOptions);
		AppHost.instance.getCache().logEvent("hint", "matches");
		// The bottom bar moves to the matches window, becomes visible and gets this screen as its
		// back target; onStart undoes all three.
		bottomBar.setBackScreen(this);
		bottomBar.setVisible(true);
		bottomBar.setParent(matchesWindow);
		ScreenHolder.instance.setMainView(matchesWindow);
	}

	private int countMatches() {
		GridWord selectedCell = puzzle.getCurrentCell();
		String wordText = puzzle.getWordLetters(selectedCell);
		String pattern = puzzle.getPattern();
		// Counts dictionary words of the selected word's length that match the pattern plus solved
		// text; callers pass the count to computeHint to price the hint.
		return WordBuffer.findMatches(((PuzzleListener2) store).getDictionary(), pattern + puzzle.getZenriNo().getSolvedText(),
				wordText.length()).size();
	}

	@Override
	protected boolean checkAchievement(Achievement achievement, ItemProgress gameState) {
		boolean wasUpdated = false;
		String taskId = achievement.id;
		int level = gameState.getLevel();
		// The achievement number is whatever follows the id's first two characters, and a
		// non-numeric remainder throws NumberFormatException. Indexes 1, 2, 3, 11 and 12 set
		// points to 10000 outright and the rest add to the current points. Each index except 1
		// also needs a level and a session, reps or high-score condition; for example, index 5 at
		// level 3 with reps 200 adds 2000.
		int index = Integer.parseInt(taskId.substring(2));
		if (index == 1) {
			achievement.points = 10000;
			wasUpdated = true;
		} else if (index == 2 && level >= 2) {
			if (gameState.getSessions() <= 2) {
				achievement.points = 10000;
				wasUpdated = true;
			}
		} else if (index == 3 && level >= 2) {
			if (gameState.getSessions() == 0) {
				achievement.points = 10000;
				wasUpdated = true;
			}
		} else if (index == 4 && level >= 2) {
			if (gameState.getSessions() <= 2) {
				achievement.points += 1000;
				wasUpdated = true;
			}
		} else if (index == 5 && (level == 2 || level == 3)) {
			if (gameState.getRepsValue() <= 240) {
				achievement.points += 2000;
				wasUpdated = true;
			}
		} else if (index == 6 && (level == 4 || level == 5)) {
			if (gameState.getRepsValue() <= 420) {
				achievement.points += 2000;
				wasUpdated = true;
			}
		} else if (index == 7 && level >= 6) {
			if (gameState.getRepsValue() <= 600) {
				achievement.points += 2000;
				wasUpdated = true;
			}
		} else if (index == 8 && (level == 4 || level == 5)) {
			if (gameState.getRepsValue() <= 420) {
				achievement.points += 500;
				wasUpdated = true;
			}
		} else if (index == 9 && level == 2) {
			ScoreTable table = HighScoreTable.getInstance().getTable(2);
			int average = table.averageScore();
			// The average counts only once at least 10 scores are in the table; for example, 12
			// entries averaging 230 qualify for index 9.
			if (table.getInsertCount() >= 10 && average < 240) {
				achievement.points += 10000;
				wasUpdated = true;
			}
		} else if (index == 10 && level == 4) {
			ScoreTable table = HighScoreTable.getInstance().getTable(4);
			int average = table.averageScore();
			if (table.getInsertCount() >= 10 && average < 360) {
				achievement.points += 10000;
				wasUpdated = true;
			}
		} else if (index == 11 && (level == 3 || level == 4)) {
			if (gameState.getSessions() <= 2) {
				achievement.points = 10000;
				wasUpdated = true;
			}
		} else if (index == 12 && (level == 5 || level == 6)) {
			if (gameState.getSessions() <= 2) {
				achievement.points = 10000;
				wasUpdated = true;
			}
		}
		// True when any branch changed the points; an unmatched index returns false.
		return wasUpdated;
	}

	public GameScreen getMatchesWindow() {
		return matchesWindow;
	}

	/**
	 * Hides the keyboard and then starts the hint flow through onNoAction; addExtraItems attaches
	 * it to the first-aid item.
	 */
	public class GuessListener implements ClickListener {
		@Override
		public void onClick(InteractiveWidget source) {
			ScreenHolder.instance.hideKeyboard();
			onNoAction();
		}
	}

	public void initLayout(PuzzleListener2 listener, ViewState layoutMode) {
		// The saved view is restored first because the later steps add to secondaryPane, primaryPane
		// and bottomBar.
		super.restoreSavedView(listener, layoutMode, MessageCodes.CODEWORD_VIEW);
		// These six buttons match the labels addExtraItems registers, and refresh toggles their
		// visibility.
		letterButton = findButton(StringIds.DEFAULT_LABEL);
		revealButton = findButton(StringIds.REVEAL_LABEL);
		sweepButton = findButton(GameStrings.SWEEP_LABEL);
		clearWrongButton = findButton(GameStrings.CLEAR_WRONG_LABEL);
		hintButton = findButton(GameStrings.FIRST_AID_LABEL);
		definitionButton = findButton(StringIds.DEFINITION_LABEL);
		String wordText = ((CodewordSettings) settingsState).getWordText();
		searchOptions = new GameConfig();
		searchOptions.enabled = true;
		searchOptions.puzzleType = PuzzleType.CODEWORD;
		boardPanel = new LinearLayoutPanel(this, false);
		// In landscape the size buttons are made here, before the panes fill; in portrait they are
		// made below, after the help overlay.
		if (width > height)
			initSizeButtons(GameStrings.SUBMIT_LABEL);
		secondaryPane.addChild(boardPanel, 100, 1);
		primaryPane.addChild(bottomBar, getLayoutHeight(), 2);
		gridView = new CodewordGridView(this);
		CodewordSettings codewordGame = (CodewordSettings) settingsState;
		statusBar = createMenus(codewordGame.getDifficultyLabels(), false, false);
		clueView = new CharacterGrid(this, codewordGame);
		clueView.setLabelText(wordText);
		// The help overlay wraps the grid, status bar, clue view and bottom bar, and is added both
		// to primaryPane and to boardPanel.
		helpOverlay = new HelpOverlay(this, gridView, statusBar, clueView, bottomBar);
		helpOverlay.setWidthRatio(0.6);
		helpOverlay.setHeightRatio(0.65);
		helpOverlay.setActive(this.active);
		primaryPane.addChild(helpOverlay, 100, 1);
		boardPanel.addChild(helpOverlay, 100, 1);
		gridView.setFontSize(((CodewordSettings) settingsState).getFontSize());
		gridView.setWordText(wordText);
		
		if (height >= width) {
			initSizeButtons(GameStrings.SUBMIT_LABEL);
			updateLayout();
		}
				
		applyBackground();
		setTransparentMode(Settings.colorScheme != AdColorScheme.COLOR_SCHEME_SOLID_BACKGROUND);
		// Landscape runs updateLayout after the background is applied; portrait ran it earlier.
		if (width > height)
			updateLayout();
		layoutContent();
		attachPanes();
		// The matches window is built last, with the bottom bar as its side widget; showMatches
		// later makes it the main view.
		matchesWindow = new GameScreen("ShowMatches", this, false);
		matchesWindow.setSideWidget(bottomBar, getLayoutHeight());
		matchesWindow.setExtraButton(true);
		matchList = new WordBuffer(matchesWindow, this, listener);
		matchesWindow.setContent(matchList);
		matchesWindow.show();

		// A two-item popup that onAction uses to confirm a letter choice; its listener is replaced
		// on each use.
		popupMenu = new ChoicePopup(this, 2, false, true, null);
		popupMenu.setItemLevel(0, StringIds.MENU_ONE_LABEL);
		popupMenu.setItemLevel(1, StringIds.MENU_TWO_LABEL);
		popupMenu.setDismissable(false);
		popupMenu.setBadgeText(null);
		popupMenu.setAlignment(Placement.DYNAMIC);
		popupMenu.setTextResId(MessageCodes.POPUP_TEXT);
		popupMenu.openSubmenu(MessageCodes.POPUP_MENU);
	}

	@Override
	public void collectExtras(ArrayList value) {
		settingsState.collectExtras(value);
	}

	@Override
	protected void applyHint(int menuAction) {
		// With hints on, the cost is the match count run through computeHint, otherwise zero. This
		// path then goes straight to showMatches, without the coin and confirmation checks
		// onNoAction performs.
		if (menuAction == GameStrings.FIRST_AID_LABEL) {
			int hintCost = 0;
			if (puzzle.getSettings().isHintsOn()) {
				hintCost = countMatches();
			}
			if (puzzle.getSettings().isHintsOn())
				hintCost = this.puzzle.computeHint(hintCost);
			else
				hintCost = 0;
			showMatches(hintCost);
		} else
			super.applyHint(menuAction);
	}

	/**
	 * This method adds menu entries and listeners to the given collections. It supplies CLEAR_WRONG, SWEEP, FIRST_AID and DEFINITION menu items
	 * to the overlay. The GuessListener is specific to this class and is implemented here.
	 * 
	 * @param captions  A collection of integer resource IDs for menu item labels
	 * @param images    A collection of image paths for menu item icons
	 * @param listeners A collection of listeners to associate with menu items
	 */
	@Override
	public void addExtraItems(ArrayList captions, ArrayList images, ArrayList listeners) {
		// Base items come first; each caption added below has a matching image and listener, so
		// the three lists stay index-aligned.
		super.addExtraItems(captions, images, listeners);
		// initLayout looks these two up as letterButton and revealButton.
		captions.add(StringIds.DEFAULT_LABEL);
		images.add("base/tick_on.png");
		listeners.add(new MenuClickListener());
		captions.add(StringIds.REVEAL_LABEL);
		images.add("base/eyeball.png");
		listeners.add(new MenuClickListener());
		captions.add(GameStrings.CLEAR_WRONG_LABEL);
		images.add("game/clear_wrong.png");
		listeners.add(new ClearListener());
		captions.add(GameStrings.SWEEP_LABEL);
		images.add("game/sweeping.png");
		listeners.add(new QuitListener());
		captions.add(GameStrings.FIRST_AID_LABEL);
		images.add("base/first_aid.png");
		listeners.add(new GuessListener());
		captions.add(StringIds.DEFINITION_LABEL);
		images.add("word/definition.png");
		listeners.add(new ShowInfoListener());
	}

	/** The game has a tutorial: its help screen has a play button, and the hub offers it. */
	@Override
	public boolean isDemoMode() {
		return true;
	}

	@Override
	public ActiveBonus createGameScreen() {
		return new CodewordTutorial(this);
	}

	@Override
	public ItemProgress createGame(ContentItem values) {
		// Requires the game to be a CodewordSettings, the item a PuzzleItem and the model a
		// PuzzleListener2.
		return new PuzzleState((CodewordSettings) settingsState, (PuzzleItem) values, this, (PuzzleListener2) store);
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		// The matches window overlay follows the active game; this needs initLayout to have run.
		matchesWindow.setOverlay(getActiveGame());
	}

	@Override
	public ContentItem newGameOptions() {
		return new PuzzleItem();
	}

	@Override
	public String getGameTitle(AbstractPuzzleGame state) {
		// For a featured puzzle at level 3, 12x12, with 40 words, this builds the prefix, then
		// "level:3  12x12  score:40" using the localized labels.
		PuzzleState codewordState = (PuzzleState) state;
		StringBuilder message = new StringBuilder();
		if (state.getSettings().isFeatured()) {
			message.append(AppHost.instance.getString(StringIds.PREFIX_LABEL)).append("  ");
		}
		return message.append(AppHost.instance.getString(StringIds.LEVEL_LABEL)).append(":")
				.append(codewordState.getLevel()).append("  ").append(codewordState.getWidth()).append("x")
				.append(codewordState.getHeight()).append("  ")
				.append(AppHost.instance.getString(GameStrings.SCORE_LABEL)).append(":")
				.append(((PuzzleItem) codewordState.getSettings()).getWordCount()).toString();
	}

	@Override
	public PuzzleType getGameType() {
		return PuzzleType.CODEWORD;
	}

	@Override
	public void onStart() {
		// checkActiveApp runs before the base onStart.
		checkActiveApp(3);
		super.onStart();
		// The flag is cleared first, then the settings are applied again: the font size takes
		// effect at the next grid resize, the font name goes to the clue and grid views, and the
		// letter state goes to the game if one exists.
		if (((CodewordSettings) settingsState).needsRefresh()) {
			((CodewordSettings) settingsState).setNeedsRefresh(false);
			gridView.setFontSize(((CodewordSettings) settingsState).getFontSize());
			String fontName = ((CodewordSettings) settingsState).getWordText();
			clueView.setLabelText(fontName);
			gridView.setWordText(fontName);
			if (game != null) {
				((PuzzleState) game).setLetterState(((CodewordSettings) settingsState).getLetterState());
			}
		} else if (matchList != null && matchList.getPendingWord() != null) {
			// A pending word from the matches window is used only when no settings refresh
			// happened on this start.
			String selectedWord = matchList.getPendingWord();
			matchList.setSelectedWord(null);
			chooseWord(selectedWord);
		}
		// Puts the bottom bar back under this screen, undoing what showMatches did.
		bottomBar.setVisible(false);
		bottomBar.setBackScreen(ScreenHolder.instance.getMainView());
		bottomBar.setParent(this);
	}

	@Override
	public boolean hasMenuButton() {
		return true;
	}

	@Override
	public void setGame(ItemProgress item) {
		super.setGame(item);
		this.puzzle = (PuzzleState) item;
		// Needs helpOverlay, so initLayout must come before setGame.
		helpOverlay.attachGame(puzzle);
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight) {
		updateLayout();
		int targetSize = ((CodewordSettings) settingsState).getSizeIndex();
		if (targetSize != 0) {
			DeviceInfo deviceInfo = AppHost.instance.getDisplay();
			// For example, size index 4 in portrait gives 20 before device scaling; the scaled
			// result is capped at half the new width and height. Index 0 passes -1 for both sides.
			double scaleFactor = newWidth < newHeight ? 5.0 : 10.0;
			// Scale the size index by the orientation-specific factor.
			int targetDimension = (int) (targetSize * scaleFactor);

			helpOverlay.setFixedWidth(Math.min(deviceInfo.scale(targetDimension), newWidth / 2));
			helpOverlay.setFixedHeight(Math.min(deviceInfo.scale(targetDimension), newHeight / 2));
		} else {
			helpOverlay.setFixedWidth(-1);
			helpOverlay.setFixedHeight(-1);
		}
		// The layout is updated before the size work and the base class runs last.
		super.onSizeChanged(newWidth, newHeight);
	}

	@Override
	public void onEvent(GameEvent event) {
		// Stored for onStart, which hands it to chooseWord when this screen starts again.
		matchList.setPendingWord(event.value);
		ScreenHolder.instance.dismissCurrentPopup();
	}

	@Override
	public void onVisibilityChanged(boolean context, boolean instantAction) {
		((PuzzleListener2) store).updateLanguage(app.difficulty, LanguageManager.currentLangCode());
		if (context)
			settingsState.save();
		// pendingAction 3 is set by onNoAction when consent was needed; the base class is told the
		// screen is hidden, and then the hint flow is retried.
		if (pendingAction == 3) {
			super.onVisibilityChanged(false, false);
			onNoAction();
		} else {
			super.onVisibilityChanged(context, instantAction);
		}
	}

	@Override
	public void onReturn(BaseScreen wrapper) {
		super.onReturn(wrapper);
		matchesWindow.setOverlay(getActiveGame());
	}

	/** Shows the matches for the selected word, charging a hint when needed. */
	@Override
	protected void onNoAction() {
		// The guards run in order: no puzzle or a new puzzle returns silently, no selected word
		// shows a message, a language mismatch shows a message, and a missing dictionary in
		// landscape starts consent.
		GridWord selectedCell = puzzle != null ? puzzle.getCurrentCell() : null;
		if (puzzle == null || puzzle.isNew())
			return;
		if (selectedCell == null) {
			ScreenHolder.instance.showMessage(AppHost.instance.getString(GameStrings.NO_WORD_MESSAGE));
			return;
		}
		if (!LanguageManager.currentLangCode().equals(puzzle.getSettings().getLabel())) {
			ScreenHolder.instance.showMessage(AppHost.instance.getString(GameStrings.WRONG_LANGUAGE_MESSAGE));
			return;
		}
		PuzzleListener2 finder = (PuzzleListener2) store;
		if (finder.getDictionary() == null && width > height) {
			consentController.init(this, finder);
			pendingAction = 3;
			return;
		}
		String wordText = puzzle.getWordLetters(selectedCell);
		// If markSeen returns true, the coin check and confirmation below are both skipped.
		boolean impressionRequired = puzzle.markSeen(selectedCell, wordText, true);

		int hintCost = 0;
		if (puzzle.getSettings().isHintsOn()) {
			hintCost = countMatches();
		}

		if (puzzle.getSettings().isHintsOn())
			hintCost = puzzle.computeHint(hintCost);
		else
			hintCost = 0;
		// Coins are checked only when no impression is required. The dialog appears only when
		// confirmation is required and there is no active game. With hints off, the dialog's price
		// comes from getHintCost for the word's cell index, because hintCost is 0.
		if (impressionRequired || checkCoins(hintCost, true, false)) {
			if (impressionRequired || !isHintConfirmRequired() || getActiveGame() != null)
				showMatches(hintCost);
			else {
				if (puzzle.getSettings().isHintsOn())
					showHintDialog(0, 0, hintCost, 0, GameStrings.FIRST_AID_LABEL, 0, 0, 0);
				else {
					PuzzleState crossword = puzzle;
					showHintDialog(0, 0, crossword.getHintCost(crossword.getCellIndex(selectedCell)), 0,
							GameStrings.FIRST_AID_LABEL, 0, 0, 0);
				}
			}
		}
	}

	@Override
	public void onAction(int menuAction, final int value) {
		// Code 3 shows the completion message, 1 the correct-letter message, and 2 selects value
		// as a letter.
		if (menuAction == 3)
			ScreenHolder.instance.showMessage(MessageCodes.PUZZLE_COMPLETE);
		else if (menuAction == 1)
			ScreenHolder.instance.showMessage(MessageCodes.LETTER_CORRECT);
		else if (menuAction == 2) {
			final CodewordSettings codewordGame = (CodewordSettings) settingsState;
			// The popup appears only when the settings ask for it and no game is active. Choosing
			// item 0 selects the letter and, if the editor is showing, clears the popup-shown
			// flag; the editor is hidden before each showing.
			if (codewordGame.needsPopupPrompt() && getActiveGame() == null) {
				ChoicePopup.SelectionListener choiceListener = new ChoicePopup.SelectionListener() {
					@Override
					public void onItemSelected(int selectedIndex) {
						if (selectedIndex == 0) {
							puzzle.selectLetter(value);
							if (popupMenu.isEditorShowing())
								codewordGame.setPopupShown(false);
						}
					}
				};
				popupMenu.setListener(choiceListener);
				popupMenu.hideEditor();
				ScreenHolder.instance.showCenteredPopup(popupMenu);
			} else {
				puzzle.selectLetter(value);
			}
		}
	}

	@Override
	public void onGameUpdated(boolean fastUpdate) {
		PuzzleListener2 finder = (PuzzleListener2) store;
		// Without a dictionary in landscape, consent starts instead, and pendingAction becomes 1
		// only when no game exists yet.
		if (finder.getDictionary() == null && width > height) {
			consentController.init(this, finder);
			if (game == null)
				pendingAction = 1;
		} else {
			/* Run the base class method, initialize and display the puzzle */
			super.onGameUpdated(fastUpdate);
			// The grid and clue views get the puzzle after the base update; setPuzzle also
			// finishes a frame.
			gridView.setPuzzle(this.puzzle);
			clueView.setSource(this.puzzle);
			if (puzzle != null)
				bottomBar.setMessage(puzzle.getSettings().getLabel2());
			refresh();
		}
	}

	/** The labels refresh() and the menu put on the buttons reach their actions. */
	@Override
	protected void handleMenuAction(int menuAction) {
		// Reveal is handled here: the popup is always dismissed, but the solution is filled only
		// while the puzzle is neither new nor done.
		if (menuAction == StringIds.REVEAL_LABEL) {
			ScreenHolder.instance.dismissCurrentPopup();
			if (puzzle != null && !puzzle.isNew() && !puzzle.isDone())
				puzzle.fillSolution();
			return;
		}
		if (menuAction == StringIds.DEFAULT_LABEL) {
			ScreenHolder.instance.dismissCurrentPopup();
			// Each recognised label is translated to a generic puzzle item; any other value passes
			// to the base class unchanged.
			menuAction = PuzzleStrings.REVEAL_WORD_ITEM;
		} else if (menuAction == GameStrings.ERRORS_LABEL)
			menuAction = PuzzleStrings.CHECK_ITEM;
		else if (menuAction == GameStrings.CLEAR_WRONG_LABEL)
			menuAction = PuzzleStrings.FINISH_ITEM;
		else if (menuAction == GameStrings.SWEEP_LABEL)
			menuAction = PuzzleStrings.EXIT_ITEM;
		else if (menuAction == GameStrings.FIRST_AID_LABEL)
			menuAction = PuzzleStrings.NO_ACTION_ITEM;
		else if (menuAction == StringIds.DEFINITION_LABEL)
			menuAction = StringIds.INFO_ITEM;
		super.handleMenuAction(menuAction);
	}

	/*
	 * Sets the labels of the menu buttons and the visibility of the action buttons from the puzzle state.
	 */
	@Override
	public void refresh() {
		// sizeButtons[0] must be labelled first, because the last fallback for sizeButtons[2]
		// reads it: a new puzzle gets REVEAL, any other gets DONE.
		if (puzzle != null && puzzle.getBoardData() != null) {
			// The size state is saved before any relabelling.
			saveSizeState();
			if (puzzle.isNew())
				sizeButtons[0].setStringId(StringIds.DONE_LABEL);
			else
				sizeButtons[0].setStringId(GameStrings.SUBMIT_LABEL);
			boolean hasErrors = puzzle.hasErrors();
			boolean hasIncorrectLetter = puzzle.hasWrongLetters();
			boolean isWordComplete = puzzle.isWordDone();
			boolean hasSuggestions = puzzle.hasWordHints();
			// Button 1 priority: errors, then wrong letters, else the default check label.
			if (hasErrors)
				sizeButtons[1].setStringId(GameStrings.ERRORS_LABEL);
			else if (hasIncorrectLetter)
				sizeButtons[1].setStringId(GameStrings.CLEAR_WRONG_LABEL);
			else
				sizeButtons[1].setStringId(StringIds.DEFAULT_LABEL);
			// Button 2 priority: puzzle done, word complete, suggestions, available sweep, then
			// the fallback that depends on button 0.
			if (puzzle.isPuzzleDone())
				sizeButtons[2].setStringId(StringIds.COMPLETE_LABEL);
			else if (isWordComplete)
				sizeButtons[2].setStringId(GameStrings.FIRST_AID_LABEL);
			else if (hasSuggestions)
				sizeButtons[2].setStringId(StringIds.DEFINITION_LABEL);
			else if (puzzle.isAvailable())
				sizeButtons[2].setStringId(GameStrings.SWEEP_LABEL);
			else
				sizeButtons[2].setStringId(sizeButtons[0].getTextResId() == StringIds.DONE_LABEL ? StringIds.REVEAL_LABEL
						: StringIds.DONE_LABEL);
			// The letter button is changed only in portrait; landscape leaves its visibility as it
			// was.
			if (height >= width)
				letterButton.setVisible(sizeButtons[1].getTextResId() != StringIds.DEFAULT_LABEL);
			// An extra button is hidden when a size button already carries the same action.
			// Clear-wrong also needs both errors and wrong letters, and the hint button is hidden
			// for a new puzzle.
			revealButton.setVisible(sizeButtons[0].getTextResId() != StringIds.REVEAL_LABEL
					&& sizeButtons[2].getTextResId() != StringIds.REVEAL_LABEL);
			sweepButton.setVisible(puzzle.isAvailable() && sizeButtons[2].getTextResId() != GameStrings.SWEEP_LABEL);
			clearWrongButton.setVisible(hasErrors && hasIncorrectLetter);
			hintButton.setVisible(sizeButtons[2].getTextResId() != GameStrings.FIRST_AID_LABEL && !puzzle.isNew());
			definitionButton
					.setVisible(sizeButtons[2].getTextResId() != StringIds.DEFINITION_LABEL && hasSuggestions);
			// Runs after every label and visibility above has been set.
			updateSizeButtons();
		}
	}

	public final CodewordGridView getGridView() {
		return gridView;
	}

	public final CharacterGrid getClueView() {
		return clueView;
	}
}
