package app.wordsearch;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.ItemProgress;
import app.constants.GameStrings;
import app.constants.TutorialStrings;
import app.crossword.grid.GridWord;
import app.effect.Point2;
import app.graphics.Renderer;
import app.hangman.ui.TextLabel;
import app.puzzle.ui.TutorialBase;
import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;
import app.settings.ActiveBonus.Listener;
import app.settings.ActiveBonus.TimedStep;
import app.settings.PrefsManager;
import app.settings.Settings;
import app.settings.SettingsStore;
import app.settings.Text;

import wordsearch.WordSearchGame;

import java.util.ArrayList;

/**
 * Tutorial for Word Search
 */
public class TutorialScreen extends TutorialBase {
	/** Game model */
	private WordSearchGame gameModel;
	
	/** Main application screen */
	private WordSearchScreen screen;
	
	/** Grid view */
	private SearchGridView tutorialPanel;
	
	/** First word in tutorial */
	private GridWord firstWord;
	
	/** Second word in tutorial */
	private GridWord secondWord;
	
	/** Step number of introduction */
	private int introStep;
	
	/** Step number of first word slide animation */
	private int firstWordStep;
	
	/** Step number of grid explanation */
	private int gridStep;
	
	/** Step number of second word demonstration */
	private int secondWordStep;

	/**
	 * Animation for highlighting first word
	 */
	public class TutorialMoveAnimation extends TimedStep {
				
		public TutorialMoveAnimation(int startTime,int duration,Point2 start,Point2 end) {
			super(startTime,duration,start,end);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void draw(Renderer renderer) {			
			// Each frame extends the selection from the start point to the point reached so far
			// along the slide.
			Point2 point = from.interpolate(to, (double)(TutorialScreen.this.elapsed - startTime) * rate);
			TutorialScreen.this.tutorialPanel.selectRange(from.getX(), from.getY(), point.getX(), point.getY());
			TutorialScreen.this.tutorialPanel.setSelecting(false);				
		}
	}

	public TutorialScreen(MainMenuScreen screen) {
		super("WordSearchTutorial", screen);
		this.screen = (WordSearchScreen)screen;
		tutorialPanel = this.screen.getWordPanel();
		
		// The resulting order is welcome 0, intro 1, first word 2, grid 3, second word 4, done 5,
		// rules 6, final 7.
		welcomeStep = 0;
		introStep = 1; 
		firstWordStep = introStep + 1; 
		gridStep = firstWordStep + 1; 
		secondWordStep = firstWordStep + 2; 
		doneStep = firstWordStep + 3; 

		rulesStep = firstWordStep + 4; 
		finalStep = firstWordStep + 5; 
	}
	
	/**
	 * Selects a word to demonstrate search feature
	 * @param exclude word to exclude from consideration
	 * @param onscreen flag for words on panel
	 * @return preferred word, or the excluded word if none is found
	 */
	private GridWord pickWord(GridWord exclude,boolean onscreen) {
		// The first non-excluded word seeds the selection without the visibility check; later
		// candidates must pass it to compete.
		GridWord selection = null;		
		ArrayList list = gameModel.getRemainingWords();
		int mid = gameModel.getWidth() / 2;

		for (int i=0; i<list.size(); i++) {
			GridWord word = (GridWord)list.get(i);
			if (word == exclude) {
				continue;
			}
			if (selection != null) {
				// Skip words that are not visible on the panel
				if (onscreen) {
					Point2 point = screen.getActiveView().getWordBounds(word);
					if ((point == null) || (isLandscape() ?
							point.getX() > viewWidth - 20 :
							point.getY() > viewHeight - 20)) {
						continue;
					}					
				}

				// Prefer word located in both row and column less than half grid size 
				int ay = selection.startY;
				// Both the word's position and its last cell's position must be at most mid to
				// qualify. A board size of 10 gives mid 5.
				int ax = selection.cells[selection.cells.length - 1].column;
				int by = word.startY;
				int bx = word.cells[word.cells.length - 1].column;
				boolean ok1 = (ay <= mid) && (ax <= mid);
				boolean ok2 = (by <= mid) && (bx <= mid);
				if (ok1 && !ok2) {
					continue;
				}
				if (ok2 && !ok1) {
					selection = word;
					continue;
				}
				// When neither word qualifies, the smaller position wins.
				if (!ok1 && !ok2) {
					if (by < ay) {
						selection = word;					
					}
					continue;
				}
				// Both words qualify: prefer the longer one
				if (word.cells.length > selection.cells.length) {
					selection = word;					
				}
				continue;
			}
			
			selection = word;
		}
		// Returns exclude when no other word exists, which is null for the first pick on an empty
		// list.
		if (selection == null) {
			selection = exclude;
		}
		return selection;
	}
	
	/**
	 * Resets the game model to the state shown at the given step
	 * @param step tutorial step
	 */
	private void showStep(int step) {
		// The model is rebuilt from scratch for each step: everything is reset to remaining, then
		// the words found in earlier steps are reapplied. Selection stays locked during the
		// rebuild.
		setActive(false);
		gameModel.setSelectionStart(null);
		gameModel.setSelectionEnd(null);
		gameModel.setActiveWord(null);
		gameModel.getFoundWords().clear();
		gameModel.getRemainingWords().clear();
		gameModel.getRemainingWords().addAll(gameModel.getBoardData().getWords());
		gameModel.setSelectionLocked(true);
		
		if (firstWord != null) {
			firstWord.spareFlagW = false;
			firstWord.spareFlagX = false;
		}
		if (secondWord != null) {
			secondWord.spareFlagW = false;
			secondWord.spareFlagX = false;
		}

		// Steps after the first-word step reapply the first word as active, so the view matches a
		// state where it was already found.
		if (step > firstWordStep) {
			firstWord.spareFlagX = false;
			gameModel.setActiveWord(firstWord);
			gameModel.refresh();
		}
		if (step > secondWordStep) {
			secondWord.spareFlagX = false;
			gameModel.setActiveWord(secondWord);
			gameModel.refresh();
		}
		
		// Counts the words no longer in the remaining list. With 12 board words and 10 remaining
		// this gives 2.
		gameModel.setCorrect(gameModel.getBoardData().getWords().size() - gameModel.getRemainingWords().size());
		gameModel.setSelectionLocked(false);
		((WordSearchScreen)host).refresh();
	}
	
	@Override
	public int getStepHeight() {
		// The offset is 45 dp on tablets and 30 dp otherwise.
		int dp = AppHost.instance.getDisplay().isTablet() ? 45 : 30;
		int y = tutorialPanel.getY() + tutorialPanel.getHeight();
		return y - getTopInset() - AppHost.instance.getDisplay().dp(dp);
	}

	@Override
	public void handleTap() {
		if (elapsed == 0) {
			// Handle certain steps differently
			if (step == firstWordStep) {
				Point2 p1 = tutorialPanel.cellToPoint(firstWord.cells[0]);
				Point2 p2 = tutorialPanel.cellToPoint(firstWord.cells[firstWord.cells.length - 1]);
				Point2 mid = new Point2(host.getWidth() / 2, host.getHeight() / 2);
				pan(mid,p1,true);
				TimedStep bonus = new ActiveBonus.MoveStep(animationTime, p1, p2, false);
				animations.add(bonus);
				
				// Handle highlight animation as a subclass so that we can render to panel directly, 
				// rather than to component
				TimedStep move = new TutorialMoveAnimation(animationTime, bonus.getDuration(), p1, p2);
				// Slide and highlight share one start time and run together; the next animation
				// starts after them.
				animationTime += bonus.getDuration();
				animations.add(move);
			} else if (step == secondWordStep) {
				Point2 p1 = screen.getActiveView().getWordBounds(secondWord);
				Point2 mid = new Point2(host.getWidth() / 2, host.getHeight() / 2);
				TextLabel label = host.getTitleMenu().getItems()[0];
				pan(mid,p1,true);
				animateTo(p1,ActiveBonus.DEFAULT_DURATION,false, new Listener() {
					
					@Override
					public void onComplete() {
						// The second word becomes active only once the pointer animation
						// completes.
						gameModel.setActiveWord(secondWord);
						screen.refresh();
					}
					
				});
				pointTo(p1,label);
			} else if (step <= getLastStep()) {			
				setStepText(getStepText(step));
				showStep(step);
				// Only the intro and grid steps advance on their own.
				autoAdvance = (step == introStep) || (step == gridStep);					
			}			
		}
		super.handleTap();
	}
	
	@Override
	public void onStepEnter(int step) {
		super.onStepEnter(step);
		showStep(step);
	}
	
	@Override
	public void onStepAdvance(int step) {
		super.onStepAdvance(step);
		// Advancing shows the state of the following step.
		showStep(step + 1);
	}
	
	@Override
	public void initWords() {
		// gameModel must be set before initWords and pickWord run.
		gameModel = (WordSearchGame)screen.getGame();
		super.initWords();
		firstWord = pickWord(null,false);
		// The second word must differ from the first and be visible on the panel, unless no other
		// word exists.
		secondWord = pickWord(firstWord,true);
	}

	/** The tutorial's words, taken from the ones the player had still to find, are saved unfound again, so the game restored next is the player's. */
	@Override
	public void onBack() {
		SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
		for (GridWord word : new GridWord[] {firstWord, secondWord}) {
			if (word != null) {
				word.done = false;
				word.saveDoneState(prefs, true);
			}
		}
		super.onBack();
	}
	
 	@Override
	public String getStepText(int step) {
		if (step == welcomeStep) {
			int index = Settings.toLanguageIndex(Settings.getAppSettings().language);
			return Text.formatNumber( TutorialStrings.SCORE_TITLE, index, true );
		} else if (step == introStep) {
			return AppHost.instance.getString( TutorialStrings.INTRO_TITLE )  + ". " + AppHost.instance.getString( TutorialStrings.INTRO_BODY );
		} else if (step == gridStep) {
			return Text.formatName( TutorialStrings.GRID_TEXT, GameStrings.HINT_WORD, true );
		} else if (step == doneStep) {
			return AppHost.instance.getString( StringIds.TUTORIAL_DONE );
		} else if (step == rulesStep) {
			return getSummaryText();
		} else {
			return "Section " + step + " Text";
		}
	}
 	
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
	}

	@Override
	public ItemProgress getModel() {
		return gameModel;
	}	
}
