/*
 * Callbacks that AnswerPanel and HintPanel use to reach their owning screen: hint purchases, round
 * checks, the layout mode and per-hint costs. HangmanScreen2 implements them.
 */
package app.hangman;

import app.screen.Updatable;

public interface GameControls extends Updatable {
	boolean addMoreLives();

	void checkRoundWin();

	void removeLetters();

	int getRevealableLetters();

	int getLayoutMode();

	int getHintCost(int i);

	void refreshRound();

	void giveLetter();

	boolean hasWordHint();

	void openGameMenu();

	boolean isKeyboardEnabled();

	void advance();

	int getLabelOffset(int index);

	void updateTopBar();

	boolean revealAnswer();

	void useLife();

	void showHint();

	void onRetry();
}
