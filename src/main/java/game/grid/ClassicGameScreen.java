/*
 * Runs the letter-spelling round. bindTile puts the normalised answer on a WordBoard and gives it
 * a shuffled set of letter tiles padded with random letters. That set is stored in the answer's
 * group, so a later bind of the same item reuses it. A seven-item popup offers five paid letter
 * hints at items 0 to 4 plus the shared video and supporter items at 5 and 6. LetterHintListener
 * checks the coins, applies the hint and closes the popup, and the board reports back through the
 * KeyboardListener methods.
 */
package game.grid;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.BodyBase;
import app.book.GameSession;
import app.settings.Settings;
import app.constants2.Codes;
import app.hangman.ui.Component;
import app.input.KeyState;
import app.input.KeyboardListener;
import app.input.WordBoard;
import app.playorder.HasPicker;
import app.playorder.LearningPack;
import app.playorder.PackItem;
import app.popup.ChoicePopup;
import app.screen.BaseGameView;
import app.screen.ScreenHolder;
import app.screen.Updatable;
import app.survey.AnswerFactory;
import app.survey.AnswerGroup;
import app.survey.QuestionRecord;

import java.util.ArrayList;
import java.util.Random;

/**
 * Quiz screen using hangman game mode
 */
public class ClassicGameScreen extends BaseBoardView implements KeyboardListener
{

private WordBoard wordBoard;
private GameSession session;
private boolean useRandom = true;


public ClassicGameScreen(Component parent, BaseGameView gameView, Component screen, Updatable updatable,
						 QuizCallbacks callbacks)
{
	// Base 4 puts the shared items at 5 and 6, the last two of the popup's seven.
	super(parent, gameView, screen, updatable, callbacks, 4);
	wordBoard = new WordBoard(this);
	renderer.addChild(wordBoard, 100, 1);

	wordBoard.setBackground(ColorName.BOARD);
	wordBoard.setVideoEnabled(true);

	popup = new ChoicePopup(this, 7, true, false, new LetterHintListener());
	popup.setMode(ChoicePopup.MODE_NARROW);


	// When layout is deferred, the labels are first set by activate just before the popup shows.
	if (!Settings.getAppSettings().deferHintLayout)
	{
		layoutButtons();
	}


}


private int getHintLevel()
{
	// Only a LearningPack state supplies a language index; any other state uses level 0.
	if (session.getState() instanceof LearningPack)
	{
		return ((LearningPack)session.getState()).getLanguageIndex();
	}
	else
	{
		return 0;
	}
}


public boolean isSolved()
{
	return wordBoard.isFinished();
}


public void revealLetters()
{
	wordBoard.solveWord();
}


@Override
public void onKeyPress(char key, boolean hover)
{


}


@Override
public void onKeyRelease(char key, boolean hover)
{

}


@Override
public void onClear()
{
	updatable.update();
}


@Override
public void onHide()
{
}


@Override
public void onCancel()
{
	// Cancelling from the board marks the session as learned.
	session.setLearned(true);
}


@Override
public boolean isHintAvailable()
{
	return wordBoard.isSolvedWrongOrder();
}


@Override
public void updateHintEnabled()
{
	super.updateHintEnabled();
	// Each letter hint is enabled only while it can still change the board; item 4 keeps whatever
	// enabled state it had.
	popup.setItemEnabled(0, !wordBoard.isFirstSlotFilled());
	popup.setItemEnabled(1, !wordBoard.isAllButFirstFilled());
	popup.setItemEnabled(2, !wordBoard.hasLockedTile());
	popup.setItemEnabled(3, wordBoard.hasPendingLetter());
}


@Override
public void resetHints()
{
	wordBoard.revealAllButLast();
}


@Override
public void onCode(int result)
{

	// Code 0 calls showScreen with null and true, code 1 reopens the hint popup when canExit
	// allows it, and code 2 plays the game_button video; other codes do nothing.
	if (result == 0)
	{
		callbacks.showScreen(null, true);
	}
	else if (result == 1)
	{
		if (callbacks.canExit())
		{
			activate();
		}
	}
	else if(result == 2){
		BaseGameView gameView = (BaseGameView)ScreenHolder.instance.getMainView();
		gameView.showVideo("game_button");
		
	}
	
	
	


}


@Override
public void layoutButtons()
{
	super.layoutButtons();
	// The base prices 25, 15, 30, 5 and 90 must match the switch in LetterHintListener.useHint, or
	// a label would show a different amount from the one checked.
	int amount = computeArea(25, score);
	String firstLetterLabel = formatHintLabel(StringIds.HINT_FIRST_LETTER, amount);
	popup.setItemLabel(0, firstLetterLabel);

	amount = computeArea(15, score);
	String allButFirstLabel = formatHintLabel(StringIds.HINT_RANDOM_LETTER, amount);
	popup.setItemLabel(1, allButFirstLabel);

	amount = computeArea(30, score);
	String removeLabel = formatHintLabel(Codes.secondCode, amount);
	popup.setItemLabel(2, removeLabel);

	amount = computeArea(5, score);
	String validateLabel = formatHintLabel(StringIds.HINT_VALIDATE, amount);
	popup.setItemLabel(3, validateLabel);

	amount = computeArea(90, score);
	String removeAllLabel = formatHintLabel(Codes.thirdCode, amount);
	popup.setItemLabel(4, removeAllLabel);
}


@Override
public void revealAnswer()
{
	wordBoard.refreshTiles(true);
}


@Override
public void bindTile(PackItem item, GameSession session2)
{
	int fitIdx = session2.getTotalCount() - session2.getCorrectCount();
	if (fitIdx == 1)
	{
		System.out.print("");
	}

	session = session2;
	BodyBase aState = session.getState();
	QuestionRecord answer = AnswerFactory.getBasicAnswer(item);
	// The text is picked by hint level and game state, then normalised through the alphabet, and
	// the group is looked up with both forms.
	String questionStr = answer.getText(getHintLevel(), Settings.gameState);
	String question = aState.getAlphabet().normalize(questionStr);
	AnswerGroup picked = answer.findOrCreateGroup(getHintLevel(), questionStr, question);
	wordBoard.setWord(question);
	wordBoard.setListener(this);

	// A fresh group has no tiles yet, so the letter set is built and saved once; later binds take
	// the else branch and reuse it.
	if (picked.getChoices() == null)
	{
		Random r = new Random();
		ArrayList choices = wordBoard.currentLetters();
		int letterSet = choices.size();
		int total = 15;

		DeviceInfo.ScreenSize screenSize = AppHost.instance.getDisplay().screenSize;
		if (screenSize == DeviceInfo.ScreenSize.LARGE_PHONE)
		{
			// Totals never fall below the letter count. On a large phone 10 letters give 15, so 5
			// random letters are added, while 20 letters give 20 and none are added.
			total = (letterSet <= 8) ? 12 : (letterSet <= 11) ? 15 : (letterSet <= 15) ? 18 : letterSet;

		}
		else
		{
			total = (letterSet <= 8) ? 13 : (letterSet <= 11) ? 15 : (letterSet <= 15) ? 17 : letterSet;

		}
		// pad the letter set with random letters up to the total
		int remain = total - letterSet;
		int totalAll = letterSet + remain;
		for (int i = 0; i < (totalAll - letterSet); i++)
		{

			// The state must implement HasPicker, though the cast only runs when at least one
			// letter is added.
			HasPicker pickerSource = (HasPicker)aState;
			Character rand = pickerSource.getPicker().pickLetter(aState.getAlphabet());

			choices.add(rand);
		}

		KeyState[] values = new KeyState[choices.size()];
		int x = 0;
		if (!useRandom && Settings.debugMode)
		{

			for (int i = 0; i < values.length; i++)
			{
				values[i] = new KeyState(((Character)choices.get(i)).charValue());
			}
		}
		else
		{
			// Drawing a random remaining letter on each pass yields a random permutation of all
			// letters.
			while (choices.size() > 0)
			{
				int i = r.nextInt(choices.size());
				values[x++] = new KeyState(((Character)choices.get(i)).charValue());
				choices.remove(i);
			}
		}
		picked.setChoices(values);

		wordBoard.setTiles(values);

		// Marks the state changed, since the group now holds a new tile set.
		aState.setModified(true);

	}
	else
	{


		wordBoard.setTiles(picked.getChoices());
	}


}


private class LetterHintListener extends BaseGameScreen.HintButtonListener
{
@Override
public boolean useHint(int idx)
{

	// Items 5 and 6 are handled by the base listener.
	if (super.useHint(idx))
	{
		return true;
	}

	String item = null;

	// The default of 5 is the price of item 3, which has no case here.
	int pointCount = 5;

	switch (idx)
	{

		case 0:
			pointCount = 25;
			break;
		case 1:
			pointCount = 15;
			break;
		case 2:
			pointCount = 30;
			break;
		case 4:
			pointCount = 90;
			break;
	}

	int amount = computeArea(pointCount, score);

	// The hint is applied only when checkCoins returns true for the amount.
	if (gameView.checkCoins(amount, false, false))
	{

		switch (idx)
		{
			case 0:
				wordBoard.revealFirst();
				item = "first_letter";
				break;
			case 1:
				wordBoard.revealRandomSlot();
				item = "random_letter";
				break;
			case 2:
				wordBoard.autoFill(-1);
				item = "remove_incorrect";
				break;
			case 3:
				wordBoard.checkLetters();
				item = "validate";
				break;
			case 4:
				wordBoard.refreshTiles(true);
				item = "reveal_answer";
				break;


		}


		// Reports the amount and hint name to the session and logs a hint event, then closes the
		// popup and refreshes the layout.
		session.showHint(amount, item);
		AppHost.instance.getCache().logEvent("hint", item);

		ScreenHolder.instance.dismissPopup(popup);

		ScreenHolder.instance.refreshLayout();

	}
	// Returns true even when checkCoins refused, since the item still belonged to this popup.
	return true;
}


}


}
