/*
 * Runs a multiple-choice round. The item's word list is wrapped in entries that keep each word's
 * original index, sorted by capitalised label and spread over two rows of five buttons. A click
 * flags the word in the shared WordStatusList and colours the button CORRECT or WRONG. A wrong
 * pick is charged through session.showHint, and the callback's update fires once the list reports
 * it is answered. Listener k is bound to the button showing choices[k], which lets updateChoices
 * replay choices without a click.
 */
package game.grid;

import app.advert.AppHost;
import app.advert.ColorName;
import app.book.BodyBase;
import app.book.GameSession;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.lang.Alphabet;
import app.playorder.ItemRegistry;
import app.playorder.PackItem;
import app.screen.BaseGameView;
import app.screen.Updatable;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;
import app.words.WordStatusList;

import java.util.Arrays;

public class ChoiceScreen extends BaseBoardView
{
private ChoiceGrid grid;
private WordStatusList wordStatus;
private GameSession session;


public ChoiceScreen(Component parent, BaseGameView gameView, Component screen, Updatable updatable,
					QuizCallbacks callbacks)
{
	super(parent, gameView, screen, updatable, callbacks, 0);
	setBackground(ColorName.BACKGROUND);
	grid = new ChoiceGrid(this);
	renderer.addChild(grid, 100, 1);
}


public boolean isComplete()
{
	return wordStatus.isAnswered();
}


public void disableChoices()
{
	grid.updateChoices(false);
}


@Override
public void resetHints()
{
}


@Override
public void revealAnswer()
{
	grid.updateChoices(true);
}


@Override
public boolean isHintAvailable()
{
	return true;
}


@Override
public void bindTile(PackItem item, GameSession session2)
{
	// session must be set before loadChoices, because each ChoiceEntry built there reads the
	// alphabet from it.
	session = session2;
	BodyBase bodyBase = session2.getState();
	grid.loadChoices(item, bodyBase);
}


private class ChoiceGrid extends LinearLayoutPanel
{

	private ButtonRow rows[];
	private ChoiceButtonListener listeners[];
	private ChoiceEntry choices[];

	public ChoiceGrid(Component parent)
	{
		super(parent, false);
		setBackground(ColorName.BUTTON);

		rows = new ButtonRow[2];
		// Ten listeners match the two rows of five buttons and are reused for every round.
		listeners = new ChoiceButtonListener[10];

		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i] = new ChoiceButtonListener(i);
		}

		// A text size of 20 display units, converted to pixels for this device.
		int size = AppHost.instance.getDisplay().toPixels(20);

		for (int i = 0; i < rows.length; i++)
		{
			ButtonRow row = new ButtonRow(this, 5);
			rows[i] = row;

			row.setItemStyle(BorderStyle.MODERN);
			row.setCentered(true);
			row.setItemPadding(5);
			row.setStacked(false);

			row.setTextSize(size);
			addChild(rows[i], 100 / rows.length, 1);
			// A divider goes between rows but not after the last one.
			if (i != rows.length - 1)
			{
				addChild(new ColoredPanel(this, ColorName.DIVIDER), 1, 2);
			}
		}


	}


	private void fillChoices(ButtonRow row, int startIndex, int num)
	{
		String choiceText;
		TextLabel[] labels = row.getItems();
		for (int i = 0; i < num; i++)
		{
			// Slots past the end of the list, such as the eighth slot when seven words are split 4
			// and 4, are shown blank in the plain button colour with no marker.
			if (startIndex + i >= choices.length)
			{
				choiceText = "";
				labels[i].setBackground(ColorName.BUTTON);
				labels[i].getMarker().setVisible(false);
			}
			else
			{
				choiceText = choices[startIndex + i].label;
			}
			labels[i].setLabel(choiceText);
			labels[i].setVisible(true);

			// A null listener on blank slots clears any listener left from the previous round.
			ChoiceButtonListener lis = null;
			if (startIndex + i < choices.length)
			{
				this.styleChoice(labels[i], choices[startIndex + i].index);
				lis = listeners[i + startIndex];
			}

			labels[i].setListener(lis);
			if (lis != null)
			{
				lis.setButton(labels[i]);
			}

		}
		// Buttons beyond num in this row are hidden.
		for (int i = num; i < labels.length; i++)
		{
			labels[i].setVisible(false);
			labels[i].getMarker().setVisible(false);
		}


	}


	/**
	 * Restores a button's look from the flags so a reloaded round shows earlier picks: flagged and
	 * below count is correct, flagged otherwise is wrong with the marker, and unflagged is the
	 * plain colour.
	 */
	private void styleChoice(TextLabel button, int index)
	{
		if (wordStatus.isFlagged(index))
		{
			if (wordStatus.isBelowCount(index))
			{
				button.setBackground(ColorName.CORRECT);
				button.getMarker().setVisible(false);
			}
			else
			{
				button.setBackground(ColorName.WRONG);
				button.getMarker().setVisible(true);
			}
		}
		else
		{
			button.setBackground(ColorName.BUTTON);
			button.getMarker().setVisible(false);
		}

	}


	public void updateChoices(boolean aBoolean)
	{
		// Because listeners[i] belongs to choices[i], each choice whose original index is below
		// getCount is replayed with isClick false; choices already flagged return at once in
		// onChoose.
		for (int i = 0; i < choices.length; i++)
		{
			if (choices[i].index < wordStatus.getCount())
			{
				listeners[i].retry();
			}
		}
		// Only revealAnswer passes true and asks the callback to update; disableChoices passes
		// false.
		if (aBoolean)
		{
			updatable.update();
		}

	}


	public void loadChoices(PackItem item, BodyBase aState)
	{
		wordStatus = ItemRegistry.getTimer(item);
		String[] array = wordStatus.getWords();
		choices = new ChoiceEntry[array.length];

		for (int i = 0; i < choices.length; i++)
		{
			choices[i] = new ChoiceEntry(array[i], i);

		}

		Arrays.sort(choices);

		// Rounds up so all words fit: seven words over two rows gives 3 + 1 = 4 per row.
		int perRow = choices.length / rows.length + (choices.length % rows.length > 0 ? 1 : 0);

		for (int i = 0; i < rows.length; i++)
		{
			fillChoices(rows[i], i * perRow, perRow);
		}
	}


	class ChoiceButtonListener implements ClickListener
	{
		int index;
		InteractiveWidget button;


		ChoiceButtonListener(int index)
		{
			this.index = index;
		}


		@Override
		public void onClick(InteractiveWidget UIcomponent)
		{
			onChoose(UIcomponent, true);
		}


		public void onChoose(InteractiveWidget UIcomponent, boolean isClick)
		{

			// Each choice counts only once.
			if (wordStatus.isFlagged(choices[index].index))
			{
				return;
			}

			wordStatus.setFlag(choices[index].index, true);

			session.setLearned(true);


			// Counted after this flag is set, so it includes this pick and every earlier one,
			// correct or wrong.
			int tries = wordStatus.countFlagged();


			if (wordStatus.isBelowCountObject(choices[index].index))
			{

				UIcomponent.setBackground(ColorName.CORRECT);

				// Replays from updateChoices pass false, so they never trigger the update here.
				if (isClick)
				{
					if (wordStatus.isAnswered())
					{
						updatable.update();
					}
				}
			}
			else
			{

				TextLabel button = (TextLabel)UIcomponent;


				button.getMarker().setVisible(true);
				button.setBackground(ColorName.WRONG);
				int pointDrop = 0;

				// The first flagged pick gives 2 and later ones give (tries - 1) * 5; a wrong
				// third pick gives 10, which then goes through computeArea with the current score.
				pointDrop = tries == 1 ? 2 : (tries - 1) * 5;

				int score = callbacks.getScore();
				int amount = ChoiceScreen.this.computeArea(pointDrop, score);
				session.showHint(amount, "wrong_choice");
			}
		}


		public void setButton(InteractiveWidget choiceButton)
		{
			button = choiceButton;
		}


		public void retry()
		{
			onChoose(button, false);
		}


	}


}


/**
 * Pairs a display label with the word's position in the WordStatusList, which is what the flags
 * are keyed by.
 */
private class ChoiceEntry implements Comparable
{
	int index;
	String label;


	ChoiceEntry(String aString, int aNumber)
	{
		index = aNumber;
		label = aString;

		Alphabet aAlphabet = session.getState().getAlphabet();
		// The word must have at least one character; only a lowercase first letter is upper-cased,
		// using the round's alphabet.
		if (Character.isLowerCase(aString.charAt(0)))
		{
			label = aAlphabet.toUpper(aString.charAt(0)) + aString.substring(1);
		}

	}


	public int compareTo2(ChoiceEntry someChoiceEntry)
	{
		// String.compareTo orders by character code, so uppercase letters sort before lowercase
		// ones.
		return label.compareTo(someChoiceEntry.label);
	}


	@Override
	public int compareTo(Object arg0)
	{
		return compareTo2((ChoiceEntry)arg0);
	}


}
}
